/*
 * Sends a fixed text to another app through a system chooser. The text goes as EXTRA_TEXT in a
 * plain-text ACTION_SEND intent.
 */
package com.ixvivel.game.device;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.miracletek.game.R;

public final class ShareTextClickListener2 implements DialogInterface.OnClickListener {
    public final MouseMacroActivity activity;
    public final String text;

    public ShareTextClickListener2(MouseMacroActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        Context context = activity;
        // The chooser is titled with the app name and flagged NEW_TASK before it is started from
        // the activity context.
        shareIntent = Intent.createChooser(shareIntent, context.getString(R.string.app_name));
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(shareIntent);
    }
}
