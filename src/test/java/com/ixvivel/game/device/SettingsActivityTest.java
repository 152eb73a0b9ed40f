package com.ixvivel.game.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import com.miracletek.game.R;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.DeviceStandIn;

/** B5: a device setting switched on is saved and announced; the screen opens from the device tab for a connected device. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsActivityTest {
    @Test
    public void keepAliveIsSavedAndBroadcast() {
        // Job B5: the keep-alive switch is saved to prefs and KEEP_ALIVE_CHANGED goes out.
        DeviceScreensSetup.init("Pad", "00:11:22:33:44:55");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        ((SwitchButton) activity.findViewById(R.id.checkbox_keep_alive)).setChecked(true);
        // SwitchButton calls its listener when the toggle animation ends.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(GameSettings.getInstance().preferences.getBoolean("keep_alive", false));
        boolean sent = false;
        for (Intent intent : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            sent |= "com.ixvivel.game.util.action.KEEP_ALIVE_CHANGED".equals(intent.getAction());
        }
        assertTrue(sent);
    }

    @Test
    public void opensFromTheDeviceTabForAConnectedDevice() throws Exception {
        // Job B5: with a Mouse connected, the device tab opens the settings screen; its quick-key list
        // offers the Mouse's keys and the key picked is saved.
        Device.DeviceEntry entry = DeviceScreensSetup.init("Mouse", "C0:11:22:33:44:55");
        DeviceScreensSetup.startInAppEngine();
        DeviceScreensSetup.connectStandIn(entry, new DeviceStandIn("{\"r\":\"1.0\"}",
                DeviceScreensSetup.SERVICE, DeviceScreensSetup.RX, DeviceScreensSetup.TX));
        DeviceScreensSetup.waitFor(() -> Device.getInstance().isStateConnected(entry.id));
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DeviceSettingsFragment tab = new DeviceSettingsFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();

        DeviceScreensSetup.tapScreenButton(tab, R.string.device_settings);
        Intent opened;
        do {
            opened = shadowOf(main).getNextStartedActivity();
        } while (!SettingsActivity.class.getName().equals(opened.getComponent().getClassName()));
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
        Spinner quickKey = activity.findViewById(R.id.quickkey_spinner);
        assertTrue(quickKey.getCount() > 1);
        quickKey.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.quickKeys[1], GameSettings.getInstance().preferences.getString("quick_key_name", ""));
    }
}
