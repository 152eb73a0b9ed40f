package com.ixvivel.game.about;

import app.floatview.OverlaySetup;
import static com.ixvivel.game.WebStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.ixvivel.game.AccountPage;
import com.ixvivel.game.WebStandIn;
import com.ixvivel.game.util.AccountManager;
import com.miracletek.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A5: from the account tab, log in at the sign-in stand-in by password (a wrong one first), log out, then by SMS code. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends WebStandIn.UpFromStart {
    @Test
    public void logsInByPasswordThenBySmsCode() throws Exception {
        AccountPage.AccountFragment tab = WebStandIn.openAccountTab();
        AccountManager manager = AccountManager.getInstance();

        // Password mode at start: the code row is hidden. A wrong password gets the server's refusal.
        LoginActivity login = WebStandIn.tap(tab, R.id.start_login, LoginActivity.class);
        waitFor(() -> login.sessionId != null && login.requestState == LoginActivity.IDLE_STATE);
        assertFalse(login.findViewById(R.id.ll_mobile_code).isShown());
        ((EditText) login.findViewById(R.id.mobile)).setText("13800000000");
        ((EditText) login.findViewById(R.id.password)).setText("wrong123");
        OverlaySetup.tap(login.findViewById(R.id.login));
        waitFor(() -> login.requestState == LoginActivity.IDLE_STATE);
        assertEquals(login.getString(R.string.register_error_password), ShadowToast.getTextOfLatestToast());
        assertFalse(manager.isLoggedIn());

        ((EditText) login.findViewById(R.id.password)).setText("demo1234");
        OverlaySetup.tap(login.findViewById(R.id.login));
        waitFor(() -> login.sessionId.equals(manager.sessionId) && login.isFinishing());
        waitFor(() -> tab.rootView.findViewById(R.id.start_logout).getVisibility() == View.VISIBLE);

        // Log out from the tab, then log in by a code the stand-in sends.
        OverlaySetup.tap(tab.rootView.findViewById(R.id.start_logout));
        OverlaySetup.tap(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
        assertFalse(manager.isLoggedIn());
        assertEquals(View.VISIBLE, tab.rootView.findViewById(R.id.start_login).getVisibility());

        LoginActivity second = WebStandIn.tap(tab, R.id.start_login, LoginActivity.class);
        waitFor(() -> second.sessionId != null && second.requestState == LoginActivity.IDLE_STATE);
        OverlaySetup.tap(second.findViewById(R.id.by_mobile_code));
        assertFalse(second.findViewById(R.id.password).isShown());
        ((EditText) second.findViewById(R.id.mobile)).setText("13800000000");
        WebStandIn.smsCode = null;
        OverlaySetup.tap(second.findViewById(R.id.get_mobile_code));
        waitFor(() -> WebStandIn.smsCode != null && second.requestState == LoginActivity.IDLE_STATE);
        ((EditText) second.findViewById(R.id.mobile_code)).setText(WebStandIn.smsCode);
        OverlaySetup.tap(second.findViewById(R.id.login));
        waitFor(() -> second.sessionId.equals(manager.sessionId) && second.isFinishing());
        assertTrue(manager.isLoggedIn());
        // the logo menu's account line names the account by its number, once the session's verify has brought it
        waitFor(() -> "13800000000".equals(manager.mobile));
        app.floatview.OverlayManager overlay = app.floatview.OverlayManager.getInstance();
        OverlaySetup.tapLogo(overlay);
        assertEquals("138***0000", OverlaySetup.shownText(overlay.settingsView.accountView));
    }
}
