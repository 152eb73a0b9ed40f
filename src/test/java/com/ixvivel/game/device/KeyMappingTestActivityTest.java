package com.ixvivel.game.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.ixvivel.game.util.Device;
import com.miracletek.game.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import app.detect.WriteScheduler;
import standin.DeviceStandIn;

/** B7: a key pressed on the device shows its label on the key-mapping test screen, which shows a Mouse's navigate keys. */
@RunWith(RobolectricTestRunner.class)
public class KeyMappingTestActivityTest extends DeviceScreensSetup.FromTheStart {
    @Test
    public void pressedKeyShowsItsLabel() throws Exception {
        // Job B7 from the app's start: a Mouse (the web stand-in's model) connected from the device
        // tab opens the key test with its four navigate keys laid out, the pad's row hidden; the
        // mouse's action-23 frame goes through the in-app engine to the screen, which shows the key's
        // label, and a code the model has no key for shows as not supported.
        DeviceSettingsFragment tab = DeviceScreensSetup.openDeviceTab();
        DeviceScreensSetup.waitFor(() -> Device.getInstance().lastSyncTime > 0);
        DeviceStandIn mouse = new DeviceStandIn("{\"r\":\"1.0\"}", DeviceScreensSetup.SERVICE, DeviceScreensSetup.RX, DeviceScreensSetup.TX);
        WriteScheduler link = DeviceScreensSetup.connectFromTab(tab, "Mouse", "C0:11:22:33:44:99", mouse);
        KeyMappingTestActivity test = DeviceScreensSetup.openScreen(tab, R.string.device_keymapping_test, KeyMappingTestActivity.class);
        ShadowLooper.idleMainLooper();
        assertFalse(test.needsPositioning);
        assertFalse(test.findViewById(R.id.little_keys).isShown());
        List<String> shown = new ArrayList<>();
        for (int id : new int[] {R.id.btn_nav_up, R.id.btn_nav_down, R.id.btn_nav_left, R.id.btn_nav_right}) {
            Button key = test.findViewById(id);
            assertTrue(key.isShown());
            shown.add(key.getText().toString());
        }
        assertEquals(List.of("M4", "M5", "M6", "M7"), shown);

        // M1 has code 48 in the Mouse model; 99 is none of its keys
        for (int code : new int[] {99, 48}) {
            mouse.notifyApp(link.gatt, Shadows.shadowOf(link.gatt).getGattCallback(), DeviceStandIn.keyStateFrame(23, code, 0, 0));
            String label = code == 48 ? "M1" : "(未支持)";
            DeviceScreensSetup.waitFor(() -> label.contentEquals(test.keyLabel.getText()));
        }
    }
}
