/*
 * Login screen that signs in with a mobile number or email-like address, plus either a password or
 * a six-digit SMS code. A server session id is fetched first and then sent as a PHPSESSID cookie
 * line with the SMS and login requests. All three requests run as AsyncTasks on the thread pool
 * and go through requestState. Each task sets that state in its constructor and resets it to idle
 * in onPostExecute, and the click handlers refuse new work while it is not idle.
 * SendCodeClickListener and CountdownRunnable read and write this activity's public fields
 * directly.
 */
package com.ixvivel.game.about;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.ui.ToastHelper;

import com.miracletek.game.R;
import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.ApiUrls;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.HttpHelper;

public class LoginActivity extends BaseActivity {

    /**
     * These are the values of requestState; only IDLE_STATE lets the send-code and login handlers
     * start a request.
     */
    public static final int IDLE_STATE = 0;
    static final int REQUEST_SESSION = 1;
    static final int SENDING_SMS = 2;
    static final int LOGGING_IN = 3;

    /**
     * Set on the main thread by each task's constructor before execute is called, and set back to
     * IDLE_STATE in that task's onPostExecute.
     */
    public int requestState = IDLE_STATE;
    /**
     * Only the two toggle listeners write this. The login handler decides which field to send from
     * view visibility, not from this value.
     */
    public int loginMode = 1; // 0 - mobile code, 1 - password
    /**
     * Filled by SessionFetchTask with the raw response body; null or empty means there is no
     * session yet.
     */
    public String sessionId = null;
    /**
     * Epoch milliseconds of the last code request; CountdownRunnable measures its 60 seconds from
     * this value.
     */
    public long lastSendTime = 0L;
    public TextView getCodeButton;
    public View loginButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_login);
        setupHomeButton();
        setTitle(R.string.login);
        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.onBackPressed();
            }
        });

        final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Switches to code login by showing the code row and hiding the password field, which
        // makes the login handler send an empty password. The two toggle links swap so that only
        // the link to the other mode is visible.
        findViewById(R.id.by_mobile_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginMode != 0) {
                    loginMode = 0;
                    LoginActivity.this.findViewById(R.id.ll_mobile_code).setVisibility(View.VISIBLE);
                    LoginActivity.this.findViewById(R.id.password).setVisibility(View.GONE);
                    LoginActivity.this.findViewById(R.id.by_mobile_code).setVisibility(View.GONE);
                    LoginActivity.this.findViewById(R.id.by_password).setVisibility(View.VISIBLE);
                }
            }
        });
        findViewById(R.id.by_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginMode != 1) {
                    loginMode = 1;
                    LoginActivity.this.findViewById(R.id.ll_mobile_code).setVisibility(View.GONE);
                    LoginActivity.this.findViewById(R.id.password).setVisibility(View.VISIBLE);
                    LoginActivity.this.findViewById(R.id.by_mobile_code).setVisibility(View.VISIBLE);
                    LoginActivity.this.findViewById(R.id.by_password).setVisibility(View.GONE);
                }
            }
        });

        // Closes this screen and opens the registration screen with the "reset" extra set to true.
        findViewById(R.id.forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.finish();
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                intent.putExtra("reset", true);
                LoginActivity.this.startActivity(intent);
            }
        });

        final EditText mobileInput = findViewById(R.id.mobile);

        // Kept in a field so that SendCodeClickListener and CountdownRunnable can change its text,
        // colour and enabled state.
        getCodeButton = findViewById(R.id.get_mobile_code);
        getCodeButton.setOnClickListener(new SendCodeClickListener(this, inputManager, mobileInput));

        final EditText mobileCodeInput = findViewById(R.id.mobile_code);
        final EditText passwordInput = findViewById(R.id.password);

        loginButton = findViewById(R.id.login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first, whichever check below then fails.
                View view = LoginActivity.this.getCurrentFocus();
                if (view != null) {
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Only one request may run at a time; a busy state produces a toast and no
                // request.
                if (requestState != IDLE_STATE) {
                    ToastHelper.makeToast(LoginActivity.this, getString(R.string.register_error_busy), false).show();
                    return;
                }
                // The state is idle at this point, so ensureSessionReady always starts a fetch
                // here, and the user must tap again afterwards.
                if (TextUtils.isEmpty(sessionId)) {
                    ensureSessionReady(LoginActivity.this);
                    return;
                }
                String mobile = mobileInput.getText().toString();
                // Accepts either 1 followed by ten digits or text matching the lowercase address
                // pattern.
                if (!mobile.matches("^1[0-9]{10}$") && !mobile.matches("^[_a-z0-9-]+(.[_a-z0-9-]+)*@[a-z0-9-]+(.[a-z0-9-]+)*$")) {
                    ToastHelper.makeToast(LoginActivity.this, getString(R.string.register_error_mobile), false).show();
                    return;
                }
                // A hidden field contributes an empty string, so the request always carries all
                // three parameters with only the active one filled.
                String mobileCode = !mobileCodeInput.isShown() ? "" : mobileCodeInput.getText().toString();
                // The code must be exactly six digits: 012345 passes and 12345 fails.
                if (mobileCodeInput.isShown() && !mobileCode.matches("^[0-9]{6}$")) {
                    ToastHelper.makeToast(LoginActivity.this, getString(R.string.register_error_mobile_code), false).show();
                    return;
                }
                String password = !passwordInput.isShown() ? "" : passwordInput.getText().toString();
                // The password must be 6 to 20 characters, each a letter, a digit or one of the
                // listed symbols; a space anywhere makes it fail.
                if (passwordInput.isShown() && !password.matches("^[0-9a-zA-Z~!@#$%^&*()_+{}|:\"<>?`\\-=\\[\\]\\\\;',.\\/]{6,20}$")) {
                    ToastHelper.makeToast(LoginActivity.this, getString(R.string.register_error_password), false).show();
                    return;
                }
                // Stays disabled until LoginTask's onPostExecute re-enables it.
                loginButton.setEnabled(false);
                // The URL carries the channel base parameters plus the URL-encoded fields. The
                // second argument is the session as a Cookie header line. The task's constructor
                // sets LOGGING_IN immediately.
                new LoginTask(LoginActivity.this)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                new StringBuilder(ApiUrls.url("/game/member/login_account.php"))
                                        .append(ApiUrls.buildBaseParams(GameSettings.getInstance().getChannel()))
                                        .append("&mobile=").append(encodeParam(mobile))
                                        .append("&password=").append(encodeParam(password))
                                        .append("&mobileCode=").append(encodeParam(mobileCode)).toString(),
                                "Cookie: PHPSESSID=" + sessionId);
            }
        });

        // sessionId starts as null, so every creation of this screen starts a session fetch.
        if (TextUtils.isEmpty(sessionId)) {
            new SessionFetchTask(this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApiUrls.buildSessionUrl());
        }
    }

    /**
     * The Java platform always supports UTF-8, so the checked exception cannot arise in practice
     * and is rethrown unchecked.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    // Requests a new session when idle; the user is told to retry in any case.
    public static void ensureSessionReady(LoginActivity activity){
        // Any non-idle state already means a request is running, so no second fetch starts.
        if (activity.requestState == IDLE_STATE) {
            new SessionFetchTask(activity)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApiUrls.buildSessionUrl());
        }
        ToastHelper.makeToast(activity, activity.getString(R.string.register_error_busy), false).show();
    }

    /**
     * Sends the login request behind a progress dialog and turns the server's plain-text reply
     * into a toast or an exit from the screen.
     */
    public static final class LoginTask extends AsyncTask<String, Void, String> {
        public final LoginActivity activity;
        public final AlertDialog progressDialog;

        public LoginTask(LoginActivity from) {
            activity = from;
            // Marks the activity busy as soon as the task is constructed, before execute is
            // called.
            from.requestState = LOGGING_IN;
            progressDialog = new AlertDialog.Builder(from, R.style.CustomProgressDialog).create();
            progressDialog.setView(LayoutInflater.from(from).inflate(R.layout.custom_progress_dialog_view_white, null), 0, 0, 0, 0);
            // Touches outside the dialog do not dismiss it while the request runs.
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        public final void onPreExecute() {
            progressDialog.show();
        }

        @Override
        public final String doInBackground(String... strings) {
            // Runs on a worker thread: strings[0] is the URL and strings[1] is the cookie line.
            return HttpHelper.fetchText(strings[0], strings[1]);
        }

        @Override
        public final void onPostExecute(String result) {
            progressDialog.dismiss();
            AppHelper.logChunked(result);
            // Exact known replies get specific messages. They are tested before the generic check
            // because each of them also contains "error".
            if("mobile code error".equals(result)){
                ToastHelper.makeToast(activity, activity.getString(R.string.register_error_mobile_code), false).show();
            }else if("mobile error".equals(result)){
                ToastHelper.makeToast(activity, activity.getString(R.string.register_error_mobile), false).show();
            }else if("mobile not registered error".equals(result)){
                ToastHelper.makeToast(activity, activity.getString(R.string.login_error_mobile_not_registered), false).show();
            }else if("password error".equals(result)){
                ToastHelper.makeToast(activity, activity.getString(R.string.register_error_password), false).show();
            }else if("account error".equals(result)){
                ToastHelper.makeToast(activity, activity.getString(R.string.login_error_account), false).show();
            }else if(TextUtils.isEmpty(result) || result.contains("error")){
                ToastHelper.makeToast(activity, activity.getString(R.string.register_error), false).show();
            }else{
                // On success, the session that just logged in is handed to AccountManager and the
                // screen is left.
                AccountManager.getInstance().setSessionId(activity.sessionId);
                activity.onBackPressed(); // success
            }
            // Runs on every outcome, so the button and the state recover after failure as well as
            // success.
            activity.loginButton.setEnabled(true);
            activity.requestState = IDLE_STATE;
        }
    }

    /**
     * Requests an SMS code. The visible countdown is driven separately by CountdownRunnable, which
     * watches for SENDING_SMS.
     */
    public static final class SendSmsTask extends AsyncTask<String, Void, String> {
        public final LoginActivity activity;

        public SendSmsTask(LoginActivity from) {
            this.activity = from;
            this.activity.requestState = SENDING_SMS;
        }

        @Override
        public final String doInBackground(String... strings) {
            return HttpHelper.fetchText(strings[0], strings[1]);
        }

        @Override
        public final void onPostExecute(String result) {
            AppHelper.logChunked(result);
            // A failure only shows a toast; the countdown still runs its full 60 seconds.
            if(TextUtils.isEmpty(result) || result.contains("error")){
                ToastHelper.makeToast(activity, activity.getString(R.string.register_error_get_mobile_code), false).show();
            }
            // Leaving SENDING_SMS is what lets CountdownRunnable start counting down.
            activity.requestState = IDLE_STATE;
        }
    }

    /**
     * Fetches a fresh session id; no cookie is passed.
     */
    public static final class SessionFetchTask extends AsyncTask<String, Void, String> {
        public final LoginActivity activity;

        public SessionFetchTask(LoginActivity from) {
            this.activity = from;
            this.activity.requestState = REQUEST_SESSION;
        }

        @Override
        public final String doInBackground(String... strings) {
            return HttpHelper.fetchText(strings[0], null);
        }

        @Override
        public final void onPostExecute(String result) {
            AppHelper.logChunked(result);
            // The body is stored as it is. A null or empty body leaves no session, so the next tap
            // fetches again.
            this.activity.sessionId = result;
            this.activity.requestState = IDLE_STATE;
        }
    }
}
