package app.weapon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;

import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.input.server.ApiServer;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** D7: the app's process coming to the foreground gets the server's binder pushed to it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProcessObserverTest {
    @Test
    public void foregroundAppGetsTheBinderOncePerProcess() throws Exception {
        // Job D7: the app coming to the foreground gets the server's binder once per process.
        Application app = RuntimeEnvironment.getApplication();
        ApiServer server = new ApiServer("com.miracletek.game");
        server.shellBridge.context = app;
        BinderSender sender = new BinderSender(server);
        ProcessObserver observer = new ProcessObserver(sender, server, 10123);

        observer.onForegroundActivitiesChanged(400, 10099, true);
        observer.onForegroundActivitiesChanged(401, 10123, true);
        observer.onForegroundActivitiesChanged(401, 10123, true);
        for (int i = 0; i < 50 && sender.sentCount == 0; i++) {
            SystemClock.sleep(20);
        }
        Thread.sleep(200);
        assertEquals(1, sender.sentCount);
        assertTrue(server.shellBridge.changed);

        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        Intent intent = sent.get(sent.size() - 1);
        assertEquals(BinderSender.ACTION_STARTED, intent.getAction());
        Bundle bundle = intent.getBundleExtra(BinderSender.EXTRA_BINDER);
        assertNotNull(bundle.getBinder(BinderSender.EXTRA_BINDER));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void pushedBinderRegistersTheAppsCallback() throws Exception {
        // Job D7: the app's input client takes the pushed binder and registers its callback, through
        // which the server's status intents then reach the app when it has no Context of its own.
        Application app = RuntimeEnvironment.getApplication();
        GameSettings.getInstance().preferences = app.getSharedPreferences("settings", 0);
        DeviceInfo client = DeviceInfo.getInstance();
        client.context = app;
        try (ServerSocket unused = new ServerSocket(0)) {
            client.serverPort = unused.getLocalPort();
        }
        app.registerReceiver(client.receiver, new IntentFilter(BinderSender.ACTION_STARTED));
        AtomicInteger cpuTemp = new AtomicInteger();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                cpuTemp.incrementAndGet();
            }
        }, new IntentFilter("com.ixvivel.input.api.action.CPU_TEMP_CHANGED"));
        ApiServer server = new ApiServer("com.miracletek.game");
        server.shellBridge.context = app;
        new UidWatcher(new BinderSender(server), 10123).onUidActive(10123);
        waitFor(server::hasCallback);

        server.shellBridge.context = null;
        server.sendBroadcast("com.ixvivel.input.api.action.CPU_TEMP_CHANGED", 0L, null);
        waitFor(() -> cpuTemp.get() == 1);
    }
}
