package com.ixvivel.game.device;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import input.protocol.BooleanPacket;
import input.protocol.KeyedFlagPayload;
import input.protocol.Packet;

/**
 * Stands in for the input server on a loopback port: answers the client's ping and keeps the bytes
 * written to devices, which carry the PC link's frames.
 */
public final class InputServerStandIn {
    public final ServerSocket server;
    private final ByteArrayOutputStream toDevice = new ByteArrayOutputStream();
    /** Every frame written to a device, whole. */
    public final List<byte[]> frames = Collections.synchronizedList(new ArrayList<>());
    /** Every packet the client sent. */
    public final List<Packet> packets = Collections.synchronizedList(new ArrayList<>());

    public InputServerStandIn() throws IOException {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                DataOutputStream out = new DataOutputStream(s.getOutputStream());
                while (true) {
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    Packet packet = Packet.fromBytes(data);
                    packets.add(packet);
                    if (packet instanceof KeyedFlagPayload) {
                        byte[] payload = ((KeyedFlagPayload) packet).payload;
                        frames.add(payload);
                        synchronized (toDevice) {
                            toDevice.write(payload, 2, payload.length - 2);
                        }
                    }
                    byte[] reply = packet.type == 13 ? new BooleanPacket(true).toBytes() : new byte[0];
                    out.writeInt(reply.length);
                    out.write(reply);
                    out.flush();
                }
            } catch (Exception ignored) {
            }
        }).start();
    }

    public byte[] sentToDevices() {
        synchronized (toDevice) {
            return toDevice.toByteArray();
        }
    }
}
