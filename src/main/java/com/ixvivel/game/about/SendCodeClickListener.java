/*
 * Handles the send-code button. It runs the same busy, session and address checks as the login
 * button, then disables the button, schedules a CountdownRunnable and starts a SendSmsTask
 * carrying the session cookie. All state lives in LoginActivity's public fields. The countdown is
 * posted 250 ms ahead, while SendSmsTask's constructor sets SENDING_SMS synchronously, so the
 * first tick already sees the pending state.
 */
package com.ixvivel.game.about;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.ui.ToastHelper;

import com.miracletek.game.R;
import com.ixvivel.game.util.ApiUrls;
import com.ixvivel.game.util.GameSettings;

public final class SendCodeClickListener implements View.OnClickListener {
    public final LoginActivity loginActivity;
    public final InputMethodManager inputManager;
    public final EditText mobileInput;

    public SendCodeClickListener(LoginActivity activity, InputMethodManager manager, EditText mobile) {
        this.loginActivity = activity;
        this.inputManager = manager;
        this.mobileInput = mobile;
    }

    @Override
    public final void onClick(View v) {
        LoginActivity activity = loginActivity;
        View view = activity.getCurrentFocus();
        if (view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (activity.requestState != LoginActivity.IDLE_STATE) {
            ToastHelper.makeToast(activity, activity.getString(R.string.register_error_busy), false).show();
            return;
        }
        // Without a session, one is fetched and the user is asked to tap again; no code is
        // requested.
        if (TextUtils.isEmpty(activity.sessionId)) {
            LoginActivity.ensureSessionReady(activity);
            return;
        }
        String mobile = mobileInput.getText().toString();
        // These are the same two patterns that the login handler accepts.
        if (!mobile.matches("^1[0-9]{10}$") && !mobile.matches("^[_a-z0-9-]+(.[_a-z0-9-]+)*@[a-z0-9-]+(.[a-z0-9-]+)*$")) {
            ToastHelper.makeToast(activity, activity.getString(R.string.register_error_mobile), false).show();
            return;
        }
        activity.getCodeButton.setEnabled(false);
        activity.getCodeButton.setTextColor(activity.getResources().getColor(R.color.colorTextDisabled));
        // Shows the full 60 at once; from the first tick 250 ms later, CountdownRunnable owns the
        // text.
        activity.getCodeButton.setText(activity.getString(R.string.register_get_mobile_code_again) + "(60)");
        // CountdownRunnable keeps overwriting this while SENDING_SMS lasts, so the final value is
        // the time the request finished.
        activity.lastSendTime = System.currentTimeMillis();
        activity.getCodeButton.postDelayed(new CountdownRunnable(this), 250L);
        new LoginActivity.SendSmsTask(activity)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        ApiUrls.url("/game/member/send_sms.php")
                                + ApiUrls.buildBaseParams(GameSettings.getInstance().getChannel())
                                + "&role=login&mobile=" + encodeParam(mobile),
                        "Cookie: PHPSESSID=" + activity.sessionId);
    }

    /**
     * Like the helper in LoginActivity: UTF-8 is always available, so the checked exception is
     * only rethrown unchecked.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
