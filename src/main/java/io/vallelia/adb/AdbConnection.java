package io.vallelia.adb;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyPair;

/**
 * The simple activation's link to adbd: a raw socket the app opens itself, with the ADB session
 * (libadb's AdbConnection) run over it. Closing the socket ends the session.
 */
public final class AdbConnection {
    public Socket socket;
    public io.github.muntashirakon.adb.AdbConnection session;

    public static AdbConnection open(String host, int port, KeyPair keyPair, int timeoutMs) throws IOException {
        AdbConnection connection = new AdbConnection();
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), timeoutMs);
            socket.setTcpNoDelay(true);
            connection.socket = socket;
            connection.session = io.github.muntashirakon.adb.AdbConnection.create(socket, keyPair);
        } catch (IOException | RuntimeException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
        return connection;
    }
}
