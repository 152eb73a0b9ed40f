package com.ixvivel.game.device;

import app.floatview.OverlayManager;
import app.floatview.OverlaySetup;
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
import org.robolectric.shadows.ShadowLooper;

/** B11: from the device tab, the USB-debugging guide leads from developer options to USB debugging to activation. */
@RunWith(RobolectricTestRunner.class)
public class GuideUsbActivityTest extends DeviceScreensSetup.FromTheStart {
    @Test
    public void guideGoesFromDeveloperOptionsToActivation() {
        // Job B11: with developer options still off the guide sends the user to the system settings;
        // with them and USB debugging on it reaches its activation step, which survives recreation.
        Application app = RuntimeEnvironment.getApplication();
        DeviceSettingsFragment tab = DeviceScreensSetup.openDeviceTab();
        GuideDevActivity dev = DeviceScreensSetup.openScreen(tab, R.string.go_to_dev_page, GuideDevActivity.class);
        // its notice says what is still off
        assertEquals(app.getString(R.string.open_dev_notice_statusbar), OverlaySetup.shownText(dev.statusText));
        OverlaySetup.tap(dev.openButton);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(dev).getNextStartedActivity().getAction());

        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        // back in the app the user closes the floating guide, which lies over its button
        OverlaySetup.tap(OverlayManager.getInstance().guideView.findViewById(R.id.close));
        OverlaySetup.tap(dev.openButton);
        Intent next = shadowOf(dev).getNextStartedActivity();
        assertEquals(GuideUsbActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<GuideUsbActivity> controller = Robolectric.buildActivity(GuideUsbActivity.class, next).setup();
        GuideUsbActivity usb = controller.get();
        assertTrue(usb.getFragmentManager().findFragmentById(R.id.myfragment) instanceof UsbDebugGuideFragment);
        // its rows, scrolled through in turn, say what to turn on in the phone's settings
        ShadowLooper.idleMainLooper();
        androidx.recyclerview.widget.RecyclerView rows = usb.findViewById(R.id.recyclerView);
        java.util.List<String> read = new java.util.ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            read.add(OverlaySetup.shownText(DeviceScreensSetup.row(rows, i).findViewById(R.id.title)));
        }
        assertEquals(java.util.Arrays.asList("Turn on developer options", "Turn on USB debugging in developer options"), read);
        // each row's switch shows the setting on, as its row asks, and a finger's swipe across it changes nothing
        java.util.List<Boolean> on = new java.util.ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            android.widget.Switch state = DeviceScreensSetup.row(rows, i).findViewById(R.id.state);
            on.add(state.isChecked());
            swipe(state, state.getWidth() - 2, 2);
            on.add(state.isChecked());
        }
        assertEquals(java.util.Arrays.asList(true, true, true, true), on);
        // with USB debugging still off its notice says so; the user turns it on in the settings and comes back
        assertEquals(app.getString(R.string.open_usb_notice_statusbar), OverlaySetup.shownText(usb.findViewById(R.id.tv_open_usb_notice_statusbar)));
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        controller.pause().resume();
        OverlaySetup.tap(usb.findViewById(R.id.btn_open));
        ShadowLooper.idleMainLooper();
        assertEquals(2, usb.currentStep);
        assertTrue(usb.getFragmentManager().findFragmentById(R.id.myfragment) instanceof ActivationGuideFragment);

        controller.recreate();
        assertTrue(controller.get().getFragmentManager().findFragmentById(R.id.myfragment) instanceof ActivationGuideFragment);
    }

    @Test
    public void onABrandedPhoneTheNoticeSaysWhereToTurnOnDeveloperOptions() {
        // on a Samsung phone the developer-options page says where that phone turns them on
        org.robolectric.shadows.ShadowBuild.setBrand("samsung");
        GuideDevActivity dev = DeviceScreensSetup.openScreen(DeviceScreensSetup.openDeviceTab(), R.string.go_to_dev_page, GuideDevActivity.class);
        assertEquals("In Settings, open About phone > Software information and tap Build number seven times to turn on developer options",
                OverlaySetup.shownText(dev.findViewById(R.id.tv_open_dev_notice)));
    }

    /** A finger put on the view's window at the view's x = from (mid-height), slid to x = to, then lifted; a layout pass follows. */
    private static void swipe(android.view.View view, float from, float to) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        android.view.View window = view.getRootView();
        long down = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, at[0] + from, y, 0));
        for (int step = 1; step <= 10; step++) {
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                    android.view.MotionEvent.ACTION_MOVE, at[0] + from + (to - from) * step / 10, y, 0));
        }
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_UP, at[0] + to, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
