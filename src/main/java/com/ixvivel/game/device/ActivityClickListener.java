/*
 * Click listener whose action is fixed by the which code given at construction. With 0 it treats
 * the activity as a MouseAdjustmentActivity and calls its onBackPressed; any other value treats it
 * as a MouseSettingsActivity and opens a dialog that asks for a new config name. The activity
 * passed in must match the code, because a wrong type fails the cast with a ClassCastException
 * when the view is clicked.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.miracletek.game.R;
import com.ixvivel.game.BaseActivity;

public final class ActivityClickListener implements View.OnClickListener {

    public final int which;
    public final BaseActivity activity;

    public ActivityClickListener(BaseActivity baseActivity, int i) {
        this.which = i;
        this.activity = baseActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (which) {
            case 0:
            {
                MouseAdjustmentActivity mouseAdjustmentActivity = (MouseAdjustmentActivity) activity;
                int defaultValue = MouseAdjustmentActivity.DEFAULT_VALUE;
                mouseAdjustmentActivity.onBackPressed();
                break;
            }
            default:
            {
                MouseSettingsActivity settingsActivity = (MouseSettingsActivity) activity;
                View dialogView = LayoutInflater.from(settingsActivity).inflate(R.layout.edittext, null);
                EditText editText = (EditText) dialogView.findViewById(R.id.editText);
                // Save and cancel both receive the same EditText, and setCancelable(false) means
                // back presses and outside taps do not close the dialog, so those two buttons are
                // the only way out.
                AlertDialog create = new AlertDialog.Builder(settingsActivity).setTitle(R.string.config_create).setPositiveButton(R.string.save, new ConfigNameDialogListener(settingsActivity, editText, 0)).setNegativeButton(android.R.string.cancel, new FirmwareUpgradeClickListener(settingsActivity, 2, editText)).setCancelable(false).create();
                if (create.getWindow() != null) {
                    create.setView(dialogView, 50, 25, 50, 0);
                }
                editText.setTextColor(settingsActivity.getResources().getColor(R.color.colorTextPrimary));
                create.show();
                DeviceInfo controller = DeviceInfo.getInstance();
                // Posting the keyboard runnable to the view's queue makes it run after show() has
                // returned rather than inside this click.
                dialogView.post(new ShowKeyboardRunnable(settingsActivity, controller, editText, 0));
                break;
            }
        }
    }
}
