/*
 * Shows a reminder dialog with a vendor-specific message for the device settings fragment. It does
 * nothing while the fragment's remind dialog or notice dialog is showing. Otherwise it sets
 * noticeShown, picks the message by checking the phone vendor in a fixed order, and offers three
 * buttons. OK just closes the dialog, not-remind-again goes to NotRemindAgainClickListener, and
 * add-to-notification passes the same message to AddToNotificationClickListener.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;

import com.miracletek.game.R;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.Device;

public final class ShowNoticeDialogTask implements Runnable {
    public final DeviceSettingsFragment connection;

    public ShowNoticeDialogTask(DeviceSettingsFragment connection) {
        this.connection = connection;
    }

    @Override
    public final void run() {
        DeviceSettingsFragment c = connection;
        Dialog dialog = c.remindDialog;
        if (dialog == null || !dialog.isShowing()) {
            dialog = c.noticeDialog;
            if (dialog == null || !dialog.isShowing()) {
                c.noticeShown = true;

                AlertDialog.Builder builder = new AlertDialog.Builder(c.context);
                builder.setTitle(R.string.remind);
                // vendor specific hint about keeping the app alive in the background
                String message;
                // The first check that matches wins; on a phone none of them recognise, message
                // stays null and the dialog shows only its title and buttons.
                if (Device.isXiaomi()) {
                    message = c.getString(R.string.miui_notice);
                } else if (Device.isBlackShark()) {
                    message = c.getString(R.string.blackshark_notice);
                } else if ("nubia".equalsIgnoreCase(Build.BRAND)) {
                    message = c.getString(R.string.nubia_notice);
                } else if (Device.isHuawei()) {
                    // The tablet check picks between two messages only for this one vendor.
                    message = c.getString(AppHelper.isTablet(c.context) ? R.string.huawei_notice_tablet : R.string.huawei_notice);
                } else if (Device.isVivo() || Device.isVivoIqoo()) {
                    message = c.getString(R.string.vivo_iqoo_notice);
                } else if (Device.isOppo()) {
                    message = c.getString(R.string.oppo_notice);
                } else {
                    message = null;
                }
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setNegativeButton(R.string.not_remind_again, new NotRemindAgainClickListener(this));
                // The listener gets the exact message chosen above, so the notification body
                // matches the dialog text.
                builder.setNeutralButton(R.string.add_to_notification, new AddToNotificationClickListener(this, message));
                builder.create().show();
            }
        }
    }
}
