package com.ixvivel.game.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.miracletek.game.R;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
import app.floatview.OverlaySetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.DeviceStandIn;

/** B5: for a Mouse connected from the device tab, the settings screen shows a word by each control, saves the quick key picked and the keep-alive switch, which is announced. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends DeviceScreensSetup.FromTheStart {
    @Test
    public void controlsAreWordedAndQuickKeyOfTheConnectedMouseAndKeepAliveAreSaved() throws Exception {
        // Job B5: the quick-key list offers the connected Mouse's keys; the key picked is saved; the
        // keep-alive switch is saved to prefs and KEEP_ALIVE_CHANGED goes out.
        DeviceSettingsFragment tab = DeviceScreensSetup.openDeviceTab();
        // No game is current at the start: no quick-pause marker shows (the first model, a GamePad, has one), and the
        // tab's Device settings button, swiped to the screen's centre where the marker opens, is reachable there.
        android.widget.ScrollView content = tab.rootView.findViewById(R.id.devtab_content);
        android.view.View button = ((android.view.ViewGroup) tab.rootView.findViewById(R.id.devtab_screen_buttons)).getChildAt(0);
        assertEquals(tab.getString(R.string.device_settings), ((android.widget.Button) button).getText().toString());
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        content.scrollBy(0, at[1] + button.getHeight() / 2 - button.getResources().getDisplayMetrics().heightPixels / 2);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        app.floatview.OverlayManager overlay = app.floatview.OverlayManager.getInstance();
        assertEquals(null, overlay.quickPauseView);
        DeviceScreensSetup.openScreen(tab, R.string.device_settings, SettingsActivity.class).onBackPressed();
        DeviceScreensSetup.connectFromTab(tab, "Mouse", "C0:11:22:33:44:55", new DeviceStandIn("{\"r\":\"1.0\"}",
                DeviceScreensSetup.SERVICE, DeviceScreensSetup.RX, DeviceScreensSetup.TX));
        DeviceScreensSetup.waitFor(() -> Device.getInstance().isStateConnected(tab.deviceSelector.getSelectedId()));
        SettingsActivity activity = DeviceScreensSetup.openScreen(tab, R.string.device_settings, SettingsActivity.class);

        // Each switch, slider and list the screen shows has a word by it, saying what it sets.
        java.util.Map<String, String> words = DeviceScreensSetup.wordsBesideControls(activity.findViewById(R.id.scrollView));
        assertFalse(words.toString(), words.containsValue(null));
        assertEquals(activity.getString(R.string.devscreens_settings_quick_key), words.get("quickkey_spinner"));
        assertEquals(activity.getString(R.string.devscreens_settings_keep_alive), words.get("checkbox_keep_alive"));
        assertEquals(activity.getString(R.string.devscreens_settings_kill_stuck), words.get("checkbox_kill_stuck"));
        assertEquals(activity.getString(R.string.devscreens_settings_touch_tolerance), words.get("touch_tolerance_seekbar"));
        assertEquals(activity.getString(R.string.devscreens_settings_mouse_alpha), words.get("mouse_alpha_seekbar"));
        // the radios shown say what they choose: simulator shape, mouse mode (a mouse is connected), USB cast screen
        assertEquals(java.util.Arrays.asList(R.string.devscreens_settings_simulator_round, R.string.devscreens_settings_simulator_rect,
                R.string.devscreens_settings_mouse_app, R.string.devscreens_settings_mouse_hid, R.string.devscreens_settings_cast_4_3,
                R.string.devscreens_settings_cast_5_4, R.string.devscreens_settings_cast_16_9, R.string.devscreens_settings_cast_16_10)
                .stream().map(activity::getString).collect(java.util.stream.Collectors.toList()),
                java.util.stream.IntStream.of(R.id.simulator_shape_circle, R.id.simulator_shape_rectangle, R.id.mouse_mode_app,
                        R.id.mouse_mode_hid, R.id.usb_cast_mode_screen_4_3, R.id.usb_cast_mode_screen_5_4, R.id.usb_cast_mode_screen_16_9,
                        R.id.usb_cast_mode_screen_16_10).mapToObj(id -> (android.widget.TextView) activity.findViewById(id))
                        .filter(android.view.View::isShown).map(view -> view.getText().toString()).collect(java.util.stream.Collectors.toList()));

        Spinner quickKey = activity.findViewById(R.id.quickkey_spinner);
        assertTrue(quickKey.getCount() > 1);
        quickKey.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.quickKeys[1], GameSettings.getInstance().preferences.getString("quick_key_name", ""));

        // The hide-logo switch tapped hides the floating logo; tapped again, the logo shows again.
        java.util.List<Boolean> logoShown = new java.util.ArrayList<>();
        for (int i = 0; i < 2; i++) {
            OverlaySetup.tap(activity.findViewById(R.id.checkbox_hide_logo));
            logoShown.add(overlay.isViewAdded(overlay.logoView) && overlay.logoView.isShown());
        }
        assertEquals(java.util.List.of(false, true), logoShown);

        OverlaySetup.tap(activity.findViewById(R.id.checkbox_keep_alive));
        // SwitchButton calls its listener when the toggle animation ends.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GameSettings.getInstance().preferences.getBoolean("keep_alive", false));
        boolean sent = false;
        for (Intent intent : OverlaySetup.broadcasts()) {
            sent |= "com.ixvivel.game.util.action.KEEP_ALIVE_CHANGED".equals(intent.getAction());
        }
        assertTrue(sent);

        // the mouse mode chosen is the one shown when the screen opens again
        OverlaySetup.tap(activity.findViewById(R.id.mouse_mode_hid));
        activity.onBackPressed();
        SettingsActivity again = DeviceScreensSetup.openScreen(tab, R.string.device_settings, SettingsActivity.class);
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.mouse_mode_hid)).isChecked());
    }
}
