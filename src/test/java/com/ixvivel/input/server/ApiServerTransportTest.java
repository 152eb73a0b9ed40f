package com.ixvivel.input.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;

import input.protocol.BooleanPacket;
import input.protocol.ConnectionHandshake;
import input.protocol.Message2;
import input.protocol.Packet;
import input.protocol.PacketFactoryTest;
import input.protocol.SimulatorToggle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;

/** D1: the server starts from its start path, answers packets over its socket and broadcasts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiServerTransportTest {
    private PacketServer channel;

    @After
    public void tearDown() {
        if (channel != null) {
            channel.close();
        }
    }

    private static Packet request(DataOutputStream out, DataInputStream in, Packet packet) throws Exception {
        byte[] data = packet.toBytes();
        out.writeInt(data.length);
        out.write(data);
        out.flush();
        int length = in.readInt();
        if (length == 0) {
            return null;
        }
        byte[] reply = new byte[length];
        in.readFully(reply);
        return Packet.fromBytes(reply);
    }

    @Test
    public void packetsOverTheSocketAreHandledAndAnswered() throws Exception {
        // Job D1: the server started by its start path answers every packet kind over its socket
        // and sends a status change as its broadcast.
        Application app = RuntimeEnvironment.getApplication();
        // The server looks up the app's uid through the hidden package service, which the host
        // lacks: a package service that knows the app stands in for it.
        IPackageManager packages = (IPackageManager) Proxy.newProxyInstance(IPackageManager.class.getClassLoader(),
                new Class<?>[]{IPackageManager.class}, (proxy, method, args) -> {
                    ApplicationInfo info = new ApplicationInfo();
                    info.uid = 10123;
                    return method.getName().equals("getApplicationInfo") ? info : null;
                });
        ShadowServiceManager.addBinderService("package", IPackageManager.class, packages);
        // the Bluetooth mouse of the device packets, as the adapter knows it once bonded
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:01")).setName("Mouse");
        channel = ApiServer.start("com.miracletek.game", 0);
        channel.server.shellBridge.context = app;

        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), channel.getPort())) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());

            // A packet of each kind reaches its handler and is answered: the replying kinds with
            // their reply, the others with an empty reply frame, and no handler fails.
            for (Packet packet : PacketFactoryTest.samples()) {
                if (packet.type <= 2) {
                    continue;
                }
                Packet reply = request(out, in, packet);
                int expected = packet.type == 4 || packet.type == 13 ? 1 : packet.type == 8 || packet.type == 24 ? packet.type : 0;
                assertEquals("reply to " + packet.type, expected, reply == null ? 0 : reply.type);
            }
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InputServer")) {
                assertFalse(item.msg + ": " + item.throwable, item.type == Log.ERROR && item.msg.equals("handle packet"));
            }
            assertTrue(((BooleanPacket) request(out, in, new Message2(13))).value);
            assertTrue(request(out, in, new Message2(99)) instanceof ConnectionHandshake);
            assertEquals(null, request(out, in, new SimulatorToggle(true)));
        }

        Intent last = null;
        for (Intent intent : Shadows.shadowOf(app).getBroadcastIntents()) {
            if ("com.ixvivel.input.api.action.SIMULATOR_STATUS_CHANGED".equals(intent.getAction())) {
                last = intent;
            }
        }
        assertEquals(1L, last.getLongExtra("com.ixvivel.input.api.extra.DATA", 0L));
        assertEquals(1, last.getIntExtra("com.ixvivel.input.api.extra.SENDER", 0));
        assertEquals("com.miracletek.game", last.getPackage());
    }
}
