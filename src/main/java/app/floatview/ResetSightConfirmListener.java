/*
 * Handles the positive button of the reset dialog. It needs a slot, a category and an item to be
 * checked. It writes two six-field empty readings through saveAccessoryHash with toast true, so
 * the item's field is cleared, saved and pushed, and its "*" disappears on refresh.
 */
package app.floatview;

import android.content.DialogInterface;

public final class ResetSightConfirmListener implements DialogInterface.OnClickListener {
    public final ResetSightClickListener sightListener;

    public ResetSightConfirmListener(ResetSightClickListener sightListener) {
        this.sightListener = sightListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (sightListener.calibrationView.slotList.getCheckedItemPosition() >= 0
                && sightListener.calibrationView.accessoryList.getCheckedItemPosition() >= 0
                && sightListener.calibrationView.sightAccessoryList.getCheckedItemPosition() >= 0) {
            AccessoryCalibrationView.saveAccessoryHash(sightListener.calibrationView, new String[]{",,,,,", ",,,,,"}, sightListener.calibrationView.sightAccessoryList.getCheckedItemPosition(), true);
        }
    }
}
