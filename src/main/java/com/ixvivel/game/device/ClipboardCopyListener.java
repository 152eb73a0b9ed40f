/*
 * Copies a fixed text to the system clipboard when a dialog button is pressed, then confirms with
 * a toast at the top of the screen.
 */
package com.ixvivel.game.device;

import app.ui.ToastHelper;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

import com.miracletek.game.R;

public final class ClipboardCopyListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (null != clipboard) {
            // The clip has no label; only the plain text is stored.
            ClipData clip = ClipData.newPlainText(null, text);
            clipboard.setPrimaryClip(clip);
        }
        // The message comes from the editor's fragment, while the toast uses the context passed to
        // the constructor.
        Toast toast = ToastHelper.makeToast(
            context,
            owner.fragment.getString(R.string.about_copied),
            true
        );
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }

    public final DeviceSettingsFragment.ConfigEditor owner;

    public final Context context;

    public final String text;

    public ClipboardCopyListener(DeviceSettingsFragment.ConfigEditor p, Activity c, String t) {
        owner = p;
        context = c;
        text = t;
    }
}
