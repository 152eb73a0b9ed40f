/*
 * Shares a fixed string through the system chooser as a plain-text ACTION_SEND. The chooser is
 * titled with the app name and started from the settings activity.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;
import android.content.Intent;

import com.miracletek.game.R;

public final class ShareTextClickListener implements DialogInterface.OnClickListener {
    public final MouseSettingsActivity activity;
    public final String text;

    public ShareTextClickListener(MouseSettingsActivity activity, String str) {
        this.activity = activity;
        this.text = str;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", this.text);
        MouseSettingsActivity mouseSettingsActivity = this.activity;
        Intent createChooser = Intent.createChooser(intent, mouseSettingsActivity.getString(R.string.app_name));
        // FLAG_ACTIVITY_NEW_TASK lets the chooser start without relying on the launching
        // activity's task.
        createChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mouseSettingsActivity.startActivity(createChooser);
    }
}
