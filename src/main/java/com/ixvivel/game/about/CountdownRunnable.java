/*
 * Drives the resend-code button's 60-second countdown by reposting itself on the button every 250
 * ms. It reads and writes the request state and send time that LoginActivity shares with
 * SendCodeClickListener.
 */
package com.ixvivel.game.about;

import com.miracletek.game.R;

public final class CountdownRunnable implements Runnable {
    public final SendCodeClickListener owner;

    public CountdownRunnable(SendCodeClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        boolean finished = false;
        // While the SMS request is still pending, the start time keeps moving forward, so the 60
        // seconds count from when the request finishes.
        if (owner.loginActivity.requestState == LoginActivity.SENDING_SMS) {
            owner.loginActivity.lastSendTime = System.currentTimeMillis();
        } else {
            // Elapsed seconds are truncated: for example, 15400 ms elapsed gives 60 - 15 = 45
            // shown; 60000 ms or more ends the countdown.
            long second = 60 - (System.currentTimeMillis() - owner.loginActivity.lastSendTime) / 1000;
            if (second <= 0) {
                owner.loginActivity.getCodeButton.setEnabled(true);
                owner.loginActivity.getCodeButton.setTextColor(owner.loginActivity.getResources().getColor(R.color.colorAccent));
                owner.loginActivity.getCodeButton.setText(owner.loginActivity.getString(R.string.register_get_mobile_code_again));
                finished = true;
            } else {
                owner.loginActivity.getCodeButton.setText(owner.loginActivity.getString(R.string.register_get_mobile_code_again) + "(" + second + ")");
            }
        }
        if (!finished) {
            owner.loginActivity.getCodeButton.postDelayed(this, 250L);
        }
    }
}
