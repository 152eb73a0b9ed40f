package io.github.muntashirakon.adb;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/*
 * Stand-in for libadb-android's AdbConnection (see AdbProtocol). connect() sends CNXN, answers the
 * device's AUTH token with an RSA signature made with the app's key, offers the public key when
 * the device does not know it, and waits for the device's CNXN. open() starts a service stream.
 */
public final class AdbConnection implements AutoCloseable {
    /** The DigestInfo prefix of SHA-1: adbd verifies the 20-byte token as a SHA-1 digest. */
    private static final byte[] SHA1_PREFIX = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14};

    public final Socket socket;
    private final KeyPair keyPair;
    private final DataInputStream in;
    private final OutputStream out;
    private final AtomicInteger nextLocalId = new AtomicInteger(1);
    private final Map<Integer, AdbStream> streams = new ConcurrentHashMap<>();
    private final Map<Integer, CountDownLatch> opening = new ConcurrentHashMap<>();
    private final CountDownLatch connected = new CountDownLatch(1);
    private volatile boolean closed = false;
    private volatile boolean refused = false;
    private Thread reader;

    private AdbConnection(Socket socket, KeyPair keyPair) throws IOException {
        this.socket = socket;
        this.keyPair = keyPair;
        this.in = new DataInputStream(socket.getInputStream());
        this.out = socket.getOutputStream();
    }

    public static AdbConnection create(String host, int port, KeyPair keyPair) throws IOException {
        return new AdbConnection(new Socket(host, port), keyPair);
    }

    /** Over a socket the caller opened itself. */
    public static AdbConnection create(Socket socket, KeyPair keyPair) throws IOException {
        return new AdbConnection(socket, keyPair);
    }

    public static byte[] sign(KeyPair keyPair, byte[] token) throws IOException {
        try {
            Signature signature = Signature.getInstance("NONEwithRSA");
            signature.initSign(keyPair.getPrivate());
            signature.update(SHA1_PREFIX);
            signature.update(token);
            return signature.sign();
        } catch (Exception e) {
            throw new IOException("cannot sign", e);
        }
    }

    public static byte[] publicKeyPayload(KeyPair keyPair) {
        String text = Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()) + " app@device\0";
        return text.getBytes(StandardCharsets.UTF_8);
    }

    void send(AdbProtocol.Message message) throws IOException {
        AdbProtocol.write(out, message);
    }

    /** Connects and authenticates; false when the device refuses the key or times out. */
    public boolean connect(long timeout, TimeUnit unit) throws IOException, InterruptedException {
        reader = new Thread(this::readLoop, "AdbConnection");
        reader.setDaemon(true);
        reader.start();
        send(new AdbProtocol.Message(AdbProtocol.A_CNXN, AdbProtocol.A_VERSION, AdbProtocol.MAX_PAYLOAD,
                "host::\0".getBytes(StandardCharsets.UTF_8)));
        return connected.await(timeout, unit) && !refused;
    }

    private void readLoop() {
        boolean signatureSent = false;
        try {
            while (!closed) {
                AdbProtocol.Message message = AdbProtocol.read(in);
                switch (message.command) {
                    case AdbProtocol.A_AUTH:
                        if (message.arg0 != AdbProtocol.AUTH_TOKEN) {
                            break;
                        }
                        if (!signatureSent) {
                            signatureSent = true;
                            send(new AdbProtocol.Message(AdbProtocol.A_AUTH, AdbProtocol.AUTH_SIGNATURE, 0,
                                    sign(keyPair, message.payload)));
                        } else {
                            send(new AdbProtocol.Message(AdbProtocol.A_AUTH, AdbProtocol.AUTH_RSAPUBLICKEY, 0,
                                    publicKeyPayload(keyPair)));
                        }
                        break;
                    case AdbProtocol.A_CNXN:
                        connected.countDown();
                        break;
                    case AdbProtocol.A_OKAY: {
                        AdbStream stream = streams.get(message.arg1);
                        if (stream != null && stream.remoteId == 0) {
                            stream.remoteId = message.arg0;
                            CountDownLatch latch = opening.remove(message.arg1);
                            if (latch != null) {
                                latch.countDown();
                            }
                        }
                        break;
                    }
                    case AdbProtocol.A_WRTE: {
                        AdbStream stream = streams.get(message.arg1);
                        if (stream != null) {
                            stream.incoming.add(message.payload);
                            send(new AdbProtocol.Message(AdbProtocol.A_OKAY, message.arg1, message.arg0, null));
                        }
                        break;
                    }
                    case AdbProtocol.A_CLSE: {
                        AdbStream stream = streams.remove(message.arg1);
                        CountDownLatch latch = opening.remove(message.arg1);
                        if (latch != null) {
                            latch.countDown();
                        }
                        if (stream != null) {
                            stream.onClosed();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (IOException e) {
            // the device closed the connection (a refused key ends here too)
        } finally {
            refused = connected.getCount() > 0;
            connected.countDown();
            for (AdbStream stream : streams.values()) {
                stream.onClosed();
            }
            for (CountDownLatch latch : opening.values()) {
                latch.countDown();
            }
        }
    }

    /** Opens a service stream, e.g. "shell:ls"; null when the device refuses it. */
    public AdbStream open(String destination) throws IOException, InterruptedException {
        int localId = nextLocalId.getAndIncrement();
        AdbStream stream = new AdbStream(this, localId);
        CountDownLatch latch = new CountDownLatch(1);
        streams.put(localId, stream);
        opening.put(localId, latch);
        send(new AdbProtocol.Message(AdbProtocol.A_OPEN, localId, 0, (destination + "\0").getBytes(StandardCharsets.UTF_8)));
        latch.await(10, TimeUnit.SECONDS);
        if (stream.remoteId == 0) {
            streams.remove(localId);
            return null;
        }
        return stream;
    }

    public boolean isConnected() {
        return connected.getCount() == 0 && !refused && !closed;
    }

    @Override
    public void close() throws IOException {
        closed = true;
        socket.close();
    }
}
