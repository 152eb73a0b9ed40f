package com.ixvivel.game.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.miracletek.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** B11: the USB-debugging guide leads from developer options to USB debugging to activation. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GuideUsbActivityTest {
    @Test
    public void guideGoesFromDeveloperOptionsToActivation() {
        // Job B11: with developer options and USB debugging on, the guide reaches its activation step, which survives recreation.
        Application app = RuntimeEnvironment.getApplication();
        DeviceScreensSetup.init("Pad", "00:11:22:33:44:55");
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        GuideDevActivity dev = Robolectric.buildActivity(GuideDevActivity.class).setup().get();
        dev.openButton.performClick();
        Intent next = shadowOf(dev).getNextStartedActivity();
        assertEquals(GuideUsbActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<GuideUsbActivity> controller = Robolectric.buildActivity(GuideUsbActivity.class, next).setup();
        GuideUsbActivity usb = controller.get();
        assertTrue(usb.getFragmentManager().findFragmentById(R.id.myfragment) instanceof UsbDebugGuideFragment);
        usb.findViewById(R.id.btn_open).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, usb.currentStep);
        assertTrue(usb.getFragmentManager().findFragmentById(R.id.myfragment) instanceof ActivationGuideFragment);

        controller.recreate();
        assertTrue(controller.get().getFragmentManager().findFragmentById(R.id.myfragment) instanceof ActivationGuideFragment);
    }
}
