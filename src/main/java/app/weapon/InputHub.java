/*
 * Receives raw bytes per device through onProcessCmd and appends them to one of ten 1 MB buffers.
 * It resynchronizes on a marker when the stream is lost and cuts complete packets off the front
 * for parsePacket. parsePacket forwards touches, key states, raw data and device descriptions to
 * the ApiServer. Outgoing data and the touch-slot tasks reach EventHub on a one-thread executor.
 * The calls shown here hold lock, so they run one at a time in submission order.
 */
package app.weapon;

import android.graphics.Point;
import android.view.MotionEvent;

import com.ixvivel.input.EventHub;
import com.ixvivel.input.EventListener;
import com.ixvivel.input.server.ApiServer;

import app.detect.BluetoothMouseDevice;

import input.protocol.PacketBuilder;

import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Keeps one receive buffer per device, splits it into packets for parsePacket, and maps touches
 * onto TouchSlots.
 */
public final class InputHub implements EventListener {
    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static InputHub getInstance() {
        if (instance == null)
            instance = new InputHub();
        return instance;
    }

    public static InputHub instance;

    /**
     * A single worker thread, so queued EventHub work runs one task at a time in submission order.
     */
    public static final ThreadPoolExecutor executor =
            (ThreadPoolExecutor) Executors.newFixedThreadPool(1);

    /**
     * Must be assigned before any packet arrives, because onProcessCmd and parsePacket dereference
     * it.
     */
    public ApiServer server;

    /**
     * Drives HubTimerTask every 20 ms while set; null while stopped.
     */
    public Timer timer = null;

    @Override
    public void onProcessCmd(final int deviceId, final byte[] buf) {
        final int bufSize = buf.length;

        // Device ids outside 0 to 9 have no buffer and are dropped.
        if (deviceId < 0 || deviceId >= buffers.length)
            return;

        // When the new bytes do not fit, everything already buffered is thrown away and one sync
        // request is queued; the syncing flag prevents a second one. Data larger than a whole
        // buffer is then dropped, and anything smaller is copied into the emptied buffer.
        if (bufSize > buffers[deviceId].length - bufferLengths[deviceId]) {
            // no room left for the data, drop what is buffered and begin syncing
            Logger.logInfo("buffer full, begin syncing");
            bufferLengths[deviceId] = 0;
            if (!syncing[deviceId]) {
                syncing[deviceId] = true;
                executor.execute(new SyncRequestTask(this, deviceId));
            }
            if (bufSize > buffers[deviceId].length)
                return;
        }

        try {
            System.arraycopy(buf, 0, buffers[deviceId], bufferLengths[deviceId], bufSize);
            bufferLengths[deviceId] += bufSize;

            // While syncing, the whole buffer is searched for the 10-byte marker, and everything
            // up to and including it is consumed. For example, a marker found at offset 3 consumes
            // 13 bytes. Until the marker is found, bytes pile up unparsed.
            if (syncing[deviceId]) {
                int offset = -1;
                final byte[] bytes = "SYNC!@#$%^".getBytes();

                for (int i = 0; i <= bufferLengths[deviceId] - bytes.length; i++) {
                    boolean found = true;

                    for (int j = 0; j < bytes.length; j++) {
                        if (buffers[deviceId][i + j] != bytes[j]) {
                            found = false;
                            break;
                        }
                    }

                    if (!found)
                        continue;

                    offset = i;
                    break;
                }

                if (offset >= 0) {
                    Logger.logInfo("sync success");
                    consume(deviceId, offset + 10);
                    syncing[deviceId] = false;
                }
            }
        } catch (final Exception e) {
            // Any failure while copying ends the whole process.
            System.exit(0);
        }

        // Looked up once per call; with no device, packets are still cut off and discarded.
        final BluetoothMouseDevice mouse = server.findDevice(deviceId);

        while (true) {
            // remove invalid data (255)
            int offset = 0;
            // Leading 0xFF bytes are filler and are dropped before each packet.
            while (offset < bufferLengths[deviceId] && (buffers[deviceId][offset] & 0xff) == 255)
                offset++;
            if (offset > 0) {
                consume(deviceId, offset);
            }

            int packetSize = 0;
            byte[] parsedAction = null;

            // A packet needs at least its command byte and its size byte, and nothing is parsed
            // while waiting for the sync marker.
            if (bufferLengths[deviceId] < 2 || syncing[deviceId])
                break;

            // The command is the low four bits of the first byte.
            final byte cmd = (byte) (buffers[deviceId][0] & 0x0F);

            // For example, a first byte of 0x24 gives command 4 and 5 bytes, while 0x21 followed
            // by 8 gives an 8-byte packet.
            if (cmd < 13) {
                // command 4 has a fixed size, the others carry it in the second byte
                if (cmd == 4) {
                    packetSize = 5;
                } else {
                    packetSize = (buffers[deviceId][1] & 0xff);
                }
            }

            if (cmd >= 13 || packetSize < 2) {
                // commands 13 ~ 15 are unknown and a packet holds at least its command and size bytes, begin syncing
                Logger.logInfo("UNKNOWN CMD, begin syncing");
                syncing[deviceId] = true;
                final SyncRequestTask req = new SyncRequestTask(this, deviceId);
                executor.execute(req);
                break;
            }

            // An incomplete packet stays buffered until more bytes arrive.
            if (bufferLengths[deviceId] < packetSize) {
                break;
            }

            // The copy is taken before consume shifts the buffer over it.
            parsedAction = new byte[packetSize];

            try {
                System.arraycopy(buffers[deviceId], 0, parsedAction, 0, packetSize);
            } catch (final Exception e) {
                System.exit(0);
            }

            consume(deviceId, packetSize);

            if (mouse != null) {
                parsePacket(mouse, parsedAction);
            }
        }
    }

    /**
     * One device frame. Touch frames go to the server's touch entry (key = device * 156 + index;
     * group 0 down, 1 move, 2 up, 5 a position), action frames go to sendHandleAction, and the device
     * text (its JSON description) is kept and announced.
     */
    public final void parsePacket(BluetoothMouseDevice device, byte[] data) {
        // The parsers are tried in a fixed order and the first one that accepts the frame handles
        // it. A frame that no parser accepts is ignored.
        PacketBuilder.AxisPacket axis = PacketBuilder.parseAxis(data.length, data);
        if (axis != null) {
            // Keys stay apart per device; for example, device 1 with index 3 gives 159.
            int key = device.deviceIndex * 156 + axis.index;
            if (axis.group == 0) {
                server.handleTouchEvent(axis.axisX, axis.axisY, key, 0);
            } else if (axis.group == 1) {
                server.handleTouchEvent(axis.axisX, axis.axisY, key, 2);
            } else if (axis.group == 2) {
                server.handleTouchEvent(axis.axisX, axis.axisY, key, 1);
            } else if (axis.group == 5) {
                server.handleTouchEvent(axis.axisX, axis.axisY, key, -1);
            }
            return;
        }
        PacketBuilder.TextPacket text = PacketBuilder.parseText(data.length, data);
        if (text != null) {
            boolean changed;
            // Locking the device makes the compare, replace and reload one step against other code
            // locking it. configJson must be non-null, since equals is called on it. The broadcast
            // is sent after the lock is released.
            synchronized (device) {
                changed = !device.configJson.equals(text.text);
                device.configJson = text.text;
                if (changed) {
                    device.loadConfig();
                }
            }
            if (changed) {
                server.sendBroadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", device.deviceIndex, null);
            }
            return;
        }
        PacketBuilder.KeyStatePacket keyState = PacketBuilder.parseKeyState(data.length, data);
        if (keyState != null) {
            server.sendHandleAction(keyState.button, keyState.state, keyState.param1, keyState.param2, device.deviceIndex);
            return;
        }
        PacketBuilder.RawPacket raw = PacketBuilder.parseRaw(data.length, data);
        if (raw != null) {
            server.onPcData(raw.data);
            return;
        }
        // Data and status frames only announce a state change.
        if (PacketBuilder.parseData(data.length, data) != null || PacketBuilder.parseStatus(data.length, data) != null) {
            server.sendBroadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", device.deviceIndex, null);
        }
    }

    /**
     * Removes count bytes from the front by shifting the rest down; count must not exceed the
     * buffered length. A full consume only resets the length, with no copy.
     */
    public void consume(final int deviceId, final int count) {
        final byte[] buf = buffers[deviceId];
        final int bufLen = bufferLengths[deviceId];

        if (count == bufLen) { // all consumed
            bufferLengths[deviceId] = bufLen - count;
        } else {
            try {
                System.arraycopy(buf, count, buf, 0, bufLen - count);
                bufferLengths[deviceId] -= count;
            } catch (final Exception e) {
                System.exit(0);
            }
        }
    }

    public void sendBytes(final int deviceId, final byte[] buf) {
        // type 3 packets: mode 3 drops the device's touch slots, any other packet except mode 2 starts the 20ms timer
        if (buf.length <= 2 || buf[0] != 3 || buf[2] != 2) {
            // For example, bytes {3, x, 3} release and remove that device's slots and stop the
            // timer once no slots remain. Bytes {3, x, 2} touch neither the slots nor the timer.
            if (buf.length > 2 && buf[0] == 3 && buf[2] == 3) {
                releaseSlots(deviceId);
                removeSlots(deviceId);
                if (slots.isEmpty()) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
            } else if (timer == null) {
                timer = new Timer();
                timer.scheduleAtFixedRate(new HubTimerTask(this), 0, 20);
            }
        }

        // Every buffer, whatever its type, is forwarded to EventHub on the executor under lock.
        // The slot and timer changes above happen first, on the caller's thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    EventHub.event_hub_recv_data(deviceId, buf, InputHub.this);
                }
            }
        });
    }

    /**
     * Each held slot of the device is marked free at once and gets one queued release event
     * (action 2).
     */
    public void releaseSlots(final int deviceId) {
        for (final TouchSlot slot : slots) {
            if (slot.deviceId == deviceId && slot.pointerId >= 0) {
                slot.pointerId = -1;

                final Runnable release = new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            EventHub.event_hub_touch_event(slot.deviceId, (byte) slot.code, (byte) 2, 0, 0, InputHub.this);
                        }
                    }
                };

                executor.execute(release);
            }
        }
    }

    public void removeSlots(final int deviceId) {
        // Iterates backwards so that removing an element does not skip the one after it.
        for (int i = slots.size() - 1; i >= 0; --i) {
            TouchSlot slot = slots.get(i);
            if (slot.deviceId == deviceId)
                slots.remove(i);
        }
    }

    /**
     * One mapped touch area centered at origin: shape 0 is a circle, any other value a rectangle,
     * and a width or height of 0 means the screen size. pointerId is -1 while the slot is free,
     * and offset keeps the press position so moves are sent relative to it.
     */
    public static final class TouchSlot {
        public final int deviceId, code, shape, width, height;
        public final Point origin;
        public int pointerId;
        public final Point offset;

        public TouchSlot(final int deviceId, final int code, final int shape,
                         final int width, final int height, final Point point) {
            this.deviceId = deviceId;
            this.code = code;
            this.origin = point;
            this.shape = shape;
            this.width = width;
            this.height = height;

            this.pointerId = -1;
            this.offset = new Point();
        }
    }

    public void handleKey(final int keyCode, final int action, final int pointerId) {
        for (final TouchSlot slot : slots) {
            Runnable command = null;

            if (action == MotionEvent.ACTION_DOWN) {
                // A down claims every free slot with a matching code unless simulatorOn is set. An up
                // frees the slots held by that pointer.
                if (simulatorOn || slot.code != keyCode || slot.pointerId != -1)
                    continue;
                slot.pointerId = pointerId;
                command = new KeyEventTask(this, 2, slot);
            } else if (action == MotionEvent.ACTION_UP) {
                if (slot.pointerId != pointerId)
                    continue;
                slot.pointerId = -1;
                command = new KeyEventTask(this, 4, slot);
            } else {
                continue;
            }

            // One task is queued per matched slot: kind 2 on down, 4 on up. Other actions were
            // skipped above.
            executor.execute(command);
        }
    }

    /**
     * Ten devices, each with a 1 MB buffer allocated up front; bufferLengths holds how many
     * leading bytes are valid.
     */
    public final byte[][] buffers = new byte[10][1048576]; // 1MB
    public final int[] bufferLengths = new int[10];
    /**
     * True while waiting for the sync marker; this also stops packet parsing for that device.
     */
    public final boolean[] syncing = new boolean[10];
    /**
     * Held around every EventHub call made by this hub and its tasks.
     */
    public final Object lock = new Object();
    public final ArrayList<TouchSlot> slots = new ArrayList<InputHub.TouchSlot>();

    public boolean enabled = true;
    /**
     * In processTouchEvent, 0 makes the toggle area a circle and other values a rectangle.
     */
    public int rotation = 0;

    /**
     * Used as the size of zero-sized slots and of the toggle area.
     */
    public int screenWidth = 100, screenHeight = 100;
    /**
     * Center of the toggle area; a negative coordinate falls back to the center of the server's
     * screen.
     */
    public Point lastPoint = new android.graphics.Point(-1, -1);
    public boolean simulatorOn = false;
    /**
     * -1 means no first tap is pending.
     */
    public long simulatorToggleTime = -1;
    /** Quick pause (packet 49): while on, key pauseKey of slot pauseSlot taps pausePoint in pauseMode. */
    public boolean quickPause = false;
    public int pauseKey = -1;
    public int pauseSlot = -1;
    public int pauseMode = 0;
    public Point pausePoint = new Point();

    /**
     * Clears every device's length and sync flag.
     */
    public InputHub() {
        for (int i = 0; i < 10; i++) {
            bufferLengths[i] = 0;
            syncing[i] = false;
        }
    }

    /**
     * @return true if callback handled
     */
    public boolean processTouchEvent(
            boolean pretest, final int index, final int action, final int x, final int y) {
        // With pretest set, no slot or toggle state changes and nothing is queued; the call only
        // reports whether some slot would take the event. It returns true only when a slot
        // matched.
        boolean handled = false;
        for (final TouchSlot slot : slots) {
            Runnable command = null;

            if (action == MotionEvent.ACTION_DOWN) {
                if (simulatorOn)
                    continue;

                final int offsetX = x - slot.origin.x;
                final int offsetY = y - slot.origin.y;
                boolean overlapped;

                // For example, origin (100, 100), width 40 and a touch at (110, 115) give 100 +
                // 225 = 325, which is below 400, so it hits. A width of 0 uses half the screen
                // width as radius.
                if (slot.shape == 0) { // circle
                    float halfWidth = slot.width / 2f;
                    halfWidth = (slot.width == 0) ? screenWidth / 2f : halfWidth;
                    overlapped = offsetX * offsetX + offsetY * offsetY < halfWidth * halfWidth;
                } else {
                    float rectWidth = slot.width;
                    rectWidth = (slot.width == 0) ? screenWidth : rectWidth;
                    float rectHeight = slot.height;
                    rectHeight = (slot.height == 0) ? screenHeight : rectHeight;
                    // Strict comparisons, so a touch exactly on an edge misses.
                    overlapped = Math.abs(offsetX) < rectWidth / 2
                            && Math.abs(offsetY) < rectHeight / 2;
                }

                if (overlapped) {
                    // A held slot is skipped so that a second pointer cannot take it over.
                    if (slot.pointerId != -1) {
                        continue;
                    }
                    if (!pretest) {
                        slot.pointerId = index;
                        command = new KeyEventTask(this, 0, slot);
                        // Keeps the press position so later moves are sent relative to it.
                        slot.offset.x = x;
                        slot.offset.y = y;
                    }
                } else {
                    continue;
                }
            } else if (action == MotionEvent.ACTION_UP) {
                if (slot.pointerId == index) {
                    if (!pretest) {
                        slot.pointerId = -1;
                        command = new TouchReleaseTask(this, slot);
                    }
                } else {
                    continue;
                }
            } else { // MotionEvent.ACTION_MOVE
                if (slot.pointerId == index) {
                    if (!pretest) {
                        command = new TouchMoveTask(this, slot, x, y);
                    }
                } else {
                    continue;
                }
            }

            // Set in pretest mode too, which is what the pretest result reports.
            handled = true;

            if (!pretest)
                executor.execute(command);
        }

        if (handled)
            return true;

        // When no slot took a down, a tap inside the toggle area around lastPoint is checked
        // instead.
        if (enabled && !slots.isEmpty() && action == MotionEvent.ACTION_DOWN) {
            if (!pretest) {
                int lastX = lastPoint.x;
                int lastY = lastPoint.y;

                // Rotations 1 and 3 swap the server's width and height when finding the screen
                // center.
                if (lastX < 0)
                    lastX = server.screenRotation == 1 || server.screenRotation == 3
                            ? server.screenHeight / 2 : server.screenWidth / 2;
                if (lastY < 0)
                    lastY = server.screenRotation == 1 || server.screenRotation == 3
                            ? server.screenWidth / 2 : server.screenHeight / 2;

                final int offsetX = x - lastX;
                final int offsetY = y - lastY;
                boolean overlapped;

                if (rotation == 0) { // circle
                    final float halfWidth = screenWidth / 2f;
                    overlapped = offsetX * offsetX + offsetY * offsetY < halfWidth * halfWidth;
                } else {
                    overlapped = Math.abs(offsetX) < screenWidth / 2f && Math.abs(offsetY) < screenHeight / 2f;
                }

                if (overlapped) {
                    if (!pretest) {
                        // Two such downs within 250 ms flip simulatorOn. Resetting to -1 makes a third
                        // tap start a new pair.
                        if (System.currentTimeMillis() - simulatorToggleTime < 250) {
                            simulatorOn = !simulatorOn;
                            simulatorToggleTime = -1;
                            server.sendBroadcast("com.ixvivel.input.api.action.SIMULATOR_STATUS_CHANGED", 1L, null);
                        } else {
                            simulatorToggleTime = System.currentTimeMillis();
                        }
                    }
                    // A toggle tap is reported as not handled, so the touch is not claimed.
                    return false;
                }
            }
        }

        return false;
    }

    // EventListener implements
    @Override
    public void onEvent(int pretest, int index, int action, int x, int y, int i5, int i6, int i7, int i8, int i9, int i10) {
        // A nonzero pretest means true; the remaining arguments and the result are not used.
        processTouchEvent(pretest != 0, index, action, x, y);
    }
}
