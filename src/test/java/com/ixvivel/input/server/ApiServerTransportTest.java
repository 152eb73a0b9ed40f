package com.ixvivel.input.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;

import org.robolectric.RuntimeEnvironment;

import input.protocol.BooleanPacket;
import input.protocol.ConnectionHandshake;
import input.protocol.FloatPair;
import input.protocol.Message2;
import input.protocol.Packet;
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
        channel = ApiServer.start("com.miracletek.game", 0);
        channel.server.shellBridge.context = app;

        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), channel.getPort())) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());

            Packet ping = request(out, in, new Message2(13));
            assertTrue(((BooleanPacket) ping).value);

            Packet cursor = request(out, in, new FloatPair(0f, 0f));
            assertEquals(24, cursor.type);

            assertEquals(2, request(out, in, new Message2(99)).type);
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
