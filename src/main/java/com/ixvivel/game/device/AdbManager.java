package com.ixvivel.game.device;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import io.github.muntashirakon.adb.AdbStream;
import io.github.muntashirakon.adb.PairingConnectionCtx;
import io.vallelia.adb.AdbConnection;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

/**
 * Activation through the phone's own adbd (USB mode): pairs with wireless debugging using the
 * code the user typed, connects with the app's RSA key, and runs the command that starts the
 * input server (ApiServer's main through app_process, for this app's package). A connect that
 * hangs is closed by AdbCloseTask.
 */
public final class AdbManager {
    public static final String TAG = "AdbManager";
    public static final String HOST = "127.0.0.1";
    public static final long CONNECT_TIMEOUT_MS = 15000L;
    private static AdbManager instance;

    public final Context context;
    /** Simple activation: the app opens the socket to adbd itself (AdbConnection). */
    public boolean useSimpleAdb = false;
    private KeyPair keyPair;
    public AdbActivateThread activateThread;

    public AdbManager(Context context) {
        this.context = context;
    }

    public static synchronized AdbManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdbManager(context.getApplicationContext());
        }
        return instance;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public static void logError(AdbManager manager, String message, Throwable e) {
        Log.e(TAG, message, e);
    }

    /** The app's ADB key: made once, kept in the app's files as adbkey / adbkey.pub. */
    public synchronized KeyPair getKeyPair() throws IOException {
        if (keyPair != null) {
            return keyPair;
        }
        File privateFile = new File(context.getFilesDir(), "adbkey");
        File publicFile = new File(context.getFilesDir(), "adbkey.pub");
        try {
            if (privateFile.exists() && publicFile.exists()) {
                KeyFactory factory = KeyFactory.getInstance("RSA");
                keyPair = new KeyPair(factory.generatePublic(new X509EncodedKeySpec(Files.readAllBytes(publicFile.toPath()))),
                        factory.generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(privateFile.toPath()))));
            } else {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                keyPair = generator.generateKeyPair();
                Files.write(privateFile.toPath(), keyPair.getPrivate().getEncoded());
                Files.write(publicFile.toPath(), keyPair.getPublic().getEncoded());
            }
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException("adb key", e);
        }
        return keyPair;
    }

    /** Pairs with wireless debugging on the given pairing port; false when the code is refused. */
    public boolean pair(int port, String code) {
        try (PairingConnectionCtx pairing = new PairingConnectionCtx(HOST, port, code.getBytes(StandardCharsets.UTF_8),
                getKeyPair(), Build.MODEL)) {
            pairing.start();
            log("paired on port " + port);
            return true;
        } catch (IOException e) {
            logError(this, "pairing failed", e);
            return false;
        }
    }

    /** The shell command that starts the input server for this app on its request port. */
    public String buildStartCommand(int serverPort) {
        return "CLASSPATH=" + context.getApplicationInfo().sourceDir
                + " app_process / com.ixvivel.input.server.ApiServer " + context.getPackageName() + " " + serverPort
                + " > /dev/null 2>&1 &";
    }

    /** Connects to adbd's connect port and runs the start command on a thread of its own. */
    public synchronized AdbActivateThread activate(int port, int serverPort) {
        activateThread = new AdbActivateThread(port, serverPort);
        activateThread.start();
        return activateThread;
    }

    /** One activation: connect, authenticate, run the start command, close. */
    public final class AdbActivateThread extends Thread {
        public final AdbManager manager = AdbManager.this;
        public final int port;
        public final int serverPort;
        public AdbConnection connection;
        public AdbStream stream;
        public io.github.muntashirakon.adb.AdbConnection channel;
        public volatile boolean success = false;
        public volatile String output = "";

        public AdbActivateThread(int port, int serverPort) {
            super("AdbActivateThread");
            this.port = port;
            this.serverPort = serverPort;
        }

        @Override
        public void run() {
            Timer timer = new Timer();
            timer.schedule(new AdbCloseTask(this), CONNECT_TIMEOUT_MS);
            try {
                io.github.muntashirakon.adb.AdbConnection session;
                if (useSimpleAdb) {
                    connection = AdbConnection.open(HOST, port, getKeyPair(), (int) CONNECT_TIMEOUT_MS);
                    session = connection.session;
                } else {
                    channel = io.github.muntashirakon.adb.AdbConnection.create(HOST, port, getKeyPair());
                    session = channel;
                }
                if (!session.connect(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                    log("ADB connection refused");
                    return;
                }
                String command = buildStartCommand(serverPort);
                log("run: " + command);
                stream = session.open("shell:" + command);
                if (stream == null) {
                    log("ADB shell refused");
                    return;
                }
                StringBuilder text = new StringBuilder();
                byte[] data;
                while ((data = stream.read()) != null) {
                    text.append(new String(data, StandardCharsets.UTF_8));
                }
                output = text.toString();
                success = true;
                log("input server start command done");
            } catch (IOException | InterruptedException e) {
                logError(manager, "ADB activation failed", e);
            } finally {
                timer.cancel();
                try {
                    if (stream != null) {
                        stream.close();
                    }
                    if (channel != null) {
                        channel.close();
                    }
                    if (connection != null && connection.socket != null) {
                        connection.socket.close();
                    }
                } catch (IOException e) {
                    logError(manager, "ADB close exception", e);
                }
            }
        }
    }
}
