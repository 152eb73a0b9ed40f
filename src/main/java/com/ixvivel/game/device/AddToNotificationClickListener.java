/*
 * Reposts the message of the notice dialog built by ShowNoticeDialogTask as an expanded, big-text
 * notification, so the text stays reachable after the dialog closes.
 */
package com.ixvivel.game.device;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import com.miracletek.game.R;

import androidx.core.app.NotificationCompat;

public final class AddToNotificationClickListener implements DialogInterface.OnClickListener {
    public final ShowNoticeDialogTask task;
    public final String message;

    public AddToNotificationClickListener(ShowNoticeDialogTask task, String message) {
        this.task = task;
        this.message = message;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        NotificationCompat.BigTextStyle style;
        style = new NotificationCompat.BigTextStyle();
        style.bigText(message);
        ShowNoticeDialogTask t = task;
        // The builder's second argument is the notification channel ID; on Android 8 and later the
        // notification is shown only if a channel with that ID exists.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(t.connection.context,
                "RAWM Tech");
        notification.setSmallIcon(R.drawable.notification);
        // Each repost uses the fixed notify ID 2, so it replaces any earlier copy instead of
        // stacking, and setOnlyAlertOnce keeps that update from sounding or vibrating again.
        notification.setOnlyAlertOnce(true);
        notification.setStyle(style);
        ((NotificationManager) t.connection.context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(2, notification.build());
    }
}
