package com.ixvivel.game;

import app.floatview.OverlaySetup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import com.ixvivel.game.device.DeviceSettingsFragment;
import org.robolectric.shadows.ShadowAlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.detect.GameInputManager;

import com.ixvivel.game.device.DeviceScreensSetup;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.Device;
import com.miracletek.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.UUID;

import app.detect.WriteScheduler;

import standin.DeviceStandIn;

/** A7: the assist-time quota and the PC-game activation code (from the device tab's PC editor) stay in force; the licence stand-in refuses. */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest extends WebStandIn.UpFromStart {
    @Test
    public void licenceStandInEndsADevicesAssistAndRefusesTheActivationCode() throws Exception {
        // Job A7: from the app's start, logged in at the stand-in, a device's assist is counted and the
        // refusing licence (no assist time) ends it in the engine; a PC-game code is refused.
        Application app = RuntimeEnvironment.getApplication();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(splash.timeout));
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("external");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Shadows.shadowOf(splash).getNextStartedActivity()).setup().get();
        Intent started;
        do {
            started = Shadows.shadowOf(app).getNextStartedService();
        } while (!AccountService.class.getName().equals(started.getComponent().getClassName()));
        AccountService service = Robolectric.buildService(AccountService.class, started).create().get();

        AccountManager manager = AccountManager.getInstance();
        WebStandIn.logInFromTab(WebStandIn.accountTab(main));

        // Without activation (switched on in the device tab's device settings) the app runs its own
        // engine; a Mouse added from the tab's list connects, then holds its ASSIST key (button 9) down.
        DeviceSettingsFragment devices = WebStandIn.deviceTab(main);
        Device.DeviceConfig mouse = Device.getInstance().findConfigByName("Mouse");
        DeviceStandIn standIn = new DeviceStandIn("{\"r\":\"1.0\"}", UUID.fromString(mouse.getService()),
                UUID.fromString(mouse.getRx()), UUID.fromString(mouse.getTx()));
        WriteScheduler link = DeviceScreensSetup.connectFromTab(devices, "Mouse", "C0:11:22:33:44:99", standIn);
        Device.DeviceEntry entry = Device.getInstance().getEntryById(devices.deviceSelector.getSelectedId());
        waitFor(() -> entry.state == 2);
        standIn.notifyApp(link.gatt, Shadows.shadowOf(link.gatt).getGattCallback(), DeviceStandIn.touchFrame(0, 9, 300, 400));
        waitFor(service::isActive);
        Intent assistStart = lastBroadcast("com.ixvivel.input.api.action.ASSIST_START");
        assertEquals(assistStart.getLongExtra("com.ixvivel.input.api.extra.TIME", -1), service.getStartTime());

        // The service's next check finds no assist time: the toast, and the engine lifts the assist.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AccountService.CHECK_INTERVAL_MS));
        assertFalse(service.isActive());
        assertEquals(service.getString(R.string.start_assist_time_used_up), ShadowToast.getTextOfLatestToast());
        waitFor(() -> lastBroadcast("com.ixvivel.input.api.action.ASSIST_END") != null);
        assertEquals(-1, GameInputManager.getInstance().assistPointer);

        // The device tab's PC editor asks for a PC-game code: an empty one is refused by the app, the
        // stand-in refuses "ABCD".
        OverlaySetup.tap(devices.rootView.findViewById(R.id.devtab_open_editor));
        activate(devices, "  ");
        assertTrue(ShadowToast.showedToast(main.getString(R.string.pc_game_input_activate_code_warning)));
        activate(devices, "ABCD");
        waitFor(() -> ShadowToast.showedToast(main.getString(R.string.pc_game_activate_failed_invalid_code)));
        // The session check finds the device's binding expired and disconnects it.
        waitFor(() -> entry.state == 0);
        assertEquals(0, manager.getPcGameExpiry("ABCD"));
        assertTrue(manager.isLoggedIn());
    }

    private static void activate(DeviceSettingsFragment devices, String code) {
        OverlaySetup.tap(devices.rootView.findViewById(R.id.devtab_pc_activate));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(code);
        OverlaySetup.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent intent : OverlaySetup.broadcasts()) {
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        WebStandIn.waitFor(done);
    }
}
