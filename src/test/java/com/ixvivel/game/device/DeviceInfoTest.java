package com.ixvivel.game.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;

import com.ixvivel.game.util.GameSettings;
import com.ixvivel.input.server.ApiServer;
import com.ixvivel.input.server.PacketServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.weapon.InputHub;
import input.protocol.FloatPair;

/** D2: the app's input client sends packets to the input server, reads replies and reconnects. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceInfoTest {
    private PacketServer channel;

    @After
    public void tearDown() {
        if (channel != null) {
            channel.close();
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void sendsReadsRepliesAndReconnects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IPackageManager packages = (IPackageManager) Proxy.newProxyInstance(IPackageManager.class.getClassLoader(),
                new Class<?>[]{IPackageManager.class}, (proxy, method, args) -> {
                    ApplicationInfo info = new ApplicationInfo();
                    info.uid = 10123;
                    return method.getName().equals("getApplicationInfo") ? info : null;
                });
        ShadowServiceManager.addBinderService("package", IPackageManager.class, packages);
        channel = ApiServer.start("com.miracletek.game", 0);
        channel.server.shellBridge.context = app;

        GameSettings.getInstance().preferences = app.getSharedPreferences("ixvivel_pref", 0);
        DeviceInfo di = DeviceInfo.getInstance();
        di.context = app;
        di.serverPort = channel.getPort();
        di.connect(true);
        waitFor(di::isConnected);

        // A send reaches ApiServer's handler: SimulatorToggle switches the hub's simulator on.
        di.pauseSimulator(false);
        waitFor(() -> InputHub.getInstance().simulatorOn);

        // A request with a reply: the pointer position comes back.
        DeviceInfo.commandExecutor.submit(() -> null).get();
        assertTrue(di.requestPosition(new FloatPair(0f, 0f)) != null);

        // A dropped connection is reset on the next send and connected again.
        di.socket.close();
        di.pauseSimulator(true);
        waitFor(() -> !InputHub.getInstance().simulatorOn || di.clientState == 1);
        waitFor(di::isConnected);
        di.pauseSimulator(true);
        waitFor(() -> !InputHub.getInstance().simulatorOn);

        // The server's broadcasts update the client's state.
        di.handleIntent(new Intent("com.ixvivel.input.api.action.FPS_CHANGED")
                .putExtra("com.ixvivel.input.api.extra.DATA", 60L));
        assertEquals(60, di.fps);
    }
}
