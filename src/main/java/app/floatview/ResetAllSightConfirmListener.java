/*
 * Handles the neutral "reset all" choice. When a slot and a category are checked, it clears the
 * reference field of every item in the current list.
 */
package app.floatview;

import android.content.DialogInterface;

public final class ResetAllSightConfirmListener implements DialogInterface.OnClickListener {
    public final ResetSightClickListener sightListener;

    public ResetAllSightConfirmListener(ResetSightClickListener sightListener) {
        this.sightListener = sightListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (sightListener.calibrationView.slotList.getCheckedItemPosition() >= 0
                && sightListener.calibrationView.accessoryList.getCheckedItemPosition() >= 0) {
            // The empty readings go to each item position in turn. toast is true only for the last
            // position, so save, push and list refresh happen once, after every field has been
            // cleared.
            for (int i = 0; i < sightListener.calibrationView.sightAccessoryList.getCount(); i++) {
                // ",,,,," splits into six empty fields, so every reading field the save method
                // reads, 0 to 5, is "". That clears the stored reference and removes the item's
                // "*".
                AccessoryCalibrationView.saveAccessoryHash(sightListener.calibrationView, new String[]{",,,,,", ",,,,,"}, i, i == sightListener.calibrationView.sightAccessoryList.getCount() - 1);
            }
        }
    }
}
