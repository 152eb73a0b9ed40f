/*
 * Sends a plain-text string to other apps through the system share chooser, whose title is the app
 * name string.
 */
package app.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.miracletek.game.R;
import com.ixvivel.game.about.MySharedActivity;

public final class ShareTextClick implements DialogInterface.OnClickListener {

    public final MySharedActivity activity;
    public final String text;

    public ShareTextClick(final MySharedActivity activity, final String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // start share to intent of other apps
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        // Widened to Context, which is all getString and startActivity need here; the chooser gets
        // FLAG_ACTIVITY_NEW_TASK before it is launched.
        Context activity = this.activity;
        Intent chooser = Intent.createChooser(shareIntent, activity.getString(R.string.app_name));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(chooser);
    }
}
