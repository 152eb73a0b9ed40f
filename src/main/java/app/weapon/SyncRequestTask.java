/*
 * Runnable queued by InputHub when a device's stream loses sync. It sends that device a two-byte
 * request, command 7, through EventHub while holding the hub lock.
 */
package app.weapon;

import com.ixvivel.input.EventHub;

import java.io.ByteArrayOutputStream;

public final class SyncRequestTask implements Runnable {
    public final InputHub hub;
    public final int deviceId;

    public SyncRequestTask(final InputHub hub, final int deviceId) {
        this.hub = hub;
        this.deviceId = deviceId;
    }

    @Override
    public void run() {
        synchronized (hub.lock) {
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(7);
            stream.write((byte) 0); // packet size
            final byte[] bytes = stream.toByteArray();
            // The size byte is patched after building, so the packet sent is {7, 2}.
            bytes[1] = (byte) bytes.length;

            EventHub.event_hub_recv_data(deviceId, bytes, hub);
        }
    }
}
