package com.ixvivel.game.device;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.EditText;

import com.miracletek.game.R;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.PcConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** B10: actions added or recorded from the PC keyboard in the macro editor; a macro saved, listed and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MouseMacroActivityTest {
    @Test
    public void macroOfThreeActionsIsSavedListedAndDeleted() {
        // Job B10: three actions are saved as a macro, listed and deleted.
        DeviceScreensSetup.init("Mouse", "00:11:22:33:44:66");
        MouseMacroActivity activity = Robolectric.buildActivity(MouseMacroActivity.class).setup().get();
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.devscreens_macro_add).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, activity.mouseConfig.getItemCount());

        activity.findViewById(R.id.devscreens_macro_save).performClick();
        AlertDialog save = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.edit_name)).setText("combo");
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        GameConfig.Macro[] macros = GameConfig.getInstance().getMacros("MOUSE_GAME_PACKAGE_NAME", true, false);
        assertEquals(1, macros.length);
        assertEquals("combo", macros[0].name);
        MouseMacroActivity.MacroListAdapter list = new MouseMacroActivity.MacroListAdapter(activity, new android.view.View(activity), null);
        assertEquals(1, list.getItemCount());

        new MouseMacroActivity.DeleteConfirmListener(new MouseMacroActivity.DeleteClickListener(list, list.items.get(0))).onClick(null, 0);
        assertEquals(0, list.getItemCount());
        assertEquals(0, GameConfig.getInstance().getMacros("MOUSE_GAME_PACKAGE_NAME", true, false).length);
    }

    @Test
    public void keyTypedOnThePcIsRecorded() throws Exception {
        // Job B10: recording logs the keys typed on the PC; stopping adds a press (down, up) for each.
        DeviceScreensSetup.init("Mouse", "00:11:22:33:44:66");
        MouseMacroActivity activity = Robolectric.buildActivity(MouseMacroActivity.class).setup().get();
        PcConnection pc = PcConnection.getInstance();
        pc.onDataReceived(MouseSettingsActivityTest.pcFrame("{\"cmd\":\"HELLO\"}"));
        MouseSettingsActivityTest.waitFor(() -> pc.connected);

        activity.findViewById(R.id.devscreens_macro_record).performClick();
        pc.onDataReceived(MouseSettingsActivityTest.pcFrame("{\"cmd\":\"LOG_KEY\",\"code\":65,\"event\":256}"));
        pc.onDataReceived(MouseSettingsActivityTest.pcFrame("{\"cmd\":\"LOG_KEY\",\"code\":65,\"event\":257}"));
        MouseSettingsActivityTest.waitFor(() -> pc.keyLog.contains(65));
        activity.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(2, activity.mouseConfig.getItemCount());
        assertEquals("65", activity.mouseConfig.getItems().get(0).mapping);
        assertEquals(256, activity.mouseConfig.getItems().get(0).depth);
        assertEquals(257, activity.mouseConfig.getItems().get(1).depth);
    }
}
