package com.ixvivel.game.device;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import com.miracletek.game.R;

import app.notification.NotificationCompatBuilder;
import app.notification.NotificationStyle;

/**
 * Posts the notice text as an expanded-text notification, so it can still be read after the dialog
 * closes.
 */
public final class AddToNotificationClickListener implements DialogInterface.OnClickListener {
    public final ShowNoticeDialogTask task;
    public final String message;

    public AddToNotificationClickListener(ShowNoticeDialogTask task, String message) {
        this.task = task;
        this.message = message;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        NotificationStyle style;
        style = new NotificationStyle();
        style.bigText = NotificationCompatBuilder.toBigText(message);
        ShowNoticeDialogTask t = task;
        NotificationCompatBuilder notification = new NotificationCompatBuilder(t.connection.context,
                "RAWM Tech");
        notification.notification.icon = R.drawable.notification;
        notification.setFlag(8, true);
        notification.setStyle(style);
        ((NotificationManager) t.connection.context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(2, notification.build());
    }
}
