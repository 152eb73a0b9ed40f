/*
 * Dialog button handler that puts a fixed string on the system clipboard as plain text, then shows
 * a toast built from the about_copied resource.
 */
package app.settings;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import app.ui.ToastHelper;
import com.miracletek.game.R;
import com.ixvivel.game.about.MySharedActivity;

public final class CopyToClipboardListener implements DialogInterface.OnClickListener {
    public final MySharedActivity activity;
    public final Context context;
    public final String text;

    /**
     * The third argument is stored as a plain Context and is only used as the toast's context.
     * Note that the parameter order is activity, text, context.
     */
    public CopyToClipboardListener(MySharedActivity activity, String text, MySharedActivity context) {
        this.activity = activity;
        this.text = text;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(
                Context.CLIPBOARD_SERVICE);
        // The clip gets a null label. getSystemService may return null, in which case nothing is
        // copied.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }

        ToastHelper.makeToast(context, activity.getString(R.string.about_copied),
                true).show();
    }
}
