package com.ixvivel.game.device;

import app.ui.ToastHelper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.miracletek.game.R;

/**
 * Copies the given text to the clipboard and confirms with a toast.
 */
public final class TextCopyClickListener implements DialogInterface.OnClickListener {
    public final MouseSettingsActivity activity;
    public final Context context;
    public final String text;

    public TextCopyClickListener(MouseSettingsActivity activity, String str, MouseSettingsActivity context) {
        this.activity = activity;
        this.text = str;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ClipboardManager systemService = (ClipboardManager) this.activity.getSystemService("clipboard");
        // Without a clipboard service nothing is copied, yet the confirmation toast still shows.
        if (systemService != null) {
            // The clip label is null; only the text is used.
            systemService.setPrimaryClip(ClipData.newPlainText(null, this.text));
        }
        Toast createMessageToast = ToastHelper.makeToast(this.context, this.activity.getString(R.string.about_copied), true);
        createMessageToast.setGravity(48, 0, 0);
        createMessageToast.show();
    }
}
