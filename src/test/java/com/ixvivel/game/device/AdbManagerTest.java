package com.ixvivel.game.device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import adbd.AdbDaemon;

import android.app.Application;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;

import com.ixvivel.game.util.GameSettings;

import input.protocol.BooleanPacket;
import input.protocol.Message2;
import input.protocol.Packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import app.weapon.InputHub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowServiceManager;

/** D8: pair with the code adbd shows, connect, and the start command brings the input server up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdbManagerTest {
    private static boolean ping(int port) {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            byte[] data = new Message2(13).toBytes();
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeInt(data.length);
            out.write(data);
            out.flush();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] reply = new byte[in.readInt()];
            in.readFully(reply);
            Packet packet = Packet.fromBytes(reply);
            return packet instanceof BooleanPacket && ((BooleanPacket) packet).value;
        } catch (Exception e) {
            return false;
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        com.ixvivel.game.WebStandIn.waitFor(condition);
    }

    @Test
    public void pairConnectAndStartTheInputServer() throws Exception {
        // Job D8: a wrong pairing code is refused and an unpaired key cannot connect; the right
        // code pairs, the start command runs the server's main and its broadcast reaches the app.
        // The started server looks up the app's uid through the package service the host lacks.
        Activation.packageService();
        int serverPort;
        serverPort = Activation.freePort();
        Application app = RuntimeEnvironment.getApplication();
        GameSettings.getInstance().preferences = app.getSharedPreferences("settings", 0);
        DeviceInfo client = DeviceInfo.getInstance();
        client.context = app;
        client.serverPort = serverPort;
        app.registerReceiver(client.receiver, new IntentFilter("com.ixvivel.input.api.action.INPUT_SERVER_STARTED"));
        try (AdbDaemon adbd = new AdbDaemon("482913")) {
            AdbManager manager = new AdbManager(app);
            assertFalse(manager.pair(adbd.getPairingPort(), "111111"));

            AdbManager.AdbActivateThread refused = manager.activate(adbd.getConnectPort(), serverPort);
            refused.join(60000);
            assertFalse(refused.success);

            assertTrue(manager.pair(adbd.getPairingPort(), "482913"));
            AdbManager.AdbActivateThread thread = manager.activate(adbd.getConnectPort(), serverPort);
            thread.join(60000);
            assertTrue(thread.success);

            // The started server's INPUT_SERVER_STARTED reaches the app, whose client connects to it.
            waitFor(client::isConnected);
            assertTrue(ping(serverPort));
            // The binder the started server pushes with INPUT_SERVER_STARTED takes the app's callback.
            waitFor(() -> InputHub.getInstance().server.hasCallback());
        }
    }
}
