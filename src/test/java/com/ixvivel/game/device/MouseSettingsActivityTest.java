package com.ixvivel.game.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.util.Pair;

import com.ixvivel.game.util.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.floatview.DbManager;

/** B9: a CPI picked on the mouse screen becomes the current CPI; a config saved there is in the DB and bound. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MouseSettingsActivityTest {
    @Test
    public void cpiChoiceAndSavedConfig() {
        // Job B9: a picked CPI becomes current; a saved config is in the DB and bound.
        Device.DeviceEntry entry = DeviceScreensSetup.init("Mouse", "00:11:22:33:44:66");
        entry.inputParams.cpiSteps = new int[]{800, 1600, 3200};
        entry.inputParams.resolution = 800;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MouseSettingsActivity.class)
                .putExtra("com.ixvivel.game.util.device.extra.DEV_ID", entry.id);
        MouseSettingsActivity activity = Robolectric.buildActivity(MouseSettingsActivity.class, intent).setup().get();

        new ModeItemClickListener((MouseSettingsActivity.ModeAdapter) activity.recyclerView.getAdapter(), 1).onClick(null);
        assertEquals(1600, activity.currentCpi);
        assertTrue(activity.cpiItems.get(1).selected);

        activity.saveConfig("mine");
        DbManager db = DbManager.getInstance();
        Pair<Integer, String> bound = db.resolveConfig("Mouse", "00:11:22:33:44:66", "MOUSE_GAME_PACKAGE_NAME");
        assertNotNull(bound);
        assertEquals("mine", bound.second);
        assertEquals(1, db.listConfigPairs("Mouse", "MOUSE_GAME_PACKAGE_NAME").size());
    }
}
