package com.ixvivel.game.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.ixvivel.game.util.GameSettings;
import com.miracletek.game.R;
import com.suke.widget.SwitchButton;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import app.detect.BagDetector;
import app.detect.GameInputManager;

/** B12: the service runs in the foreground; capture starts with the consent after the mode switch and stops with it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationServiceTest {
    @Test
    public void consentFromDeviceTabStartsAndStopsCapture() {
        // Job B12: the device tab asks for screen capture in no-activation mode and hands the result to the service.
        Application app = RuntimeEnvironment.getApplication();
        DeviceScreensSetup.init("Pad", "00:11:22:33:44:55");
        // The user switches the no-activation mode on in the device settings.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchButton mode = settings.findViewById(R.id.checkbox_without_activate_mode);
        mode.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GameSettings.getInstance().isWithoutActivateMode());
        shadowOf(app).clearStartedServices();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DeviceSettingsFragment()).commitNow();

        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // The system's consent screen answers with a projection token.
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> method.getName().equals("asBinder") ? token
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : method.getReturnType() == int.class ? 0 : null);
        token.attachInterface(projection, IMediaProjection.class.getName());
        Intent result = new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, result);

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), start.getComponent().getClassName());
        ServiceController<NotificationService> controller = Robolectric.buildService(NotificationService.class, start).create();
        controller.startCommand(0, 1);
        NotificationService service = controller.get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        BagDetector detector = GameInputManager.getInstance().detector;
        assertNotNull(detector.projection);
        assertNotNull(detector.virtualDisplay);

        // Switching the mode off stops the capture.
        mode.setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), stop.getComponent().getClassName());
        int sticky = service.onStartCommand(stop, 0, 2);
        assertEquals(Service.START_STICKY, sticky);
        assertNull(detector.virtualDisplay);
        assertNull(detector.imageReader);
    }
}
