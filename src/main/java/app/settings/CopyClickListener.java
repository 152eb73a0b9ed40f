/*
 * Copies the stored text to the clipboard when a dialog button is clicked, then shows a "copied"
 * toast at the top of the screen.
 */
package app.settings;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

import com.miracletek.game.R;
import com.ixvivel.game.about.MyPrivateActivity;

import app.ui.ToastHelper;

public final class CopyClickListener implements DialogInterface.OnClickListener {

    public final MyPrivateActivity mActivity;

    public final String mText;

    public final Context mContext;

    /**
     * The activity supplies the clipboard service and the message string, while ctx is used to
     * build the toast.
     */
    public CopyClickListener(MyPrivateActivity activity, String text, MyPrivateActivity ctx) {
        mActivity = activity;
        mText = text;
        mContext = ctx;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // If there is no clipboard service, nothing is copied, but the toast is still shown.
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(null, mText));
        }
        String msg = mActivity.getString(R.string.about_copied);
        Toast toast = ToastHelper.makeToast(mContext, msg, true);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }
}
