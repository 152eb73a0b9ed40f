package app.weapon;

import static org.junit.Assert.assertEquals;

import adbd.AdbDaemon;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;

import com.ixvivel.game.WebStandIn;
import com.ixvivel.game.device.Activation;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.DeviceScreensSetup;
import com.ixvivel.input.server.ApiServer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** D7: the observers the activated input server registers push its binder to the app's process. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProcessObserverTest.ObservingActivityManager.class)
public class ProcessObserverTest extends DeviceScreensSetup.FromTheStart {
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

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void appComingUpGetsTheBinderOncePerProcessAndItsCallbackCarriesTheStatus() throws Exception {
        // Job D7: activation starts the server, which registers its process and uid observers with the
        // system and pushes its binder once; the app's client registers its callback through it. The app's
        // process coming to the foreground gets it again once per process (another uid's is ignored), and so
        // does its uid going active. Without a Context (as under app_process) the server's status, here the
        // CPU temperature it reads from the thermal zone, reaches the app through that callback.
        ObservingActivityManager.observers.clear();
        try (AdbDaemon adbd = new AdbDaemon("482913")) {
            Activation.fromTheGuide(adbd);
            ApiServer server = InputHub.getInstance().server;
            ProcessObserver observer = ObservingActivityManager.find(ProcessObserver.class);
            UidWatcher watcher = ObservingActivityManager.find(UidWatcher.class);
            BinderSender sender = observer.handler;
            WebStandIn.waitFor(() -> server.hasCallback() && sender.sentCount == 1);

            int uid = observer.targetUid;
            observer.onForegroundActivitiesChanged(400, uid + 1, true);
            observer.onForegroundActivitiesChanged(401, uid, true);
            observer.onForegroundActivitiesChanged(401, uid, true);
            WebStandIn.waitFor(() -> sender.sentCount == 2);
            observer.onProcessDied(401, uid);
            observer.onForegroundActivitiesChanged(402, uid, true);
            WebStandIn.waitFor(() -> sender.sentCount == 3);
            watcher.onUidActive(uid + 1);
            watcher.onUidActive(uid);
            WebStandIn.waitFor(() -> sender.sentCount == 4);

            File zone = folder.newFile("temp");
            Files.write(zone.toPath(), "41500\n".getBytes());
            SlotFlag bridge = server.shellBridge;
            synchronized (bridge) {
                bridge.context = null;
                bridge.temperatureSource = zone;
            }
            WebStandIn.waitFor(() -> DeviceInfo.getInstance().cpuTemp == 41.5f);
            assertEquals(4, sender.sentCount);
        }
    }
}
