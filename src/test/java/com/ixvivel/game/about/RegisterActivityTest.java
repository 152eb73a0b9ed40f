package com.ixvivel.game.about;

import app.floatview.OverlaySetup;
import static com.ixvivel.game.WebStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.ixvivel.game.AccountPage;
import com.ixvivel.game.WebStandIn;
import com.ixvivel.game.util.AccountManager;
import com.miracletek.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A6: from the account tab, register at the sign-in stand-in (a mistyped repeat first), then reset the password from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends WebStandIn.UpFromStart {
    @Test
    public void registersThenResetsThePassword() throws Exception {
        AccountPage.AccountFragment tab = WebStandIn.openAccountTab();
        AccountManager manager = AccountManager.getInstance();

        RegisterActivity register = WebStandIn.tap(tab, R.id.start_register, RegisterActivity.class);
        fill(register, "13800000001", "secret12", "secret13");
        OverlaySetup.tap(register.registerButton);
        assertEquals(register.getString(R.string.register_error_password_again), ShadowToast.getTextOfLatestToast());
        ((EditText) register.findViewById(R.id.password_again)).setText("secret12");
        OverlaySetup.tap(register.registerButton);
        waitFor(() -> register.sessionId.equals(manager.sessionId) && register.isFinishing()
                && tab.rootView.findViewById(R.id.start_logout).isShown()); // the tab shows the account logged in

        // Logged out, the login screen's "forgot password" opens the reset form.
        OverlaySetup.tap(tab.rootView.findViewById(R.id.start_logout));
        OverlaySetup.tap(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
        assertFalse(manager.isLoggedIn());
        LoginActivity login = WebStandIn.tap(tab, R.id.start_login, LoginActivity.class);
        OverlaySetup.tap(login.findViewById(R.id.forget_password));
        Intent next = Shadows.shadowOf(login).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("reset", false));
        RegisterActivity reset = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        assertEquals(reset.getString(R.string.reset_password_s), reset.registerButton.getText().toString());
        fill(reset, "13800000001", "newpass9", "newpass9");
        OverlaySetup.tap(reset.registerButton);
        waitFor(() -> reset.sessionId.equals(manager.sessionId) && reset.isFinishing());
        assertTrue(manager.isLoggedIn());
    }

    /** Types the mobile, asks the stand-in for a code, and types it with the passwords. */
    private static void fill(RegisterActivity activity, String mobile, String password, String again) throws Exception {
        waitFor(() -> activity.sessionId != null && activity.busyState == RegisterActivity.NONE);
        ((EditText) activity.findViewById(R.id.mobile)).setText(mobile);
        WebStandIn.smsCode = null;
        OverlaySetup.tap(activity.getCodeButton);
        waitFor(() -> WebStandIn.smsCode != null && activity.busyState == RegisterActivity.NONE);
        ((EditText) activity.findViewById(R.id.mobile_code)).setText(WebStandIn.smsCode);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((EditText) activity.findViewById(R.id.password_again)).setText(again);
    }
}
