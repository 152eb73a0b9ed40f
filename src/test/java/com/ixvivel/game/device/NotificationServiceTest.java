package com.ixvivel.game.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** B12: the service runs in the foreground with its notification and stays sticky. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationServiceTest {
    @Test
    public void startsForegroundWithNotification() {
        DeviceScreensSetup.init("Pad", "00:11:22:33:44:55");
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();

        int result = service.onStartCommand(new Intent(RuntimeEnvironment.getApplication(), NotificationService.class)
                .putExtra("stopMediaProjection", true), 0, 1);

        assertEquals(Service.START_STICKY, result);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
    }
}
