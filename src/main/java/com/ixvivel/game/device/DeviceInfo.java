package com.ixvivel.game.device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.SparseArray;
import android.view.Display;

import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.PcConnection;
import com.ixvivel.game.util.GameSettings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import Core2.DeviceUtils;
import app.detect.GameInputManager;
import app.floatview.MouseFloatView;
import app.weapon.BinderSender;
import input.protocol.BatteryTempMessage;
import input.protocol.BooleanPacket;
import input.protocol.BoolFlagMessage;
import input.protocol.BroadcastRequest;
import input.protocol.ConnectionCallback;
import input.protocol.DebugFlags;
import input.protocol.DetectorCommand;
import input.protocol.DeviceConfigMessage;
import input.protocol.DeviceDetailsMessage;
import input.protocol.DeviceInfoMessage;
import input.protocol.DimensionState;
import input.protocol.EmptyMessage14;
import input.protocol.FloatPair;
import input.protocol.GamePackageRegistry;
import input.protocol.IdNamePair;
import input.protocol.KeyedFlagPayload;
import input.protocol.Message2;
import input.protocol.ModePacket;
import input.protocol.Packet;
import input.protocol.PacketBuilder;
import input.protocol.ReadyRequest;
import input.protocol.SimulatorToggle;
import input.protocol.TextPairMessage;
import input.protocol.WindowStateMessage;
import io.vallelia.adb.NsdDiscoverer;

/**
 * The app's client of the input server and its view of the screen and the devices (the app-side
 * input client, also called DeviceController). Packets go to the input server over a loopback
 * stream (a 4-byte length, then the packet's parcel bytes; every request gets one reply frame,
 * length 0 for none). Without activation (not USB mode) they go to the in-app engine instead.
 */
public final class DeviceInfo {
    private static DeviceInfo instance;

    /** Port of the input server's request channel on the loopback interface. */
    public static final int SERVER_PORT = 27183;
    /** Extra SENDER of the broadcasts this side sends itself (the server uses 1). */
    public static final int SENDER_APP = 2;

    /** Runs the overlays' background work one task at a time. */
    public static final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
    /** Runs the sends to the input server in order. */
    public static final ThreadPoolExecutor commandExecutor =
            new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());

    public Context context;
    public Activity activity;
    public PowerManager powerManager;
    public Display display;
    public Object inputSession;
    public NsdDiscoverer adbDiscoverer;
    public int adbPort = -1;
    /** The input server's launch command: the native library path and the package name (MainActivity). */
    public String command;
    /** 0 stopped, 1 connecting, 2 running. */
    public int clientState;
    public int clientStateBefore;
    public String topPackage = "";
    public int screenWidth;
    public int screenHeight;
    public int screenRotation;
    public int realWidth;
    public int realHeight;
    public boolean scaledRange;
    public boolean inBackground;
    public boolean mouseConnected;
    public boolean relativeMode;
    public int blockUntrustedTouches;
    public boolean cpuTempSupported;
    /** The user debug mode. */
    public boolean tempChecked;
    public float cpuTemp;
    public float batteryTemp;
    public int fps;
    public int apm;
    public int detectorStatus;
    public boolean simulatorPaused;
    public boolean simulatorOn;
    public boolean forceFlag;
    public int joystickAreaSize;
    public int logoPos;
    public String weaponResPath = "";
    public final Object timerLock = new Object();
    public Timer mouseTimer;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Retries the connection while the server is not reachable. */
    public final Runnable relayListener = new Runnable() {
        @Override
        public void run() {
            connect(false);
        }
    };
    public final SparseArray<BluetoothCommandChannel> handlers = new SparseArray<>();

    /** The server's port; the server may be started on another one (see PacketServer). */
    public int serverPort = SERVER_PORT;
    public Socket socket;
    public DataInputStream input;
    public DataOutputStream output;

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            handleIntent(intent);
        }
    };

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    // ---- screen ----

    public final int maxScreenSide() {
        return Math.max(screenWidth, screenHeight);
    }

    public final int minScreenSide() {
        return Math.min(screenWidth, screenHeight);
    }

    /** Width of the screen as it is turned now. */
    public final int getDisplayWidth() {
        return screenRotation == 0 || screenRotation == 2 ? screenWidth : screenHeight;
    }

    /** Height of the screen as it is turned now. */
    public final int screenHeightOriented() {
        return screenRotation == 0 || screenRotation == 2 ? screenHeight : screenWidth;
    }

    // ---- state ----

    /** True when the key mapping runs in the input server (activated through ADB over USB). */
    public final boolean isUsbMode() {
        return !GameSettings.getInstance().isWithoutActivateMode();
    }

    public final boolean isConnected() {
        return isUsbMode() ? clientState == 2 && output != null : clientState == 2;
    }

    public final boolean isClientStateRunning() {
        return clientState == 2;
    }

    public final boolean isEnabled() {
        return clientState != 0;
    }

    public final boolean isActivated() {
        return isUsbMode() && clientState == 2;
    }

    /** True when this app itself is the app on top. */
    public final boolean isTopAppClient() {
        return context != null && context.getPackageName().equals(topPackage);
    }

    public final BluetoothCommandChannel findHandler(int id) {
        return handlers.get(id);
    }

    // ---- transport ----

    /** Starts connecting and keeps retrying until the server answers. */
    public final void startConnectPoll() {
        handler.removeCallbacks(relayListener);
        handler.post(relayListener);
    }

    /**
     * Connects to the input server, or in the in-app mode marks the engine as running. With
     * force, a previous connection is dropped first.
     */
    public final void connect(boolean force) {
        if (force) {
            closeSocket();
        }
        commandExecutor.submit(() -> {
            boolean ok;
            if (isUsbMode()) {
                ok = openSocket();
            } else {
                ok = true;
            }
            if (ok) {
                onConnected();
            } else {
                clientState = 1;
                handler.postDelayed(relayListener, 1000L);
            }
            return null;
        });
    }

    private synchronized boolean openSocket() {
        if (output != null) {
            return true;
        }
        try {
            Socket s = new Socket(InetAddress.getLoopbackAddress(), serverPort);
            s.setTcpNoDelay(true);
            socket = s;
            input = new DataInputStream(s.getInputStream());
            output = new DataOutputStream(s.getOutputStream());
            Packet reply = request(new Message2(13));
            return reply instanceof BooleanPacket && ((BooleanPacket) reply).value;
        } catch (IOException e) {
            closeSocket();
            return false;
        }
    }

    private void onConnected() {
        clientStateBefore = clientState;
        clientState = 2;
        AppHelper.logChunked("input client connected");
        try {
            sendRequest(this, new EmptyMessage14());
        } catch (IOException e) {
            resetConnection();
            return;
        }
        setParam();
        enableDebug();
        for (Device.DeviceEntry entry : Device.getInstance().entries) {
            if (entry.address != null && !entry.address.isEmpty()) {
                connectDevice(entry.id, entry.address);
            }
        }
        synchronized (timerLock) {
            if (mouseTimer == null) {
                // Polls the server's pointer for the overlay cursor of a Bluetooth mouse.
                mouseTimer = new Timer();
                mouseTimer.schedule(new MouseTimerTask(this), 0L, 30L);
            }
        }
        broadcastState();
    }

    private synchronized void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        socket = null;
        input = null;
        output = null;
    }

    /** Drops the connection after a failed send and starts reconnecting. */
    public final void resetConnection() {
        closeSocket();
        if (clientState != 0) {
            clientStateBefore = clientState;
            clientState = 1;
            broadcastState();
            handler.postDelayed(relayListener, 1000L);
        }
    }

    /** Restarts the input client: drops the connection and connects again. */
    public final void reboot() {
        AppHelper.logChunked("reboot input client");
        handler.removeCallbacks(relayListener);
        closeSocket();
        clientStateBefore = clientState;
        clientState = 1;
        connect(true);
    }

    private synchronized Packet request(Packet packet) throws IOException {
        DataOutputStream out = output;
        DataInputStream in = input;
        if (out == null || in == null) {
            throw new IOException("not connected");
        }
        byte[] data = packet.toBytes();
        out.writeInt(data.length);
        out.write(data);
        out.flush();
        int length = in.readInt();
        if (length <= 0) {
            return null;
        }
        byte[] reply = new byte[length];
        in.readFully(reply);
        return Packet.fromBytes(reply);
    }

    /**
     * Sends one packet and returns the reply. In the in-app mode the engine handles it directly.
     */
    public static Object sendRequest(DeviceInfo dev, Packet packet) throws IOException {
        if (!dev.isUsbMode()) {
            return GameInputManager.getInstance().dispatchCommand(packet);
        }
        return dev.request(packet);
    }

    /** Sends on the command thread; a failed send resets the connection. */
    public final void send(Packet packet) {
        commandExecutor.submit(() -> sendIfConnected(packet));
    }

    /** Sends now, unless disconnected; a failed send resets the connection. Returns null. */
    public final Object sendIfConnected(Packet packet) {
        if (!isConnected()) {
            return null;
        }
        try {
            sendRequest(this, packet);
        } catch (IOException e) {
            handler.removeCallbacks(relayListener);
            resetConnection();
        }
        return null;
    }

    /** Asks for the pointer position; used by MouseTimerTask. */
    public final Object requestPosition(FloatPair query) throws IOException {
        return request(query);
    }

    // ---- settings and detector ----

    /** Sends the touch and pointer settings from the preferences. */
    public final void setParam() {
        SharedPreferences p = GameSettings.getInstance().preferences;
        // The server takes the touch tolerance as toleranceScale (per mille of the screen width)
        // and the touch time tolerance next to it; the device timings it has no setting for keep
        // the server's values, and its status report interval stays 1000 ms. The pointer style,
        // pointer alpha and simulator alpha are the overlays' own (MouseFloatView, GameSettings).
        // The vision region is the screen: the server keeps a mapped key's drag inside it and
        // scales the game's geometry by its height (PathMoveTask, lockVision).
        WindowStateMessage msg = new WindowStateMessage(
                30, 60, 80, 120,
                p.getInt("touch_tolerance", 10),
                p.getInt("touch_time_tolerance", 0),
                new Rect(0, 0, getDisplayWidth(), screenHeightOriented()), new Rect(),
                p.getBoolean("force_swap_xy", false),
                p.getBoolean("dpad_mode", false) ? 1 : 0,
                p.getBoolean("hid_mouse_mode", false),
                1000,
                p.getBoolean("kill_stuck", false) ? 1 : 0,
                p.getBoolean("fix_fire_error", false) ? 1 : 0,
                p.getBoolean("keep_alive", false));
        send(msg);
        setCryogenAutoOff();
    }

    /** Sends the cooler's cryogen auto-off settings. */
    public final void setCryogenAutoOff() {
        SharedPreferences p = GameSettings.getInstance().preferences;
        send(new ModePacket(p.getInt("cooler_cryogen_idle", 30),
                p.getInt("cooler_cryogen_screen_off", 15),
                p.getInt("cooler_cryogen_temp", 25),
                p.getInt("cooler_cryogen_temp_mode", 1),
                p.getBoolean("cooler_cryogen_auto_off", true),
                GameSettings.getInstance().isCoolerStatus()));
    }

    /** Sends the debug log flags: the user debug mode (tempChecked) and the assist editor's forceFlag. */
    public final void enableDebug() {
        send(new DebugFlags(tempChecked || forceFlag, tempChecked, forceFlag));
    }

    /** Resends the settings after the key mapping changed. */
    public final void syncSettings() {
        setParam();
        reloadWeapon();
    }

    /** Tells the server which game the current key mapping is for. */
    public final void applyGame(String packageName) {
        send(new TextPairMessage(packageName, packageName));
    }

    public final void reload() {
        applyGame(topPackage);
    }

    /** Tells the server to read the weapon resources again. */
    public final void reloadWeapon() {
        send(new Message2(50));
    }

    public final void debugCommand(boolean first, boolean second, boolean third) {
        send(new DetectorCommand(first, second, third));
    }

    public final void enableDetectAdjust(boolean enable) {
        send(new BoolFlagMessage(enable));
    }

    /** Fixes the detected weapon to one id (-1 frees it). */
    public final void setFixedWeaponId(int weaponId) {
        send(new input.protocol.AssistAdjustMessage(weaponId));
    }

    public final void setHandMoveFactor(float factor) {
        commandExecutor.submit(new ScaledRefreshCall(this, factor));
    }

    public final void pauseSimulator(boolean pause) {
        simulatorPaused = pause;
        send(new SimulatorToggle(!pause));
    }

    /** Sends the simulator quick-pause setting and point saved for a game. */
    public final void setSimulatorParam(String gameName) {
        app.floatview.DbManager db = app.floatview.DbManager.getInstance();
        send(new DimensionState(db.simulatorQuickPause(gameName) != 0, 0, 0, 0,
                db.simulatorQuickPauseX(gameName), db.simulatorQuickPauseY(gameName)));
    }

    public final void setLogoPos(int x) {
        logoPos = x;
    }

    public final void updateOverlay() {
        if (display != null) {
            screenRotation = display.getRotation();
        }
    }

    // ---- devices ----

    /** Hands a device's address and GATT layout to the server, which then connects it. */
    public final void connectDevice(int id, String address) {
        Device.DeviceEntry entry = Device.getInstance().getEntryById(id);
        Device.DeviceConfig config = entry == null ? null : entry.config;
        if (config == null) {
            send(new DeviceInfoMessage(id, address, null, null, null, null, null, null, 0, false));
            return;
        }
        send(new DeviceInfoMessage(id, address, config.getService(), config.getRx(), config.getTx(),
                config.getOtaService(), config.getOtaIdentify(), config.getOtaBlock(),
                config.getReconnectTimeout(), config.isSilentReconnect()));
        // Activated, the app also holds its own GATT channel to a BLE device (keep-alive, OTA).
        if (isUsbMode() && DeviceUtils.isBleAddress(address)) {
            if (handlers.get(id) == null) {
                handlers.put(id, new BleConnection(id));
            }
            handlers.get(id).onPush(address, config.getService(), config.getRx(), config.getTx(),
                    config.getOtaService(), config.getOtaIdentify(), config.getOtaBlock());
        }
    }

    public final void disconnectDevice(int id, String address) {
        setDeviceState(id, address, 0);
        removeDevice(id, address);
    }

    public final void removeDevice(int id, String address) {
        BluetoothCommandChannel channel = handlers.get(id);
        if (channel != null) {
            handlers.remove(id);
            channel.onConnectionChanged(true);
        }
        send(new IdNamePair(id, address));
    }

    public final void setDeviceState(int id, String address, int state) {
        commandExecutor.submit(new ConfigSaveCallable(this, id, address, state));
    }

    public final void updateDeviceInfo(int id, String address, String name, String version) {
        send(new DeviceDetailsMessage(id, address, version, 0));
    }

    /** Sends the device's mouse mode. */
    public final void sendDeviceParams(int id) {
        Device.DeviceEntry entry = Device.getInstance().getEntryById(id);
        if (entry != null) {
            send(new DeviceConfigMessage(id, entry.address, entry.hidMouse));
        }
    }

    /** Writes raw bytes to a device, or to the simulator hub when toHub. */
    public final void writeDevice(int id, String address, byte[] data, boolean toHub) {
        send(new KeyedFlagPayload(id, address, toHub, data));
    }

    /**
     * Hands a packet read from an app-side channel to the hub of the input engine: the relay
     * dongle's, or any in the in-app mode. The input server hears a BLE device over its own link.
     */
    public final void writeRelayCmd(int id, String label, byte[] data) {
        if (!isUsbMode() || DeviceUtils.isRelayAddress(label)) {
            send(new KeyedFlagPayload(id, label, true, data));
        }
    }

    /** Asks a device to report itself again. */
    public final void writeEmptyFrame(int id) {
        send(new ReadyRequest(id, Device.getInstance().getEntryAddress(id)));
    }

    private void writeTo(int id, byte[] frame) {
        writeDevice(id, Device.getInstance().getEntryAddress(id), frame, false);
    }

    /** Sets the cooler's fan value; the cooler test passes test = true. The value goes to the cooler either way. */
    public final void writeFlag(int id, int value, boolean test) {
        writeTo(id, PacketBuilder.buildSetValue(0x0A, value));
    }

    /** Sets the cooler's light. */
    public final void writeTouchFrame(int id, int red, int green, int blue, int brightness, int speed, int flag) {
        writeTo(id, frame(0x09, red, green, blue, brightness, speed, flag));
    }

    /** Sends a one-value device command (51 reboot, 53 restore, ...). */
    public final void sendTouchAt(int id, int command, int value) {
        writeTo(id, PacketBuilder.buildSetValue(command, value));
    }

    /** Sends the mouse resolution, speed and mode, or a value table when values is given. */
    public final void writeGridFrame(int id, int resolution, int speed, int mode, int[] values) {
        if (values != null) {
            // the widths the device reports in: each CPI 4 bytes little-endian (Y in the high half)
            ByteBuffer table = ByteBuffer.allocate(3 + 4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
            table.put((byte) 0x08).put((byte) table.capacity()).put((byte) values.length);
            for (int value : values) {
                table.putInt(value);
            }
            writeTo(id, table.array());
        } else {
            // CPI 4 bytes, rate 2 bytes, mode 1 byte, little-endian
            writeTo(id, ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x07).put((byte) 9)
                    .putInt(resolution).putShort((short) speed).put((byte) mode).array());
        }
    }

    /** Sends a full key state frame to the simulator hub. */
    public final void writeMarkFrame(int id, ArrayList<Object> keys, byte vibration, byte swipeCount, byte swipeDirection,
                                     ArrayList<Object> points, byte pinch) {
        writeDevice(id, Device.getInstance().getEntryAddress(id),
                PacketBuilder.buildFullState(keys, new Point(), (byte) 0, (byte) 0, (byte) 0, vibration, swipeCount,
                        swipeDirection, points, pinch, 0, 0, 0), true);
    }

    /** Releases the touches of a device; key names one key to keep ("NONE" for none). */
    public final void resetTouch(int id, String key) {
        Device.DeviceEntry entry = Device.getInstance().getEntryById(id);
        int code = 0;
        if (entry != null && entry.config != null && !"NONE".equals(key)) {
            List<Byte> list = entry.config.getProtocolKeyList(key);
            if (list != null && !list.isEmpty()) {
                code = list.get(0);
            }
        }
        writeDevice(id, Device.getInstance().getEntryAddress(id), PacketBuilder.buildCommand(code), true);
    }

    /** Sets the mouse-to-touch factors of a device. */
    public final void setMouseFactor(int id, float horizontal, float horizontal2, float vertical, float diagonal, Point origin) {
        int ox = origin == null ? 0 : (int) origin.x;
        int oy = origin == null ? 0 : (int) origin.y;
        writeDevice(id, Device.getInstance().getEntryAddress(id), frame(0x0B,
                (int) (horizontal * 100), (int) (horizontal2 * 100), (int) (vertical * 100), (int) (diagonal * 100),
                ox & 0xFF, (ox >> 8) & 0xFF, oy & 0xFF, (oy >> 8) & 0xFF), true);
    }

    private static byte[] frame(int type, int... values) {
        byte[] out = new byte[values.length + 2];
        out[0] = (byte) type;
        out[1] = (byte) out.length;
        for (int i = 0; i < values.length; i++) {
            out[i + 2] = (byte) values[i];
        }
        return out;
    }

    /** Asks the server to send one of its broadcasts (DEV_STATE_CHANGED, DFU_CHANGED, ...). */
    public final void broadcast(int id, String action, int value) {
        if (isUsbMode()) {
            send(new BroadcastRequest(action, id, value));
            return;
        }
        Intent intent = new Intent(action);
        intent.putExtra("com.ixvivel.input.api.extra.SENDER", SENDER_APP);
        intent.putExtra("com.ixvivel.input.api.extra.DEV_ID", id);
        intent.putExtra("com.ixvivel.input.api.extra.DATA", value);
        context.sendBroadcast(intent);
    }

    private void broadcastState() {
        if (context != null) {
            context.sendBroadcast(new Intent("com.ixvivel.game.input_client.action.STATE_CHANGED"));
        }
    }

    // ---- receiver ----

    /** Takes the server's status intents through its binder, as the receiver would. */
    public final ConnectionCallback.Stub serverCallback = new ConnectionCallback.Stub() {
        @Override
        public void handleIntent(Intent intent) {
            if (intent != null && context != null) {
                context.sendBroadcast(intent);
            }
        }
    };

    /** Registers serverCallback with the server binder INPUT_SERVER_STARTED carries (transaction 1). */
    private void registerServerCallback(Bundle bundle) {
        IBinder binder = bundle == null ? null : bundle.getBinder(BinderSender.EXTRA_BINDER);
        if (binder == null) {
            return;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(BinderSender.DESCRIPTOR);
            data.writeStrongBinder(serverCallback);
            binder.transact(1, data, reply, 0);
            reply.readException();
        } catch (RemoteException | RuntimeException e) {
            AppHelper.logException("register server callback", e);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /** Applies one of the actions RaApplication registers the receiver for. */
    public final void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case "com.ixvivel.input.api.action.INPUT_SERVER_STARTED":
                if (isUsbMode()) {
                    registerServerCallback(intent.getBundleExtra(BinderSender.EXTRA_BINDER));
                    // A link that still answers stays; a missing or dead one is made again.
                    commandExecutor.submit(() -> {
                        try {
                            request(new Message2(13));
                        } catch (IOException e) {
                            connect(true);
                        }
                        return null;
                    });
                }
                break;
            case "com.ixvivel.input.api.action.TOP_APP_CHANGED": {
                String pkg = intent.getStringExtra("com.ixvivel.input.api.extra.DATA");
                if (pkg != null) {
                    topPackage = pkg;
                    // A known game on top becomes the current game, as a pick in the game chooser
                    // makes it; the clone host a game was picked for keeps that pick.
                    GameConfig game = GameConfig.getInstance();
                    if (GamePackageRegistry.getPackageId(pkg) != 0 && !pkg.equals(game.currentName) && !pkg.equals(game.address)) {
                        game.autoGrabGame(pkg);
                        game.applyToAllDevices(context, pkg);
                    }
                }
                break;
            }
            case "com.ixvivel.input.api.action.SCREEN_CHANGED":
            case "android.intent.action.CONFIGURATION_CHANGED":
                updateOverlay();
                break;
            case "com.ixvivel.input.api.action.CPU_TEMP_CHANGED":
                cpuTemp = intent.getLongExtra("com.ixvivel.input.api.extra.DATA", 0L) / 1000.0f;
                break;
            case "com.ixvivel.input.api.action.CPU_TEMP_SUPPORT_CHANGED":
                cpuTempSupported = intent.getLongExtra("com.ixvivel.input.api.extra.DATA", 0L) != 0L;
                break;
            case "com.ixvivel.input.api.action.FPS_CHANGED":
                fps = (int) intent.getLongExtra("com.ixvivel.input.api.extra.DATA", 0L);
                break;
            case "com.ixvivel.input.api.action.APM_CHANGED":
                apm = (int) intent.getLongExtra("com.ixvivel.input.api.extra.DATA", 0L);
                break;
            case "com.ixvivel.input.api.action.MOUSE_CHANGED":
                mouseConnected = intent.getLongExtra("com.ixvivel.input.api.extra.DATA", 0L) != 0L;
                break;
            case "com.ixvivel.input.api.action.WEAPON_RES_PATH_CHANGED": {
                String path = intent.getStringExtra("com.ixvivel.input.api.extra.DATA");
                if (path != null) {
                    weaponResPath = path;
                }
                break;
            }
            case "com.ixvivel.input.api.action.SIMULATOR_STATUS_CHANGED":
                simulatorOn = intent.getLongExtra("com.ixvivel.input.api.extra.DATA", 0L) != 0L;
                break;
            case "com.ixvivel.input.api.action.BLOCK_UNTRUSTED_TOUCHES_CHANGED":
                blockUntrustedTouches = (int) intent.getLongExtra("com.ixvivel.input.api.extra.DATA", 0L);
                break;
            case "com.ixvivel.input.api.action.DETECTOR_STATUS_CHANGED":
                detectorStatus = (int) intent.getLongExtra("com.ixvivel.input.api.extra.DATA", 0L);
                break;
            case "android.intent.action.BATTERY_CHANGED":
                batteryTemp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0f;
                if (isConnected()) {
                    send(new BatteryTempMessage(batteryTemp));
                }
                break;
            case "android.intent.action.SCREEN_ON":
            case "android.intent.action.SCREEN_OFF":
                break;
            case "com.ixvivel.game.device.action.USB_DEVICE_CONNECTED":
                // the relay dongle got its permission: the engine links it under the relay's key
                connectDevice(intent.getIntExtra("com.ixvivel.game.device.action.extra.DEVICE_ID", -1),
                        UsbRelayManager.getInstance().getRelayKey());
                break;
            case "com.ixvivel.game.device.action.USB_DEVICE_DISCONNECTED":
            case "com.ixvivel.game.device.action.USB_DEVICE_ERROR": {
                int id = intent.getIntExtra("com.ixvivel.game.device.action.extra.DEVICE_ID", -1);
                disconnectDevice(id, "RELAY:" + Device.getInstance().getEntryName(id));
                break;
            }
            case "com.ixvivel.input.api.action.PC_DATA":
                // the PC link's bytes a device got inside the input server
                PcConnection.getInstance().onDataReceived(Packet.decodeBytes(intent.getStringExtra("com.ixvivel.input.api.extra.DATA")));
                break;
            case "com.ixvivel.input.api.action.HANDLE_ACTION":
                app.floatview.OverlayManager.getInstance().handleAction(
                        intent.getIntExtra("com.ixvivel.input.api.extra.ACTION_NAME", 0),
                        intent.getIntExtra("com.ixvivel.input.api.extra.ACTION_DATA", 0),
                        intent.getIntExtra("com.ixvivel.input.api.extra.DEV_ID", -1));
                break;
            case "com.ixvivel.input.api.action.DFU_CHANGED":
                // OTA progress of the device being upgraded.
                Dfu.getInstance().updateProgress(intent.getIntExtra("com.ixvivel.input.api.extra.DFU_PROGRESS", 0));
                break;
            case "com.ixvivel.input.api.action.GRAB_FAILED":
            case "com.ixvivel.game.input_client.action.DRAW_OVERLAYS_FAILED":
            default:
                break;
        }
    }

    /**
     * Moves the overlay mouse pointer to a position the server reported: to it when absolute, by
     * it otherwise.
     */
    public static final class PositionTask extends AsyncTask<Void, Void, Void> {
        public final DeviceInfo controller;
        public final boolean absolute;
        public final float x;
        public final float y;

        public PositionTask(DeviceInfo controller, boolean absolute, float x, float y) {
            this.controller = controller;
            this.absolute = absolute;
            this.x = x;
            this.y = y;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            MouseFloatView view = app.floatview.OverlayManager.getInstance().mouseCursor;
            if (view == null) {
                return;
            }
            if (absolute) {
                view.moveTo(x, y);
            } else {
                view.moveTo(view.lastPosition.x + x, view.lastPosition.y + y);
            }
        }
    }
}
