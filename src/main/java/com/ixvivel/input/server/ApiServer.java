/*
 * Runs the input server that sits between a client app, the input devices it manages and the
 * screen-based weapon detector. ApiServer keeps one shared snapshot of screen size, foreground
 * app, detector results, mouse settings and the known accessories, and handlePacket routes each
 * incoming request by its numeric type to a handler that updates that snapshot. Most setters
 * change fields under the object's own lock, remember whether anything actually changed, and only
 * after leaving the lock send a broadcast or push fresh configuration to the devices, so listeners
 * hear about real changes only. Injected touches pass through beforeInjectMotionEvent, which can
 * announce a sight or figure change as soon as a touch lands on a configured region;
 * setSightStatus and setFigureStatus then hold back the detector's contrary result for a second.
 * start wires the server, input hub, event reader, samplers, observers and the request channel
 * together in a fixed order, and main is the command-line entry.
 */
package com.ixvivel.input.server;

import Core2.DefaultKeyMapper;
import Core2.DeviceUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Size;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.ixvivel.input.EventHub;
import com.ixvivel.input.api.WeaponConfig;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import input.protocol.AssistAdjustMessage;
import input.protocol.AssistTargetMessage;
import input.protocol.BatteryTempMessage;
import input.protocol.BoolFlagMessage;
import input.protocol.BoundsMessage;
import input.protocol.BooleanPacket;
import input.protocol.BroadcastRequest;
import input.protocol.ConnectionHandshake;
import input.protocol.DebugFlags;
import input.protocol.DetectorCommand;
import input.protocol.DeviceConfigMessage;
import input.protocol.DeviceDetailsMessage;
import input.protocol.DeviceInfoMessage;
import input.protocol.DeviceQuirks;
import input.protocol.DimensionState;
import input.protocol.FlagRecord;
import input.protocol.FloatPair;
import input.protocol.GamePackageRegistry;
import input.protocol.GrabMessage;
import input.protocol.GridScaleMessage;
import input.protocol.IdNamePair;
import input.protocol.IndexRange;
import input.protocol.InputEventRecord;
import input.protocol.IntBoolBoolMessage;
import input.protocol.IntBoolIntMessage;
import input.protocol.IntByteIntMessage;
import input.protocol.IntPairMessage;
import input.protocol.IntStringFloatMessage;
import input.protocol.JoystickRegionMessage;
import input.protocol.KeyEventMessage;
import input.protocol.KeyPointMessage;
import input.protocol.KeyedFlagPayload;
import input.protocol.MacroUploadCallback;
import input.protocol.ModePacket;
import input.protocol.OffsetMessage;
import input.protocol.Packet;
import input.protocol.PacketBuilder;
import input.protocol.PointMessage;
import input.protocol.ReadyRequest;
import input.protocol.RectHolder;
import input.protocol.RectPacket;
import input.protocol.RectPairMessage;
import input.protocol.RectPointMessage;
import input.protocol.RenderSettings;
import input.protocol.ResetRequest;
import input.protocol.ScaleMessage;
import input.protocol.SensitivityMessage;
import input.protocol.SimulatorToggle;
import input.protocol.SlotPointMessage;
import input.protocol.StringPair;
import input.protocol.SwipeRequest;
import input.protocol.TaggedRecord;
import input.protocol.TextPairMessage;
import input.protocol.TouchSlotMessage;
import input.protocol.Vector3Message;
import input.protocol.WindowStateMessage;

import app.detect.BluetoothMouseDevice;
import app.detect.RelayDevice;
import app.detect.WriteScheduler;
import app.weapon.Logger;
import app.weapon.ArenaKeyMapper;
import app.weapon.HeartbeatTask;
import app.weapon.InputHub;
import app.weapon.MobaKeyMapper;
import app.weapon.SlotFlag;
import app.weapon.SmoothMoveTask;
import app.weapon.StatusPoller;
import app.weapon.SweepTask;
import app.weapon.RemoteBase;
import app.weapon.TouchReleaseTask;
import app.weapon.WeaponDetector;

/**
 * One instance is created per process by start(). It inherits touch slots, key points, press and
 * button entries, timers and cursor state from RemoteBase. Its own public fields are mostly read
 * and written under the instance lock through the getters and setters below, and many setters send
 * a broadcast through shellBridge when a value changes.
 */
public final class ApiServer extends RemoteBase {
    /**
     * Device id stamped on injected KeyEvents (sendHandleAction cases 49 and 50). It is set once
     * in the static initializer and stays -1 when no keyboard-capable device with a positive id
     * exists at class load.
     */
    public static final int keyboardDeviceId;
    /**
     * Foreground package set by setTopApp. It is compared with autoGrabSubject to decide whether
     * playing is on.
     */
    public String topAppPackage = "";
    /**
     * Package set by handlePacket type 9. A change resets the weapon, driver, sight, switcher,
     * figure and accessory state and is passed to the detector.
     */
    public String autoGrabPackage = "";
    public String autoGrabSubject = "";
    public boolean playing = false;
    /**
     * The screen fields stay at -1 until setScreenInfo or setScreenRotation first report real
     * values.
     */
    public int screenWidth = -1;
    public int screenHeight = -1;
    /**
     * Highest stamp accepted by setScreenInfo. A size update carrying a lower stamp is ignored,
     * although the flag still updates.
     */
    public int screenSerial = -1;
    public int screenRotation = -1;
    public boolean screenFlag = false;
    /**
     * -2 together with weaponIndex -1 is the value every reset path writes through setWeapon(-2,
     * -1, new Rect()).
     */
    public int weaponId = -2;
    public Rect weaponRegion = new Rect();
    public int weaponIndex = -1;
    /**
     * Keeps the last non-negative weaponIndex, so a reset of weaponIndex to -1 does not lose it.
     */
    public int lastWeaponIndex = -1;
    public int driverStatus = -1;
    public boolean sightEnabled = true;
    public boolean sightOutlineFlag = false;
    public int sightStatus = -1;
    public Rect sightOutline = new Rect();
    /**
     * Uptime in milliseconds at which a predictive sight-on or sight-off broadcast went out, or 0
     * when none is pending. setSightStatus uses these to suppress the detector's contrary result
     * for one second.
     */
    public long sightPredictiveOnTime = 0L;
    public long sightPredictiveOffTime = 0L;
    public int sightSwitcherId = -1;
    public Rect sightSwitcherRegion = new Rect();
    public int figureStatus = -1;
    public Rect figureRegion = new Rect();
    /**
     * Figure counterparts of the sight timestamps, one per predicted figure state (0, 1, 2), all
     * cleared or aged out in setFigureStatus.
     */
    public long standPredictiveTime = 0L;
    public long squatPredictiveTime = 0L;
    public long voldemortPredictiveTime = 0L;
    public String accessoryAddress = "";
    public String accessoryKey = "";
    public String accessoryModel = "";
    public int bagStatus = -1;
    /**
     * Mouse configuration defaults. applyMouseConfig replaces them, and sendDeviceStates packs
     * them into each connected device's config packet.
     */
    public int pointerRate = 30;
    public int touchSlop = 60;
    public int pointerOffset = 80;
    public int touchSpeed = 120;
    /**
     * Read as per-mille of screen width by getTolerance. For example, width 1080 and scale 10 give
     * 1080 * 10 / 1000 = 10.8.
     */
    public int toleranceScale = 10;
    public int mouseSpeedFlag = 0;
    public int sourceMode = 1;
    public boolean hidMouseMode = false;
    public boolean extendedReport = false;
    public boolean lockVisionOn = false;
    public int lockVisionId = -1;
    /**
     * The three vision rectangles stay null until a request supplies them. isLockVisionOn is false
     * while either extend region is null.
     */
    public Rect extendVisionRegion = null;
    public Rect extendVisionProtectRegion = null;
    public Rect visionRegion = null;
    public long fps = -1L;
    public int apmMode = -1;
    /**
     * Every accessory known to the server, looked up by deviceIndex in findDevice. addBtDevice and
     * addHidDevice append to it, and removeDevice and the packet type 10 handler take entries out.
     */
    public final ArrayList<BluetoothMouseDevice> btDevices = new ArrayList<>();
    public Rect joyStickRegion = null;
    public int gameStatus = -1;
    /**
     * grabEnabled (the client's switch) and grabBlocked (the lock-screen state) are combined in
     * syncGrab; events are grabbed only when the first is true and the second false.
     */
    public boolean grabEnabled = true;
    public boolean grabBlocked = false;
    /**
     * Reported as the extra of BLOCK_UNTRUSTED_TOUCHES_CHANGED during the type 14 resync.
     */
    public int untrustedTouchMode = 0;
    public int detectorStatus = -1;
    /**
     * Client package. Intents built here are limited to it with setPackage.
     */
    public final String packageName;
    public final WeaponDetector weaponDetector;
    public final SlotFlag shellBridge;

    static {
        // Walks the current input devices in the order the platform returns their ids and keeps
        // the first one with a positive id that reports keyboard input. Because this runs once at
        // class load, a keyboard attached later is not picked up.
        int keyboardId = -1;
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            if (device.supportsSource(InputDevice.SOURCE_KEYBOARD) && id > 0) {
                keyboardId = id;
                break;
            }
        }
        keyboardDeviceId = keyboardId;
    }

    /**
     * Order matters here. The detector is created and started before setScreenRotation so that the
     * rotation reaches it. shellBridge is still null during that call, so the SCREEN_CHANGED
     * broadcast is silently skipped by sendBroadcast and sendDeviceStates finds no devices yet.
     */
    public ApiServer(String pkg) {
        this.packageName = pkg;
        weaponDetector = new WeaponDetector(this);
        weaponDetector.start();
        setScreenRotation(initialRotation);
        shellBridge = new SlotFlag(this, pkg);
        shellBridge.start();
        // Applies a vision region only if one is already set at this point; with no region nothing
        // is pushed.
        Rect rect = visionRegion;
        if (rect != null) {
            setRegionRect(rect);
        }
    }

    /**
     * Decides whether input events should be grabbed and applies that through EventHub, then
     * reports the outcome.
     */
    public final void syncGrab() {
        boolean connected = false;
        // At least one connected accessory is required; with an empty list or only disconnected
        // devices the grab is released.
        for (BluetoothMouseDevice device : btDevices) {
            if (device.isConnected()) {
                connected = true;
                break;
            }
        }
        boolean grab = false;
        if (connected && isGrabEnabled()) {
            boolean blocked;
            // grabBlocked is read under the lock on its own because isGrabEnabled takes the same
            // lock separately.
            synchronized (this) {
                blocked = grabBlocked;
            }
            if (!blocked) {
                grab = true;
            }
        }
        // A grab request is retried every 16 ms up to 200 times (about 3.2 seconds), while a
        // release is attempted only once since the loop exits at once when grab is false.
        int retries = 0;
        boolean grabbed;
        do {
            grabbed = EventHub.grabEvents(grab);
            if (!grab || grabbed) {
                break;
            }
            SystemClock.sleep(16L);
        } while (++retries < 200);
        // Only a failed grab is reported to the client (GRAB_FAILED with extra 0); a release
        // always logs the new state.
        if (grab && !grabbed) {
            Logger.logNotice("cannot grab in 200 try");
            sendBroadcast("com.ixvivel.input.api.action.GRAB_FAILED", 0L, null);
        } else {
            Logger.logInfo("updated grab to " + grab);
        }
    }

    /**
     * Runs before each injected touch with its action code i and position. For actions 0 and 1 it
     * may announce sight or figure changes ahead of the screen detector, and then passes the touch
     * to the detector. Any exception is printed so that injection continues, and lastTouchTime is
     * stamped afterwards in every case.
     */
    @Override
    public final void beforeInjectMotionEvent(int i, float x, float y) {
        try {
            if (i == 0) {
                WeaponDetector detector = this.weaponDetector;
                // Nothing is predicted unless the detector is scanning; with scanning off, an
                // action-0 touch still reaches handleTouch below.
                if (detector.scanning) {
                    // The labelled block lets a sight-on prediction skip the sight-off check for
                    // the same touch, so a single touch cannot announce both.
                    sightCheck: {
                        // A forced weapon index (non-negative) disables sight prediction entirely.
                        if (detector.forcedIndex < 0) {
                            // Sight-on is predicted only while the sight is off (status 0, or a
                            // predictive off still pending) and no predictive on is pending, so
                            // repeated touches do not re-announce it.
                            if ((getSightStatus() == 0 || sightPredictiveOffTime > 0L) && sightPredictiveOnTime == 0L) {
                                WeaponDetector sightDetector = this.weaponDetector;
                                boolean hit;
                                // The touch counts as a hit on the driver region, or on the
                                // alternate region when that is enabled, unless forceCapture is
                                // set. Coordinates are truncated to int before the contains test.
                                if (sightDetector.hasDriver) {
                                    Rect region = sightDetector.driverRegion;
                                    hit = ((region != null && region.contains((int) x, (int) y))
                                            || sightDetector.altRegionEnabled && sightDetector.hitTestAltRegion(x, y))
                                            && !sightDetector.forceCapture;
                                } else {
                                    hit = false;
                                }
                                if (hit) {
                                    Context context = this.shellBridge.context;
                                    // With neither a Context nor a client callback, the broadcast
                                    // goes out as an am broadcast shell command. Otherwise an
                                    // Intent marked with SENDER 1 is built and sent through the
                                    // Context, or through the callback when there is no Context.
                                    if (context == null && !hasCallback()) {
                                        String command = "am broadcast -a com.ixvivel.input.api.action.SIGHT_STATUS_CHANGED --ei com.ixvivel.input.api.extra.SIGHT_STATUS 1 --es com.ixvivel.input.api.extra.SIGHT_OUTLINE \""
                                                + getSightOutline().flattenToString() + "\"";
                                        this.shellBridge.runCommand(command);
                                    } else {
                                        Intent intent = new Intent("com.ixvivel.input.api.action.SIGHT_STATUS_CHANGED");
                                        intent.putExtra("com.ixvivel.input.api.extra.SIGHT_STATUS", 1);
                                        intent.putExtra("com.ixvivel.input.api.extra.SIGHT_OUTLINE", getSightOutline().flattenToString());
                                        intent.putExtra("com.ixvivel.input.api.extra.SENDER", 1);
                                        // The foreground-receiver flag is only added on API levels
                                        // above 23.
                                        if (Build.VERSION.SDK_INT > 23) {
                                            intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
                                        }
                                        intent.setPackage(this.packageName);
                                        if (context != null) {
                                            context.sendBroadcast(intent);
                                        } else {
                                            sendIntent(intent);
                                        }
                                    }
                                    // Stamping the on time and clearing the off time makes
                                    // setSightStatus hold back a contrary detector result for the
                                    // next second.
                                    this.sightPredictiveOnTime = SystemClock.uptimeMillis();
                                    this.sightPredictiveOffTime = 0L;
                                    Logger.logInfo("sight predictive ON");
                                    break sightCheck;
                                }
                            }
                            // Sight-off is predicted only while the sight is on (status 1 or a
                            // predictive on pending) and no predictive off is pending. Unlike
                            // sight-on, only the driver region counts here, not the alternate
                            // region.
                            if ((getSightStatus() == 1 || sightPredictiveOnTime > 0L) && sightPredictiveOffTime == 0L) {
                                WeaponDetector sightDetector = this.weaponDetector;
                                boolean hit;
                                if (sightDetector.hasDriver) {
                                    Rect region = sightDetector.driverRegion;
                                    hit = (region != null && region.contains((int) x, (int) y)) && !sightDetector.forceCapture;
                                } else {
                                    hit = false;
                                }
                                if (hit) {
                                    Context context = this.shellBridge.context;
                                    if (context == null && !hasCallback()) {
                                        String command = "am broadcast -a com.ixvivel.input.api.action.SIGHT_STATUS_CHANGED --ei com.ixvivel.input.api.extra.SIGHT_STATUS 0 --es com.ixvivel.input.api.extra.SIGHT_OUTLINE \""
                                                + getSightOutline().flattenToString() + "\"";
                                        this.shellBridge.runCommand(command);
                                    } else {
                                        Intent intent = new Intent("com.ixvivel.input.api.action.SIGHT_STATUS_CHANGED");
                                        intent.putExtra("com.ixvivel.input.api.extra.SIGHT_STATUS", 0);
                                        intent.putExtra("com.ixvivel.input.api.extra.SIGHT_OUTLINE", getSightOutline().flattenToString());
                                        intent.putExtra("com.ixvivel.input.api.extra.SENDER", 1);
                                        if (Build.VERSION.SDK_INT > 23) {
                                            intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
                                        }
                                        intent.setPackage(this.packageName);
                                        if (context != null) {
                                            context.sendBroadcast(intent);
                                        } else {
                                            sendIntent(intent);
                                        }
                                    }
                                    // Mirror of the sight-on bookkeeping: the off time is stamped
                                    // and any pending on time is dropped.
                                    this.sightPredictiveOffTime = SystemClock.uptimeMillis();
                                    this.sightPredictiveOnTime = 0L;
                                    Logger.logInfo("sight predictive OFF");
                                }
                            }
                        }
                    }
                    // Figure prediction runs in this order: a hit on figure region 1 while not
                    // already in state 1, then a hit on region 2 while not in state 2, then a
                    // return to state 0. A touch that hits region 1 while in another state
                    // therefore always takes the first branch.
                    if (getFigureStatus() != 1 && this.weaponDetector.detectFigure(1, x, y)) {
                        Context context = this.shellBridge.context;
                        if (context == null && !hasCallback()) {
                            String command = "am broadcast -a com.ixvivel.input.api.action.FIGURE_STATUS_CHANGED --ei com.ixvivel.input.api.extra.FIGURE_STATUS 1 --es com.ixvivel.input.api.extra.FIGURE_OUTLINE \""
                                    + getFigureRegion().flattenToString() + "\"";
                            this.shellBridge.runCommand(command);
                        } else {
                            Intent intent2 = new Intent("com.ixvivel.input.api.action.FIGURE_STATUS_CHANGED");
                            intent2.putExtra("com.ixvivel.input.api.extra.FIGURE_STATUS", 1);
                            intent2.putExtra("com.ixvivel.input.api.extra.FIGURE_OUTLINE", getFigureRegion().flattenToString());
                            intent2.putExtra("com.ixvivel.input.api.extra.SENDER", 1);
                            if (Build.VERSION.SDK_INT > 23) {
                                intent2.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
                            }
                            intent2.setPackage(this.packageName);
                            if (context != null) {
                                context.sendBroadcast(intent2);
                            } else {
                                sendIntent(intent2);
                            }
                        }
                        // Only the squat timer is stamped. The other figure timers are left as
                        // they are until setFigureStatus clears or ages them.
                        this.squatPredictiveTime = SystemClock.uptimeMillis();
                        Logger.logInfo("squat predictive ON");
                    } else if (getFigureStatus() != 2 && this.weaponDetector.detectFigure(2, x, y)) {
                        Context context = this.shellBridge.context;
                        if (context == null && !hasCallback()) {
                            String command = "am broadcast -a com.ixvivel.input.api.action.FIGURE_STATUS_CHANGED --ei com.ixvivel.input.api.extra.FIGURE_STATUS 2 --es com.ixvivel.input.api.extra.FIGURE_OUTLINE \""
                                    + getFigureRegion().flattenToString() + "\"";
                            this.shellBridge.runCommand(command);
                        } else {
                            Intent intent3 = new Intent("com.ixvivel.input.api.action.FIGURE_STATUS_CHANGED");
                            intent3.putExtra("com.ixvivel.input.api.extra.FIGURE_STATUS", 2);
                            intent3.putExtra("com.ixvivel.input.api.extra.FIGURE_OUTLINE", getFigureRegion().flattenToString());
                            intent3.putExtra("com.ixvivel.input.api.extra.SENDER", 1);
                            if (Build.VERSION.SDK_INT > 23) {
                                intent3.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
                            }
                            intent3.setPackage(this.packageName);
                            if (context != null) {
                                context.sendBroadcast(intent3);
                            } else {
                                sendIntent(intent3);
                            }
                        }
                        this.voldemortPredictiveTime = SystemClock.uptimeMillis();
                        Logger.logInfo("voldemort predictive ON");
                    } else if (((getFigureStatus() == 2 || this.voldemortPredictiveTime > 0L) && this.weaponDetector.detectFigure(2, x, y)
                            || (getFigureStatus() == 1 || this.squatPredictiveTime > 0L) && this.weaponDetector.detectFigure(1, x, y))
                            && this.standPredictiveTime == 0L) {
                        Context context = this.shellBridge.context;
                        if (context == null && !hasCallback()) {
                            String command = "am broadcast -a com.ixvivel.input.api.action.FIGURE_STATUS_CHANGED --ei com.ixvivel.input.api.extra.FIGURE_STATUS 0 --es com.ixvivel.input.api.extra.FIGURE_OUTLINE \""
                                    + getFigureRegion().flattenToString() + "\"";
                            this.shellBridge.runCommand(command);
                        } else {
                            Intent intent4 = new Intent("com.ixvivel.input.api.action.FIGURE_STATUS_CHANGED");
                            intent4.putExtra("com.ixvivel.input.api.extra.FIGURE_STATUS", 0);
                            intent4.putExtra("com.ixvivel.input.api.extra.FIGURE_OUTLINE", getFigureRegion().flattenToString());
                            intent4.putExtra("com.ixvivel.input.api.extra.SENDER", 1);
                            if (Build.VERSION.SDK_INT > 23) {
                                intent4.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
                            }
                            intent4.setPackage(this.packageName);
                            if (context != null) {
                                context.sendBroadcast(intent4);
                            } else {
                                sendIntent(intent4);
                            }
                        }
                        this.standPredictiveTime = SystemClock.uptimeMillis();
                        Logger.logInfo("stand predictive ON");
                    }
                }
                // Every action-0 touch reaches the detector, whether or not a prediction fired.
                this.weaponDetector.handleTouch(i, x, y);
            } else if (i == 1) {
                WeaponDetector detector = this.weaponDetector;
                // On action 1, sight-off is predicted only when the detector is scanning, no index
                // is forced, forcedSlot is set, the sight is on or predicted on, and no off
                // prediction is pending.
                if (detector.scanning && detector.forcedIndex < 0 && detector.forcedSlot
                        && (getSightStatus() == 1 || sightPredictiveOnTime > 0L) && sightPredictiveOffTime == 0L) {
                    WeaponDetector sightDetector = this.weaponDetector;
                    boolean hit;
                    if (sightDetector.hasDriver) {
                        Rect region = sightDetector.driverRegion;
                        hit = (region != null && region.contains((int) x, (int) y)) && !sightDetector.forceCapture;
                    } else {
                        hit = false;
                    }
                    if (hit) {
                        Context context = this.shellBridge.context;
                        if (context == null && !hasCallback()) {
                            String command = "am broadcast -a com.ixvivel.input.api.action.SIGHT_STATUS_CHANGED --ei com.ixvivel.input.api.extra.SIGHT_STATUS 0 --es com.ixvivel.input.api.extra.SIGHT_OUTLINE \""
                                    + getSightOutline().flattenToString() + "\"";
                            this.shellBridge.runCommand(command);
                        } else {
                            Intent intent5 = new Intent("com.ixvivel.input.api.action.SIGHT_STATUS_CHANGED");
                            intent5.putExtra("com.ixvivel.input.api.extra.SIGHT_STATUS", 0);
                            intent5.putExtra("com.ixvivel.input.api.extra.SIGHT_OUTLINE", getSightOutline().flattenToString());
                            intent5.putExtra("com.ixvivel.input.api.extra.SENDER", 1);
                            if (Build.VERSION.SDK_INT > 23) {
                                intent5.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
                            }
                            intent5.setPackage(this.packageName);
                            if (context != null) {
                                context.sendBroadcast(intent5);
                            } else {
                                sendIntent(intent5);
                            }
                        }
                        this.sightPredictiveOffTime = SystemClock.uptimeMillis();
                        this.sightPredictiveOnTime = 0L;
                        Logger.logInfo("sight predictive OFF");
                    }
                }
                this.weaponDetector.handleTouch(i, x, y);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Updated for every action, including after a caught exception.
        synchronized (this) {
            this.lastTouchTime = SystemClock.uptimeMillis();
        }
    }

    @Override
    public final void sendHandleAction(int action, int commandKey, int data1, int data2, int data3) {
        SlotFlag serviceRunner;
        int first;
        int second;
        switch (action) {
            case 4: {
                WeaponDetector weaponDetector = this.weaponDetector;
                if (weaponDetector != null) {
                    // Values of data1 at 156 or above select by their offset from 156, for example
                    // 158 selects 2; anything lower selects 0.
                    if (data1 >= 156) {
                        weaponDetector.bagSelect(commandKey, data1 - 156);
                    } else {
                        weaponDetector.bagSelect(commandKey, 0);
                    }
                }
                return;
            }
            case 37:
                resetTouches();
                return;
            case 40:
                // Announces sight on right away when the sight is off or an off prediction is
                // pending. Unlike beforeInjectMotionEvent, it uses only the Context or the shell
                // command (no callback path and no foreground flag), and it does not check the
                // detector's regions.
                if (getSightStatus() == 0 || sightPredictiveOffTime > 0L) {
                    Context context = this.shellBridge.context;
                    if (context != null) {
                        Intent intent = new Intent("com.ixvivel.input.api.action.SIGHT_STATUS_CHANGED");
                        intent.putExtra("com.ixvivel.input.api.extra.SIGHT_STATUS", 1);
                        intent.putExtra("com.ixvivel.input.api.extra.SIGHT_OUTLINE", getSightOutline().flattenToString());
                        intent.putExtra("com.ixvivel.input.api.extra.SENDER", 1);
                        intent.setPackage(this.packageName);
                        context.sendBroadcast(intent);
                    } else {
                        String command = "am broadcast -a com.ixvivel.input.api.action.SIGHT_STATUS_CHANGED --ei com.ixvivel.input.api.extra.SIGHT_STATUS 1 --es com.ixvivel.input.api.extra.SIGHT_OUTLINE \""
                                + getSightOutline().flattenToString() + "\"";
                        this.shellBridge.runCommand(command);
                    }
                    // The same timestamps as a touch-driven prediction, so setSightStatus
                    // suppresses a contrary detector result for a second here too.
                    this.sightPredictiveOnTime = SystemClock.uptimeMillis();
                    this.sightPredictiveOffTime = 0L;
                }
                return;
            case 42:
                releaseAssist();
                return;
            case 45:
                InputHub.getInstance().handleKey(commandKey, 0, data1);
                return;
            // Cases 7 and 8 switch lock vision on or off for commandKey, then fall through to
            // forwarding with data1 and data2 in their usual order.
            case 7:
                setLockVision(commandKey, true);
                serviceRunner = this.shellBridge;
                if (serviceRunner == null) {
                    return;
                }
                first = data1;
                second = data2;
                break;
            case 8:
                setLockVision(commandKey, false);
                serviceRunner = this.shellBridge;
                if (serviceRunner == null) {
                    return;
                }
                first = data1;
                second = data2;
                break;
            case 11: {
                // data1 is scaled by 10 before use, so a data1 of 5 gives 50.
                setRelativeMode(data3, data1 * 10, commandKey == 1);
                PointF point = getCursorPoint();
                // Packs the cursor into one long, x in the upper bits and the low 16 bits of y
                // below. For example, (100, 200) gives 100 * 65536 + 200 = 6553800.
                sendBroadcast("com.ixvivel.input.api.action.MOUSE_CHANGED", (((long) point.x) << 16) | (((long) point.y) & 65535), null);
                return;
            }
            case 12:
                setMouseFlag(true);
                return;
            case 13:
                setMouseFlag(false);
                return;
            case 16:
                // As in case 11, data1 is in tens of milliseconds, so 3 means 30 ms.
                setJoystickDelay(data1 * 10);
                return;
            case 17: {
                // Lifts the currently held slot at its held point, blocks further moves, and
                // schedules a SmoothMoveTask after delayMs. It does nothing when no slot is held
                // (heldSlot 0) or the held slot is already in state 1. A second task is not
                // scheduled while assistTimer is still set.
                int delayMs = data1 * 10;
                synchronized (this) {
                    int slot = this.heldSlot;
                    if (slot != 0 && slots[slot].state != 1) {
                        PointF point = this.heldPoint;
                        injectMotionEvent(point.x, point.y, slot, 1);
                        this.moveLocked = true;
                        this.releaseDelay = delayMs;
                        if (this.assistTimer == null) {
                            this.assistTimer = new Timer();
                            this.assistTimer.schedule(new SmoothMoveTask(this), this.releaseDelay);
                        }
                    }
                }
                return;
            }
            case 25: {
                // Toggles lock vision. The forwarded action is then 7 if the result is on and 8 if
                // it is off, with data2 and data1 swapped compared with cases 7 and 8. Because
                // isLockVisionOn also needs both extend regions, toggling on without them forwards
                // 8.
                setLockVision(commandKey, !isLockVisionOn());
                if (this.shellBridge == null) {
                    return;
                }
                boolean lockVisionOn = isLockVisionOn();
                serviceRunner = this.shellBridge;
                first = data2;
                second = data1;
                action = !lockVisionOn ? 8 : 7;
                break;
            }
            case 26: {
                // Keys for key points are data3 * 156 + commandKey, so data3 1 and commandKey 5
                // look up 161. The point is copied into keyTarget's fields rather than shared.
                int key = data3 * 156 + commandKey;
                if (keyPoints.containsKey(key)) {
                    PointF commandKeyPoint = (PointF) keyPoints.get(key);
                    if (commandKeyPoint != null) {
                        keyTarget.x = commandKeyPoint.x;
                        keyTarget.y = commandKeyPoint.y;
                    }
                }
                return;
            }
            case 47:
                InputHub.getInstance().handleKey(commandKey, 1, data1);
                return;
            case 48: {
                WeaponDetector weaponDetector = this.weaponDetector;
                if (weaponDetector != null) {
                    // A data1 of 255 becomes -1 in the detector; any other value is passed
                    // through.
                    weaponDetector.setWaitFrames(data1 == 255 ? -1 : data1);
                }
                return;
            }
            case 49: {
                long time = SystemClock.uptimeMillis();
                // Case 49 injects a key-down and case 50 a key-up for key code data1 on
                // keyboardDeviceId, both stamped with the current uptime and sent through the
                // loopback path.
                KeyEvent event = new KeyEvent(time, time, 0, data1, 0, 0, keyboardDeviceId, 0, 8, 257);
                injectInputEvent(event, Packet.LOOPBACK);
                return;
            }
            case 50: {
                long time = SystemClock.uptimeMillis();
                KeyEvent event = new KeyEvent(time, time, 1, data1, 0, 0, keyboardDeviceId, 0, 8, 257);
                injectInputEvent(event, Packet.LOOPBACK);
                return;
            }
            default:
                // Forwarding for every code without its own case. A missing shell bridge drops the
                // action.
                serviceRunner = this.shellBridge;
                if (serviceRunner == null) {
                    return;
                }
                first = data1;
                second = data2;
                break;
        }
        serviceRunner.sendAction(action, commandKey, first, second, data3);
    }

    @Override
    public final void setPlaying(boolean playing) {
        synchronized (this) {
            this.playing = playing;
            if (!playing) {
                InputHub hub = InputHub.getInstance();
                for (InputHub.TouchSlot slot : (ArrayList<InputHub.TouchSlot>) hub.slots) {
                    if (slot.pointerId >= 0) {
                        slot.pointerId = -1;
                        TouchReleaseTask releaseTask = new TouchReleaseTask(hub, slot);
                        InputHub.executor.execute(releaseTask);
                    }
                }
                Timer timer = hub.timer;
                if (timer != null) {
                    timer.cancel();
                    hub.timer = null;
                }
            }
        }
    }

    /**
     * Clears the bridge's pending flag under the bridge's own lock, which is the lock the bridge
     * object itself provides.
     */
    public final void clearShellPending() {
        SlotFlag bridge = this.shellBridge;
        if (bridge != null) {
            synchronized (bridge) {
                bridge.pending = false;
            }
        }
    }

    @Override
    public final Packet handlePacket(Packet packet) {
        int type = packet.type;
        switch (type) {
            case 3: {
                KeyEventMessage keyCommand = (KeyEventMessage) packet;
                handleKeyEvent(keyCommand.event, keyCommand.mode);
                return null;
            }
            case 4: {
                InputEventRecord repeat = (InputEventRecord) packet;
                long eventTimeMs = SystemClock.uptimeMillis();
                // Replays a key press: the first event is re-stamped with the current uptime and
                // repeat 0. If that injection works, repeatCount - 1 long-press repeats follow,
                // numbered from 1, and finally the up event; for repeatCount 3 that is down(0),
                // repeat 1, repeat 2, up. The reply carries whether the up was injected, and it is
                // false when the first down already fails.
                KeyEvent repeatedKeyDown = KeyEvent.changeTimeRepeat((KeyEvent) repeat.event, eventTimeMs, 0);
                int mode = repeat.mode;
                boolean injected = false;
                if (injectInputEvent(repeatedKeyDown, mode)) {
                    int flags = repeatedKeyDown.getFlags() | KeyEvent.FLAG_LONG_PRESS;
                    for (int i = 1; i < repeat.repeatCount; i++) {
                        injectInputEvent(KeyEvent.changeTimeRepeat(repeatedKeyDown, eventTimeMs, i, flags), mode);
                    }
                    injected = injectInputEvent(KeyEvent.changeAction(repeatedKeyDown, KeyEvent.ACTION_UP), mode);
                } else {
                    Logger.logNotice("cannot handle RepeatKeyEventRequest");
                }
                return new BooleanPacket(injected);
            }
            case 5: {
                GridScaleMessage scaleMsg = (GridScaleMessage) packet;
                float y = scaleMsg.y;
                int action = scaleMsg.action;
                sendMotion(scaleMsg.x, y, scaleMsg.pointerId, action);
                return null;
            }
            case 6: {
                Vector3Message posMsg = (Vector3Message) packet;
                float pivotX = posMsg.x;
                float pivotY = posMsg.y;
                float baseScale = posMsg.z;
                hitTestFrame(pivotX, pivotY, baseScale);
                // Hit-tests the same pivot at one, two and three times the base scale, for example
                // 1.5, 3.0 and 4.5 for a base of 1.5.
                hitTestFrame(pivotX, pivotY, 2.0f * baseScale);
                hitTestFrame(pivotX, pivotY, baseScale * 3.0f);
                return null;
            }
            case 7: {
                OffsetMessage offsetMsg = (OffsetMessage) packet;
                float offsetX = offsetMsg.offsetX;
                float offsetY = offsetMsg.offsetY;
                // Uses between 2 and 5 fingers, matching the processor count where it falls inside
                // that range. step spreads the fingers evenly: offsetX 599 on 4 processors gives
                // step (599 + 1) / 5 = 120, and fingers go down at offsetX + 120, 240, 360, 480,
                // that is 719, 839, 959, 1079.
                int fingers = Math.min(5, Math.max(2, Runtime.getRuntime().availableProcessors()));
                int step = ((int) offsetX + 1) / (fingers + 1);
                Future[] futures = new Future[fingers];
                ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(Runtime.getRuntime()
                        .availableProcessors());
                for (int i = 0; i < fingers; i++) {
                    int offset = (i + 1) * step;
                    sendMotion(offset + offsetX, offsetY, i, 0);
                    // Each finger is put down on this thread before its SweepTask is submitted, so
                    // the task starts with its finger already pressed.
                    futures[i] = executor.submit(new SweepTask(this, offsetX, offsetY, offset, i));
                }
                // Waits for every sweep before lifting any finger. A failed or interrupted sweep
                // is ignored here, so its finger is still lifted below at the same starting
                // position it went down at.
                for (int i = 0; i < fingers; i++) {
                    Future future = futures[i];
                    try {
                        future.get();
                    } catch (ExecutionException | InterruptedException e) {
                        // a failed sweep still gets its finger lifted below
                    }
                }
                for (int i = 0; i < fingers; i++) {
                    sendMotion((i + 1) * step + offsetX, offsetY, i, 1);
                }
                // The pool is created per request and shut down here, after all its tasks have
                // finished.
                executor.shutdown();
                return null;
            }
            case 8: {
                GrabMessage grabMsg = (GrabMessage) packet;
                boolean enabled;
                boolean success;
                int retries = 0;
                // Like syncGrab, but the requested state comes from the packet and a grab is
                // retried up to 100 times at 16 ms (about 1.6 seconds). The reply carries whether
                // the last attempt succeeded.
                do {
                    enabled = grabMsg.enabled;
                    success = EventHub.grabEvents(enabled);
                    if (!enabled || success) {
                        break;
                    }
                    SystemClock.sleep(16L);
                } while (++retries < 100);
                if (enabled && !success) {
                    Logger.logNotice("cannot grab in 100 try");
                }
                return new GrabMessage(success);
            }
            case 9: {
                TextPairMessage autoGrab = (TextPairMessage) packet;
                String grabPackage = autoGrab.grabPackage;
                String targetPackage = autoGrab.targetPackage;
                Logger.logInfo("auto grab: " + grabPackage + "(" + targetPackage + ")");
                boolean packageChanged = false;
                // Only the package comparison runs under the lock; autoGrabSubject is written
                // afterwards outside it.
                synchronized (this) {
                    if (!autoGrabPackage.equals(grabPackage)) {
                        autoGrabPackage = grabPackage;
                        packageChanged = true;
                    }
                }
                autoGrabSubject = targetPackage;
                // A new grab package clears all detector-derived state and its announcements,
                // tells the detector about the package, marks it dirty, and turns playing on only
                // if the subject is non-empty and is the current foreground app.
                if (packageChanged) {
                    setWeapon(-2, -1, new Rect());
                    setDriverStatus(-1);
                    setSightStatus(-1, new Rect());
                    setSightSwitcher(-1, new Rect());
                    setFigureStatus(-1, new Rect());
                    setAccessoryInfo("", "", "");
                    WeaponDetector detector = this.weaponDetector;
                    if (detector != null) {
                        detector.setAutoGrabPackage(getAutoGrabPackage());
                        this.weaponDetector.markDirty();
                    }
                    boolean targetMatch = !TextUtils.isEmpty(this.autoGrabSubject) && this.topAppPackage.equals(this.autoGrabSubject);
                    setPlaying(targetMatch);
                }
                return null;
            }
            case 10: {
                DeviceInfoMessage devInfo = (DeviceInfoMessage) packet;
                BluetoothMouseDevice device = findDevice(devInfo.deviceId);
                String address = devInfo.address;
                int deviceId = devInfo.deviceId;
                // Makes the stored object match the address kind: relay addresses get a
                // RelayDevice (addHidDevice), others a WriteScheduler (addBtDevice). A known
                // device of the wrong kind is removed and re-added under the same id; a matching
                // kind is kept.
                if (device == null) {
                    if (!DeviceUtils.isRelayAddress(address)) {
                        device = addBtDevice(deviceId);
                    } else {
                        device = addHidDevice(deviceId);
                    }
                } else if (!DeviceUtils.isRelayAddress(address) || device instanceof RelayDevice) {
                    if (!DeviceUtils.isRelayAddress(address) && device instanceof RelayDevice) {
                        removeDevice(deviceId);
                        device = addBtDevice(deviceId);
                    }
                } else {
                    removeDevice(deviceId);
                    device = addHidDevice(deviceId);
                }
                device.onDeviceInfoReceived(devInfo.address, devInfo.name, devInfo.model, devInfo.firmwareVersion,
                        devInfo.hardwareVersion, devInfo.vendorId, devInfo.productId, devInfo.batteryLevel, devInfo.connectionType);
                // Drops any other entry with the same address but a different index, so one
                // physical device is listed once. The loop runs backwards so that removing an
                // entry does not skip the next one.
                for (int listIndex = btDevices.size() - 1; listIndex >= 0; listIndex--) {
                    BluetoothMouseDevice other = btDevices.get(listIndex);
                    if (other.deviceIndex != deviceId && address.equals(other.getAddress())) {
                        btDevices.remove(listIndex);
                    }
                }
                return null;
            }
            case 11:
                removeDevice(((IdNamePair) packet).deviceId);
                return null;
            case 12: {
                KeyedFlagPayload bytesCommand = (KeyedFlagPayload) packet;
                boolean toHub = bytesCommand.toHub;
                byte[] payload = bytesCommand.payload;
                int deviceIdx = bytesCommand.deviceId;
                // For the hub, touches held by assist are released before the bytes are sent.
                // Otherwise the bytes go to the device object, which is created from the address
                // kind if the id is unknown.
                if (toHub) {
                    releaseAssistTouch(deviceIdx, payload);
                    InputHub.getInstance().sendBytes(deviceIdx, payload);
                } else {
                    BluetoothMouseDevice device = findDevice(deviceIdx);
                    if (device == null) {
                        if (DeviceUtils.isRelayAddress(bytesCommand.address)) {
                            device = addHidDevice(deviceIdx);
                        } else {
                            device = addBtDevice(deviceIdx);
                        }
                    }
                    device.onRawData(payload);
                }
                return null;
            }
            // Liveness check: always replies true.
            case 13:
                return new BooleanPacket(true);
            case 14: {
                // Full resync for a client that has just connected. The simulator is switched off,
                // and every state broadcast is re-sent so the client can refresh everything,
                // including one DEV_STATE_CHANGED per known device. CPU temperature support is
                // reported as 1 only when the bridge has a temperature source. The bridge is then
                // told it is ready.
                InputHub hub = InputHub.getInstance();
                hub.simulatorOn = false;
                hub.server.sendBroadcast("com.ixvivel.input.api.action.SIMULATOR_STATUS_CHANGED", 0L, null);
                for (BluetoothMouseDevice device2 : btDevices) {
                    sendBroadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", device2.deviceIndex, null);
                }
                sendBroadcast("com.ixvivel.input.api.action.TOP_APP_CHANGED", 0L, null);
                sendBroadcast("com.ixvivel.input.api.action.SCREEN_CHANGED", 0L, null);
                sendBroadcast("com.ixvivel.input.api.action.MOUSE_CHANGED", 0L, null);
                sendBroadcast("com.ixvivel.input.api.action.WEAPON_RES_PATH_CHANGED", 0L, null);
                sendBroadcast("com.ixvivel.input.api.action.SIMULATOR_STATUS_CHANGED", 0L, null);
                sendBroadcast("com.ixvivel.input.api.action.CPU_TEMP_SUPPORT_CHANGED", this.shellBridge.temperatureSource != null ? 1L : 0L,
                        null);
                sendBroadcast("com.ixvivel.input.api.action.BLOCK_UNTRUSTED_TOUCHES_CHANGED", getUntrustedTouchMode(), null);
                this.shellBridge.ready();
                return null;
            }
            case 15:
                applyWeaponDetectorConfig((RenderSettings) packet);
                return null;
            case 16:
                setGrabState((FlagRecord) packet);
                return null;
            case 17:
                applyMouseConfig((WindowStateMessage) packet);
                return null;
            case 18:
                setDebugLog((DebugFlags) packet);
                return null;
            case 19:
                resetWeaponState();
                return null;
            case 20: {
                // Marks a device disconnected, creating the entry from the address kind first if
                // the id is unknown, so the disconnect is still recorded.
                ReadyRequest readyRequest = (ReadyRequest) packet;
                BluetoothMouseDevice device = findDevice(readyRequest.deviceId);
                String address = readyRequest.address;
                if (device == null) {
                    boolean ble = DeviceUtils.isRelayAddress(address);
                    int deviceId = readyRequest.deviceId;
                    if (ble) {
                        device = addHidDevice(deviceId);
                    } else {
                        device = addBtDevice(deviceId);
                    }
                }
                device.onDisconnected();
                return null;
            }
            case 21:
                setExtendVisionRegions((RectPairMessage) packet);
                return null;
            case 22:
                // Each request starts a new polling thread.
                new Thread(new StatusPoller()).start();
                return null;
            case 23: {
                StringPair statsRequest = (StringPair) packet;
                // Both texts are JSON arrays of int arrays, passed to setAdjustment as two tables.
                // Malformed JSON throws out of handlePacket before setAdjustment is called.
                Gson adjustCmd = new Gson();
                String primaryText = statsRequest.primaryText;
                Class arrayClass = int[][].class;
                setAdjustment((int[][]) adjustCmd.fromJson(primaryText, arrayClass),
                        (int[][]) new Gson().fromJson(statsRequest.secondaryText, arrayClass));
                return null;
            }
            case 24: {
                PointF point = getCursorPoint();
                return new FloatPair(point.x, point.y);
            }
            case 25:
                setMoveConfig((RectPointMessage) packet);
                return null;
            case 26:
                updatePressEntries((IntByteIntMessage) packet);
                return null;
            case 27:
                setSensitivity((SensitivityMessage) packet);
                return null;
            case 28:
                applyDetectorCommand((DetectorCommand) packet);
                return null;
            case 29: {
                RectPacket rectPacket = (RectPacket) packet;
                // Applies the same strength to every known device. When bounds are given, the snap
                // radius is half the width and the offset is that radius divided by the square
                // root of 2. For example, width 200 gives radius 100 and offset (int) 70.7 = 70.
                for (BluetoothMouseDevice device3 : btDevices) {
                    device3.mouseStrength = rectPacket.strength;
                    Rect bounds = rectPacket.bounds;
                    if (bounds != null) {
                        device3.snapRadius = (int) (bounds.width() / 2.0F);
                        device3.snapOffset = (int) Math.sqrt(Math.pow(bounds.width() / 2.0F, 2.0) / 2.0);
                    }
                }
                return null;
            }
            case 30: {
                MacroUploadCallback macroUploadCallback = (MacroUploadCallback) packet;
                BluetoothMouseDevice device4 = findDevice(macroUploadCallback.deviceId);
                if (device4 == null) {
                    boolean ble = DeviceUtils.isRelayAddress(macroUploadCallback.address);
                    int deviceId = macroUploadCallback.deviceId;
                    if (ble) {
                        device4 = addHidDevice(deviceId);
                    } else {
                        device4 = addBtDevice(deviceId);
                    }
                }
                device4.applyMacro(macroUploadCallback.macro);
                return null;
            }
            case 31:
                setVisionBounds((BoundsMessage) packet);
                return null;
            case 32:
                handleReset((ResetRequest) packet);
                return null;
            case 33:
                setAssistAdjust((AssistAdjustMessage) packet);
                return null;
            case 34:
                setJoystickRegion((JoystickRegionMessage) packet);
                return null;
            case 35: {
                KeyPointMessage keyPointMessage = (KeyPointMessage) packet;
                boolean clear = keyPointMessage.clear;
                int group = keyPointMessage.group;
                // Clearing removes all 156 keys of a group, group * 156 through group * 156 + 155;
                // otherwise one point is stored, for example group 2 and index 3 at key 315.
                if (clear) {
                    for (int i = 0; i < 156; i++) {
                        keyPoints.remove(Integer.valueOf(group * 156 + i));
                    }
                } else {
                    keyPoints.put(group * 156 + keyPointMessage.index, keyPointMessage.point);
                }
                return null;
            }
            case 36:
                setRelativeState((IntBoolIntMessage) packet);
                return null;
            case 37:
                updateButtonEntries((TaggedRecord) packet);
                return null;
            case 38:
                setDeviceFlags((IntBoolBoolMessage) packet);
                return null;
            case 39:
                handleSwipe((SwipeRequest) packet);
                return null;
            case 40:
                updateButtonPoints((SlotPointMessage) packet);
                return null;
            case 41:
                setSimulatorRect((RectHolder) packet);
                return null;
            case 42: {
                TouchSlotMessage slotMessage = (TouchSlotMessage) packet;
                InputHub hub = InputHub.getInstance();
                int deviceId = slotMessage.deviceId;
                int code = slotMessage.code;
                Point position = slotMessage.position;
                int width = slotMessage.width;
                int height = slotMessage.height;
                int rotation = slotMessage.rotation;
                ArrayList slots = hub.slots;
                // A slot with the same code on the same device is never added twice; the first
                // registration wins and later ones are ignored.
                for (InputHub.TouchSlot slot : (ArrayList<InputHub.TouchSlot>) slots) {
                    if (slot.code == code && slot.deviceId == deviceId) {
                        return null;
                    }
                }
                slots.add(new InputHub.TouchSlot(deviceId, code, rotation, width, height, position));
                return null;
            }
            case 43: {
                DeviceConfigMessage configMessage = (DeviceConfigMessage) packet;
                BluetoothMouseDevice device5 = findDevice(configMessage.deviceId);
                if (device5 == null) {
                    boolean ble = DeviceUtils.isRelayAddress(configMessage.address);
                    int deviceId = configMessage.deviceId;
                    if (ble) {
                        device5 = addHidDevice(deviceId);
                    } else {
                        device5 = addBtDevice(deviceId);
                    }
                }
                // After the config is applied, every connected device gets its state again, but
                // only if this device reports a change and is connected.
                device5.setConfig(configMessage.config);
                if (device5.hasChanged && device5.isConnected()) {
                    sendDeviceStates();
                }
                return null;
            }
            case 44:
                setDeviceDetails((DeviceDetailsMessage) packet);
                return null;
            case 45: {
                BroadcastRequest request = (BroadcastRequest) packet;
                long extra = 0L;
                String action = request.action;
                // Re-sends one broadcast on request. DEV_STATE_CHANGED carries the device id,
                // DFU_CHANGED the DFU state, any other action 0, and TOP_APP_CHANGED is dropped
                // while no foreground app is known.
                if (action.equals("com.ixvivel.input.api.action.DEV_STATE_CHANGED")) {
                    extra = request.deviceId;
                } else if (action.equals("com.ixvivel.input.api.action.TOP_APP_CHANGED")) {
                    if (getTopAppPackage().isEmpty()) {
                        return null;
                    }
                } else if (action.equals("com.ixvivel.input.api.action.DFU_CHANGED")) {
                    extra = request.dfuState;
                }
                sendBroadcast(action, extra, null);
                return null;
            }
            case 46:
                setCryogen((ModePacket) packet);
                return null;
            case 47:
                setBatteryTemp((BatteryTempMessage) packet);
                return null;
            case 48: {
                SimulatorToggle toggle = (SimulatorToggle) packet;
                InputHub hubBool = InputHub.getInstance();
                // The status broadcast is sent even when the value does not change.
                hubBool.simulatorOn = toggle.enabled;
                hubBool.server.sendBroadcast("com.ixvivel.input.api.action.SIMULATOR_STATUS_CHANGED", 0L, null);
                return null;
            }
            case 49: {
                DimensionState dimState = (DimensionState) packet;
                InputHub hubDim = InputHub.getInstance();
                // Stores the quick-pause settings on the hub. Turning quick pause off also
                // switches an active simulator off, announces it, and resets the toggle time to
                // -1.
                boolean pause = dimState.enabled;
                Point point = new Point(dimState.x, dimState.y);
                hubDim.quickPause = pause;
                hubDim.pauseKey = dimState.key;
                hubDim.pauseSlot = dimState.slot;
                hubDim.pauseMode = dimState.mode;
                hubDim.pausePoint = point;
                if (!pause && hubDim.simulatorOn) {
                    hubDim.simulatorOn = false;
                    hubDim.server.sendBroadcast("com.ixvivel.input.api.action.SIMULATOR_STATUS_CHANGED", 0L, null);
                    hubDim.simulatorToggleTime = -1L;
                }
                Logger.logInfo("quick pause: " + hubDim.quickPause + " @ " + hubDim.pausePoint);
                return null;
            }
            case 50:
                markWeaponDirty();
                return null;
            case 51: {
                IndexRange shift = (IndexRange) packet;
                int dx = shift.dx;
                // The shift accumulates into the existing cursor offset rather than replacing it,
                // and the cursor speed is recomputed.
                PointF offset = cursorOffset;
                offset.x += (float) dx;
                offset.y += (float) shift.dy;
                updateCursorSpeed();
                return null;
            }
            case 52:
                setAssistTarget((AssistTargetMessage) packet);
                return null;
            case 53:
                setAimPoint((PointMessage) packet);
                return null;
            case 54:
                setDetectorFlag((BoolFlagMessage) packet);
                return null;
            case 55:
                setScale((ScaleMessage) packet);
                return null;
            case 56:
                this.shellBridge.ready();
                return null;
            case 57: {
                IntStringFloatMessage floatPayload = (IntStringFloatMessage) packet;
                BluetoothMouseDevice floatTarget = findDevice(floatPayload.deviceId);
                (floatTarget == null ? addBtDevice(floatPayload.deviceId) : floatTarget).setState(floatPayload.level, floatPayload.name);
                return null;
            }
            case 58: {
                IntPairMessage alphaMsg = (IntPairMessage) packet;
                BluetoothMouseDevice alphaTarget = findDevice(alphaMsg.deviceId);
                (alphaTarget == null ? addBtDevice(alphaMsg.deviceId) : alphaTarget).setAlpha(alphaMsg.alpha);
                return null;
            }
            default:
                return ConnectionHandshake.instance;
        }
    }

    /**
     * Linear search returning the first device with this index, or null.
     */
    public final BluetoothMouseDevice findDevice(int i) {
        for (int i2 = 0; i2 < this.btDevices.size(); i2++) {
            BluetoothMouseDevice device = this.btDevices.get(i2);
            if (device.deviceIndex == i) {
                return device;
            }
        }
        return null;
    }

    /**
     * Sends the current mouse configuration to each connected device, in two forms. The form with
     * 1 as its fourth argument goes through the hub; unless the device is a cooler, a second form
     * with 2 is also delivered straight to the device. Values are read through the getters on each
     * device pass, so each read takes the lock briefly.
     */
    public final void sendDeviceStates() {
        InputHub hub = InputHub.getInstance();
        for (BluetoothMouseDevice device : this.btDevices) {
            if (device.isConnected()) {
                int screenWidth = getScreenWidth();
                int screenHeight = getScreenHeight();
                int screenRotation = getScreenRotation();
                // The tolerance is truncated to int, so 10.8 is sent as 10.
                int tolerance = (int) getTolerance();
                int speedFlag;
                synchronized (this) {
                    speedFlag = this.mouseSpeedFlag;
                }
                int pointerRateValue = getPointerRate();
                int touchSlopValue = getTouchSlop();
                int pointerOffsetValue = getPointerOffset();
                int touchSpeedValue = getTouchSpeed();
                int sourceModeValue = getSourceMode();
                boolean hidMouse = getHIDMouseMode();
                // forceRelative is sent as on whenever the global device quirk is active, whatever
                // the stored setting.
                boolean quirk = DeviceQuirks.active;
                byte[] state = PacketBuilder.buildConfig(screenWidth, screenHeight, screenRotation, 1, tolerance, speedFlag,
                        pointerRateValue, touchSlopValue, pointerOffsetValue, touchSpeedValue, sourceModeValue, hidMouse, 0, 0,
                        quirk || forceRelative, extraMode, 65535, 0, isExtendedReport());
                hub.sendBytes(device.deviceIndex, state);
                if (DeviceUtils.isCooler(device.getName(), device.getAddress())) {
                    continue;
                }
                device.onRawData(PacketBuilder.buildConfig(getScreenWidth(), getScreenHeight(), getScreenRotation(), 2,
                        (int) getTolerance(), getMouseSpeedFlag(), getPointerRate(), getTouchSlop(), getPointerOffset(),
                        getTouchSpeed(), getSourceMode(), getHIDMouseMode(), 0, 0, quirk || forceRelative, extraMode,
                        65535, 0, isExtendedReport()));
            }
        }
    }

    /**
     * True only when a detector exists and it is scanning. Many setters use this to keep detector
     * broadcasts quiet while scanning is off.
     */
    public final boolean hasWeaponDetector() {
        WeaponDetector detector = this.weaponDetector;
        return detector != null && detector.scanning;
    }

    /**
     * Removes only the first device with this id and lets it react before it leaves the list. The
     * break right after removal is needed because continuing the for-each over a modified list
     * would throw.
     */
    public final void removeDevice(int deviceId) {
        for (BluetoothMouseDevice device : this.btDevices) {
            if (device.deviceIndex == deviceId) {
                device.onConfigChanged();
                btDevices.remove(device);
                break;
            }
        }
    }

    /**
     * Records the new foreground app. A key mapper is chosen from the package name: one package
     * gets ArenaKeyMapper, three others get MobaKeyMapper, and every other package gets
     * DefaultKeyMapper(0). The mapper and package id are replaced on every call, even when the
     * package is unchanged.
     */
    public final void setTopApp(String packageName) {
        int scaleType;
        switch (packageName) {
            case "com.tencent.tmgp.sgame":
                scaleType = 0;
                break;
            case "com.riotgames.league.wildrifttw":
                scaleType = 1;
                break;
            case "com.tencent.lolm":
                scaleType = 2;
                break;
            case "com.riotgames.league.wildrift":
                scaleType = 3;
                break;
            default:
                scaleType = -1;
                break;
        }
        if (scaleType == 0) {
            this.gameMapper = new ArenaKeyMapper();
        } else if (scaleType == 1 || scaleType == 2 || scaleType == 3) {
            this.gameMapper = new MobaKeyMapper();
        } else {
            this.gameMapper = new DefaultKeyMapper(0);
        }
        this.gamePackageId = GamePackageRegistry.getPackageId(packageName);
        boolean packageChanged = false;
        synchronized (this) {
            if (!topAppPackage.equals(packageName)) {
                topAppPackage = packageName;
                packageChanged = true;
            }
        }
        // Only a real change is announced; it also marks the detector dirty, clears the bridge's
        // pending flags and counter, and recomputes playing against autoGrabSubject.
        if (packageChanged) {
            sendBroadcast("com.ixvivel.input.api.action.TOP_APP_CHANGED", 0L, null);
            WeaponDetector detector = this.weaponDetector;
            if (detector != null) {
                detector.markDirty();
            }
            SlotFlag bridge = this.shellBridge;
            if (bridge != null) {
                bridge.pendingFlags = null;
                bridge.pendingCounter = 0;
            }
            boolean targetMatch = !TextUtils.isEmpty(this.autoGrabSubject) && this.topAppPackage.equals(this.autoGrabSubject);
            setPlaying(targetMatch);
        }
    }

    /**
     * Applies mouse settings from the client. Nine settings are compared as a group: if any
     * differs, all are stored and every connected device gets the new state; a change of HID mouse
     * mode also sends MOUSE_CHANGED. The vision and aim regions, forceRelative and extraMode are
     * stored on every call, but on their own they do not push to the devices; they go out with the
     * next push.
     */
    public final void applyMouseConfig(WindowStateMessage windowStateMsg) {
        int rate = windowStateMsg.pointerRate;
        int slop = windowStateMsg.touchSlop;
        int offset = windowStateMsg.pointerOffset;
        int speed = windowStateMsg.touchSpeed;
        int tolScale = windowStateMsg.toleranceScale;
        int speedFlag = windowStateMsg.mouseSpeedFlag;
        int mode = windowStateMsg.sourceMode;
        boolean hidMode = windowStateMsg.hidMouseMode;
        Rect region = windowStateMsg.visionRegion;
        Rect aim = windowStateMsg.aimRegion;
        boolean relative = windowStateMsg.forceRelative;
        int extra = windowStateMsg.extraMode;
        boolean extended = windowStateMsg.extendedReport;
        boolean updateDevices;
        boolean modeChanged;
        synchronized (this) {
            if (this.pointerRate == rate && this.touchSlop == slop && this.pointerOffset == offset && this.touchSpeed == speed
                    && this.toleranceScale == tolScale && this.mouseSpeedFlag == speedFlag && this.sourceMode == mode
                    && this.hidMouseMode == hidMode && this.extendedReport == extended) {
                modeChanged = false;
                updateDevices = false;
            } else {
                this.pointerRate = rate;
                this.touchSlop = slop;
                this.pointerOffset = offset;
                this.touchSpeed = speed;
                this.toleranceScale = tolScale;
                this.mouseSpeedFlag = speedFlag;
                this.sourceMode = mode;
                updateDevices = true;
                if (this.hidMouseMode != hidMode) {
                    this.hidMouseMode = hidMode;
                    modeChanged = true;
                } else {
                    modeChanged = false;
                }
                this.extendedReport = extended;
            }
            this.visionRegion = region;
            this.aimRegion = aim;
            this.forceRelative = relative;
            this.extraMode = extra;
        }
        // The region is applied on every call, including a null one.
        setRegionRect(region);
        if (updateDevices) {
            sendDeviceStates();
        }
        if (modeChanged) {
            sendBroadcast("com.ixvivel.input.api.action.MOUSE_CHANGED", 0L, null);
        }
        // The report settings are copied to the bridge and its pending counter is reset whenever
        // this runs.
        SlotFlag bridge = this.shellBridge;
        if (bridge != null) {
            bridge.reportInterval = windowStateMsg.reportInterval;
            bridge.reportMode = windowStateMsg.reportMode;
            bridge.pendingCounter = 0;
            bridge.reportFlags = windowStateMsg.reportFlags;
        }
        this.heartbeatEnabled = windowStateMsg.heartbeat;
        // The heartbeat timer fires at once and then every second. It is created only if none
        // exists, and disabling cancels it and drops it so a later enable starts a fresh timer.
        if (this.heartbeatEnabled) {
            if (this.heartbeatTimer == null) {
                this.heartbeatTimer = new Timer();
                this.heartbeatTimer.scheduleAtFixedRate(new HeartbeatTask(this), 0L, 1000L);
            }
        } else {
            Timer timer = this.heartbeatTimer;
            if (timer != null) {
                timer.cancel();
                this.heartbeatTimer = null;
            }
        }
    }

    /**
     * Applies a full detector configuration. All fields are read and the JSON and size strings are
     * parsed before the detector lock is taken; a malformed size string or JSON throws before
     * anything is assigned. sightEnabled and sightOutlineFlag on the server are set even when
     * there is no detector.
     */
    public final void applyWeaponDetectorConfig(RenderSettings config) {
        boolean active = config.enabled;
        float frameRate = config.frameRate;
        Rect sightRectA = config.sightRectA;
        Rect sightRectB = config.sightRectB;
        String dimensionsSpec = config.screenSize;
        boolean sightEnabledFlag = config.sightEnabled;
        boolean outlineFlag = config.sightOutlineFlag;
        String driverJson = config.driverInfoJson;
        boolean driverEnabled = config.driverEnabled;
        Rect driverRegion = config.driverRegion;
        boolean switcherEnabled = config.switcherEnabled;
        Rect switcherRegion = config.switcherRegion;
        boolean figureEnabled = config.figureEnabled;
        Rect figureRegionA = config.figureRegionA;
        Rect figureRegionB = config.figureRegionB;
        boolean altRegionEnabled = config.altRegionEnabled;
        Rect bagRectA = config.bagRectA;
        Rect bagRectB = config.bagRectB;
        boolean bagSelectorEnabled = config.bagSelectorEnabled;
        byte[] bagInfoBytes = Packet.decodeBytes(config.bagInfoData);
        String bagInfoJson = new String(bagInfoBytes);
        float matchThreshold = config.matchThreshold;
        float tolerance = config.tolerance;
        float minScore = config.minScore;
        boolean forceCapture = config.forceCapture;
        int adjustLevel = config.adjustLevel;
        boolean anchorEnabled = config.anchorEnabled;
        boolean paddingEnabled = config.paddingEnabled;
        Rect pointerRect = config.pointerRect;
        Rect offsetRect = config.offsetRect;
        Rect extraRect = config.extraRect;
        boolean bagCountEnabled = config.bagCountEnabled;
        boolean forcedSlot = config.forcedSlot;
        byte[] weaponInfoBytes = Packet.decodeBytes(config.weaponInfoData);
        String weaponInfoJson = new String(weaponInfoBytes);
        int[][] rgbTable = config.rgbTable();
        boolean sleepEnabled = config.sleepEnabled;
        Rect waitRegion = config.waitRegion;
        boolean stopStrategy = config.stopStrategy;
        boolean detectionEnabled = config.detectionEnabled;
        this.sightEnabled = sightEnabledFlag;
        this.sightOutlineFlag = outlineFlag;
        if (this.weaponDetector != null) {
            Rect[] sightRects = new Rect[2];
            sightRects[0] = sightRectA;
            sightRects[1] = sightRectB;
            Size size = dimensionsSpec == null ? null : Size.parseSize(dimensionsSpec);
            WeaponConfig.DriverInfo driverInfo = (WeaponConfig.DriverInfo) new Gson().fromJson(driverJson,
                    WeaponConfig.DriverInfo.class);
            WeaponConfig.BagInfo[] bagInfos = (WeaponConfig.BagInfo[]) new Gson().fromJson(bagInfoJson,
                    WeaponConfig.BagInfo[].class);
            Rect[] bagRects = {bagRectA, bagRectB};
            WeaponConfig.WeaponInfo[] weaponInfos = (WeaponConfig.WeaponInfo[]) new Gson().fromJson(weaponInfoJson,
                    WeaponConfig.WeaponInfo[].class);
            WeaponDetector detector = this.weaponDetector;
            boolean activeChanged = false;
            boolean paddingChanged = false;
            synchronized (detector.lock) {
                // 1000 divided by the frame rate: 30 gives 33 ms. A frame rate of 0 makes the
                // float division infinite, and the cast then yields Integer.MAX_VALUE.
                int interval = (int) (1000.0F / frameRate);
                try {
                    detector.frameInterval = interval;
                    detector.sightRects = sightRects;
                    // Each sight rectangle is clamped in place, so the caller's Rect objects are
                    // modified too.
                    for (int i = 0; i < detector.sightRects.length; i++) {
                        Rect rect = detector.sightRects[i];
                        detector.clampRect(rect);
                        detector.sightRects[i] = rect;
                    }
                    if (detector.scanning != active) {
                        detector.scanning = active;
                        activeChanged = true;
                    }
                    detector.screenSize = size;
                    detector.driverInfo = driverInfo;
                    detector.hasDriver = driverEnabled;
                    detector.clampRect(driverRegion);
                    detector.driverRegion = driverRegion;
                    detector.switcherEnabled = switcherEnabled;
                    detector.clampRect(switcherRegion);
                    detector.switcherRegion = switcherRegion;
                    detector.switcherCache = null;
                    detector.figureEnabled = figureEnabled;
                    detector.clampRect(figureRegionA);
                    detector.figureRegionA = figureRegionA;
                    detector.clampRect(figureRegionB);
                    detector.figureRegionB = figureRegionB;
                    detector.altRegionEnabled = altRegionEnabled;
                    detector.bagRects = bagRects;
                    detector.bagSelectorEnabled = bagSelectorEnabled;
                    detector.bagInfos = bagInfos;
                    // Zero or negative thresholds keep the previous values, so a sender can leave
                    // them unchanged by sending 0.
                    if (matchThreshold > 0.0F) {
                        detector.matchThreshold = matchThreshold;
                    }
                    if (tolerance > 0.0F) {
                        detector.tolerance = tolerance;
                    }
                    if (minScore > 0.0F) {
                        detector.minScore = minScore;
                    }
                    detector.forceCapture = forceCapture;
                    detector.adjustLevel = adjustLevel;
                    detector.anchorEnabled = anchorEnabled;
                    if (detector.paddingEnabled != paddingEnabled) {
                        detector.paddingEnabled = paddingEnabled;
                        paddingChanged = true;
                    }
                    detector.pointerRect = pointerRect;
                    detector.offsetRect = offsetRect;
                    detector.extraRect = extraRect;
                    detector.bagCountEnabled = bagCountEnabled;
                    detector.forcedSlot = forcedSlot;
                    detector.weaponInfos = weaponInfos;
                    detector.rgbTable = rgbTable;
                    detector.sleepEnabled = sleepEnabled;
                    detector.clampRect(waitRegion);
                    detector.waitRegion = waitRegion;
                    detector.stopStrategy = stopStrategy;
                    detector.detectionEnabled = detectionEnabled;
                    // Any forced weapon index is cleared on every reconfiguration, which
                    // re-enables sight prediction in beforeInjectMotionEvent.
                    detector.forcedIndex = -1;
                } catch (Exception e) {
                    Logger.logError("enable weapon detector", e);
                }
            }
            // Detection parts that were just disabled get their status reset to -1 with an empty
            // region.
            if (!driverEnabled) {
                detector.broadcaster.setSightStatus(-1, new Rect());
            }
            if (!switcherEnabled) {
                detector.broadcaster.setSightSwitcher(-1, new Rect());
            }
            if (!figureEnabled) {
                detector.broadcaster.setFigureStatus(-1, new Rect());
            }
            // Turning scanning off resets every detector-derived status. A scanning change, or
            // else a padding change, marks the detector dirty.
            if (activeChanged) {
                if (!detector.scanning) {
                    detector.broadcaster.setWeapon(-2, -1, new Rect());
                    detector.broadcaster.setDriverStatus(-1);
                    detector.broadcaster.setSightStatus(-1, new Rect());
                    detector.broadcaster.setSightSwitcher(-1, new Rect());
                    detector.broadcaster.setFigureStatus(-1, new Rect());
                }
                detector.markDirty();
            } else if (paddingChanged) {
                detector.markDirty();
            }
            // These five broadcasts are sent after every reconfiguration, even when nothing
            // changed, so the client always re-reads the detector statuses.
            detector.broadcaster.sendBroadcast("com.ixvivel.input.api.action.WEAPON_CHANGED", 0L, null);
            detector.broadcaster.sendBroadcast("com.ixvivel.input.api.action.DRIVER_STATUS_CHANGED", 0L, null);
            detector.broadcaster.sendBroadcast("com.ixvivel.input.api.action.SIGHT_STATUS_CHANGED", 0L, null);
            detector.broadcaster.sendBroadcast("com.ixvivel.input.api.action.SIGHT_SWITCHER_CHANGED", 0L, null);
            detector.broadcaster.sendBroadcast("com.ixvivel.input.api.action.FIGURE_STATUS_CHANGED", 0L, null);
        }
        // A disabled configuration also clears both adjustment tables.
        if (!config.enabled) {
            setAdjustment(null, null);
        }
    }

    /**
     * Stores the client's grab switch. grabOffTime is -1 while enabled and the uptime of the
     * switch-off while disabled, and the cryogen state is re-evaluated under the same lock.
     */
    public final void setGrabState(FlagRecord grabState) {
        boolean grab = grabState.enabled;
        boolean needUpdate = false;
        synchronized (this) {
            if (this.grabEnabled != grab) {
                this.grabEnabled = grab;
                if (grab) {
                    this.grabOffTime = -1L;
                } else {
                    this.grabOffTime = SystemClock.uptimeMillis();
                }
                updateCryogen();
                needUpdate = true;
            }
        }
        if (needUpdate) {
            // Switching off also marks the grab as blocked and clears the capture target.
            // Switching on leaves grabBlocked as it is; it changes only through setGrabBlocked,
            // for example from refreshLockState.
            if (!isGrabEnabled()) {
                setGrabBlocked(true);
                setCaptureTarget(-1, null);
            }
            syncGrab();
            SlotFlag bridge = this.shellBridge;
            if (bridge != null) {
                // Releasing the semaphore wakes the bridge's waiting loop so it picks up the new
                // state.
                bridge.wakeSignal.release();
            }
            WeaponDetector detector = this.weaponDetector;
            if (detector != null) {
                detector.markDirty();
            }
        }
    }

    public final void setRelativeState(IntBoolIntMessage relativeState) {
        boolean locked = relativeState.locked;
        int index = relativeState.index;
        synchronized (this) {
            this.relativeLocked = locked;
            this.relativeIndex = index;
        }
    }

    /**
     * Pointers are reset under the server lock; capture is released independently if requested,
     * passing the request's target.
     */
    public final void handleReset(ResetRequest resetRequest) {
        if (resetRequest.resetPointers) {
            synchronized (this) {
                resetPointers();
            }
        }
        if (resetRequest.releaseCapture) {
            setCaptureTarget(-1, resetRequest.target);
        }
    }

    /**
     * Only sets the flag under the detector lock, without the other work that markDirty does
     * elsewhere.
     */
    public final void markWeaponDirty() {
        WeaponDetector detector = this.weaponDetector;
        if (detector != null) {
            synchronized (detector.lock) {
                detector.dirtyFlag = true;
            }
        }
    }

    public final void setSensitivity(SensitivityMessage sensitivityRequest) {
        float value = sensitivityRequest.value;
        synchronized (this) {
            this.sensitivity = value;
        }
    }

    /**
     * Turns a joystick position into four directional taps (codes 11 to 14) sent through the
     * broadcaster. Only the first slot to use it, or that same slot again, is served while
     * activeSlot is set; other slots are ignored. No taps are sent when the joystick region is
     * missing or neither sight flag allows it.
     */
    public final void updateJoystick(int x, int y, int slotIndex) {
        WeaponDetector detector = this.weaponDetector;
        if (detector != null) {
            int activeSlot = detector.activeSlot;
            if (activeSlot < 0 || activeSlot == slotIndex) {
                WeaponDetector.TapEvent[] tapEvents = new WeaponDetector.TapEvent[]{null, null, null, null};
                Rect joyStickRegion = detector.broadcaster.getJoyStickRegion();
                boolean joystickEnabled = detector.broadcaster.isSightEnabled() || detector.broadcaster.isSightAllowed();
                boolean flag = detector.broadcaster.getScreenFlag();
                synchronized (detector.lock) {
                    if (joyStickRegion != null && joystickEnabled) {
                        detector.activeSlot = slotIndex;
                        // Offsets from the region centre; y is flipped so that up is positive, as
                        // in usual angles.
                        float joyX = x - joyStickRegion.exactCenterX();
                        float joyY = joyStickRegion.exactCenterY() - y;
                        // Negative coordinates or a distance within a quarter of the region width
                        // count as the centre: all four taps get action 1. For a region 400 wide
                        // the dead zone radius is 100.
                        if (x >= 0 && y >= 0 && Math.sqrt(joyY * joyY + joyX * joyX) > joyStickRegion.width() / 4.0f) {
                            float angle;
                            if (joyX == 0.0f) {
                                if (joyY > 0.0f) {
                                    angle = 90.0f;
                                } else {
                                    angle = 270.0f;
                                }
                            } else {
                                // Converts atan to degrees and shifts it into 0 to 360: left
                                // half-plane plus 180, lower-right quadrant plus 360. For example,
                                // joyX 100 and joyY 100 give 45 degrees, joyX -100 and joyY 100
                                // give 135, and joyX 100 and joyY -100 give 315.
                                angle = (float) (Math.atan(joyY / joyX) / 3.141592653589793 * 180.0);
                                if (joyX < 0.0f) {
                                    angle = 180.0f + angle;
                                } else if (joyY < 0.0f) {
                                    angle = 360.0f + angle;
                                }
                            }
                            // Each code gets action 0 over one direction and the 10-degree
                            // diagonal bands on either side: 14 from 310 to 50 degrees, 11 from 40
                            // to 140, 13 from 130 to 230, and 12 from 220 to 320. Inside a
                            // diagonal band two codes are 0 at once; for example, 45 degrees makes
                            // 11 and 14 both 0.
                            if (!(angle <= 40.0f) && !(angle >= 320.0f)) {
                                if (angle < 50.0f) {
                                    tapEvents[0] = detector.buildTapEvent(11, 0, flag);
                                    tapEvents[1] = detector.buildTapEvent(12, 1, flag);
                                    tapEvents[2] = detector.buildTapEvent(13, 1, flag);
                                    tapEvents[3] = detector.buildTapEvent(14, 0, flag);
                                } else if (angle <= 130.0f) {
                                    tapEvents[0] = detector.buildTapEvent(11, 0, flag);
                                    tapEvents[1] = detector.buildTapEvent(12, 1, flag);
                                    tapEvents[2] = detector.buildTapEvent(13, 1, flag);
                                    tapEvents[3] = detector.buildTapEvent(14, 1, flag);
                                } else if (angle < 140.0f) {
                                    tapEvents[0] = detector.buildTapEvent(11, 0, flag);
                                    tapEvents[1] = detector.buildTapEvent(12, 1, flag);
                                    tapEvents[2] = detector.buildTapEvent(13, 0, flag);
                                    tapEvents[3] = detector.buildTapEvent(14, 1, flag);
                                } else if (angle <= 220.0f) {
                                    tapEvents[0] = detector.buildTapEvent(11, 1, flag);
                                    tapEvents[1] = detector.buildTapEvent(12, 1, flag);
                                    tapEvents[2] = detector.buildTapEvent(13, 0, flag);
                                    tapEvents[3] = detector.buildTapEvent(14, 1, flag);
                                } else if (angle < 230.0f) {
                                    tapEvents[0] = detector.buildTapEvent(11, 1, flag);
                                    tapEvents[1] = detector.buildTapEvent(12, 0, flag);
                                    tapEvents[2] = detector.buildTapEvent(13, 0, flag);
                                    tapEvents[3] = detector.buildTapEvent(14, 1, flag);
                                } else if (angle <= 310.0f) {
                                    tapEvents[0] = detector.buildTapEvent(11, 1, flag);
                                    tapEvents[1] = detector.buildTapEvent(12, 0, flag);
                                    tapEvents[2] = detector.buildTapEvent(13, 1, flag);
                                    tapEvents[3] = detector.buildTapEvent(14, 1, flag);
                                } else if (angle < 320.0f) {
                                    tapEvents[0] = detector.buildTapEvent(11, 1, flag);
                                    tapEvents[1] = detector.buildTapEvent(12, 0, flag);
                                    tapEvents[2] = detector.buildTapEvent(13, 1, flag);
                                    tapEvents[3] = detector.buildTapEvent(14, 0, flag);
                                }
                            } else {
                                tapEvents[0] = detector.buildTapEvent(11, 1, flag);
                                tapEvents[1] = detector.buildTapEvent(12, 1, flag);
                                tapEvents[2] = detector.buildTapEvent(13, 1, flag);
                                tapEvents[3] = detector.buildTapEvent(14, 0, flag);
                            }
                        } else {
                            tapEvents[0] = detector.buildTapEvent(11, 1, flag);
                            tapEvents[1] = detector.buildTapEvent(12, 1, flag);
                            tapEvents[2] = detector.buildTapEvent(13, 1, flag);
                            tapEvents[3] = detector.buildTapEvent(14, 1, flag);
                        }
                    }
                }
                // Taps are built under the detector lock but sent after it is released, so sending
                // never holds that lock.
                for (WeaponDetector.TapEvent tap : tapEvents) {
                    if (tap != null) {
                        detector.broadcaster.sendMotion(tap.posX, tap.posY, tap.pointerId, tap.action);
                    }
                }
                // While the driver status is not 1 and the outline flag is off, every joystick
                // update also refreshes the sight.
                if (detector.broadcaster.getDriverStatus() != 1 && !detector.broadcaster.isSightAllowed()) {
                    detector.refreshSight();
                }
            }
        }
    }

    /**
     * Resets only when the detector state is not 0, under the detector lock.
     */
    public final void resetWeaponState() {
        WeaponDetector detector = this.weaponDetector;
        if (detector != null) {
            synchronized (detector.lock) {
                if (detector.detectorState != 0) {
                    detector.resetState();
                }
            }
        }
    }

    /**
     * Sends the select command for state to every cooler. Its online flag follows state == 1, and
     * a flip is announced with the device's index as the extra.
     */
    public final void applyCryogenState(int state) {
        for (BluetoothMouseDevice device : this.btDevices) {
            if (DeviceUtils.isCooler(device.getName(), device.getAddress())) {
                device.onRawData(PacketBuilder.buildSelect(state));
                boolean isOn = state == 1;
                if (device.isOnline != isOn) {
                    device.isOnline = isOn;
                    long id = device.deviceIndex;
                    device.callback.sendBroadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", id, null);
                }
            }
        }
    }

    /**
     * Sets the paused flag under the detector lock, then marks the detector dirty so the change is
     * noticed.
     */
    public final void setDetectorFlag(BoolFlagMessage flagMessage) {
        WeaponDetector detector = this.weaponDetector;
        if (detector != null) {
            boolean paused = flagMessage.enabled;
            synchronized (detector.lock) {
                detector.paused = paused;
            }
            detector.markDirty();
        }
    }

    public final void setBatteryTemp(BatteryTempMessage temperature) {
        setBatteryTemp(temperature.temperature);
    }

    /**
     * Logger flags are set directly, while the trace flag is stored under the server lock. Every
     * request with verbose set asks the bridge to start logging again.
     */
    public final void setDebugLog(DebugFlags debugFlags) {
        Logger.debugEnabled = debugFlags.debug;
        Logger.verboseEnabled = debugFlags.verbose;
        boolean trace = debugFlags.trace;
        synchronized (this) {
            this.traceEnabled = trace;
        }
        if (debugFlags.verbose) {
            SlotFlag bridge = this.shellBridge;
            if (bridge != null) {
                bridge.startLogging();
            }
        }
    }

    /**
     * The three commands are independent and run in the order hit test, start, stop, so a request
     * carrying both start and stop ends with stopCapture.
     */
    public final void applyDetectorCommand(DetectorCommand commands) {
        WeaponDetector detector = this.weaponDetector;
        if (detector != null) {
            if (commands.hitTest) {
                synchronized (detector.lock) {
                    detector.hitTestRequested = true;
                }
                detector.markDirty();
            }
            if (commands.start) {
                this.weaponDetector.startCapture();
            }
            if (commands.stop) {
                this.weaponDetector.stopCapture();
            }
        }
    }

    public final void setSimulatorRect(RectHolder rectHolder) {
        Rect bounds = rectHolder.bounds;
        synchronized (this) {
            this.simulatorRect = bounds;
        }
    }

    public final void setDeviceFlags(IntBoolBoolMessage deviceFlags) {
        boolean primary = deviceFlags.primary;
        boolean secondary = deviceFlags.secondary;
        synchronized (this) {
            this.primaryEnabled = primary;
            this.secondaryEnabled = secondary;
        }
    }

    /**
     * An index of 0 or below removes every press entry of the slot. Otherwise any entry with the
     * same slot and index is replaced by a new one added at the end. Backward iteration keeps
     * index-based removal from skipping entries.
     */
    public final void updatePressEntries(IntByteIntMessage pressMessage) {
        int slot = pressMessage.slot;
        byte index = pressMessage.index;
        int value = pressMessage.value;
        synchronized (this) {
            if (index <= 0) {
                for (int i = pressEntries.size() - 1; i >= 0; i--) {
                    if (((RemoteBase.PressEntry) pressEntries.get(i)).slot == slot) {
                        pressEntries.remove(i);
                    }
                }
            } else {
                for (int i = pressEntries.size() - 1; i >= 0; i--) {
                    if (((RemoteBase.PressEntry) pressEntries.get(i)).slot == slot
                            && ((RemoteBase.PressEntry) pressEntries.get(i)).index == index) {
                        pressEntries.remove(i);
                    }
                }
                pressEntries.add(new RemoteBase.PressEntry(slot, index, value));
            }
        }
    }

    /**
     * A target is kept only when both index and value are positive; anything else clears it and
     * releases the assist.
     */
    public final void setAssistTarget(AssistTargetMessage targetMessage) {
        int slot = targetMessage.slot;
        byte index = targetMessage.index;
        int value = targetMessage.value;
        synchronized (this) {
            if (index > 0 && value > 0) {
                assistTarget = new RemoteBase.AssistTarget(slot, index, value);
            } else {
                assistTarget = null;
                releaseAssist();
            }
        }
    }

    /**
     * Same replace-or-clear rule as updatePressEntries, for button entries carrying their flags.
     */
    public final void updateButtonEntries(TaggedRecord record) {
        int slot = record.slot;
        byte index = record.index;
        int value = record.value;
        boolean enabled = record.enabled;
        boolean visible = record.visible;
        int flags = record.flags;
        synchronized (this) {
            if (index <= 0) {
                for (int i = buttonEntries.size() - 1; i >= 0; i--) {
                    if (((RemoteBase.ButtonEntry) buttonEntries.get(i)).slot == slot) {
                        buttonEntries.remove(i);
                    }
                }
            } else {
                for (int i = buttonEntries.size() - 1; i >= 0; i--) {
                    if (((RemoteBase.ButtonEntry) buttonEntries.get(i)).slot == slot
                            && ((RemoteBase.ButtonEntry) buttonEntries.get(i)).index == index) {
                        buttonEntries.remove(i);
                    }
                }
                buttonEntries.add(new RemoteBase.ButtonEntry(slot, index, value, enabled, visible, flags));
            }
        }
    }

    public final void setAimPoint(PointMessage pointMessage) {
        float x = pointMessage.x;
        float y = pointMessage.y;
        synchronized (this) {
            PointF point = this.aimPoint;
            point.x = x;
            point.y = y;
        }
    }

    /**
     * The move target is jittered on each axis independently with the server's jitter settings, so
     * two identical requests rarely store the same point.
     */
    public final void setMoveConfig(RectPointMessage moveMessage) {
        float x = moveMessage.x;
        float y = moveMessage.y;
        int layer = moveMessage.layer;
        float speed = moveMessage.speed;
        Point point = moveMessage.point;
        synchronized (this) {
            this.moveX = x;
            this.moveY = y;
            this.moveLayer = layer;
            this.moveSpeed = speed;
            this.moveTarget = new PointF(point.x + RemoteBase.randomOffset(this.jitter.spread, this.jitter.offset),
                    point.y + RemoteBase.randomOffset(this.jitter.spread, this.jitter.offset));
        }
    }

    public final void setJoystickRegion(JoystickRegionMessage regionMessage) {
        Rect rect = regionMessage.region;
        synchronized (this) {
            this.joyStickRegion = rect;
        }
    }

    public final void setVisionBounds(BoundsMessage rectMessage) {
        Rect rect = rectMessage.rect;
        synchronized (this) {
            this.visionBounds = rect;
        }
    }

    /**
     * Drags every touch of the given slot to a jittered target point, covering button entries,
     * press entries and button points in that order. The whole run holds the server lock,
     * including a 50 ms pause before each lift, so other synchronized calls wait until it
     * finishes.
     */
    public final void handleSwipe(SwipeRequest swipe) {
        int slot = swipe.slot;
        int key = swipe.key;
        Point target = swipe.point;
        synchronized (this) {
            swipeKeyMatched = key == 49;
            Point offsetPoint = new Point(target.x + RemoteBase.randomOffset(this.jitter.spread, this.jitter.offset),
                    target.y + RemoteBase.randomOffset(this.jitter.spread, this.jitter.offset));
            for (RemoteBase.ButtonEntry entry : (ArrayList<RemoteBase.ButtonEntry>) buttonEntries) {
                int entrySlot = entry.slot;
                if (entrySlot == slot) {
                    // Touches are indexed as index + slot * 156; only touches in state 0 or 2 are
                    // dragged, others are skipped.
                    int touchKey = entry.index + entrySlot * 156;
                    int state = slots[touchKey].state;
                    if (state != 0 && state != 2) {
                        continue;
                    }
                    // Eight equal steps: moves 1 to 7 land at k/8 of the way, then the exact
                    // target. For example, from (100, 100) to (180, 140) the steps are (10, 5),
                    // giving (110, 105) through (170, 135), then (180, 140).
                    float stepX = (offsetPoint.x - entry.point.x) / 8.0f;
                    float stepY = (offsetPoint.y - entry.point.y) / 8.0f;
                    for (int step = 1; step < 8; step++) {
                        PointF start = entry.point;
                        injectMotionEvent(stepX * step + start.x, step * stepY + start.y, touchKey, 2);
                    }
                    injectMotionEvent(offsetPoint.x, offsetPoint.y, touchKey, 2);
                    try {
                        Thread.sleep(50L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Action 1 ends the drag at the target. Button entries additionally send
                    // action 33 for their index unless automatic release is disabled.
                    injectMotionEvent(offsetPoint.x, offsetPoint.y, touchKey, 1);
                    if (!autoReleaseDisabled) {
                        sendHandleAction(33, entry.index, 0, 0, slot);
                    }
                }
            }
            for (RemoteBase.PressEntry press : (ArrayList<RemoteBase.PressEntry>) pressEntries) {
                int pressSlot = press.slot;
                if (pressSlot == slot) {
                    int touchKey = pressSlot * 156 + press.index;
                    int state = slots[touchKey].state;
                    if (state != 0 && state != 2) {
                        continue;
                    }
                    float stepX = (offsetPoint.x - press.point.x) / 8.0f;
                    float stepY = (offsetPoint.y - press.point.y) / 8.0f;
                    for (int step = 1; step < 8; step++) {
                        PointF start = press.point;
                        injectMotionEvent(stepX * step + start.x, step * stepY + start.y, touchKey, 2);
                    }
                    injectMotionEvent(offsetPoint.x, offsetPoint.y, touchKey, 2);
                    try {
                        Thread.sleep(50L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    injectMotionEvent(offsetPoint.x, offsetPoint.y, touchKey, 1);
                }
            }
            for (RemoteBase.ButtonPoint buttonPoint : (ArrayList<RemoteBase.ButtonPoint>) buttonPoints) {
                int pointSlot = buttonPoint.slot;
                if (pointSlot == slot) {
                    int touchKey = pointSlot * 156 + buttonPoint.index;
                    int state = slots[touchKey].state;
                    if (state != 0 && state != 2) {
                        continue;
                    }
                    float stepX = (offsetPoint.x - buttonPoint.point.x) / 8.0f;
                    float stepY = (offsetPoint.y - buttonPoint.point.y) / 8.0f;
                    for (int step = 1; step < 8; step++) {
                        PointF start = buttonPoint.point;
                        injectMotionEvent(stepX * step + start.x, step * stepY + start.y, touchKey, 2);
                    }
                    injectMotionEvent(offsetPoint.x, offsetPoint.y, touchKey, 2);
                    try {
                        Thread.sleep(50L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    injectMotionEvent(offsetPoint.x, offsetPoint.y, touchKey, 1);
                }
            }
        }
    }

    /**
     * Writes the level under the detector lock; nothing else is refreshed.
     */
    public final void setAssistAdjust(AssistAdjustMessage adjustMessage) {
        WeaponDetector detector = this.weaponDetector;
        if (detector != null) {
            int level = adjustMessage.level;
            synchronized (detector.lock) {
                detector.adjustLevel = level;
            }
        }
    }

    /**
     * Same replace-or-clear rule as updatePressEntries; the stored point carries only index and
     * slot.
     */
    public final void updateButtonPoints(SlotPointMessage pointMessage) {
        int slot = pointMessage.slot;
        byte index = pointMessage.index;
        synchronized (this) {
            if (index <= 0) {
                for (int i = buttonPoints.size() - 1; i >= 0; i--) {
                    if (((RemoteBase.ButtonPoint) buttonPoints.get(i)).slot == slot) {
                        buttonPoints.remove(i);
                    }
                }
            } else {
                for (int i = buttonPoints.size() - 1; i >= 0; i--) {
                    if (((RemoteBase.ButtonPoint) buttonPoints.get(i)).slot == slot
                            && ((RemoteBase.ButtonPoint) buttonPoints.get(i)).index == index) {
                        buttonPoints.remove(i);
                    }
                }
                buttonPoints.add(new RemoteBase.ButtonPoint(index, slot));
            }
        }
    }

    /**
     * Records the detailed info for a device, creating it from the address kind if the id is
     * unknown. The address is written under the device's own lock.
     */
    public final void setDeviceDetails(DeviceDetailsMessage details) {
        BluetoothMouseDevice device = findDevice(details.deviceId);
        if (device == null) {
            if (DeviceUtils.isRelayAddress(details.address)) {
                device = addHidDevice(details.deviceId);
            } else {
                device = addBtDevice(details.deviceId);
            }
        }
        device.setDetailed(true);
        String address = details.address;
        synchronized (device) {
            device.bleAddress = address;
        }
        device.setVersionName(details.versionName);
        device.setVersionCode(details.versionCode);
    }

    public final void setExtendVisionRegions(RectPairMessage regions) {
        Rect region = regions.region;
        Rect protectRegion = regions.protectRegion;
        synchronized (this) {
            this.extendVisionRegion = region;
            this.extendVisionProtectRegion = protectRegion;
        }
    }

    public final void setScale(ScaleMessage scaleMessage) {
        float value = scaleMessage.scale;
        synchronized (this) {
            this.scale = value;
        }
    }

    /**
     * A change is detected on id or index only; the region is stored only together with a change.
     * A non-negative index is also kept in lastWeaponIndex.
     */
    public final void setWeapon(int id, int index, Rect rect) {
        boolean changed;
        synchronized (this) {
            if (this.weaponId == id && this.weaponIndex == index) {
                changed = false;
            } else {
                this.weaponId = id;
                this.weaponRegion = rect;
                this.weaponIndex = index;
                if (index >= 0) {
                    this.lastWeaponIndex = index;
                }
                changed = true;
            }
        }
        // Any weapon change resets the sight switcher. WEAPON_CHANGED is broadcast only while the
        // detector is scanning.
        if (changed) {
            if (hasWeaponDetector()) {
                sendBroadcast("com.ixvivel.input.api.action.WEAPON_CHANGED", 0L, null);
            }
            setSightSwitcher(-1, new Rect());
        }
    }

    @Override
    public final void assistStart() {
    }

    /**
     * When the sight is on, hands the detector an action-0 touch at (-1, -1), a position outside
     * the screen, so none of its regions match.
     */
    @Override
    public final void assistStop() {
        if (getSightStatus() == 1) {
            WeaponDetector detector = this.weaponDetector;
            if (detector != null) {
                detector.handleTouch(0, -1.0f, -1.0f);
            }
        }
    }

    /**
     * Returns the live list itself, so callers see and affect later additions and removals.
     */
    @Override
    public final List<BluetoothMouseDevice> getAllBtDevices() {
        return this.btDevices;
    }

    @Override
    public final Rect getExtendVisionProtectRegion() {
        Rect rect;
        synchronized (this) {
            rect = this.extendVisionProtectRegion;
        }
        return rect;
    }

    @Override
    public final Rect getExtendVisionRegion() {
        Rect rect;
        synchronized (this) {
            rect = this.extendVisionRegion;
        }
        return rect;
    }

    @Override
    public final boolean getHIDMouseMode() {
        boolean z;
        synchronized (this) {
            z = this.hidMouseMode;
        }
        return z;
    }

    @Override
    public final Rect getJoyStickRegion() {
        Rect rect;
        synchronized (this) {
            rect = this.joyStickRegion;
        }
        return rect;
    }

    @Override
    public final int getLockVisionId() {
        int i;
        synchronized (this) {
            i = this.lockVisionId;
        }
        return i;
    }

    @Override
    public final int getScreenHeight() {
        int height;
        synchronized (this) {
            height = this.screenHeight;
        }
        return height;
    }

    @Override
    public final int getScreenWidth() {
        synchronized (this) {
            return this.screenWidth;
        }
    }

    /**
     * Per-mille of screen width: 1080 * 10 / 1000 = 10.8. A zero result becomes 1. Before the
     * first screen report the width is -1, giving -10 / 1000 = -0.01.
     */
    @Override
    public final float getTolerance() {
        float tol = this.screenWidth * this.toleranceScale / 1000.0f;
        return tol == 0.0f ? 1.0f : tol;
    }

    @Override
    public final void setApmMode(int mode) {
        boolean changed = false;
        synchronized (this) {
            if (this.apmMode != mode) {
                this.apmMode = mode;
                changed = true;
            }
        }
        if (changed) {
            sendBroadcast("com.ixvivel.input.api.action.APM_CHANGED", 0L, null);
        }
    }

    /**
     * Lock vision counts as on only when the flag is set and both extend regions are present.
     */
    @Override
    public final boolean isLockVisionOn() {
        boolean z;
        synchronized (this) {
            z = this.lockVisionOn && this.extendVisionRegion != null && this.extendVisionProtectRegion != null;
        }
        return z;
    }

    @Override
    public final boolean isPlaying() {
        boolean z;
        synchronized (this) {
            z = this.playing;
        }
        return z;
    }

    /**
     * Without a bridge (as during construction) broadcasts are dropped.
     */
    @Override
    public final void sendBroadcast(String command, long arg1, String arg2) {
        SlotFlag bridge = this.shellBridge;
        if (bridge != null) {
            bridge.broadcast(command, arg1, arg2);
        }
    }

    /**
     * Any difference in width, height or flag counts as a change. The size is only taken when the
     * stamp is at least the stored serial: with serial 5, a stamp of 3 keeps the old size but
     * still updates the flag and re-broadcasts.
     */
    @Override
    public final void setScreenInfo(int width, int height, boolean flag, int stamp) {
        boolean changed = false;
        synchronized (this) {
            if (this.screenWidth != width || this.screenHeight != height || this.screenFlag != flag) {
                if (stamp >= this.screenSerial) {
                    this.screenWidth = width;
                    this.screenHeight = height;
                    this.screenSerial = stamp;
                }
                this.screenFlag = flag;
                changed = true;
            }
        }
        // The detector, listeners and connected devices all learn the new screen after the lock is
        // released.
        if (changed) {
            WeaponDetector detector = this.weaponDetector;
            if (detector != null) {
                detector.setScreenSize(getScreenWidth(), getScreenHeight(), getScreenRotation());
            }
            sendBroadcast("com.ixvivel.input.api.action.SCREEN_CHANGED", 0L, null);
            sendDeviceStates();
        }
    }

    /**
     * Same follow-up as setScreenInfo, triggered by a rotation change.
     */
    @Override
    public final void setScreenRotation(int rotation) {
        boolean changed = false;
        synchronized (this) {
            if (this.screenRotation != rotation) {
                this.screenRotation = rotation;
                changed = true;
            }
        }
        if (changed) {
            WeaponDetector detector = this.weaponDetector;
            if (detector != null) {
                detector.setScreenSize(getScreenWidth(), getScreenHeight(), getScreenRotation());
            }
            sendBroadcast("com.ixvivel.input.api.action.SCREEN_CHANGED", 0L, null);
            sendDeviceStates();
        }
    }

    public final int getDetectorStatus() {
        int i;
        synchronized (this) {
            i = this.detectorStatus;
        }
        return i;
    }

    public final int getBagStatus() {
        int i;
        synchronized (this) {
            i = this.bagStatus;
        }
        return i;
    }

    public final float getCpuTemp() {
        float f;
        synchronized (this) {
            f = this.cpuTemp;
        }
        return f;
    }

    public final String getAutoGrabPackage() {
        String str;
        synchronized (this) {
            str = this.autoGrabPackage;
        }
        return str;
    }

    public final int getUntrustedTouchMode() {
        int i;
        synchronized (this) {
            i = this.untrustedTouchMode;
        }
        return i;
    }

    public final Rect getSightOutline() {
        Rect rect;
        synchronized (this) {
            rect = this.sightOutline;
        }
        return rect;
    }

    public final int getScreenRotation() {
        int i;
        synchronized (this) {
            i = this.screenRotation;
        }
        return i;
    }

    public final int getSightSwitcherId() {
        int i;
        synchronized (this) {
            i = this.sightSwitcherId;
        }
        return i;
    }

    public final int getSourceMode() {
        int i;
        synchronized (this) {
            i = this.sourceMode;
        }
        return i;
    }

    public final int getSightStatus() {
        int i;
        synchronized (this) {
            i = this.sightStatus;
        }
        return i;
    }

    public final String getAccessoryKey() {
        String str;
        synchronized (this) {
            str = this.accessoryKey;
        }
        return str;
    }

    public final int getApmMode() {
        int i;
        synchronized (this) {
            i = this.apmMode;
        }
        return i;
    }

    public final String getAccessoryAddress() {
        String str;
        synchronized (this) {
            str = this.accessoryAddress;
        }
        return str;
    }

    public final String getAccessoryModel() {
        String str;
        synchronized (this) {
            str = this.accessoryModel;
        }
        return str;
    }

    public final long getFps() {
        long j;
        synchronized (this) {
            j = this.fps;
        }
        return j;
    }

    public final int getLastWeaponIndex() {
        int i;
        synchronized (this) {
            i = this.lastWeaponIndex;
        }
        return i;
    }

    public final boolean isExtendedReport() {
        boolean z;
        synchronized (this) {
            z = this.extendedReport;
        }
        return z;
    }

    public final int getFigureStatus() {
        int i;
        synchronized (this) {
            i = this.figureStatus;
        }
        return i;
    }

    public final int getGameStatus() {
        int i;
        synchronized (this) {
            i = this.gameStatus;
        }
        return i;
    }

    /**
     * Both add methods append a new device without checking for an existing one with the same id;
     * callers look up with findDevice first.
     */
    public final RelayDevice addHidDevice(int address) {
        RelayDevice hidDevice = new RelayDevice(address, this);
        this.btDevices.add(hidDevice);
        return hidDevice;
    }

    public final WriteScheduler addBtDevice(int address) {
        WriteScheduler btDevice = new WriteScheduler(address, this);
        this.btDevices.add(btDevice);
        return btDevice;
    }

    public final boolean isSightAllowed() {
        boolean z;
        synchronized (this) {
            z = this.sightOutlineFlag;
        }
        return z;
    }

    public final Rect getFigureRegion() {
        Rect rect;
        synchronized (this) {
            rect = this.figureRegion;
        }
        return rect;
    }

    public final boolean isSightEnabled() {
        boolean z;
        synchronized (this) {
            z = this.sightEnabled;
        }
        return z;
    }

    public final int getDriverStatus() {
        int i;
        synchronized (this) {
            i = this.driverStatus;
        }
        return i;
    }

    /**
     * All three strings are replaced together when any differs. ACCESSORY_CHANGED is sent only
     * while scanning and only when the new address is non-empty.
     */
    public final void setAccessoryInfo(String address, String key, String model) {
        boolean changed;
        synchronized (this) {
            if (this.accessoryAddress.equals(address) && this.accessoryKey.equals(key) && this.accessoryModel.equals(model)) {
                changed = false;
            } else {
                this.accessoryAddress = address;
                this.accessoryKey = key;
                this.accessoryModel = model;
                changed = true;
            }
        }
        if (changed && hasWeaponDetector() && !TextUtils.isEmpty(getAccessoryAddress())) {
            sendBroadcast("com.ixvivel.input.api.action.ACCESSORY_CHANGED", 0L, null);
        }
    }

    public final boolean isGrabEnabled() {
        boolean z;
        synchronized (this) {
            z = this.grabEnabled;
        }
        return z;
    }

    /**
     * Stores the detector's sight status and reconciles it with pending predictions. The outline
     * is replaced only when the status changes.
     */
    public final void setSightStatus(int status, Rect region) {
        boolean notify = true;
        synchronized (this) {
            boolean changed;
            if (this.sightStatus != status) {
                this.sightStatus = status;
                this.sightOutline = region;
                changed = true;
            } else {
                changed = false;
            }
            // a predictive broadcast holds back the detector's result for a second
            if (this.sightPredictiveOnTime > 0L) {
                // After a predictive on, a detector report of 0 within one second is held back.
                // After a second it clears the prediction and is announced even if the stored
                // status had not changed. Any other status clears the prediction at once.
                if (status == 0) {
                    if (SystemClock.uptimeMillis() - this.sightPredictiveOnTime >= 1000L) {
                        this.sightPredictiveOnTime = 0L;
                        changed = true;
                    } else {
                        changed = false;
                    }
                } else {
                    this.sightPredictiveOnTime = 0L;
                }
            }
            // After a predictive off, a report of 1 within a second is not announced; later it
            // clears the prediction and is announced. Another status clears it and is announced
            // only if it changed. For example, with the off prediction at t = 0, a 1 at 400 ms is
            // silent but a 1 at 1200 ms is broadcast.
            if (this.sightPredictiveOffTime > 0L) {
                if (status == 1) {
                    if (SystemClock.uptimeMillis() - this.sightPredictiveOffTime >= 1000L) {
                        this.sightPredictiveOffTime = 0L;
                    } else {
                        notify = false;
                    }
                } else {
                    this.sightPredictiveOffTime = 0L;
                    notify = changed;
                }
            } else {
                notify = changed;
            }
        }
        if (notify && hasWeaponDetector()) {
            sendBroadcast("com.ixvivel.input.api.action.SIGHT_STATUS_CHANGED", 0L, null);
        }
    }

    /**
     * Re-syncs the grab only when the blocked state flips.
     */
    public final void setGrabBlocked(boolean blocked) {
        boolean changed = false;
        synchronized (this) {
            if (this.grabBlocked != blocked) {
                this.grabBlocked = blocked;
                changed = true;
            }
        }
        if (changed) {
            syncGrab();
        }
    }

    /**
     * The id is recorded only when the on/off state flips. Lock vision is released when the result
     * is off, including when regions are missing.
     */
    public final void setLockVision(int id, boolean enabled) {
        boolean changed = false;
        synchronized (this) {
            if (this.lockVisionOn != enabled) {
                this.lockVisionOn = enabled;
                this.lockVisionId = id;
                changed = true;
            }
        }
        if (changed && !isLockVisionOn()) {
            releaseLockVision();
        }
    }

    /**
     * The region is stored only when the id changes. The broadcast is sent only while scanning.
     */
    public final void setSightSwitcher(int id, Rect region) {
        boolean changed = false;
        synchronized (this) {
            if (this.sightSwitcherId != id) {
                this.sightSwitcherId = id;
                this.sightSwitcherRegion = region;
                changed = true;
            }
        }
        if (changed && hasWeaponDetector()) {
            sendBroadcast("com.ixvivel.input.api.action.SIGHT_SWITCHER_CHANGED", 0L, null);
        }
    }

    public final void setFps(long fps) {
        boolean changed = false;
        synchronized (this) {
            if (this.fps != fps) {
                this.fps = fps;
                changed = true;
            }
        }
        if (changed) {
            sendBroadcast("com.ixvivel.input.api.action.FPS_CHANGED", 0L, null);
        }
    }

    /**
     * Blocks grabbing while the keyguard is locked and unblocks it when unlocked.
     */
    public final void refreshLockState() {
        setGrabBlocked(isKeyguardLocked());
    }

    /**
     * A move away from status 1 refreshes the sight, unless the outline flag is set.
     * DRIVER_STATUS_CHANGED is broadcast only while scanning.
     */
    public final void setDriverStatus(int status) {
        boolean changed = false;
        synchronized (this) {
            if (this.driverStatus != status) {
                this.driverStatus = status;
                changed = true;
            }
        }
        if (changed) {
            if (getDriverStatus() != 1) {
                WeaponDetector detector = this.weaponDetector;
                if (detector != null && !this.sightOutlineFlag) {
                    detector.refreshSight();
                }
            }
            if (hasWeaponDetector()) {
                sendBroadcast("com.ixvivel.input.api.action.DRIVER_STATUS_CHANGED", 0L, null);
            }
        }
    }

    /**
     * Figure counterpart of setSightStatus. A pending squat (state 1) or voldemort (state 2)
     * prediction holds back any other state for one second and forces an announcement after it. A
     * pending stand (state 0) prediction suppresses non-zero states for a second, and when a later
     * one arrives the broadcast goes out even if the state had not changed.
     */
    public final void setFigureStatus(int figureId, Rect region) {
        boolean notify = true;
        synchronized (this) {
            boolean changed;
            if (this.figureStatus != figureId) {
                this.figureStatus = figureId;
                this.figureRegion = region;
                changed = true;
            } else {
                changed = false;
            }
            if (this.squatPredictiveTime > 0L) {
                if (figureId != 1) {
                    if (SystemClock.uptimeMillis() - this.squatPredictiveTime >= 1000L) {
                        this.squatPredictiveTime = 0L;
                        changed = true;
                    } else {
                        changed = false;
                    }
                } else {
                    this.squatPredictiveTime = 0L;
                }
            }
            if (this.voldemortPredictiveTime > 0L) {
                if (figureId != 2) {
                    if (SystemClock.uptimeMillis() - this.voldemortPredictiveTime >= 1000L) {
                        this.voldemortPredictiveTime = 0L;
                        changed = true;
                    } else {
                        changed = false;
                    }
                } else {
                    this.voldemortPredictiveTime = 0L;
                }
            }
            if (this.standPredictiveTime > 0L) {
                if (figureId != 0) {
                    if (SystemClock.uptimeMillis() - this.standPredictiveTime >= 1000L) {
                        this.standPredictiveTime = 0L;
                    } else {
                        notify = false;
                    }
                } else {
                    this.standPredictiveTime = 0L;
                    notify = changed;
                }
            } else {
                notify = changed;
            }
        }
        if (notify && hasWeaponDetector()) {
            sendBroadcast("com.ixvivel.input.api.action.FIGURE_STATUS_CHANGED", 0L, null);
        }
    }

    /**
     * Entering game status 2 also resets the joystick delay to 0.
     */
    public final void setGameStatus(int status) {
        boolean changed = false;
        synchronized (this) {
            if (this.gameStatus != status) {
                this.gameStatus = status;
                changed = true;
            }
        }
        if (changed) {
            sendBroadcast("com.ixvivel.input.api.action.GAME_STATUS_CHANGED", 0L, null);
            if (getGameStatus() == 2) {
                setJoystickDelay(0);
            }
        }
    }

    public final boolean isCryogenActive() {
        boolean z;
        synchronized (this) {
            z = this.cryogenActive;
        }
        return z;
    }

    /**
     * Forwards with the two extra axis values set to 0.
     */
    @Override
    public final void sendMotion(float x, float y, int pointerId, int action) {
        sendMotionEvent(pointerId, action, x, y, 0.0f, 0.0f);
    }

    /** The app sends the screen size and rotation (setScreenInfo); nothing is read here. */
    @Override
    public final void updateDisplayMetrics() {
    }

    /**
     * Always reports no focus.
     */
    @Override
    public final boolean isFocused() {
        return false;
    }

    /**
     * The new status travels as the broadcast extra.
     */
    public final void setDetectorStatus(int status) {
        boolean changed = false;
        synchronized (this) {
            if (this.detectorStatus != status) {
                this.detectorStatus = status;
                changed = true;
            }
        }
        if (changed) {
            sendBroadcast("com.ixvivel.input.api.action.DETECTOR_STATUS_CHANGED", getDetectorStatus(), null);
        }
    }

    public final void setBagStatus(int status) {
        boolean changed = false;
        synchronized (this) {
            if (this.bagStatus != status) {
                this.bagStatus = status;
                changed = true;
            }
        }
        if (changed && hasWeaponDetector()) {
            sendBroadcast("com.ixvivel.input.api.action.BAG_STATUS_CHANGED", 0L, null);
        }
    }

    /**
     * Parses a temperature reading and keeps one decimal, truncated towards zero. Values from -30
     * to 250 are taken as degrees, 45.67 becomes 45.6. Others are divided by 1000 first, 45670
     * becomes 45.6, and if still outside the range the previous value is kept. A non-numeric
     * string is silently ignored, and a change is broadcast after the lock is released.
     */
    public final void setCpuTemp(String tempStr) {
        boolean changed = false;
        synchronized (this) {
            if (!TextUtils.isEmpty(tempStr)) {
                try {
                    float rawTemp = Float.parseFloat(tempStr);
                    boolean validRaw = rawTemp >= -30.0f && rawTemp <= 250.0f;
                    float newTemp;
                    if (validRaw) {
                        newTemp = (int) (rawTemp * 10.0f) / 10.0f;
                    } else {
                        // values out of range are taken as millidegrees
                        float milliC = rawTemp / 1000.0f;
                        if (milliC < -30.0f || milliC > 250.0f) {
                            newTemp = this.cpuTemp;
                        } else {
                            newTemp = (int) (rawTemp * 10.0f / 1000.0f) / 10.0f;
                        }
                    }
                    if (this.cpuTemp != newTemp) {
                        this.cpuTemp = newTemp;
                        try {
                            // The cryogen state is re-evaluated only when the temperature source
                            // setting is 0; its failures are ignored so the new temperature is
                            // still recorded.
                            if (this.cryogenSource == 0) {
                                updateCryogen();
                            }
                        } catch (Exception e) {
                        }
                        changed = true;
                    }
                } catch (Exception e2) {
                }
            }
        }
        if (changed) {
            sendBroadcast("com.ixvivel.input.api.action.CPU_TEMP_CHANGED", 0L, null);
        }
    }

    public final String getTopAppPackage() {
        String str;
        synchronized (this) {
            str = this.topAppPackage;
        }
        return str;
    }

    public final int getTouchSlop() {
        int i;
        synchronized (this) {
            i = this.touchSlop;
        }
        return i;
    }

    public final Rect getSightSwitcherRegion() {
        Rect rect;
        synchronized (this) {
            rect = this.sightSwitcherRegion;
        }
        return rect;
    }

    public final int getPointerOffset() {
        int i;
        synchronized (this) {
            i = this.pointerOffset;
        }
        return i;
    }

    public final int getTouchSpeed() {
        int i;
        synchronized (this) {
            i = this.touchSpeed;
        }
        return i;
    }

    public final int getMouseSpeedFlag() {
        int i;
        synchronized (this) {
            i = this.mouseSpeedFlag;
        }
        return i;
    }

    public final Rect getWeaponRegion() {
        Rect rect;
        synchronized (this) {
            rect = this.weaponRegion;
        }
        return rect;
    }

    public final int getPointerRate() {
        int i;
        synchronized (this) {
            i = this.pointerRate;
        }
        return i;
    }

    public final int getWeaponIndex() {
        int i;
        synchronized (this) {
            i = this.weaponIndex;
        }
        return i;
    }

    public final int getWeaponId() {
        int i;
        synchronized (this) {
            i = this.weaponId;
        }
        return i;
    }

    public final boolean getScreenFlag() {
        boolean z;
        synchronized (this) {
            z = this.screenFlag;
        }
        return z;
    }

    /**
     * Starts the input server in this process: crash logger, server, hub, event reader, the APM
     * sampler, the process and uid observers, the request channel on the loopback port, then
     * INPUT_SERVER_STARTED. Returns the running request channel.
     */
    public static PacketServer start(String clientPackage, int port) throws java.io.IOException {
        // Set first so that failures during the rest of startup go to the crash logger.
        Thread.setDefaultUncaughtExceptionHandler(new app.weapon.CrashLogger());
        ApiServer server = new ApiServer(clientPackage);
        // Started inside a process that has an application (the host here), the server broadcasts
        // through its Context; under app_process there is none and "am broadcast" is used.
        server.shellBridge.context = android.app.ActivityThread.currentApplication();
        try {
            // Seeds the screen size and rotation from display 0 with stamp 0, so any later report
            // with a stamp of 0 or more can replace it. A missing display service is only logged.
            android.view.DisplayInfo display = android.hardware.display.DisplayManagerGlobal.getInstance().getDisplayInfo(0);
            if (display != null) {
                server.setScreenInfo(display.logicalWidth, display.logicalHeight, false, 0);
                server.setScreenRotation(display.rotation);
            }
        } catch (RuntimeException e) {
            Logger.logNotice("no display info: " + e);
        }
        // The hub must know the server before the event reader starts feeding it.
        InputHub.getInstance().server = server;
        new Thread(new app.weapon.EventReader(server), "EventReader").start();
        // the touch-downs a minute (APM_CHANGED), sampled every second
        new Timer("RateSampler", true).scheduleAtFixedRate(new app.weapon.RateSampler(server), 0L, 1000L);
        // The observers share the binder sender and watch the client's uid. A failure to register
        // is logged and startup continues without them.
        app.weapon.BinderSender binderSender = new app.weapon.BinderSender(server);
        try {
            int uid = app.weapon.PackageHelper.getApplicationInfo2(clientPackage).uid;
            app.weapon.ProcessObserverRegistrar.registerProcessObserver2(new app.weapon.ProcessObserver(binderSender, server, uid));
            app.weapon.ProcessObserverRegistrar.registerUidObserver(new app.weapon.UidWatcher(binderSender, uid));
        } catch (Exception e) {
            Logger.logError("register observers", e);
        }
        // The request channel listens on the given port. INPUT_SERVER_STARTED is sent only once it
        // is running, and the binder is then offered to the client with retries.
        PacketServer channel = new PacketServer(server, port);
        channel.start();
        server.sendBroadcast("com.ixvivel.input.api.action.INPUT_SERVER_STARTED", 0L, null);
        binderSender.retrySendBinder(64);
        Logger.logInfo("input server started for " + clientPackage + " on port " + channel.getPort());
        return channel;
    }

    /** app_process entry: ApiServer <client package> [port] [log dir]. */
    public static void main(String[] args) throws Exception {
        // Exits with status 2 when no client package is given. An optional third argument sets the
        // log directory before anything logs.
        if (args.length < 1) {
            System.err.println("usage: ApiServer <client package> [port] [log dir]");
            System.exit(2);
        }
        if (args.length > 2) {
            Logger.setDir(new java.io.File(args[2]));
        }
        // A port argument that is not a number throws. Without one the channel's default port is
        // used.
        int port = args.length > 1 ? Integer.parseInt(args[1]) : PacketServer.DEFAULT_PORT;
        // join keeps the process alive for as long as the request channel's thread runs.
        start(args[0], port).join();
    }
}
