package com.ixvivel.input;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/*
 * Stand-in for com.ixvivel.input.EventHub, the face of the input server's native library (evdev
 * grab/read of the attached mouse and keyboard, and the virtual "hub" device the server feeds).
 * The native library is not in the tree and cannot run on this machine. This plain Java version
 * keeps the same static calls:
 *  - grabEvents(grab) succeeds while a device is attached (attached, default true);
 *  - readEvents(...) blocks and hands the frames fed from outside (feed) to the listener given to
 *    the hub (the InputHub), as the native reader hands the virtual device's output, and the
 *    events read from the grabbed devices (feedEvent) to its owner, an EventListener;
 *  - event_hub_recv_data answers a sync request (command 7) with the sync marker, like the device;
 *  - every call is recorded (sent, touches, ticks) so tests can see what the server sent.
 */
public final class EventHub {
    public static volatile boolean attached = true;
    public static volatile boolean grabbed = false;
    public static volatile EventListener listener = null;
    public static final List<byte[]> sent = new ArrayList<>();
    public static final List<int[]> touches = new ArrayList<>();
    public static volatile int ticks = 0;
    private static final LinkedBlockingQueue<Object[]> incoming = new LinkedBlockingQueue<>();
    private static volatile boolean reading = false;

    private EventHub() {
    }

    public static boolean grabEvents(boolean grab) {
        if (grab && !attached) {
            return false;
        }
        grabbed = grab;
        return true;
    }

    /** Queues a frame that virtual device deviceId sends (what the native reader would deliver). */
    public static void feed(int deviceId, byte[] frame) {
        incoming.add(new Object[]{deviceId, frame});
    }

    /** Queues an event read from a grabbed device (the eleven values of EventListener.onEvent). */
    public static void feedEvent(int... values) {
        incoming.add(new Object[]{java.util.Arrays.copyOf(values, 11)});
    }

    /**
     * The reader loop: delivers queued frames to the hub listener and events to the owner until
     * stopReading. With nonBlocking it returns once the queue is empty.
     */
    public static void readEvents(boolean nonBlocking, int config, Object owner) {
        reading = true;
        while (reading) {
            Object[] item;
            try {
                item = nonBlocking ? incoming.poll() : incoming.poll(50, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return;
            }
            if (item == null) {
                if (nonBlocking) {
                    return;
                }
                continue;
            }
            if (item.length == 1) {
                int[] v = (int[]) item[0];
                ((EventListener) owner).onEvent(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10]);
                continue;
            }
            EventListener target = listener;
            if (target != null) {
                target.onProcessCmd((Integer) item[0], (byte[]) item[1]);
            }
        }
    }

    public static void stopReading() {
        reading = false;
    }

    public static void event_hub_recv_data(int deviceId, byte[] data, EventListener hub) {
        listener = hub;
        synchronized (sent) {
            sent.add(data.clone());
        }
        if (data.length >= 2 && data[0] == 7) {
            hub.onProcessCmd(deviceId, "SYNC!@#$%^".getBytes());
        }
    }

    public static void event_hub_touch_event(int deviceId, byte code, byte action, int dx, int dy, EventListener hub) {
        listener = hub;
        synchronized (touches) {
            touches.add(new int[]{deviceId, code, action, dx, dy});
        }
    }

    public static void event_hub_tick(EventListener hub) {
        listener = hub;
        ticks++;
    }
}
