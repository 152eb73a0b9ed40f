/*
 * Dialog button handler that puts a fixed string on the system clipboard as plain text with no
 * label, then shows a success toast at the top of the screen.
 */
package com.ixvivel.game.device;

import app.ui.ToastHelper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

import com.miracletek.game.R;

public final class CopyTextClickListener implements DialogInterface.OnClickListener {
    public final MouseMacroActivity activity;
    public final String text;

    public CopyTextClickListener(MouseMacroActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Context context = activity;
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // If the clipboard service is unavailable, the copy is skipped, but the success toast
        // below is still shown.
        if (cm != null) {
            ClipData mClipData = ClipData.newPlainText(null, text);
            cm.setPrimaryClip(mClipData);
        }
        Toast toast = ToastHelper.makeSuccessToast(context, context.getString(R.string.about_copied), true);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }
}
