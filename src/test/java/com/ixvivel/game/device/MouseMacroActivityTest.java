package com.ixvivel.game.device;

import app.floatview.OverlaySetup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miracletek.game.R;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.PcConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.detect.WriteScheduler;
import standin.DeviceStandIn;

/** B10: from the device tab, actions added or recorded from the PC keyboard in the macro editor; a macro saved, listed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class MouseMacroActivityTest extends DeviceScreensSetup.FromTheStart {
    @Test
    public void macroOfThreeActionsIsSavedListedAndDeleted() throws Exception {
        // Job B10: three actions are saved as a macro (a blank name first, refused), listed in the
        // macro list and deleted from it.
        DeviceSettingsFragment tab = DeviceScreensSetup.openDeviceTab();
        MouseMacroActivity activity = DeviceScreensSetup.openScreen(tab, R.string.mouse_macro_edit, MouseMacroActivity.class);
        for (int i = 0; i < 3; i++) {
            OverlaySetup.tap(activity.findViewById(R.id.devscreens_macro_add));
            AlertDialog add = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            // the action's key list and its hold time are worded
            assertEquals(activity.getString(R.string.property_setting_select_key),
                    DeviceScreensSetup.wordsBesideControls(add.getWindow().getDecorView()).get("mouse_macro_key_spinner"));
            assertEquals(activity.getString(R.string.devscreens_macro_keep_time), ((TextView) add.findViewById(R.id.label)).getText().toString());
            // the press / release choice and the buttons that move the hold time's range say what they do
            java.util.List<String> words = new java.util.ArrayList<>();
            for (int control : new int[]{R.id.mouse_macro_action_key_down, R.id.mouse_macro_action_key_up,
                    R.id.mouse_macro_action_more_keep_time, R.id.mouse_macro_action_less_keep_time}) {
                words.add(((TextView) add.findViewById(control)).getText().toString());
            }
            assertEquals(java.util.Arrays.asList("Press the key", "Release the key", "Longer hold times (+500 ms)",
                    "Shorter hold times (-500 ms)"), words);
            OverlaySetup.tap(add.getButton(DialogInterface.BUTTON_POSITIVE));
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, activity.mouseConfig.getItemCount());

        // the save form shows neither the upload boxes nor the address, which this screen never reads
        OverlaySetup.tap(activity.findViewById(R.id.devscreens_macro_save));
        AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertFalse(form.findViewById(R.id.checkbox_onetime).isShown() || form.findViewById(R.id.edit_address).isShown());
        OverlaySetup.tap(form.getButton(DialogInterface.BUTTON_NEGATIVE));
        for (String name : new String[]{" ", "combo"}) {
            DeviceScreensSetup.enterName(activity, R.id.devscreens_macro_save, R.id.edit_name, name);
            if (name.isBlank()) {
                assertEquals(activity.getString(R.string.please_input_config_name), ShadowToast.getTextOfLatestToast());
            }
        }
        assertEquals(1, GameConfig.getInstance().getMacros("MOUSE_GAME_PACKAGE_NAME", true, false).length);

        // The macro list (its refresh asks the web stand-in) shows the macro; its delete button, confirmed, removes it.
        OverlaySetup.tap(activity.findViewById(R.id.devscreens_macro_import));
        AlertDialog macros = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        RecyclerView list = macros.findViewById(R.id.list);
        View row = DeviceScreensSetup.refreshedRow(list, 1, 0);
        assertEquals("combo", ((TextView) row.findViewById(R.id.devscreens_row_title)).getText().toString());
        OverlaySetup.tap(row.findViewById(R.id.devscreens_row_second));
        OverlaySetup.tap(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, GameConfig.getInstance().getMacros("MOUSE_GAME_PACKAGE_NAME", true, false).length);
    }

    @Test
    public void keyTypedOnThePcIsRecorded() throws Exception {
        // Job B10: recording logs the keys typed on the PC (its frames reach the app through the
        // connected mouse); stopping adds a press (down, up) for each.
        DeviceSettingsFragment tab = DeviceScreensSetup.openDeviceTab();
        DeviceStandIn mouse = new DeviceStandIn("{\"r\":\"1.0\"}", DeviceScreensSetup.SERVICE, DeviceScreensSetup.RX, DeviceScreensSetup.TX);
        WriteScheduler link = DeviceScreensSetup.connectFromTab(tab, "Mouse", "C0:11:22:33:44:66", mouse);
        MouseMacroActivity activity = DeviceScreensSetup.openScreen(tab, R.string.mouse_macro_edit, MouseMacroActivity.class);
        PcConnection pc = PcConnection.getInstance();
        MouseSettingsActivityTest.fromThePc(link, mouse, "{\"cmd\":\"HELLO\"}");
        MouseSettingsActivityTest.waitFor(() -> pc.connected);

        OverlaySetup.tap(activity.findViewById(R.id.devscreens_macro_record));
        MouseSettingsActivityTest.fromThePc(link, mouse, "{\"cmd\":\"LOG_KEY\",\"code\":65,\"event\":256}");
        MouseSettingsActivityTest.fromThePc(link, mouse, "{\"cmd\":\"LOG_KEY\",\"code\":65,\"event\":257}");
        MouseSettingsActivityTest.waitFor(() -> pc.keyLog.contains(65));
        OverlaySetup.tap(activity.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        ShadowLooper.idleMainLooper();

        assertEquals(2, activity.mouseConfig.getItemCount());
        assertEquals("65", activity.mouseConfig.getItems().get(0).mapping);
        assertEquals(256, activity.mouseConfig.getItems().get(0).depth);
        assertEquals(257, activity.mouseConfig.getItems().get(1).depth);
    }
}
