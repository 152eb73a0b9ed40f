package com.ixvivel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.ixvivel.game.util.AppStorage;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** A1: the process start through RaApplication (the manifest's application class). */
@RunWith(RobolectricTestRunner.class)
public class RaApplicationTest {

    @Test
    public void startLoadsDeviceModelsAndRegistersTheStateReceiver() {
        RaApplication application = (RaApplication) RuntimeEnvironment.getApplication();
        assertNotNull(GameSettings.getInstance().preferences);
        assertNotNull(app.download.DbManager.instance);
        assertTrue(AppStorage.getInstance().getDeviceFile(null).isDirectory());
        // The models come from assets/devices/config.json into the field Device reads.
        assertEquals(4, Device.getInstance().configs.length);
        assertNotNull(Device.getInstance().findConfigByName("Mouse"));
        assertTrue(Shadows.shadowOf(application).hasReceiverForIntent(
                new Intent("com.ixvivel.input.api.action.DEV_STATE_CHANGED")));
    }
}
