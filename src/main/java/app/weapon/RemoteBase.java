package app.weapon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.input.InputManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Size;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManagerGlobal;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.detect.BluetoothMouseDevice;

import com.ixvivel.input.EventListener;

import input.protocol.ConnectionCallback;
import input.protocol.Packet;

/**
 * Base of the input server (ApiServer): the touch slots and their injection through the hidden
 * InputManager.injectInputEvent, the mouse cursor, the MOBA/macro gesture state the timed tasks
 * work on, and the callback binder the app may register. The code also named it ClientHandler and
 * TouchInjector. The device-host hooks and the cooler rule it shares with the in-app engine
 * (app.detect.GameInputManager) are in app.detect.RemoteBase.
 */
public abstract class RemoteBase extends app.detect.RemoteBase implements EventListener {
    /** Slot keys are group * 156 + index; ten groups (device ids 0..9). */
    public static final int SLOT_COUNT = 156 * 10;
    /** MotionEvent pointer ids must stay below 32. */
    public static final int MAX_POINTERS = 32;
    private static final Random random = new Random();

    /** State of one touch slot: the last action injected for it (0 down, 1 up, 2 move). */
    public static final class SlotState {
        public int state = 1;
        public int pointerId = -1;
        public final PointF point = new PointF();
    }

    /** A key held by the device for slot/index, and where it touches. */
    public static final class PressEntry {
        public final int slot;
        public final int index;
        public final int value;
        public final PointF point = new PointF();

        public PressEntry(int slot, int index, int value) {
            this.slot = slot;
            this.index = index;
            this.value = value;
        }
    }

    /** A mapped button: its identity (slot, index, value, flags) and its gesture state. */
    public static final class ButtonEntry {
        public final int slot;
        public final int index;
        public final int value;
        public final boolean enabled;
        public final boolean visible;
        public final int flags;
        public final PointF point = new PointF();
        public long pressTime;
        public int holdMs;
        public int holdCount;
        public final PointF downPoint = new PointF();
        public final PointF currentPoint = new PointF();
        public final PointF lastPoint = new PointF();
        public boolean pressed;

        public ButtonEntry(int slot, int index, int value, boolean enabled, boolean visible, int flags) {
            this.slot = slot;
            this.index = index;
            this.value = value;
            this.enabled = enabled;
            this.visible = visible;
            this.flags = flags;
        }
    }

    public static final class ButtonPoint {
        public final int index;
        public final int slot;
        public final PointF point = new PointF();

        public ButtonPoint(int index, int slot) {
            this.index = index;
            this.slot = slot;
        }
    }

    public static final class AssistTarget {
        public final int slot;
        public final int index;
        public final int value;

        public AssistTarget(int slot, int index, int value) {
            this.slot = slot;
            this.index = index;
            this.value = value;
        }
    }

    /** Random spread added to target points so repeated taps do not land on one pixel. */
    public static final class Jitter {
        public int spread = 0;
        public int offset = 0;
    }

    /** A random offset in [offset - spread, offset + spread]. */
    public static int randomOffset(int spread, int offset) {
        if (spread <= 0) {
            return offset;
        }
        return offset + random.nextInt(spread * 2 + 1) - spread;
    }

    public final SlotState[] slots = new SlotState[SLOT_COUNT];
    private final int[] pointerKeys = new int[MAX_POINTERS];
    private long downTime = 0L;

    public final ArrayList<PressEntry> pressEntries = new ArrayList<>();
    public final ArrayList<ButtonEntry> buttonEntries = new ArrayList<>();
    public final ArrayList<ButtonPoint> buttonPoints = new ArrayList<>();
    public final HashMap<Integer, PointF> keyPoints = new HashMap<>();
    public final PointF keyTarget = new PointF();
    public final Jitter jitter = new Jitter();
    /** The slot last pressed or moved and still down, and where (0 = none). */
    public int heldSlot = 0;
    public PointF heldPoint = new PointF();
    public int releaseDelay = 0;
    public Timer heartbeatTimer = null;
    public boolean heartbeatEnabled = false;
    public Core2.CoordinateMapper gameMapper = new Core2.DefaultKeyMapper(0);
    public int gamePackageId = -1;
    public boolean forceRelative = false;
    public int extraMode = 0;
    public Rect aimRegion = null;
    public final PointF aimPoint = new PointF();
    public Rect visionBounds = null;
    public Rect simulatorRect = null;
    public float sensitivity = 1.0f;
    public float scale = 1.0f;
    public boolean primaryEnabled = false;
    public boolean secondaryEnabled = false;
    public boolean relativeLocked = false;
    public int relativeIndex = -1;
    public float moveX = 0.0f;
    public float moveY = 0.0f;
    public int moveLayer = 0;
    public float moveSpeed = 0.0f;
    public PointF moveTarget = null;
    public AssistTarget assistTarget = null;
    public boolean swipeKeyMatched = false;
    public boolean autoReleaseDisabled = false;
    public final PointF cursorOffset = new PointF();
    public float cursorSpeed = 1.0f;
    public boolean traceEnabled = false;
    public final int initialRotation;

    public boolean mouseMode = false;
    public final PointF cursorPoint = new PointF();
    public final PointF cursorCenter = new PointF();
    public final PointF touchDownPoint = new PointF();
    /** A re-press is pending (ApiServer also called it releasePending). */
    public boolean moveLocked = false;
    public int mouseSlot = 0;
    public final PointF mobaStartPoint = new PointF();
    public final PointF mobaEndPoint = new PointF();
    public final PointF mobaVector = new PointF();
    public final PointF mobaDelta = new PointF();
    /** The delayed re-press of a released hold (SmoothMoveTask); ApiServer also called it releaseTimer. */
    public Timer assistTimer = null;
    public Timer pendingTimer = null;
    public Timer holdTimer = null;
    public int pendingSlot = 0;
    public int activeSlot = 0;
    public int slotToggle = 0;
    public int periodicCount = 0;
    public long lastMoveTime = 0L;
    public boolean inputLocked = false;
    public final ArrayDeque<Long> timeHistory = new ArrayDeque<>();
    /** The drag geometry is the current game's mapper. */
    public final Core2.Geometry geometry = new Core2.Geometry(() -> gameMapper);
    /** Runs a mapped button's drag tasks in the order its touches came. */
    public final ExecutorService dragExecutor = Executors.newSingleThreadExecutor();
    public Size lockVision = new Size(1, 1);
    public int joystickDelay = 0;
    public int captureId = -1;
    public Rect captureTarget = null;
    public int[][] primaryAdjustment = null;
    public int[][] secondaryAdjustment = null;
    public ConnectionCallback callback = null;

    public RemoteBase() {
        for (int i = 0; i < SLOT_COUNT; i++) {
            slots[i] = new SlotState();
        }
        for (int i = 0; i < MAX_POINTERS; i++) {
            pointerKeys[i] = -1;
        }
        this.initialRotation = readRotation();
    }

    private static int readRotation() {
        try {
            return WindowManagerGlobal.getWindowManagerService().getDefaultDisplayRotation();
        } catch (Throwable e) {
            return 0;
        }
    }

    // ---- what ApiServer implements ----

    public abstract void beforeInjectMotionEvent(int action, float x, float y);

    public abstract void setPlaying(boolean playing);

    public abstract Packet handlePacket(Packet packet);

    public abstract List<? extends BluetoothMouseDevice> getAllBtDevices();

    public abstract void syncGrab();

    public abstract void sendDeviceStates();

    public abstract Rect getExtendVisionProtectRegion();

    public abstract Rect getExtendVisionRegion();

    public abstract boolean getHIDMouseMode();

    public abstract Rect getJoyStickRegion();

    public abstract int getScreenHeight();

    public abstract int getScreenWidth();

    public abstract float getTolerance();

    public abstract void setApmMode(int mode);

    public abstract boolean isLockVisionOn();

    public abstract void setScreenInfo(int width, int height, boolean flag, int stamp);

    public abstract void setScreenRotation(int rotation);

    public abstract void updateJoystick(int x, int y, int slotIndex);

    // ---- the device links' hooks (app.detect.RemoteBase) ----

    /** A device's state change also re-checks the grab, and a connected device gets the config. */
    @Override
    public void onDeviceStateChanged(BluetoothMouseDevice device, int state) {
        syncGrab();
        if (state == 2) {
            sendDeviceStates();
        }
    }

    /** Bytes from a device go through the hub's framing to InputHub.parsePacket. */
    @Override
    public void onDeviceData(BluetoothMouseDevice device, byte[] data) {
        InputHub.getInstance().onProcessCmd(device.deviceIndex, data);
    }

    /** The PC link's bytes go on to the app, whose PC link reads them. */
    @Override
    public void onPcData(byte[] data) {
        sendBroadcast("com.ixvivel.input.api.action.PC_DATA", 0L, Base64.encodeToString(data, Base64.NO_WRAP));
    }

    /** Bytes for a relay device go out through the hub. */
    @Override
    public void sendRelayData(BluetoothMouseDevice device, byte[] data) {
        InputHub.getInstance().sendBytes(device.deviceIndex, data);
    }

    /** The server has no Context of its own: GATT links connect without one. */
    @Override
    public Context getGattContext() {
        return null;
    }

    /** What the event reader reads from the grabbed devices goes to the hub. */
    @Override
    public void onProcessCmd(int deviceId, byte[] data) {
        InputHub.getInstance().onProcessCmd(deviceId, data);
    }

    @Override
    public void onEvent(int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7, int i8, int i9, int i10) {
        InputHub.getInstance().onEvent(i, i1, i2, i3, i4, i5, i6, i7, i8, i9, i10);
    }

    /**
     * A device key's touch (pointer = device * 156 + index; action 0 down, 2 move, 1 up, -1 the
     * key's position only). While a joystick region is set, the JOY STICK key (index 1) drives the
     * joystick (x, y < 0 on release); a mapped button (packet 37) is dragged from its down point
     * through the game's geometry (a move by PathMoveTask, then PositionUpdateTask; the release by
     * PathMoveTask); a position is kept as the key's point; any other touch is injected.
     */
    @Override
    public void handleTouchEvent(float x, float y, int pointerId, int action) {
        if (pointerId % 156 == 1 && action >= 0 && getJoyStickRegion() != null) {
            updateJoystick(action == 1 ? -1 : (int) x, action == 1 ? -1 : (int) y, pointerId / 156);
            return;
        }
        ButtonEntry button = null;
        synchronized (this) {
            if (action == -1) {
                keyPoints.put(pointerId, new PointF(x, y));
                return;
            }
            for (ButtonEntry entry : buttonEntries) {
                if (entry.enabled && entry.slot * 156 + entry.index == pointerId) {
                    button = entry;
                }
            }
            if (button == null || action == 0) {
                if (button != null) {
                    button.pressed = false;
                    button.pressTime = SystemClock.uptimeMillis();
                    button.holdMs = button.value;
                    button.downPoint.set(x, y);
                    button.currentPoint.set(x, y);
                    button.lastPoint.set(x, y);
                }
                // the mouse's touch (MOUSE, 56) is the one TapHoldTask lifts once it stays idle
                if (pointerId == mouseSlot * 156 + 56) {
                    activeSlot = pointerId;
                    lastMoveTime = SystemClock.uptimeMillis();
                    cursorPoint.set(x, y);
                }
                injectMotionEvent(x, y, pointerId, action);
                return;
            }
            button.pressed = action == 1;
        }
        float dx = x - button.downPoint.x;
        float dy = y - button.downPoint.y;
        dragExecutor.submit(action == 2 && slots[pointerId].state == 2
                ? new PositionUpdateTask(dx, dy, pointerId, button, this)
                : new PathMoveTask(dx, dy, pointerId, button, this));
    }

    // ---- injection ----

    public boolean injectInputEvent(InputEvent event, int mode) {
        try {
            return InputManager.getInstance().injectInputEvent(event, mode);
        } catch (Exception e) {
            Logger.logError("inject " + event, e);
            return false;
        }
    }

    public final boolean handleKeyEvent(KeyEvent event, int mode) {
        return injectInputEvent(event, mode);
    }

    /**
     * Injects one pointer of the screen's multi-touch state. action is 0 (down), 1 (up) or 2
     * (move), as in MotionEvent; the pointer keeps its id from down to up, and the event carries
     * every pointer that is down.
     */
    public final synchronized boolean sendMotionEvent(int pointerId, int action, float x, float y, float pressure, float size) {
        if (pointerId < 0 || pointerId >= MAX_POINTERS) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        boolean wasDown = pointerKeys[pointerId] != -1;
        if (action == MotionEvent.ACTION_DOWN && wasDown) {
            action = MotionEvent.ACTION_MOVE;
        } else if (action != MotionEvent.ACTION_DOWN && !wasDown) {
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            pointerKeys[pointerId] = pointerId;
        }
        int count = 0;
        for (int key : pointerKeys) {
            if (key != -1) {
                count++;
            }
        }
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        int index = 0;
        int actionIndex = 0;
        for (int id = 0; id < MAX_POINTERS; id++) {
            if (pointerKeys[id] == -1) {
                continue;
            }
            MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
            p.id = id;
            p.toolType = MotionEvent.TOOL_TYPE_FINGER;
            MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
            SlotState last = pointerState(id);
            if (id == pointerId) {
                c.x = x;
                c.y = y;
                actionIndex = index;
            } else {
                c.x = last.point.x;
                c.y = last.point.y;
            }
            c.pressure = pressure > 0.0f ? pressure : 1.0f;
            c.size = size > 0.0f ? size : 1.0f;
            props[index] = p;
            coords[index] = c;
            index++;
        }
        pointerState(pointerId).point.set(x, y);
        int eventAction;
        if (action == MotionEvent.ACTION_DOWN) {
            if (count == 1) {
                downTime = now;
                eventAction = MotionEvent.ACTION_DOWN;
            } else {
                eventAction = MotionEvent.ACTION_POINTER_DOWN | (actionIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            }
        } else if (action == MotionEvent.ACTION_UP) {
            eventAction = count == 1 ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_POINTER_UP | (actionIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            pointerKeys[pointerId] = -1;
        } else {
            eventAction = MotionEvent.ACTION_MOVE;
        }
        MotionEvent event = MotionEvent.obtain(downTime, now, eventAction, count, props, coords, 0, 0, 1.0f, 1.0f,
                0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        boolean injected = injectInputEvent(event, Packet.LOOPBACK);
        event.recycle();
        return injected;
    }

    private final SlotState[] pointerStates = new SlotState[MAX_POINTERS];

    private SlotState pointerState(int id) {
        if (pointerStates[id] == null) {
            pointerStates[id] = new SlotState();
        }
        return pointerStates[id];
    }

    /** The slot key of a button or mouse slot (the key space is the slot table's). */
    public final int toInjectId(int slot) {
        return slot;
    }

    /**
     * Injects the touch of one slot (key = group * 156 + index): a down takes a free pointer id,
     * an up gives it back. The hook beforeInjectMotionEvent sees every event first.
     */
    public final synchronized void injectMotionEvent(float x, float y, int key, int action) {
        if (key < 0 || key >= SLOT_COUNT) {
            return;
        }
        SlotState slot = slots[key];
        beforeInjectMotionEvent(action, x, y);
        if (action == MotionEvent.ACTION_DOWN && slot.pointerId < 0) {
            for (int id = 0; id < MAX_POINTERS; id++) {
                if (pointerKeys[id] == -1 && !isPointerTaken(id)) {
                    slot.pointerId = id;
                    break;
                }
            }
            if (slot.pointerId < 0) {
                Logger.logNotice("no free pointer for slot " + key);
                return;
            }
        } else if (slot.pointerId < 0) {
            return;
        }
        sendMotionEvent(slot.pointerId, action, x, y, 0.0f, 0.0f);
        slot.state = action;
        slot.point.set(x, y);
        if (action == MotionEvent.ACTION_UP) {
            slot.pointerId = -1;
            if (heldSlot == key) {
                heldSlot = 0;
            }
        } else {
            heldSlot = key;
            heldPoint.set(x, y);
        }
        synchronized (timeHistory) {
            if (action == MotionEvent.ACTION_DOWN) {
                timeHistory.add(SystemClock.uptimeMillis());
                while (timeHistory.size() > 1000) {
                    timeHistory.poll();
                }
            }
        }
    }

    private boolean isPointerTaken(int id) {
        for (SlotState state : slots) {
            if (state.pointerId == id) {
                return true;
            }
        }
        return false;
    }

    /** Releases every touch still down. */
    public final synchronized void resetPointers() {
        for (int key = 0; key < SLOT_COUNT; key++) {
            SlotState slot = slots[key];
            if (slot.pointerId >= 0) {
                injectMotionEvent(slot.point.x, slot.point.y, key, MotionEvent.ACTION_UP);
            }
        }
    }

    /** Releases every touch and forgets held and pending gestures. */
    public final synchronized void resetTouches() {
        resetPointers();
        heldSlot = 0;
        moveLocked = false;
        inputLocked = false;
        for (ButtonEntry entry : buttonEntries) {
            entry.pressed = false;
        }
    }

    /** A tap at (x, y) held for holdMs (the hit test of packet 6). */
    public final void hitTestFrame(float x, float y, float holdMs) {
        int key = SLOT_COUNT - 1;
        injectMotionEvent(x, y, key, MotionEvent.ACTION_DOWN);
        SystemClock.sleep((long) holdMs);
        injectMotionEvent(x, y, key, MotionEvent.ACTION_UP);
    }

    public final synchronized void releaseAssist() {
        AssistTarget target = assistTarget;
        if (target == null) {
            return;
        }
        int key = target.slot * 156 + target.index;
        if (key >= 0 && key < SLOT_COUNT && slots[key].state != 1) {
            injectMotionEvent(slots[key].point.x, slots[key].point.y, key, MotionEvent.ACTION_UP);
        }
    }

    /** Lifts the touches that hold the view inside the extended vision region. */
    public final synchronized void releaseLockVision() {
        Rect region = getExtendVisionRegion();
        if (region == null) {
            return;
        }
        for (int key = 0; key < SLOT_COUNT; key++) {
            SlotState slot = slots[key];
            if (slot.state != 1 && region.contains((int) slot.point.x, (int) slot.point.y)) {
                injectMotionEvent(slot.point.x, slot.point.y, key, MotionEvent.ACTION_UP);
            }
        }
    }

    /** Sends the pending holds: each pressed button is moved once more to its current point. */
    public final synchronized void dispatchHolds() {
        for (ButtonEntry entry : buttonEntries) {
            if (entry.pressed) {
                int key = entry.slot * 156 + entry.index;
                if (slots[key].state != 1) {
                    injectMotionEvent(entry.currentPoint.x, entry.currentPoint.y, key, MotionEvent.ACTION_MOVE);
                }
            }
        }
    }

    public final void startMobaInfo() {
        Logger.writeLog("moba", "vector: " + mobaVector + ", delta: " + mobaDelta, true);
    }

    // ---- cursor and modes ----

    public final synchronized PointF getCursorPoint() {
        return new PointF(cursorPoint.x + cursorOffset.x, cursorPoint.y + cursorOffset.y);
    }

    public final synchronized void updateCursorSpeed() {
        cursorSpeed = sensitivity * scale;
    }

    public final synchronized void setMouseFlag(boolean mouse) {
        mouseMode = mouse;
    }

    public final synchronized void setJoystickDelay(int delayMs) {
        joystickDelay = delayMs;
    }

    /** Mouse slot, idle time (ms) after which the held touch is lifted, and the relative mode. */
    public final synchronized void setRelativeMode(int slot, int idleMs, boolean relative) {
        mouseSlot = slot;
        periodicCount = idleMs;
        mouseMode = relative;
        lastMoveTime = SystemClock.uptimeMillis();
        if (holdTimer == null) {
            holdTimer = new Timer();
            holdTimer.scheduleAtFixedRate(new TapHoldTask(this), 0L, 10L);
        }
    }

    /** The vision region: the cursor rests at its centre. */
    public final synchronized void setRegionRect(Rect region) {
        if (region == null) {
            return;
        }
        cursorCenter.set(region.exactCenterX(), region.exactCenterY());
        cursorPoint.set(cursorCenter.x, cursorCenter.y);
        touchDownPoint.set(cursorCenter.x, cursorCenter.y);
        lockVision = new Size(Math.max(1, region.width()), Math.max(1, region.height()));
    }

    public final synchronized void setCaptureTarget(int id, Rect target) {
        captureId = id;
        captureTarget = target;
    }

    public final synchronized void setAdjustment(int[][] primary, int[][] secondary) {
        primaryAdjustment = primary;
        secondaryAdjustment = secondary;
    }

    public final boolean isKeyguardLocked() {
        try {
            return WindowManagerGlobal.getWindowManagerService().isKeyguardLocked();
        } catch (Throwable e) {
            return false;
        }
    }

    // ---- the app's callback binder ----

    public final synchronized boolean hasCallback() {
        return callback != null;
    }

    public final synchronized void setCallback(IBinder binder) {
        callback = binder == null ? null : new ConnectionCallback.Stub.Proxy(binder);
    }

    public final void sendIntent(Intent intent) {
        ConnectionCallback target;
        synchronized (this) {
            target = callback;
        }
        if (target == null) {
            return;
        }
        try {
            target.handleIntent(intent);
        } catch (Exception e) {
            Logger.logError("callback gone", e);
            synchronized (this) {
                callback = null;
            }
        }
    }
}
