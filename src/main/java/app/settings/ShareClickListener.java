/*
 * Opens the system share chooser with the stored text when a dialog button is clicked.
 */
package app.settings;

import android.content.DialogInterface;
import android.content.Intent;

import com.miracletek.game.R;
import com.ixvivel.game.about.MyPrivateActivity;

public final class ShareClickListener implements DialogInterface.OnClickListener {

    public final MyPrivateActivity mContext;

    public final String mText;

    public ShareClickListener(MyPrivateActivity ctx, String text) {
        mContext = ctx;
        mText = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Typing the intent as text/plain limits the chooser to apps that accept plain text in
        // EXTRA_TEXT.
        intent.putExtra(Intent.EXTRA_TEXT, mText);
        // The chooser title is the app name.
        Intent chooser = Intent.createChooser(intent, mContext.getString(R.string.app_name));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(chooser);
    }
}
