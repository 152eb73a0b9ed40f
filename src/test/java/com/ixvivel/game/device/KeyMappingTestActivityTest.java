package com.ixvivel.game.device;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.detect.GameInputManager;
import standin.DeviceStandIn;

/** B7: a key pressed on the device shows its label on the key-mapping test screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyMappingTestActivityTest {
    @Test
    public void pressedKeyShowsItsLabel() throws Exception {
        // Job B7: the device's action-23 frame goes through the in-app engine to the screen, which shows the key's label.
        Application app = RuntimeEnvironment.getApplication();
        Device.DeviceEntry entry = DeviceScreensSetup.init("GamePad", "RELAY:Dongle");
        GameSettings.getInstance().setWithoutActivateMode(true);
        GameInputManager.getInstance().initialize(app);
        DeviceInfo di = DeviceInfo.getInstance();
        di.connect(true);
        di.connectDevice(entry.id, entry.address);
        Intent intent = new Intent(app, KeyMappingTestActivity.class)
                .putExtra("com.ixvivel.game.util.device.extra.DEV_ID", entry.id);
        KeyMappingTestActivity activity = Robolectric.buildActivity(KeyMappingTestActivity.class, intent).setup().get();

        // key A has code 3 in assets/devices/config.json
        di.writeRelayCmd(entry.id, entry.address, DeviceStandIn.keyStateFrame(23, 3, 0, 0));
        for (int i = 0; i < 100 && !"A".contentEquals(activity.keyLabel.getText()); i++) {
            DeviceInfo.commandExecutor.submit(() -> null).get(5, TimeUnit.SECONDS);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals("A", activity.keyLabel.getText().toString());
    }
}
