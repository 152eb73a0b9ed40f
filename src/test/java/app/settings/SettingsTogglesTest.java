package app.settings;

import static app.floatview.OverlaySetup.menuRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.ixvivel.game.AccountPage;
import com.ixvivel.game.WebStandIn;

import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.Version;
import com.miracletek.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.floatview.OverlayManager;
import app.floatview.OverlaySetup;

/** C14: the settings overlay's toggles write their prefs, logout ends the session logged in on the account tab, a long press switches debug mode, the version input takes a version of the web service. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTogglesTest extends WebStandIn.UpFromStart {
    @Test
    public void togglesLogoutAndDebugModeFromTheSettingsOverlay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GameSettings settings = GameSettings.getInstance();
        AccountManager account = AccountManager.getInstance();
        // logged in from the account tab, then the logo's tap opens the settings overlay
        AccountPage.AccountFragment tab = WebStandIn.openAccountTab();
        WebStandIn.logInFromTab(tab);
        OverlayManager manager = OverlayManager.getInstance();
        OverlaySetup.tapLogo(manager);
        BaseOverlay menu = manager.settingsView;
        assertNotEquals(app.getString(R.string.fv_menu_login_none), menu.accountView.getText().toString());

        // Allow bond: switching on asks first, switching off applies at once.
        OverlaySetup.tap(menuRow(menu, R.string.fv_menu_allow_bond));
        confirm();
        assertTrue(settings.isAllowBond());
        assertEquals(app.getResources().getColor(R.color.colorAccent), menuRow(menu, R.string.fv_menu_allow_bond).getCurrentTextColor());
        OverlaySetup.tap(menuRow(menu, R.string.fv_menu_allow_bond));
        assertFalse(settings.isAllowBond());

        // Auto upgrade is on by default; switching it off asks first.
        OverlaySetup.tap(menuRow(menu, R.string.fv_menu_auto_upgrade));
        confirm();
        assertFalse(settings.isAllowUpgrade());

        OverlaySetup.tap(menuRow(menu, R.string.fv_menu_public_storage));
        confirm();
        assertTrue(settings.usePublicStorageOnAndroidData());

        OverlaySetup.tap(menuRow(menu, R.string.fv_menu_force_swap_xy));
        confirm();
        assertTrue(settings.isForceSwapXY());

        OverlaySetup.tap(menuRow(menu, R.string.fv_menu_logout));
        confirm();
        assertFalse(account.isLoggedIn());
        assertEquals(app.getString(R.string.fv_menu_login_none), menu.accountView.getText().toString());

        menu.accountView.performLongClick();
        assertTrue(DeviceInfo.getInstance().tempChecked);
        assertEquals(View.VISIBLE, menu.debugView.getVisibility());
        assertEquals(app.getString(R.string.user_debug_mode_activated), ShadowToast.getTextOfLatestToast());
        // a second long press switches it off: the debug panel it opened lies over the logo
        menu.accountView.performLongClick();
        assertEquals(null, manager.debugView);

        // The version input: a long press asks for a version name, which the web service's version
        // package link takes; the menu, opened again, shows that version.
        menu.versionView.performLongClick();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Shadows.shadowOf(input).getView()).setText("1.0");
        OverlaySetup.tap(input.getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
        assertTrue(Version.getInstance().getUrl().startsWith(settings.getBaseUrl() + "/"));
        OverlaySetup.tap(menuRow(menu, R.string.fv_menu_close));
        OverlaySetup.tapLogo(manager);
        assertEquals(app.getString(R.string.fv_menu_version, "1.0"), manager.settingsView.versionView.getText().toString());
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        OverlaySetup.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
    }
}
