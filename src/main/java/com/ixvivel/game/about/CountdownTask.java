/*
 * Drives the countdown on the register screen's get-code button, running every 250 ms on the main
 * thread through postDelayed. It shares the busyState and lastCodeTime fields of the activity it
 * reaches through the listener. While a code request is pending, the start time keeps moving
 * forward. After that, the button shows the seconds left and is re-enabled once 60 seconds have
 * passed.
 */
package com.ixvivel.game.about;

import com.miracletek.game.R;

public final class CountdownTask implements Runnable {

	public final MobileCodeListener listener;

	public CountdownTask(final MobileCodeListener param) {

		this.listener = param;
	}

	@Override
	public void run() {

		boolean stop = false;

		// code request still pending: restart the countdown from now
		if (listener.activity.busyState == 0x00000002) {
			listener.activity.lastCodeTime = System.currentTimeMillis();
		} else {
			// Seconds left out of 60, using whole-second division: 15,400 ms since lastCodeTime
			// gives 60 - 15 = 45, shown as "(45)".
			final long elapsed = (60L - ((System.currentTimeMillis() - listener.activity.lastCodeTime) / 1000L));
			if (elapsed <= 0L) {
				listener.activity.getCodeButton.setEnabled(true);
				listener.activity.getCodeButton.setTextColor(
						listener.activity.getResources().getColor(R.color.colorAccent)
				);
				listener.activity.getCodeButton.setText(
						listener.activity.getString(R.string.register_get_mobile_code_again)
				);
				stop = true;
			} else {
				listener.activity.getCodeButton.setText(
						listener.activity.getString(R.string.register_get_mobile_code_again) + "(" + elapsed + ")"
				);
			}
		}
		// The task reposts itself each round, so the loop ends only once the time runs out.
		if (!(stop)) {
			listener.activity.getCodeButton.postDelayed(this, 250L);
		}
	}
}
