/*
 * Handles a tap on the get-code button. It checks the activity's busy state, its session and the
 * typed mobile number or email, then starts the 60-second button countdown and sends the SMS
 * request in the background. The order matters: busyState and sessionId are checked before
 * anything is sent. SendSmsTask's constructor then sets busyState to 2, which CountdownTask reads
 * to hold the countdown until the reply arrives.
 */
package com.ixvivel.game.about;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.miracletek.game.R;
import com.ixvivel.game.util.ApiUrls;
import com.ixvivel.game.util.GameSettings;

import app.ui.ToastHelper;

public final class MobileCodeListener implements View.OnClickListener {

	public final RegisterActivity activity;
	public final InputMethodManager inputMethodManager;
	public final EditText mobileInput;

	public MobileCodeListener(
			RegisterActivity activity, InputMethodManager inputMethodManager, EditText mobileInput) {

		this.activity = activity;
		this.inputMethodManager = inputMethodManager;
		this.mobileInput = mobileInput;
	}

	@Override
	public void onClick(View param) {

		final View focus = activity.getCurrentFocus();
		if (focus != null) {
			inputMethodManager.hideSoftInputFromWindow(
					focus.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS
			);
		}
		// Any nonzero busyState (a session fetch, code send or registration in progress) blocks a
		// second request.
		if (activity.busyState != 0x00000000) {
			ToastHelper.makeToast(activity, activity.getString(R.string.register_error_busy), false).show();
			return;
		}
		// Without a session cookie the request can't be sent, so this tap only starts a session
		// fetch and the user has to tap again.
		if (TextUtils.isEmpty(activity.sessionId)) {
			RegisterActivity.fetchSessionOrShowBusy(activity);
			return;
		}
		final String mobile = mobileInput.getText().toString();
		// Accepts an 11-digit number starting with 1, such as 13800000000, or a lowercase
		// email-like string.
		if (!(
				(mobile.matches("^1[0-9]{10}$")) ||
				(mobile.matches("^[_a-z0-9-]+(.[_a-z0-9-]+)*@[a-z0-9-]+(.[a-z0-9-]+)*$"))
			)) {
			ToastHelper.makeToast(activity, activity.getString(R.string.register_error_mobile), false).show();
			return;
		}
		activity.getCodeButton.setEnabled(false);
		activity.getCodeButton.setTextColor(
				activity.getResources().getColor(R.color.colorTextDisabled)
		);
		activity.getCodeButton.setText(
				activity.getString(R.string.register_get_mobile_code_again) + "(60)"
		);
		// Marks the start of the countdown; CountdownTask subtracts this from the current time.
		activity.lastCodeTime = System.currentTimeMillis();
		activity.getCodeButton.postDelayed(new CountdownTask(MobileCodeListener.this), 250L);
		new RegisterActivity.SendSmsTask(activity)
				.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR,
						ApiUrls.url("/game/member/send_sms.php") +
								ApiUrls.buildBaseParams(GameSettings.getInstance().getChannel()) +
								"&role=reg&" +
								"mobile=" + Uri.encode(mobile),
						"Cookie: PHPSESSID=" + activity.sessionId
				);
	}
}
