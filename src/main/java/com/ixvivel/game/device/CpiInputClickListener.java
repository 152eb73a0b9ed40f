/*
 * Dialog confirm handler for editing one row of the CPI list. It reads one CPI number, or two in
 * dual mode, from the input fields. Each number is clamped to the activity's configured range and
 * rounded down to the configured step. The result is stored in the activity's cpiValues at this
 * row, and the row label is updated. The whole cpiValues array is then written to the device
 * through writeGridFrame. Blank or non-numeric input counts as 0 and shows a prompt toast instead.
 * On both paths the keyboard is hidden at the end.
 */
package com.ixvivel.game.device;

import app.ui.ToastHelper;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.miracletek.game.R;

import java.util.ArrayList;

public final class CpiInputClickListener implements DialogInterface.OnClickListener {
    public final MouseSettingsActivity.ModeAdapter.ModeItemHolder holder;
    public final EditText primaryInput;
    public final boolean dualMode;
    public final EditText secondaryInput;
    public final int index;

    public CpiInputClickListener(MouseSettingsActivity.ModeAdapter.ModeItemHolder holder,
                          EditText primaryInput, boolean dualMode, EditText secondaryInput, int position) {
        this.holder = holder;
        this.primaryInput = primaryInput;
        this.dualMode = dualMode;
        this.secondaryInput = secondaryInput;
        this.index = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MouseSettingsActivity.ModeAdapter adapter = this.holder.adapter;
        String primaryText = this.primaryInput.getText().toString().trim();
        // A parse failure leaves low at 0, and the check below treats 0 as missing input.
        int low = 0;
        try {
            low = Integer.parseInt(primaryText);
        } catch (Exception e) {
        }
        int high;
        if (this.dualMode) {
            String secondaryText = this.secondaryInput.getText().toString().trim();
            try {
                high = Integer.parseInt(secondaryText);
            } catch (Exception e) {
                high = 0;
            }
        } else {
            high = 0;
        }
        // Input is accepted only if low is non-zero and, in dual mode, high is non-zero too. For
        // example, "800" with an empty second field in dual mode leads to the prompt toast.
        if (low != 0 && (!this.dualMode || high != 0)) {
            MouseSettingsActivity activity = adapter.activity;
            int[] cpiRange = activity.cpiConfig.getCpiRange();
            // cpiRange[0] is the minimum and cpiRange[1] is the maximum. Values outside the range
            // are pulled to the nearer bound before rounding.
            if (low < cpiRange[0]) {
                low = cpiRange[0];
            } else if (low > cpiRange[1]) {
                low = cpiRange[1];
            }
            // Round down to a multiple of the CPI step
            int cpi = low / activity.cpiConfig.getCpiStep() * activity.cpiConfig.getCpiStep();
            // The high value gets the same clamp and rounding. For example, with range 100..16000
            // and step 50, an input of 1234 becomes 1200 and 20000 becomes 16000.
            if (this.dualMode) {
                if (high < cpiRange[0]) {
                    high = cpiRange[0];
                } else if (high > cpiRange[1]) {
                    high = cpiRange[1];
                }
                high = high / activity.cpiConfig.getCpiStep() * activity.cpiConfig.getCpiStep();
            }
            ArrayList<MouseSettingsActivity.OptionItem> items = activity.cpiItems;
            MouseSettingsActivity.OptionItem item = items.get(this.index);
            // With low 800 and high 1600, the packed value is (1600 << 16) | 800 = 104858400, and
            // the label reads "800-1600".
            if (this.dualMode) {
                // Low CPI in the lower 16 bits, high CPI in the upper 16 bits
                activity.cpiValues[this.index] = (cpi & 0xffff) | ((high << 16) & ~0xffff);
                item.label = cpi + "-" + high;
            } else {
                activity.cpiValues[this.index] = cpi;
                item.label = String.valueOf(cpi);
            }
            // item.value keeps only the low CPI, even in dual mode, while cpiValues holds the
            // packed value.
            item.value = cpi;
            // Selection is recomputed for every row, so a row whose value now equals currentCpi
            // shows as selected.
            for (MouseSettingsActivity.OptionItem option : items) {
                option.selected = activity.currentCpi == option.value;
            }
            adapter.notifyItemChanged(this.index);
            // The full cpiValues table is written, with 0 for the other fields, so the device
            // receives all rows and not just this one.
            DeviceInfo.getInstance().writeGridFrame(activity.deviceId, 0, 0, 0, activity.cpiValues);
        } else {
            Context context = adapter.activity;
            Toast toast = ToastHelper.makeToast(context, context.getString(R.string.please_input_resolution_value), true);
            // 48 is Gravity.TOP, so the toast shows at the top like the other toasts here.
            toast.setGravity(48, 0, 0);
            toast.show();
        }
        // Focus is cleared and the keyboard is hidden on both the accept and the prompt paths.
        this.primaryInput.clearFocus();
        ((InputMethodManager) adapter.activity.getSystemService("input_method"))
                .hideSoftInputFromWindow(this.primaryInput.getWindowToken(), 0);
    }
}
