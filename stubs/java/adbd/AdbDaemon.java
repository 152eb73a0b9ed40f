package adbd;

import io.github.muntashirakon.adb.AdbProtocol;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Stand-in for adbd, the phone's ADB daemon, which does not exist on this machine. It listens on
 * two loopback ports like wireless debugging: the pairing port takes the plain pairing stand-in
 * ("PAIR <code> <key> <name>", answered OK or FAIL; it prints the code it expects), and the
 * connect port speaks the ADB wire protocol (CNXN, AUTH token/signature/public key, OPEN, WRTE,
 * OKAY, CLSE) and accepts only keys that paired. A "shell:" stream runs its command; a command
 * that starts a Java main through app_process ("app_process <dir> <class> <args>") runs that main
 * in this process on its own thread, which is how the input server starts here.
 */
public final class AdbDaemon implements AutoCloseable {
    private static final byte[] SHA1_PREFIX = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14};

    public final String pairingCode;
    public final ServerSocket pairingSocket;
    public final ServerSocket connectSocket;
    public final Set<String> trustedKeys = ConcurrentHashMap.newKeySet();
    public final List<String> commands = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    public AdbDaemon(String pairingCode) throws IOException {
        this.pairingCode = pairingCode;
        this.pairingSocket = new ServerSocket(0, 4, InetAddress.getLoopbackAddress());
        this.connectSocket = new ServerSocket(0, 4, InetAddress.getLoopbackAddress());
        System.out.println("adbd stand-in: pairing code " + pairingCode + " on port " + pairingSocket.getLocalPort()
                + ", connect port " + connectSocket.getLocalPort());
        startAcceptor(pairingSocket, true);
        startAcceptor(connectSocket, false);
    }

    public int getPairingPort() {
        return pairingSocket.getLocalPort();
    }

    public int getConnectPort() {
        return connectSocket.getLocalPort();
    }

    private void startAcceptor(final ServerSocket server, final boolean pairing) {
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    Thread worker = new Thread(() -> {
                        try (Socket socket = client) {
                            if (pairing) {
                                pair(socket);
                            } else {
                                serve(socket);
                            }
                        } catch (IOException e) {
                            // the peer went away
                        }
                    }, "adbd-client");
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, pairing ? "adbd-pairing" : "adbd-connect");
        thread.setDaemon(true);
        thread.start();
    }

    private void pair(Socket socket) throws IOException {
        String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
        String[] parts = line == null ? new String[0] : line.split(" ");
        boolean ok = parts.length >= 3 && parts[0].equals("PAIR") && parts[1].equals(pairingCode);
        if (ok) {
            trustedKeys.add(parts[2]);
        }
        OutputStream out = socket.getOutputStream();
        out.write((ok ? "OK\n" : "FAIL\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private boolean verify(byte[] token, byte[] signed) {
        for (String key : trustedKeys) {
            try {
                PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key)));
                Signature signature = Signature.getInstance("NONEwithRSA");
                signature.initVerify(publicKey);
                signature.update(SHA1_PREFIX);
                signature.update(token);
                if (signature.verify(signed)) {
                    return true;
                }
            } catch (Exception e) {
                // not this key
            }
        }
        return false;
    }

    private void serve(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        byte[] token = new byte[20];
        boolean authorized = false;
        int nextId = 100;
        while (true) {
            AdbProtocol.Message message = AdbProtocol.read(in);
            switch (message.command) {
                case AdbProtocol.A_CNXN:
                    random.nextBytes(token);
                    AdbProtocol.write(out, new AdbProtocol.Message(AdbProtocol.A_AUTH, AdbProtocol.AUTH_TOKEN, 0, token));
                    break;
                case AdbProtocol.A_AUTH:
                    if (message.arg0 == AdbProtocol.AUTH_SIGNATURE) {
                        if (verify(token, message.payload)) {
                            authorized = true;
                            AdbProtocol.write(out, new AdbProtocol.Message(AdbProtocol.A_CNXN, AdbProtocol.A_VERSION,
                                    AdbProtocol.MAX_PAYLOAD, "device::ro.product.name=standin;\0".getBytes(StandardCharsets.UTF_8)));
                        } else {
                            random.nextBytes(token);
                            AdbProtocol.write(out, new AdbProtocol.Message(AdbProtocol.A_AUTH, AdbProtocol.AUTH_TOKEN, 0, token));
                        }
                    } else if (message.arg0 == AdbProtocol.AUTH_RSAPUBLICKEY) {
                        // An unpaired key would need the user's consent on the phone: refused.
                        return;
                    }
                    break;
                case AdbProtocol.A_OPEN: {
                    if (!authorized) {
                        return;
                    }
                    String destination = new String(message.payload, StandardCharsets.UTF_8).replace("\0", "");
                    int localId = nextId++;
                    AdbProtocol.write(out, new AdbProtocol.Message(AdbProtocol.A_OKAY, localId, message.arg0, null));
                    if (destination.startsWith("shell:")) {
                        String output = run(destination.substring("shell:".length()));
                        if (!output.isEmpty()) {
                            AdbProtocol.write(out, new AdbProtocol.Message(AdbProtocol.A_WRTE, localId, message.arg0,
                                    output.getBytes(StandardCharsets.UTF_8)));
                        }
                    }
                    AdbProtocol.write(out, new AdbProtocol.Message(AdbProtocol.A_CLSE, localId, message.arg0, null));
                    break;
                }
                default:
                    break;
            }
        }
    }

    /** Runs a shell command; an app_process start runs the named main on a thread here. */
    public String run(String command) {
        synchronized (commands) {
            commands.add(command);
        }
        List<String> tokens = Arrays.asList(command.trim().split("\\s+"));
        int at = -1;
        for (int i = 0; i < tokens.size(); i++) {
            if (tokens.get(i).endsWith("app_process")) {
                at = i;
                break;
            }
        }
        if (at >= 0 && tokens.size() > at + 2) {
            final String className = tokens.get(at + 2);
            List<String> args = new ArrayList<>();
            for (String token : tokens.subList(at + 3, tokens.size())) {
                if (token.startsWith(">") || token.equals("&") || token.startsWith("2>")) {
                    break;
                }
                args.add(token);
            }
            final String[] mainArgs = args.toArray(new String[0]);
            Thread thread = new Thread(() -> {
                try {
                    Class.forName(className, true, Thread.currentThread().getContextClassLoader())
                            .getMethod("main", String[].class).invoke(null, (Object) mainArgs);
                } catch (Exception e) {
                    System.out.println("adbd stand-in: " + className + " failed: " + e);
                }
            }, "app_process");
            thread.setDaemon(true);
            thread.start();
            return "";
        }
        try {
            Process process = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start();
            InputStream stream = process.getInputStream();
            String output = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            process.waitFor();
            return output;
        } catch (Exception e) {
            return e.toString();
        }
    }

    @Override
    public void close() throws IOException {
        pairingSocket.close();
        connectSocket.close();
    }
}
