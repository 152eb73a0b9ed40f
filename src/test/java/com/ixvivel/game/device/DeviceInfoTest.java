package com.ixvivel.game.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.os.BatteryManager;
import android.util.Log;

import com.ixvivel.game.util.Device;
import com.ixvivel.input.server.ApiServer;
import com.ixvivel.input.server.PacketServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.function.BooleanSupplier;

import app.weapon.BinderSender;
import app.weapon.InputHub;
import input.protocol.FloatPair;
import input.protocol.Packet;

/** D2: the app's input client sends packets to the input server, reads replies and reconnects. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceInfoTest {
    private PacketServer channel;
    private ServerSocket relay;
    /** Tags of the requests the server answered, seen between client and server. */
    private final Set<Integer> answered = new ConcurrentSkipListSet<>();

    @After
    public void tearDown() throws Exception {
        if (channel != null) {
            channel.close();
        }
        if (relay != null) {
            relay.close();
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        app.detect.DeviceLinksTest.waitUntil(condition);
    }

    /** Passes each request frame to the server and its reply frame back, noting the request's tag. */
    private void relay(Socket client) {
        try (Socket app = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), channel.getPort())) {
            DataInputStream appIn = new DataInputStream(app.getInputStream());
            DataOutputStream appOut = new DataOutputStream(app.getOutputStream());
            DataInputStream serverIn = new DataInputStream(server.getInputStream());
            DataOutputStream serverOut = new DataOutputStream(server.getOutputStream());
            while (true) {
                byte[] request = new byte[appIn.readInt()];
                appIn.readFully(request);
                serverOut.writeInt(request.length);
                serverOut.write(request);
                byte[] reply = new byte[serverIn.readInt()];
                serverIn.readFully(reply);
                appOut.writeInt(reply.length);
                appOut.write(reply);
                answered.add(Packet.fromBytes(request).type);
            }
        } catch (Exception e) {
            // the client dropped the connection
        }
    }

    @Test
    public void sendsReadsRepliesAndReconnects() throws Exception {
        // Job D2: every send of the client reaches ApiServer's handler and is answered; a dropped
        // connection is reset and made again; the server's broadcasts update the client's state.
        Application app = RuntimeEnvironment.getApplication();
        IPackageManager packages = (IPackageManager) Proxy.newProxyInstance(IPackageManager.class.getClassLoader(),
                new Class<?>[]{IPackageManager.class}, (proxy, method, args) -> {
                    ApplicationInfo info = new ApplicationInfo();
                    info.uid = 10123;
                    return method.getName().equals("getApplicationInfo") ? info : null;
                });
        ShadowServiceManager.addBinderService("package", IPackageManager.class, packages);
        // a mouse on the USB relay, which the server drives without Bluetooth
        Device.DeviceEntry entry = DeviceScreensSetup.init("Mouse", "RELAY:Mouse");
        relay = new ServerSocket(0, 4, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (!relay.isClosed()) {
                try {
                    Socket client = relay.accept();
                    new Thread(() -> relay(client)).start();
                } catch (Exception e) {
                    return;
                }
            }
        }).start();

        DeviceInfo di = DeviceInfo.getInstance();
        di.serverPort = relay.getLocalPort();
        IntentFilter filter = new IntentFilter("com.ixvivel.input.api.action.INPUT_SERVER_STARTED");
        filter.addAction("com.ixvivel.input.api.action.SIMULATOR_STATUS_CHANGED");
        app.registerReceiver(di.receiver, filter);
        // The server's INPUT_SERVER_STARTED makes the client connect.
        channel = ApiServer.start("com.miracletek.game", 0);
        waitFor(di::isConnected);
        // The server sends INPUT_SERVER_STARTED again (with its binder, on each app foreground):
        // the working link stays.
        Socket link = di.socket;
        InputHub.getInstance().server.sendBroadcast(BinderSender.ACTION_STARTED, 0L, null);
        ShadowLooper.idleMainLooper();
        DeviceInfo.commandExecutor.submit(() -> null).get();
        assertTrue(link == di.socket && di.isConnected());

        int id = entry.id;
        di.syncSettings();
        di.applyGame("com.tencent.ig");
        di.debugCommand(true, false, false);
        di.enableDetectAdjust(true);
        di.setFixedWeaponId(3);
        di.setHandMoveFactor(1.5f);
        di.setSimulatorParam("com.tencent.ig");
        di.updateDeviceInfo(id, entry.address, "Mouse", "1.0");
        di.sendDeviceParams(id);
        di.writeEmptyFrame(id);
        di.writeFlag(id, 50, false);
        di.writeTouchFrame(id, 1, 2, 3, 4, 5, 6);
        di.sendTouchAt(id, 51, 0);
        di.writeGridFrame(id, 800, 5, 1, null);
        di.writeMarkFrame(id, new ArrayList<>(), (byte) 0, (byte) 0, (byte) 0, new ArrayList<>(), (byte) 0);
        di.resetTouch(id, "NONE");
        di.setMouseFactor(id, 1f, 1f, 1f, 1f, null);
        di.broadcast(id, "com.ixvivel.input.api.action.DEV_STATE_CHANGED", 0);
        di.handleIntent(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 365));
        di.pauseSimulator(false);
        di.disconnectDevice(id, entry.address);
        DeviceInfo.commandExecutor.submit(() -> null).get();
        // A request with a reply: the pointer position comes back.
        assertTrue(di.requestPosition(new FloatPair(0f, 0f)) instanceof FloatPair);
        assertEquals(new TreeSet<>(Arrays.asList(9, 10, 11, 12, 13, 14, 17, 18, 20, 24, 28, 33, 43, 44, 45, 46, 47, 48,
                49, 50, 54, 55, 57)), new TreeSet<>(answered));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InputServer")) {
            assertFalse(item.msg + ": " + item.throwable, item.type == Log.ERROR && item.msg.equals("handle packet"));
        }
        // The server's SIMULATOR_STATUS_CHANGED updates the client.
        waitFor(() -> di.simulatorOn && InputHub.getInstance().simulatorOn);

        // A dropped connection is reset on the next send and connected again.
        di.socket.close();
        di.pauseSimulator(true);
        waitFor(() -> di.clientState == 1);
        waitFor(di::isConnected);
        di.pauseSimulator(true);
        waitFor(() -> !InputHub.getInstance().simulatorOn && !di.simulatorOn);
        long states = Shadows.shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.ixvivel.game.input_client.action.STATE_CHANGED".equals(i.getAction())).count();
        assertTrue(states >= 3);
    }
}
