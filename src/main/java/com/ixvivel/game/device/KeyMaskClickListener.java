/*
 * Handles a click in one of two dialogs, chosen by cbType, and target must be the matching type.
 * For 0 it applies the selection at keyModeIndex to the MouseSettingsActivity and clears its
 * suppressChanges flag. For any other type it deletes the entry at keyModeIndex from the
 * activity's cpiValues, rebuilds the list shown by the adapter and writes the array to the device.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;
import android.view.View;

public final class KeyMaskClickListener implements DialogInterface.OnClickListener {

    public final int cbType;
    public final Object target;
    public final int keyModeIndex;

    /**
     * The constructor takes keyModeIndex first, in a different order from the fields.
     */
    public KeyMaskClickListener(int keyModeIndex, int cbType, Object target) {
        this.cbType = cbType;
        this.target = target;
        this.keyModeIndex = keyModeIndex;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        switch (cbType) {
            case 0: {
                MouseSettingsActivity.SelectionDialogListener parent = (MouseSettingsActivity.SelectionDialogListener) target;
                MouseSettingsActivity act2 = parent.activity;
                MouseSettingsActivity.applySelection(act2, keyModeIndex);
                act2.suppressChanges = false;
                break;
            }
            default: {
                MouseSettingsActivity.ModeAdapter.ModeItemHolder holder = (MouseSettingsActivity.ModeAdapter.ModeItemHolder) target;
                MouseSettingsActivity.ModeAdapter adapter = holder.adapter;
                MouseSettingsActivity act = adapter.activity;
                boolean currentModeRemoved = false;
                // Remove the entry at keyModeIndex by shifting the following ones down.
                for (int i = keyModeIndex; i < act.cpiValues.length; i++) {
                    // The array length never changes and the last slot is zeroed, so removing
                    // index 0 from [800, 1600, 3200] gives [1600, 3200, 0].
                    if (i == (act.cpiValues.length - 1))
                        act.cpiValues[i] = 0;
                    else
                        act.cpiValues[i] = act.cpiValues[i + 1];
                }

                // Rebuild modes list.
                act.cpiItems.clear();
                for (int i = 0; i < act.cpiValues.length; i++) {
                    String answer;
                    // A value with any of its upper 16 bits set is shown as low-high, so
                    // 0x00C80064 becomes "100-200". Any other value is shown as the plain number.
                    if ((act.cpiValues[i] & 0xFFFF0000) == 0)
                        answer = String.valueOf(act.cpiValues[i]);
                    else
                        answer = (act.cpiValues[i] & 0xFFFF) + "-" + ((act.cpiValues[i] >> 16) & 0xFFFF);
                    // Each item's title is its index as text.
                    act.cpiItems.add(new MouseSettingsActivity.ModeItem(String.valueOf(i), act.cpiValues[i], answer));
                }
                for (MouseSettingsActivity.OptionItem item:act.cpiItems) {
                    // Only an item whose value equals currentCpi is marked selected, and any zero
                    // value turns on the empty view.
                    item.selected = act.currentCpi == item.value;
                    if (item.value == 0)
                        currentModeRemoved = true;
                }
                act.emptyView.setVisibility(currentModeRemoved ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();

                // Send the new codes for this device.
                DeviceInfo.getInstance().writeGridFrame(act.deviceId,0,0,0, act.cpiValues);
            }
        }
    }
}
