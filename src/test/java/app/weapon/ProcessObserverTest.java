package app.weapon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManagerNative;
import android.app.Application;
import android.app.IActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.os.Bundle;

import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.input.server.ApiServer;
import com.ixvivel.input.server.PacketServer;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

/** D7: the observers the started input server registers push its binder to the app's process. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ProcessObserverTest.ObservingActivityManager.class)
public class ProcessObserverTest {
    /** The system's activity manager as the server sees it: keeps the observers registered with it. */
    @Implements(ActivityManagerNative.class)
    public static class ObservingActivityManager {
        static final List<Object> observers = new CopyOnWriteArrayList<>();

        @Implementation
        public static IActivityManager getDefault() {
            return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(), new Class<?>[]{IActivityManager.class},
                    (proxy, method, args) -> {
                        if (method.getName().startsWith("register")) {
                            observers.add(args[0]);
                        }
                        return method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null;
                    });
        }

        static <T> T find(Class<T> type) {
            for (Object observer : observers) {
                if (type.isInstance(observer)) {
                    return type.cast(observer);
                }
            }
            throw new AssertionError("no " + type.getSimpleName());
        }
    }

    private PacketServer channel;

    @Before
    public void setUp() {
        // The server looks up the app's uid through the package service, which the host lacks.
        ShadowServiceManager.addBinderService("package", IPackageManager.class,
                (IPackageManager) Proxy.newProxyInstance(IPackageManager.class.getClassLoader(), new Class<?>[]{IPackageManager.class},
                        (proxy, method, args) -> {
                            ApplicationInfo info = new ApplicationInfo();
                            info.uid = 10123;
                            return method.getName().equals("getApplicationInfo") ? info : null;
                        }));
        ObservingActivityManager.observers.clear();
    }

    @After
    public void tearDown() {
        if (channel != null) {
            channel.close();
        }
    }

    @Test
    public void foregroundAppGetsTheBinderOncePerProcess() throws Exception {
        // Job D7: the app coming to the foreground gets the server's binder once per process;
        // another app's process gets nothing; a new process of the app gets it again.
        Application app = RuntimeEnvironment.getApplication();
        channel = ApiServer.start("com.miracletek.game", 0);
        ProcessObserver observer = ObservingActivityManager.find(ProcessObserver.class);
        BinderSender sender = observer.handler;
        // the server's start pushes it once
        waitFor(() -> sender.sentCount == 1);

        observer.onForegroundActivitiesChanged(400, 10099, true);
        observer.onForegroundActivitiesChanged(401, 10123, true);
        observer.onForegroundActivitiesChanged(401, 10123, true);
        waitFor(() -> sender.sentCount == 2);
        assertTrue(channel.server.shellBridge.changed);
        observer.onProcessDied(401, 10123);
        observer.onForegroundActivitiesChanged(401, 10123, true);
        waitFor(() -> sender.sentCount == 3);

        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        Intent intent = sent.get(sent.size() - 1);
        assertEquals(BinderSender.ACTION_STARTED, intent.getAction());
        Bundle bundle = intent.getBundleExtra(BinderSender.EXTRA_BINDER);
        assertNotNull(bundle.getBinder(BinderSender.EXTRA_BINDER));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        app.detect.DeviceLinksTest.waitUntil(condition);
    }

    @Test
    public void pushedBinderRegistersTheAppsCallback() throws Exception {
        // Job D7: the app's uid going active makes the uid watcher push the binder again; the app's
        // input client registers its callback with it, through which the server's status intents
        // then reach the app when it has no Context of its own.
        Application app = RuntimeEnvironment.getApplication();
        GameSettings.getInstance().preferences = app.getSharedPreferences("settings", 0);
        DeviceInfo client = DeviceInfo.getInstance();
        client.context = app;
        client.serverPort = com.ixvivel.game.device.Activation.freePort();
        AtomicInteger cpuTemp = new AtomicInteger();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                cpuTemp.incrementAndGet();
            }
        }, new IntentFilter("com.ixvivel.input.api.action.CPU_TEMP_CHANGED"));
        channel = ApiServer.start("com.miracletek.game", 0);
        ApiServer server = channel.server;
        UidWatcher watcher = ObservingActivityManager.find(UidWatcher.class);
        waitFor(() -> watcher.owner.sentCount == 1);
        // the app's receiver is registered after the start's push: the uid watcher pushes it again
        app.registerReceiver(client.receiver, new IntentFilter(BinderSender.ACTION_STARTED));
        watcher.onUidActive(10099);
        watcher.onUidActive(10123);
        waitFor(server::hasCallback);
        assertEquals(2, watcher.owner.sentCount);

        server.shellBridge.context = null;
        server.sendBroadcast("com.ixvivel.input.api.action.CPU_TEMP_CHANGED", 0L, null);
        waitFor(() -> cpuTemp.get() == 1);
    }
}
