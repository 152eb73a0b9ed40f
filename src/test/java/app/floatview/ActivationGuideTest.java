package app.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adbd.AdbDaemon;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.view.View;

import com.ixvivel.game.device.DeviceInfo;
import com.miracletek.game.R;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;

/** C11: the pairing code typed on the guide's keypad pairs with adbd and runs the server start command. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivationGuideTest {
    private ActivationGuideView view;

    private void type(String code) {
        int[] keys = {R.id.code_0, R.id.code_1, R.id.code_2, R.id.code_3, R.id.code_4,
                R.id.code_5, R.id.code_6, R.id.code_7, R.id.code_8, R.id.code_9};
        view.findViewById(R.id.btn_delete).performClick();
        for (char c : code.toCharArray()) {
            view.findViewById(keys[c - '0']).performClick();
        }
    }

    private void activate() throws InterruptedException {
        View button = view.findViewById(R.id.btn_activate);
        button.performClick();
        PairButtonListener listener = (PairButtonListener) shadowOf(button).getOnClickListener();
        listener.worker.join(20000);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void guideOpenedAsGuideDevActivityDoesDragsAndRunsTheNotificationService() {
        // Job C11: the opener gives the guide its window params and starts NotificationService
        Application app = RuntimeEnvironment.getApplication();
        OverlayManager manager = OverlaySetup.init("com.example.game");
        manager.start();
        manager.showGuide(app, "guide", true);
        ActivationGuideView guide = manager.guideView;
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE}) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action, 100, action == 0 ? 100 : 150, 0);
            guide.onTouchEvent(event);
            event.recycle();
        }
        assertEquals(50, guide.layoutParams.y);
        assertEquals(com.ixvivel.game.device.NotificationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void keypadCodePairsThenStartsTheServer() throws Exception {
        // Job C11: a wrong code typed on the guide's keypad is refused; the right one pairs, connects
        // and runs the server start command, and the started server's broadcast reaches the app.
        // The started server looks up the app's uid through the package service the host lacks.
        com.ixvivel.game.device.Activation.packageService();
        Application app = RuntimeEnvironment.getApplication();
        DeviceInfo.getInstance().serverPort = com.ixvivel.game.device.Activation.freePort();
        try (AdbDaemon adbd = new AdbDaemon("482913")) {
            view = new ActivationGuideView(app, "guide", true);
            // what the mDNS discovery reports once wireless debugging and its pairing dialog are open
            view.connectDiscoverer.callback.onPortReady(adbd.getConnectPort());
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, view.findViewById(R.id.ll_content).getVisibility());
            assertEquals(1, view.inputTarget);
            view.portDiscoverer.callback.onPortReady(adbd.getPairingPort());
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, view.findViewById(R.id.btn_activate).getVisibility());

            type("111111");
            activate();
            assertTrue(adbd.commands.isEmpty());

            type("482913");
            activate();
            assertEquals(1, adbd.commands.size());
            assertTrue(adbd.commands.get(0).contains("ApiServer " + app.getPackageName()));
            // the server the command started tells the app it is up
            boolean started = false;
            for (int tries = 0; tries < 600 && !started; tries++) {
                Thread.sleep(100);
                started = shadowOf(app).getBroadcastIntents().stream()
                        .anyMatch(i -> "com.ixvivel.input.api.action.INPUT_SERVER_STARTED".equals(i.getAction()));
            }
            assertTrue(started);
        }
    }
}
