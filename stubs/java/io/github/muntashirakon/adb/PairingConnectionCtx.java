package io.github.muntashirakon.adb;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;

/*
 * Stand-in for libadb-android's PairingConnectionCtx. Real wireless pairing runs SPAKE2 over TLS;
 * this plain version hands the pairing code and the app's public key to the adbd stand-in in one
 * line ("PAIR <code> <key>") and reports its answer: start() returns normally when the device
 * accepted the code and throws when it refused it.
 */
public final class PairingConnectionCtx implements AutoCloseable {
    private final String host;
    private final int port;
    private final byte[] pairingCode;
    private final KeyPair keyPair;
    private final String deviceName;
    private Socket socket;

    public PairingConnectionCtx(String host, int port, byte[] pairingCode, KeyPair keyPair, String deviceName) {
        this.host = host;
        this.port = port;
        this.pairingCode = pairingCode;
        this.keyPair = keyPair;
        this.deviceName = deviceName;
    }

    public void start() throws IOException {
        socket = new Socket(host, port);
        socket.setSoTimeout(10000);
        OutputStream out = socket.getOutputStream();
        String key = new String(AdbConnection.publicKeyPayload(keyPair), StandardCharsets.UTF_8).trim().replace("\0", "");
        out.write(("PAIR " + new String(pairingCode, StandardCharsets.UTF_8) + " " + key.split(" ")[0] + " " + deviceName + "\n")
                .getBytes(StandardCharsets.UTF_8));
        out.flush();
        String answer = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
        if (!"OK".equals(answer)) {
            throw new IOException("pairing refused: " + answer);
        }
    }

    @Override
    public void close() throws IOException {
        if (socket != null) {
            socket.close();
        }
    }
}
