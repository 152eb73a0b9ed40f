/*
 * Runs the screen for registering an account or, when started with the boolean extra "reset",
 * resetting a password. It uses a mobile number or email, a 6-digit code sent by the server, and a
 * password. Three AsyncTasks share the activity's fields: each constructor sets busyState to its
 * own nonzero value and each onPostExecute sets it back to NONE, so the click handlers refuse new
 * work while one is running. SessionFetchTask fills sessionId, which the other two tasks send as a
 * PHPSESSID cookie. onCreate starts that fetch, and the click handlers start it again if sessionId
 * is still empty.
 */
package com.ixvivel.game.about;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.ApiUrls;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.HttpHelper;

import app.ui.ToastHelper;

public class RegisterActivity extends BaseActivity {
    /**
     * True in reset mode; it changes the title, the register button text and the reset=1
     * parameter.
     */
    public boolean isReset;
    public TextView getCodeButton;
    public TextView registerButton;
    /**
     * Read and written only on the main thread, from click handlers, task constructors,
     * onPostExecute and CountdownTask.
     */
    public int busyState = NONE;
    /**
     * Filled with the reply body from SessionFetchTask; while null or empty, no code or register
     * request is sent.
     */
    public String sessionId = null;
    /**
     * Time in ms when the countdown started; CountdownTask counts 60 seconds from it.
     */
    public long lastCodeTime = 0L;

    // busyState: 0 idle, 1 fetching session, 2 sending code, 3 registering
    public static final int NONE = 0x00000000;

    /**
     * Starts a session fetch only when idle, but shows the busy toast in both cases, since the tap
     * that called this can't go ahead.
     */
    public static void fetchSessionOrShowBusy(RegisterActivity activity) {
        if (activity.busyState == NONE) {
            new RegisterActivity.SessionFetchTask(activity)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApiUrls.buildSessionCheckUrl());
        }
        ToastHelper.makeToast(activity, activity.getString(R.string.register_error_busy), false).show();
    }

    public static final class SendSmsTask extends AsyncTask<String, Void, String> {
        public final RegisterActivity owner;

        public SendSmsTask(RegisterActivity owner) {
            this.owner = owner;
            // Set in the constructor, on the main thread before execute, so busyState is already 2
            // when the first CountdownTask run happens 250 ms later.
            this.owner.busyState = 0x00000002;
        }

        @Override
        public final String doInBackground(String... params) {
            // params[0] is the request URL and params[1] the cookie header line.
            return HttpHelper.fetchText(params[0], params[1]);
        }

        @Override
        public final void onPostExecute(String text) {
            AppHelper.logChunked(text);
            // Only an empty reply, or one containing "error", counts as a failure; the countdown
            // button keeps running either way.
            if (TextUtils.isEmpty(text) || text.contains("error")) {
                ToastHelper.makeToast(owner, owner.getString(R.string.register_error_get_mobile_code), false).show();
            }
            // Releases the countdown: CountdownTask stops resetting lastCodeTime, so the 60
            // seconds count from about this moment.
            owner.busyState = NONE;
        }
    }

    public static final class RegisterTask extends AsyncTask<String, Void, String> {
        public final RegisterActivity owner;
        public final AlertDialog progressDialog;

        public RegisterTask(RegisterActivity owner) {
            this.owner = owner;
            // State 3 makes both click handlers refuse work until onPostExecute.
            this.owner.busyState = 0x00000003;
            Context context = this.owner;
            // The progress dialog is built here but only shown in onPreExecute, which runs when
            // executeOnExecutor is called.
            AlertDialog.Builder progressBuilder = new AlertDialog.Builder(context, R.style.CustomProgressDialog);
            progressDialog = progressBuilder.create();
            progressDialog.setView(LayoutInflater.from(context).inflate(R.layout.custom_progress_dialog_view_white, null), 0, 0, 0, 0);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        public final String doInBackground(String... params) {
            return HttpHelper.fetchText(params[0], params[1]);
        }

        @Override
        public final void onPostExecute(String text) {
            progressDialog.dismiss();
            AppHelper.logChunked(text);
            // Exact server replies map to specific messages. They are checked before the general
            // "error" test below, which would otherwise catch all of them.
            if ("mobile code error".equals(text)) {
                ToastHelper.makeToast(owner, owner.getString(R.string.register_error_mobile_code), false).show();
            } else if ("mobile error".equals(text)) {
                ToastHelper.makeToast(owner, owner.getString(R.string.register_error_mobile), false).show();
            } else if ("mobile registered error".equals(text)) {
                ToastHelper.makeToast(owner, owner.getString(R.string.register_error_mobile_registered), false).show();
            } else if ("mobile not registered error".equals(text)) {
                ToastHelper.makeToast(owner, owner.getString(R.string.login_error_mobile_not_registered), false).show();
            } else if ("password error".equals(text)) {
                ToastHelper.makeToast(owner, owner.getString(R.string.register_error_password), false).show();
            } else if ("repeat password error".equals(text)) {
                ToastHelper.makeToast(owner, owner.getString(R.string.register_error_password_again), false).show();
            } else if (TextUtils.isEmpty(text) || text.contains("error")) {
                ToastHelper.makeToast(owner, owner.getString(R.string.register_error), false).show();
            } else {
                // Any non-empty reply without "error" counts as success: the session is stored
                // and the screen closes.
                AccountManager.getInstance().setSessionId(owner.sessionId);
                owner.onBackPressed();
            }
            // Re-enabled in every outcome; on success the screen is already closing.
            owner.registerButton.setEnabled(true);
            owner.busyState = NONE;
        }

        @Override
        public final void onPreExecute() {
            progressDialog.show();
        }
    }

    public static final class SessionFetchTask extends AsyncTask<String, Void, String> {
        public final RegisterActivity owner;

        public SessionFetchTask(RegisterActivity owner) {
            this.owner = owner;
            this.owner.busyState = 0x00000001;
        }

        @Override
        public final String doInBackground(String... params) {
            // Sends no cookie, and the reply body itself becomes the session id.
            return HttpHelper.fetchText(params[0], null);
        }

        @Override
        public final void onPostExecute(String text) {
            AppHelper.logChunked(text);
            // Stored as-is, so an empty reply leaves sessionId empty and the next tap fetches
            // again.
            owner.sessionId = text;
            owner.busyState = NONE;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_register);
        this.isReset = getIntent().getBooleanExtra("reset", false);
        setupHomeButton();
        setTitle(this.isReset ? R.string.reset_password : R.string.register);
        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegisterActivity.this.onBackPressed();
            }
        });
        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        final EditText mobileInput = (EditText) findViewById(R.id.mobile);
        getCodeButton = (TextView) findViewById(R.id.get_mobile_code);
        // The get-code listener holds this activity and reads and writes its fields directly.
        getCodeButton.setOnClickListener(new MobileCodeListener(this, inputMethodManager, mobileInput));
        final EditText codeInput = (EditText) findViewById(R.id.mobile_code);
        final EditText passwordInput = (EditText) findViewById(R.id.password);
        final EditText passwordAgainInput = (EditText) findViewById(R.id.password_again);
        registerButton = (TextView) findViewById(R.id.register);
        if (this.isReset) {
            registerButton.setText(R.string.reset_password_s);
        }
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View focus = getCurrentFocus();
                if (focus != null) {
                    inputMethodManager.hideSoftInputFromWindow(
                            focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS
                    );
                }
                // Uses the same guards in the same order as MobileCodeListener: busy, then
                // session, then the mobile check.
                if (busyState != NONE) {
                    ToastHelper.makeToast(
                            RegisterActivity.this,
                            getString(R.string.register_error_busy), false
                    ).show();
                    return;
                }
                if (TextUtils.isEmpty(sessionId)) {
                    fetchSessionOrShowBusy(RegisterActivity.this);
                    return;
                }
                String mobile = mobileInput.getText().toString();
                if (!(((mobile.matches("^1[0-9]{10}$")) || (mobile.matches(
                        "^[_a-z0-9-]+(.[_a-z0-9-]+)*@[a-z0-9-]+(.[a-z0-9-]+)*$")))
                )) {
                    ToastHelper.makeToast(
                            RegisterActivity.this,
                            getString(R.string.register_error_mobile), false
                    ).show();
                    return;
                }
                // 验证码：6位数字
                String mobileCode = codeInput.getText().toString();
                if (!(mobileCode.matches("^[0-9]{6}$"))) {
                    ToastHelper.makeToast(
                            RegisterActivity.this,
                            getString(R.string.register_error_mobile_code), false
                    ).show();
                    return;
                }
                // 密码：6到20位，只允许字母、数字和特殊字符
                String password = passwordInput.getText().toString();
                if (!(password.matches("^[0-9a-zA-Z~!@#$%^&*()_+{}|:\"<>?`\\-=\\[\\]\\\\;',.\\/]{6,20}$"))) {
                    ToastHelper.makeToast(
                            RegisterActivity.this,
                            getString(R.string.register_error_password), false
                    ).show();
                    return;
                }
                String passwordAgain = passwordAgainInput.getText().toString();
                // Checked here and also sent as repeatPassword, for which the server has its own
                // "repeat password error" reply.
                if (!(passwordAgain.equals(password))) {
                    ToastHelper.makeToast(
                            RegisterActivity.this,
                            getString(R.string.register_error_password_again), false
                    ).show();
                    return;
                }
                // Stays disabled until RegisterTask's onPostExecute re-enables it.
                registerButton.setEnabled(false);
                // Every value goes through Uri.encode, so characters such as & or = in the
                // password don't split the query string.
                new RegisterActivity.RegisterTask(RegisterActivity.this)
                       .executeOnExecutor(
                               AsyncTask.THREAD_POOL_EXECUTOR,
                               ApiUrls.url("/game/member/reg_account.php") +
                                       ApiUrls.buildBaseParams(GameSettings.getInstance().getChannel()) +
                                       "&mobile=" + Uri.encode(mobile) +
                                       "&password=" + Uri.encode(password) +
                                       "&repeatPassword=" + Uri.encode(passwordAgain) +
                                       "&mobileCode=" + Uri.encode(mobileCode) +
                                       "&reset=" + (isReset ? "1" : "0"),
                                       "Cookie: PHPSESSID=" + sessionId
                       );
            }
        });
        // 非阻塞，在后台线程获取sessionId
        if (TextUtils.isEmpty(sessionId)) {
            new RegisterActivity.SessionFetchTask(RegisterActivity.this).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    ApiUrls.buildSessionCheckUrl()
            );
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
}
