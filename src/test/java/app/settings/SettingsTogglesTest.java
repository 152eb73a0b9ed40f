package app.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivel.game.WebStandIn;

import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.HttpHelper;
import com.ixvivel.game.util.Version;
import com.miracletek.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.floatview.OverlayManager;
import app.floatview.OverlaySetup;

/** C14: the settings overlay's toggles write their prefs, logout clears the session, a long press switches debug mode, the version input is answered by the web service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsTogglesTest extends WebStandIn.UpFromStart {
    @Test
    public void togglesLogoutAndDebugModeFromTheSettingsOverlay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GameSettings settings = GameSettings.getInstance();
        settings.context = app;
        settings.preferences = app.getSharedPreferences("ixvivel_pref", 0);
        AccountManager account = AccountManager.getInstance();
        account.context = app;
        account.sessionId = "s1";
        account.userName = "tester";
        Device.getInstance().lastSyncTime = System.currentTimeMillis();
        DeviceInfo.getInstance().tempChecked = false;
        // the logo's tap opens the settings overlay
        OverlayManager manager = OverlaySetup.init("com.sofunny.Sausage");
        manager.start();
        OverlaySetup.tapLogo(manager);
        BaseOverlay menu = manager.settingsView;
        assertEquals("tester", menu.accountView.getText().toString());

        // Allow bond: switching on asks first, switching off applies at once.
        TextView bond = row(menu, R.string.fv_menu_allow_bond);
        bond.performClick();
        confirm();
        assertTrue(settings.isAllowBond());
        assertEquals(app.getResources().getColor(R.color.colorAccent), bond.getCurrentTextColor());
        bond.performClick();
        assertFalse(settings.isAllowBond());

        // Auto upgrade is on by default; switching it off asks first.
        row(menu, R.string.fv_menu_auto_upgrade).performClick();
        confirm();
        assertFalse(settings.isAllowUpgrade());

        row(menu, R.string.fv_menu_force_swap_xy).performClick();
        confirm();
        assertTrue(settings.isForceSwapXY());

        row(menu, R.string.fv_menu_logout).performClick();
        confirm();
        assertFalse(account.isLoggedIn());
        assertEquals(app.getString(R.string.fv_menu_login_none), menu.accountView.getText().toString());

        menu.accountView.performLongClick();
        assertTrue(DeviceInfo.getInstance().tempChecked);
        assertEquals(View.VISIBLE, menu.debugView.getVisibility());
        assertEquals(app.getString(R.string.user_debug_mode_activated), ShadowToast.getTextOfLatestToast());

        // The version input: a long press asks for a version name, whose package the web stand-in serves.
        menu.versionView.performLongClick();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Shadows.shadowOf(input).getView()).setText("1.0");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        String url = Version.getInstance().getUrl();
        assertTrue(url.startsWith(settings.getBaseUrl() + "/"));
        File apk = new File(app.getCacheDir(), "version.apk");
        assertTrue(HttpHelper.downloadFile(url, apk, null));
        assertArrayEquals(Files.readAllBytes(new File(System.getProperty("basedir", "."),
                "stubs/web/data/files/com.miracletek.game-1.0.apk").toPath()), Files.readAllBytes(apk.toPath()));
    }

    private static TextView row(BaseOverlay menu, int label) {
        for (int i = 0; i < menu.adapter.getCount(); i++) {
            if (((BaseOverlay.Entry) menu.adapter.getItem(i)).label == label) {
                return (TextView) menu.adapter.getView(i, null, null);
            }
        }
        throw new AssertionError("no menu row " + label);
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
