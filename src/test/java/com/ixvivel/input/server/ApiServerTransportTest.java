package com.ixvivel.input.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import input.protocol.BooleanPacket;
import input.protocol.ConnectionHandshake;
import input.protocol.FloatPair;
import input.protocol.Message2;
import input.protocol.Packet;
import input.protocol.SimulatorToggle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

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

        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.ixvivel.input.api.action.SIMULATOR_STATUS_CHANGED", last.getAction());
        assertEquals(1L, last.getLongExtra("com.ixvivel.input.api.extra.DATA", 0L));
        assertEquals(1, last.getIntExtra("com.ixvivel.input.api.extra.SENDER", 0));
        assertEquals("com.miracletek.game", last.getPackage());
    }
}
