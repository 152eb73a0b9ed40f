/*
 * Shares a fixed piece of text through the system chooser when a dialog button is pressed, sending
 * it as plain text with the chooser titled by the app name; the editor's fragment starts the
 * chooser activity.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;
import android.content.Intent;

import com.miracletek.game.R;

public final class ShareTextClickListener3 implements DialogInterface.OnClickListener {
    public final DeviceSettingsFragment.ConfigEditor editor;
    /**
     * Captured at construction, so every click sends the same text.
     */
    public final String text;

    @Override
    public final void onClick(DialogInterface di, int which) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        Intent shareIntent = Intent.createChooser(sendIntent, editor.fragment.getString(R.string.app_name));
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        editor.fragment.startActivity(shareIntent);
    }

    public ShareTextClickListener3(DeviceSettingsFragment.ConfigEditor paramConfigEditor, String paramString) {
        editor = paramConfigEditor;
        text = paramString;
    }
}
