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


import com.ixvivel.game.MainActivity;
import com.ixvivel.game.WebStandIn;
import com.ixvivel.game.util.GameSettings;
import com.miracletek.game.R;
import app.floatview.OverlaySetup;
import com.suke.widget.SwitchButton;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import app.detect.BagDetector;
import app.detect.GameInputManager;

/**
 * B12: from the app's start (the web stand-in up from it), the device tab's "Device settings" screen
 * switches the no-activation mode on; with no projection yet the consent is asked there, and its
 * result makes the foreground service start the capture; switching the mode off stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest extends WebStandIn.UpFromStart {
    @Test
    public void switchingTheModeOnAsksConsentAndStartsCaptureAndOffStopsIt() {
        // Job B12: the launcher's path to the main screen, mode off: nothing is captured yet.
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("external");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("from_splash", true)).setup().get();
        DeviceSettingsFragment tab = (DeviceSettingsFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DeviceSettingsFragment).findFirst().get();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // skip what the main screen started before
        }
        // The tab's button for the device settings screen, labelled with that screen's title.
        DeviceScreensSetup.tapScreenButton(tab, R.string.device_settings);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        SwitchButton mode = settings.findViewById(R.id.checkbox_without_activate_mode);
        OverlaySetup.tap(mode);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GameSettings.getInstance().isWithoutActivateMode());

        ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
        while (asked.requestCode != DeviceSettingsFragment.REQUEST_SCREEN_CAPTURE) {
            // skip what the main screen asked before (its permissions)
            asked = shadowOf(settings).getNextStartedActivityForResult();
        }
        // The system's consent screen answers with a projection token.
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> method.getName().equals("asBinder") ? token
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : method.getReturnType() == int.class ? 0 : null);
        token.attachInterface(projection, IMediaProjection.class.getName());
        Intent result = new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        shadowOf(app).clearStartedServices();
        shadowOf(settings).receiveResult(asked.intent, Activity.RESULT_OK, result);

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
        OverlaySetup.tap(mode);
        shadowOf(Looper.getMainLooper()).idle();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), stop.getComponent().getClassName());
        int sticky = service.onStartCommand(stop, 0, 2);
        assertEquals(Service.START_STICKY, sticky);
        assertNull(detector.virtualDisplay);
        assertNull(detector.imageReader);
    }
}
