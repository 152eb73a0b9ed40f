package app.detect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.input.api.WeaponConfig;

import Core2.DeviceUtils;

import input.protocol.BatteryTempMessage;
import input.protocol.BoolFlagMessage;
import input.protocol.BooleanPacket;
import input.protocol.DetectorCommand;
import input.protocol.DeviceInfoMessage;
import input.protocol.FloatPair;
import input.protocol.GrabMessage;
import input.protocol.IdNamePair;
import input.protocol.KeyedFlagPayload;
import input.protocol.ModePacket;
import input.protocol.Packet;
import input.protocol.PacketBuilder;
import input.protocol.ReadyRequest;
import input.protocol.RenderSettings;
import input.protocol.TextPairMessage;

import java.io.File;
import java.util.ArrayList;

/**
 * The in-app engine, used when the app is not in USB mode: it takes the packets the app would
 * send to the input server (DeviceInfo.sendRequest), holds the device links (BLE and USB relay)
 * and the screen detector, and reports back with the same broadcasts the server sends.
 */
public final class GameInputManager extends RemoteBase {
    public static GameInputManager instance = null;

    public Context context = null;
    public File dataDir = null;
    public BagDetector detector = null;
    /** The device of the key action being broadcast (HANDLE_ACTION's DEV_ID). */
    public int actionDevice = -1;
    public final ArrayList<BluetoothMouseDevice> devices = new ArrayList<>();
    public int screenWidth = 0;
    public int screenHeight = 0;
    public float cursorX = 0.0f;
    public float cursorY = 0.0f;
    public String topApp = "";
    public boolean focused = false;
    public boolean deviceOn = true;
    public int lockSource = 0;
    public boolean locked = false;

    public static synchronized GameInputManager getInstance() {
        if (instance == null) {
            instance = new GameInputManager();
        }
        return instance;
    }

    /** Started by RaApplication when the app is not in USB mode. */
    public void initialize(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File dir = this.context.getExternalFilesDir(null);
        this.dataDir = dir != null ? dir : this.context.getFilesDir();
        updateDisplayMetrics();
        if (this.detector == null) {
            this.detector = new BagDetector(this);
            this.detector.start();
        }
    }

    /** Starts the screen capture on the projection NotificationService handed to the detector. */
    public void startMediaProjection() {
        BagDetector bagDetector = this.detector;
        if (bagDetector != null) {
            updateDisplayMetrics();
            bagDetector.startCapture(this.screenWidth, this.screenHeight);
        }
    }

    /** Handles one app packet as the input server's handlePacket would, and returns the reply. */
    public Object dispatchCommand(Packet packet) {
        switch (packet.type) {
            case 8: {
                // No input devices to grab in-app: the flag only says whether the devices are on.
                boolean enabled = ((GrabMessage) packet).enabled;
                synchronized (this) {
                    this.deviceOn = enabled;
                    this.grabOffTime = enabled ? 0L : SystemClock.uptimeMillis();
                }
                return new GrabMessage(true);
            }
            case 9:
                // The game the key mapping was applied for is taken as the app in front.
                setTopApp(((TextPairMessage) packet).targetPackage);
                return null;
            case 10: {
                DeviceInfoMessage info = (DeviceInfoMessage) packet;
                BluetoothMouseDevice device = findDevice(info.deviceId);
                boolean relay = DeviceUtils.isRelayAddress(info.address);
                if (device == null || relay != (device instanceof RelayDevice)) {
                    removeDevice(info.deviceId);
                    device = relay ? new RelayDevice(info.deviceId, this) : new WriteScheduler(info.deviceId, this);
                    synchronized (this.devices) {
                        this.devices.add(device);
                    }
                }
                device.onDeviceInfoReceived(info.address, info.name, info.model, info.firmwareVersion,
                        info.hardwareVersion, info.vendorId, info.productId, info.batteryLevel, info.connectionType);
                return null;
            }
            case 11:
                removeDevice(((IdNamePair) packet).deviceId);
                return null;
            case 12: {
                KeyedFlagPayload payload = (KeyedFlagPayload) packet;
                BluetoothMouseDevice device = findDevice(payload.deviceId);
                if (device != null) {
                    if (payload.toHub) {
                        releaseAssistTouch(payload.deviceId, payload.payload);
                        // frames read from the device on the app side (the USB relay)
                        device.appendData(payload.payload);
                    } else {
                        device.onRawData(payload.payload);
                    }
                }
                return null;
            }
            case 13:
                return new BooleanPacket(true);
            case 14:
                synchronized (this.devices) {
                    for (BluetoothMouseDevice device : this.devices) {
                        sendBroadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", device.deviceIndex, null);
                    }
                }
                sendBroadcast("com.ixvivel.input.api.action.TOP_APP_CHANGED", 0L, null);
                sendBroadcast("com.ixvivel.input.api.action.MOUSE_CHANGED", 0L, null);
                return null;
            case 20: {
                BluetoothMouseDevice device = findDevice(((ReadyRequest) packet).deviceId);
                if (device != null) {
                    device.onDisconnected();
                }
                return null;
            }
            case 15:
                configureDetector((RenderSettings) packet);
                return null;
            case 24:
                synchronized (this) {
                    return new FloatPair(this.cursorX, this.cursorY);
                }
            case 28: {
                DetectorCommand command = (DetectorCommand) packet;
                BagDetector bagDetector = this.detector;
                if (bagDetector != null) {
                    synchronized (bagDetector.lock) {
                        bagDetector.hitTest |= command.hitTest;
                        bagDetector.detectEnabled = (bagDetector.detectEnabled || command.start) && !command.stop;
                        if (command.stop) {
                            // the -1 broadcast below is what the app last heard: the next frame reports what it shows
                            bagDetector.detectStatus = -1;
                        }
                    }
                    if (command.stop) {
                        sendBroadcast("com.ixvivel.input.api.action.DETECTOR_STATUS_CHANGED", -1L, "");
                    }
                }
                return null;
            }
            case 54: {
                // A calibration window is open: the detector saves the sight switcher's capture
                // where SightCalibrateView reads it.
                BagDetector bagDetector = this.detector;
                if (bagDetector != null) {
                    WeaponDetectorClient client = WeaponDetectorClient.getInstance();
                    DeviceInfo info = DeviceInfo.getInstance();
                    synchronized (bagDetector.lock) {
                        bagDetector.adjusting = ((BoolFlagMessage) packet).enabled;
                        bagDetector.sightDir = new File(client.getBaseDir(),
                                "weapons/" + client.weaponCode + "/" + info.screenWidth + "x" + info.screenHeight);
                    }
                }
                return null;
            }
            case 46:
                setCryogen((ModePacket) packet);
                return null;
            case 47:
                setBatteryTemp(((BatteryTempMessage) packet).temperature);
                return null;
            default:
                return null;
        }
    }

    /**
     * Packet 15 for the in-app detector: on or off, its frame interval, the game's bags and weapons, the weapon slot rects, the marker
     * colours, the sight region (where the sight is looked for), the figure regions (crouch, prone), the hash distance the match
     * threshold allows, and the detector the game's "detect mode 2" setting picks (a mode-2 detector, else the default).
     */
    public void configureDetector(RenderSettings config) {
        BagDetector bagDetector = this.detector;
        if (bagDetector == null) {
            return;
        }
        Gson gson = new Gson();
        synchronized (bagDetector.lock) {
            bagDetector.detectEnabled = config.enabled;
            bagDetector.frameInterval = (int) (1000.0f / config.frameRate);
            bagDetector.bagInfos = gson.fromJson(new String(Packet.decodeBytes(config.bagInfoData)), WeaponConfig.BagInfo[].class);
            bagDetector.weaponInfos = gson.fromJson(new String(Packet.decodeBytes(config.weaponInfoData)), WeaponConfig.WeaponInfo[].class);
            bagDetector.bagRects = new Rect[]{config.bagRectA, config.bagRectB};
            bagDetector.markerColors = config.rgbTable();
            bagDetector.switcherRegion = config.switcherEnabled ? config.switcherRegion : null;
            bagDetector.cropRect = config.sightRectA;
            bagDetector.figureRegions = config.figureEnabled ? new Rect[]{config.figureRegionA, config.figureRegionB} : new Rect[0];
            if (config.matchThreshold > 0.0f) {
                bagDetector.maxDistance = (int) ((1.0f - config.matchThreshold) * 64);
            }
        }
        bagDetector.setDetectorType(GameSettings.isDetectMode2(getTopAppPackage()) ? 2 : 0);
    }

    public boolean hasConnectedDevice() {
        synchronized (this.devices) {
            for (BluetoothMouseDevice device : this.devices) {
                if (device.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    public BluetoothMouseDevice findDevice(int deviceIndex) {
        synchronized (this.devices) {
            for (BluetoothMouseDevice device : this.devices) {
                if (device.deviceIndex == deviceIndex) {
                    return device;
                }
            }
        }
        return null;
    }

    public void removeDevice(int deviceIndex) {
        BluetoothMouseDevice device = findDevice(deviceIndex);
        if (device != null) {
            // Closed first: its state-0 broadcast looks the device up.
            device.onConfigChanged();
            synchronized (this.devices) {
                this.devices.remove(device);
            }
        }
    }

    @Override
    public void sendMotion(float x, float y, int pointerId, int action) {
        synchronized (this) {
            this.cursorX = x;
            this.cursorY = y;
            this.lastTouchTime = SystemClock.uptimeMillis();
        }
        BagDetector bagDetector = this.detector;
        if (bagDetector != null && action == 0) {
            bagDetector.handleTouch(0, x, y);
        }
    }

    /** Sends a status broadcast to the app, as the input server does, marked as sent in-app. */
    @Override
    public void sendBroadcast(String action, long arg, String extra) {
        Context ctx = this.context;
        if (ctx == null) {
            return;
        }
        Intent intent = new Intent(action);
        intent.putExtra("com.ixvivel.input.api.extra.SENDER", SENDER_APP);
        intent.setPackage(ctx.getPackageName());
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        switch (action) {
            case "com.ixvivel.input.api.action.DEV_STATE_CHANGED": {
                BluetoothMouseDevice device = findDevice((int) arg);
                if (device == null) {
                    return;
                }
                RemoteBase.putDeviceExtras(intent, device, device.isOnline);
                break;
            }
            case "com.ixvivel.input.api.action.DFU_CHANGED":
                intent.putExtra("com.ixvivel.input.api.extra.DFU_PROGRESS", (int) arg);
                break;
            case "com.ixvivel.input.api.action.SIGHT_STATUS_CHANGED":
                intent.putExtra("com.ixvivel.input.api.extra.SIGHT_STATUS", (int) arg);
                intent.putExtra("com.ixvivel.input.api.extra.SIGHT_OUTLINE", extra);
                break;
            case "com.ixvivel.input.api.action.FIGURE_STATUS_CHANGED":
                intent.putExtra("com.ixvivel.input.api.extra.FIGURE_STATUS", (int) arg);
                intent.putExtra("com.ixvivel.input.api.extra.FIGURE_OUTLINE", extra);
                break;
            case "com.ixvivel.input.api.action.HANDLE_ACTION":
                intent.putExtra("com.ixvivel.input.api.extra.ACTION_NAME", (int) arg);
                intent.putExtra("com.ixvivel.input.api.extra.ACTION_DATA", extra == null ? 0 : Integer.parseInt(extra));
                // The app's readers match the device the key came from.
                intent.putExtra("com.ixvivel.input.api.extra.DEV_ID", this.actionDevice);
                break;
            case "com.ixvivel.input.api.action.TOP_APP_CHANGED":
                extra = getTopAppPackage();
                break;
            case "com.ixvivel.input.api.action.ACCESSORY_CHANGED": {
                String[] texts = this.detector.accessory;
                BagDetector.putAccessoryExtras(intent, texts[0], texts[1], texts[2]);
                break;
            }
            case "com.ixvivel.input.api.action.DETECTOR_STATUS_CHANGED":
                intent.putExtra("com.ixvivel.input.api.extra.DETECT_RECT", extra);
                extra = null;
                break;
            case "com.ixvivel.input.api.action.BAG_TITLE":
                intent.putExtra("com.ixvivel.input.api.extra.HASH", extra);
                extra = null;
                break;
            case "com.ixvivel.input.api.action.MOUSE_CHANGED":
                arg = hasConnectedDevice() ? 1L : 0L;
                break;
            case "com.ixvivel.input.api.action.ASSIST_START":
            case "com.ixvivel.input.api.action.ASSIST_END":
                intent.putExtra("com.ixvivel.input.api.extra.TIME", arg);
                break;
            default:
                break;
        }
        // As from the input server: the text in DATA when there is one, else the number.
        if (extra != null) {
            intent.putExtra("com.ixvivel.input.api.extra.DATA", extra);
        } else {
            intent.putExtra("com.ixvivel.input.api.extra.DATA", arg);
        }
        ctx.sendBroadcast(intent);
    }

    @Override
    public void updateDisplayMetrics() {
        Context ctx = this.context;
        if (ctx == null) {
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        synchronized (this) {
            this.screenWidth = metrics.widthPixels;
            this.screenHeight = metrics.heightPixels;
        }
    }

    /** A key action from a device goes to the app as HANDLE_ACTION (name = button, data = state). */
    @Override
    public void sendHandleAction(int button, int state, int param1, int param2, int deviceIndex) {
        synchronized (this) {
            this.lastTouchTime = SystemClock.uptimeMillis();
            this.actionDevice = deviceIndex;
        }
        sendBroadcast("com.ixvivel.input.api.action.HANDLE_ACTION", button, String.valueOf(state));
    }

    @Override
    public void setLockVision(int source, boolean locked) {
        synchronized (this) {
            this.lockSource = source;
            this.locked = locked;
        }
    }

    @Override
    public int getLockVisionId() {
        synchronized (this) {
            return this.lockSource;
        }
    }

    @Override
    public String getTopAppPackage() {
        synchronized (this) {
            return this.topApp;
        }
    }

    @Override
    public boolean isGrabEnabled() {
        return this.deviceOn;
    }

    @Override
    public boolean isFocused() {
        return this.focused;
    }

    @Override
    public boolean isPlaying() {
        return !getTopAppPackage().isEmpty();
    }

    /** Sends the cooler select frame to every cooler and reports the change. */
    @Override
    public void applyCryogenState(int state) {
        ArrayList<BluetoothMouseDevice> list;
        synchronized (this.devices) {
            list = new ArrayList<>(this.devices);
        }
        for (BluetoothMouseDevice device : list) {
            if (isCooler(device)) {
                device.onRawData(PacketBuilder.buildSelect(state));
                device.isOnline = state == 1;
                sendBroadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", device.deviceIndex, null);
            }
        }
    }

    public static boolean isCooler(BluetoothMouseDevice device) {
        String name = device.getName();
        com.ixvivel.game.util.Device.DeviceConfig config =
                name == null ? null : com.ixvivel.game.util.Device.getInstance().findConfigByName(name);
        return config != null && config.isCooler();
    }

    /** Broadcasts what the detector found: status 1 with the outline, or 0. */
    public void reportSight(Rect sight) {
        sendBroadcast("com.ixvivel.input.api.action.SIGHT_STATUS_CHANGED", sight != null ? 1 : 0,
                sight != null ? sight.flattenToString() : null);
    }

    public void reportFigure(Rect figure) {
        sendBroadcast("com.ixvivel.input.api.action.FIGURE_STATUS_CHANGED", figure != null ? 1 : 0,
                figure != null ? figure.flattenToString() : null);
    }

    public void setTopApp(String packageName) {
        synchronized (this) {
            this.topApp = packageName == null ? "" : packageName;
        }
        sendBroadcast("com.ixvivel.input.api.action.TOP_APP_CHANGED", 0L, null);
        AppHelper.logChunked("top app: " + packageName);
    }
}
