package com.ixvivel.game.device;

import app.floatview.OverlaySetup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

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

/** B7: a key pressed on the device shows its label on the key-mapping test screen, which shows a Mouse's navigate keys and a GamePad's keys. */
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

        // before any key, the key's place asks for one
        assertEquals(test.getString(R.string.devscreens_key_test_press), test.keyLabel.getText().toString());
        // M1 has code 48 in the Mouse model; 99 is none of its keys
        for (int code : new int[] {99, 48}) {
            mouse.notifyApp(link.gatt, Shadows.shadowOf(link.gatt).getGattCallback(), DeviceStandIn.keyStateFrame(23, code, 0, 0));
            String label = code == 48 ? "M1" : "(未支持)";
            DeviceScreensSetup.waitFor(() -> label.contentEquals(test.keyLabel.getText()));
        }

        // A GamePad connected from the tab too and picked in its list: its key test lays out the
        // pad's row and writes a probe for each key (LT 6, LB 5, A 3, B 4, M 2, EXT1 8) and the
        // joystick (1) to the pad at open; the pad's A shows.
        test.onBackPressed(); // the user leaves the key test for the tab
        DeviceStandIn pad = new DeviceStandIn("{\"r\":\"1.0\"}", DeviceScreensSetup.SERVICE, DeviceScreensSetup.RX, DeviceScreensSetup.TX);
        DeviceScreensSetup.bond("GamePad", "C0:11:22:33:44:98");
        Device.DeviceEntry entry = DeviceScreensSetup.addModel(tab, "Gamepad");
        RecyclerView rows = tab.rootView.findViewById(R.id.devtab_device_list);
        OverlaySetup.tap(DeviceScreensSetup.row(rows, tab.deviceSelector.items.indexOf(entry)).findViewById(R.id.devtab_row_action));
        WriteScheduler padLink = DeviceScreensSetup.connectStandIn(entry, pad);
        // the user taps the pad's row till it is the picked one (a state broadcast may rebind the rows under the tap)
        DeviceScreensSetup.waitFor(() -> OverlaySetup.tap(DeviceScreensSetup.row(rows, tab.deviceSelector.items.indexOf(entry)))
                && tab.deviceSelector.getSelectedId() == entry.id);
        KeyMappingTestActivity padTest = DeviceScreensSetup.openScreen(tab, R.string.device_keymapping_test, KeyMappingTestActivity.class);
        ShadowLooper.idleMainLooper();
        assertTrue(padTest.findViewById(R.id.btn_ext1).isShown());
        for (int code : new int[] {6, 5, 3, 4, 2, 8, 1}) {
            DeviceScreensSetup.waitFor(() -> DeviceScreensSetup.written(pad, 0).contains(DeviceScreensSetup.frame(3, 11, 12, 0, 1, code)));
        }
        pad.notifyApp(padLink.gatt, Shadows.shadowOf(padLink.gatt).getGattCallback(), DeviceStandIn.keyStateFrame(23, 3, 0, 0));
        DeviceScreensSetup.waitFor(() -> "A".contentEquals(padTest.keyLabel.getText()));
    }
}
