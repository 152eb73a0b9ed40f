/*
 * Paints the import dialog's buttons in the accent colour when the dialog appears. The colour
 * comes from the activity reached through the owning ImportClickListener's adapter. It is looked
 * up once per button, and each lookup yields the same value.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.miracletek.game.R;

public final class ImportDialogAccentListener
        implements DialogInterface.OnShowListener
{
    public final ImportClickListener importListener;
    public final AlertDialog dialog;

    public ImportDialogAccentListener(ImportClickListener importListener, AlertDialog dialog)
    {
        this.importListener = importListener;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog dialog = this.dialog;
        ImportClickListener importClickListener = this.importListener;
        int color = importClickListener.adapter.activity.getResources().getColor(R.color.colorAccent);
        // -1, -2 and -3 are AlertDialog's positive, negative and neutral button ids; the import
        // dialog sets only the first two.
        dialog.getButton(-1).setTextColor(color);
        ImportClickListener importClickListener2 = this.importListener;
        int color2 = importClickListener2.adapter.activity.getResources().getColor(R.color.colorAccent);
        dialog.getButton(-2).setTextColor(color2);
        ImportClickListener importClickListener3 = this.importListener;
        int color3 = importClickListener3.adapter.activity.getResources().getColor(R.color.colorAccent);
        dialog.getButton(-3).setTextColor(color3);
    }
}
