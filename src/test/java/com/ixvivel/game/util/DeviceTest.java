package com.ixvivel.game.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.ixvivel.game.device.DeviceScreensSetup;
import com.ixvivel.game.device.DeviceSettingsFragment;
import com.miracletek.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.DeviceStandIn;

/** B15: the engine's state broadcast for a device the user connects updates the registry and is passed to the UI. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest extends DeviceScreensSetup.FromTheStart {
    @Test
    public void stateBroadcastUpdatesEntryAndNotifiesUi() throws Exception {
        // Job B15: two devices connected from the device tab without activation; the in-app engine
        // (sender 2) reports each one's state, which updates its entry and reaches the UI.
        Application app = RuntimeEnvironment.getApplication();
        DeviceSettingsFragment tab = DeviceScreensSetup.openDeviceTab();
        Device device = Device.getInstance();
        String[][] devices = {{"Mouse", "C0:11:22:33:44:55"}, {"Keyboard", "C0:11:22:33:44:77"}};
        for (String[] connected : devices) {
            DeviceScreensSetup.connectFromTab(tab, connected[0], connected[1], new DeviceStandIn("{\"r\":\"1.0\"}",
                    DeviceScreensSetup.SERVICE, DeviceScreensSetup.RX, DeviceScreensSetup.TX));
        }
        for (String[] connected : devices) {
            Device.DeviceEntry entry = device.findEntryByAddress(connected[1]);
            com.ixvivel.game.WebStandIn.waitFor(() -> device.getDeviceState(entry.id) == 2);
            assertEquals(connected[0], entry.name);
            com.ixvivel.game.WebStandIn.waitFor(() -> reportedAndNotified(entry.id));
            // the tab's row of the device shows it connected
            TextView state = DeviceScreensSetup.row(tab.rootView.findViewById(R.id.devtab_device_list),
                    tab.deviceSelector.items.indexOf(entry)).findViewById(R.id.devtab_row_state);
            assertEquals(app.getString(R.string.devtab_state_connected), state.getText().toString());
        }
    }

    /** The engine's state report (sender 2) and the app's UI broadcast for the device, among those sent so far. */
    private static boolean reportedAndNotified(int id) {
        boolean reported = false;
        boolean notified = false;
        for (Intent i : app.floatview.OverlaySetup.broadcasts()) {
            reported |= i != null && "com.ixvivel.input.api.action.DEV_STATE_CHANGED".equals(i.getAction())
                    && i.getIntExtra("com.ixvivel.input.api.extra.SENDER", 0) == 2
                    && i.getIntExtra("com.ixvivel.input.api.extra.DEV_ID", -1) == id
                    && i.getIntExtra("com.ixvivel.input.api.extra.DEV_STATE", -1) == 2;
            notified |= i != null && "com.ixvivel.game.util.device.action.DEV_STATE_CHANGED".equals(i.getAction())
                    && i.getIntExtra("com.ixvivel.game.util.device.extra.DEV_ID", -1) == id
                    && i.getIntExtra("com.ixvivel.game.util.device.extra.DEV_STATE", -1) == 2;
        }
        return reported && notified;
    }
}
