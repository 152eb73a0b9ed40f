package com.ixvivel.input.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import app.weapon.Logger;
import input.protocol.Packet;

/**
 * The input server's request channel: a stream socket on the loopback interface. Each request
 * frame is a 4-byte length and the packet's parcel bytes (Packet.toBytes); each request gets one
 * reply frame in the same form, length 0 when handlePacket has no reply. The app client
 * (DeviceInfo) connects to the same port.
 */
public final class PacketServer extends Thread {
    public static final int DEFAULT_PORT = 27183;

    public final ApiServer server;
    public final ServerSocket serverSocket;

    public PacketServer(ApiServer server, int port) throws IOException {
        super("PacketServer");
        this.server = server;
        this.serverSocket = new ServerSocket(port, 4, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            final Socket client;
            try {
                client = serverSocket.accept();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    Logger.logError("accept", e);
                }
                return;
            }
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    serve(client);
                }
            }, "PacketClient");
            thread.setDaemon(true);
            thread.start();
        }
    }

    /** The read -> handlePacket -> reply loop of one client, until it disconnects. */
    public void serve(Socket client) {
        Logger.logInfo("client connected");
        try (Socket socket = client;
             DataInputStream in = new DataInputStream(socket.getInputStream());
             DataOutputStream out = new DataOutputStream(socket.getOutputStream())) {
            while (true) {
                int length = in.readInt();
                byte[] data = new byte[length];
                in.readFully(data);
                Packet reply = null;
                try {
                    reply = server.handlePacket(Packet.fromBytes(data));
                } catch (RuntimeException e) {
                    Logger.logError("handle packet", e);
                }
                if (reply == null) {
                    out.writeInt(0);
                } else {
                    byte[] bytes = reply.toBytes();
                    out.writeInt(bytes.length);
                    out.write(bytes);
                }
                out.flush();
            }
        } catch (EOFException e) {
            Logger.logInfo("client disconnected");
        } catch (IOException e) {
            Logger.logNotice("client gone: " + e);
        }
    }

    public void close() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
