/*
 * Holds one process-wide USB relay session. findAndRequestPermission registers the shared receiver
 * once, picks the given or a matching attached device, and requests permission. After the grant,
 * the receiver starts a UsbIoThread that claims interface 0 and bulk-reads its first endpoint.
 * Received bytes collect in readBuffer and are cut into packets by a command nibble and a length
 * byte, with a resync on a marker when framing is lost; packets reach the notifier only while
 * relayId is non-negative. write sends on the second endpoint and queues unsent bytes, and close
 * tears the session down.
 */
package com.ixvivel.game.device;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;

import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.Device;

import java.io.ByteArrayOutputStream;

import Core2.DeviceUtils;

final public class UsbRelayManager {
    /**
     * Set when permission is requested and cleared only by close; while it is non-null,
     * findAndRequestPermission ignores further attaches, so one device is handled at a time.
     */
    public UsbDevice usbDevice = null;
    /**
     * Cache for buildLabel; close resets it so the next device gets its own label.
     */
    public String label = null;
    public UsbDeviceConnection connection = null;
    public UsbManager usbManager = null;
    public UsbIoThread ioThread = null;
    /**
     * A negative value, -1 by default, means no relay: packets are then dropped after framing, and
     * no relay disconnect is reported.
     */
    public int relayId = -1;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the manager; the
     * conflict check and the sync timeout are posted to it.
     */
    public final Handler handler = new Handler();
    public final UsbEventReceiver receiver = new UsbEventReceiver(this);
    public final DeviceInfo notifier = DeviceInfo.getInstance();
    public static UsbRelayManager instance = null;

    /**
     * Created lazily on the first call and reused afterwards; the receiver built by its
     * no-argument constructor reaches the session through it.
     */
    static public UsbRelayManager getInstance() {
        if (UsbRelayManager.instance == null) {
            UsbRelayManager.instance = new UsbRelayManager();
        }
        return UsbRelayManager.instance;
    }

    public String getRelayKey() {
        return "RELAY:" + this.buildLabel();
    }

    /**
     * Does nothing while a device is held. A null device means scanning the attached devices for
     * the first one with either of two vendor and product pairs; if none matches, at most the
     * receiver registration happens.
     */
    public void findAndRequestPermission(Context context, UsbDevice device) {
        if (this.usbDevice != null) {
            return;
        }

        // usbManager is null only before the first call, so the receiver is registered once, on
        // the context passed in.
        if (this.usbManager == null) {
            this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            IntentFilter filter = new IntentFilter();
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            filter.addAction("com.ixvivel.game.device.action.REQUEST_PERMISSION");
            context.registerReceiver(this.receiver, filter);
        }

        if (device == null) {
            for (UsbDevice dev : this.usbManager.getDeviceList().values()) {
                if ((17224 == dev.getVendorId()
                        && 2000 == dev.getProductId())
                        || (6421 == dev.getVendorId()
                        && 2001 == dev.getProductId())) {
                    device = dev;
                    break;
                }
            }
        }

        if (device != null) {
            // Drops any connection or I/O thread left over, then records the device so the
            // receiver's match check accepts the permission reply.
            this.close();
            this.usbDevice = device;
            // FLAG_CANCEL_CURRENT replaces an earlier pending intent for the same action; from
            // Android 12 a mutability flag must be given.
            int flag = PendingIntent.FLAG_CANCEL_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flag = flag | PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent intent = PendingIntent.getBroadcast(
                    context,
                    0,
                    new Intent("com.ixvivel.game.device.action.REQUEST_PERMISSION"),
                    flag
            );
            // The answer comes back as the REQUEST_PERMISSION broadcast, which the receiver's
            // permission branch handles.
            this.usbManager.requestPermission(device, intent);
        }
    }

    /**
     * Returns the cached label, or null when there is neither a cache nor a device. A 12-character
     * serial such as "0123456789AB" becomes "01:23:45:67:89:AB", which goes through
     * DeviceUtils.resolveName with the product name and the registry's config string; any other
     * serial, or none, gives the product name alone.
     */
    public String buildLabel() {
        if (this.label == null && this.usbDevice != null) {
            String serial = this.usbDevice.getSerialNumber();
            // A 12-character serial is formatted as colon-separated pairs
            if (serial == null || serial.length() != 12) {
                this.label = this.usbDevice.getProductName();
            } else {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 6; i++) {
                    if (sb.length() > 0) {
                        sb.append(":");
                    }
                    sb.append(serial.substring(2 * i, 2 * i + 2));
                }
                this.label = DeviceUtils.resolveName(this.usbDevice.getProductName(),
                        sb.toString(), Device.getInstance().buildConfigString());
            }
        }
        return this.label;
    }

    /**
     * Can be called repeatedly, since each step checks for null first. The interface is released
     * while holding the I/O thread's monitor, the same one write synchronizes on, so a release
     * cannot interleave with a write. Nulling connection is what ends the read loop in run.
     */
    public void close() {
        if (this.ioThread != null) {
            synchronized (this.ioThread) {
                try {
                    if (this.connection != null && this.ioThread.iface != null) {
                        this.connection.releaseInterface(this.ioThread.iface);
                    }
                } catch (Exception e) {
                    AppHelper.logException("Usb device cancel exception: ", e);
                }
            }
            this.ioThread = null;
        }
        // The interface is released above, while the connection is still open.
        if (this.connection != null) {
            try {
                this.connection.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.connection = null;
        }
        this.usbDevice = null;
        this.label = null;
    }

    public final class UsbIoThread extends Thread {
        /**
         * readBuffer holds readCount received bytes not yet framed, starting at index 0.
         * writeBuffer holds writeCount bytes that a bulk write did not send. Each buffer is 1 MiB.
         */
        public final byte[] readBuffer = new byte[1024 * 1024];
        public int readCount = 0;
        public final byte[] writeBuffer = new byte[1024 * 1024];
        public int writeCount = 0;
        /**
         * While this is true, nextPacket frames nothing and onBytesReceived searches the buffered
         * bytes for the sync marker.
         */
        public boolean syncing = false;
        public final UsbInterface iface;
        public final UsbEndpoint inEndpoint;
        public final UsbEndpoint outEndpoint;

        /**
         * Reuses the manager's open connection or opens one, then takes interface 0, with endpoint
         * 0 as input and endpoint 1 as output. If claiming fails, the connection is closed and
         * nulled, so run returns at once without reading.
         */
        public UsbIoThread(UsbDevice device) {
            super();
            if (UsbRelayManager.this.connection == null) {
                UsbRelayManager.this.connection = UsbRelayManager.this.usbManager.openDevice(device);
            }
            this.iface = device.getInterface(0);
            UsbEndpoint inEp = null;
            UsbEndpoint outEp = null;
            if (this.iface != null) {
                inEp = this.iface.getEndpoint(0);
                outEp = this.iface.getEndpoint(1);
            }
            this.inEndpoint = inEp;
            this.outEndpoint = outEp;
            if (UsbRelayManager.this.connection != null && this.iface != null) {
                // Passing true for force lets Android detach a kernel driver bound to the
                // interface.
                if (!UsbRelayManager.this.connection.claimInterface(this.iface, true)) {
                    try {
                        UsbRelayManager.this.connection.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    UsbRelayManager.this.connection = null;
                }
            }
        }

        /**
         * Runs on the read thread. It appends the new bytes after readCount, resyncs if needed,
         * then drains every complete packet; while relayId is negative, packets are still consumed
         * but not forwarded.
         */
        public void onBytesReceived(int recvNum, byte[] rawData) {
            final byte[] buffer = this.readBuffer;
            try {
                System.arraycopy(rawData, 0, buffer, this.readCount, recvNum);
                this.readCount += recvNum;
                // The 10-byte marker is searched from the start of the buffer. For example, 3 junk
                // bytes before it give syncOffset 3, and consume(13) drops the junk and the marker
                // together. Without a match the bytes stay, and the next read searches again.
                if (this.syncing) {
                    final byte[] SYNC_FRAME = "SYNC!@#$%^".getBytes();
                    int syncOffset = -1;
                    for (int scanPos = 0; scanPos <= this.readCount - SYNC_FRAME.length;
                         scanPos++) {
                        boolean allMatch = true;
                        for (int cmpIdx = 0; cmpIdx < SYNC_FRAME.length; cmpIdx++) {
                            if (buffer[scanPos + cmpIdx] != SYNC_FRAME[cmpIdx]) {
                                allMatch = false;
                                break;
                            }
                        }
                        if (allMatch) {
                            syncOffset = scanPos;
                            break;
                        }
                    }
                    if (syncOffset >= 0) {
                        AppHelper.logChunked("sync success");
                        this.consume(syncOffset + 10);
                        this.syncing = false;
                    }
                }
            } catch (Exception e) {
                System.exit(0);
            }

            while (true) {
                byte[] packet = this.nextPacket();
                if (packet == null) {
                    break;
                }
                if (UsbRelayManager.this.relayId >= 0) {
                    // A two-byte packet 0x00 0x02 is framed but not relayed.
                    if (packet.length == 2 && packet[0] == 0x00 && packet[1] == 0x02) {
                        continue;
                    }
                    UsbRelayManager.this.notifier.writeRelayCmd(
                            UsbRelayManager.this.relayId,
                            UsbRelayManager.this.getRelayKey(),
                            packet);
                }
            }
        }

        @Override
        public void run() {
            // Nothing happens without a connection or an input endpoint. With the 500 ms timeout,
            // a close that nulls connection stops the loop after the current transfer. Results of
            // zero or less are skipped, and an exception ends the loop; leaving the loop reports a
            // relay disconnect if one is active and then closes the session.
            if (UsbRelayManager.this.connection != null && this.inEndpoint != null) {
                // Read bytes cycle
                byte[] buffer = new byte[this.inEndpoint.getMaxPacketSize()];
                while (UsbRelayManager.this.connection != null) {
                    try {
                        int recvNum = UsbRelayManager.this.connection.bulkTransfer(
                                this.inEndpoint, buffer, buffer.length, 500);
                        if (recvNum > 0) {
                            this.onBytesReceived(recvNum, buffer);
                        }
                    } catch (Exception e) {
                        AppHelper.logException("Usb accessory read broken", e);
                        break;
                    }
                }
                if (UsbRelayManager.this.relayId >= 0) {
                    UsbRelayManager.this.notifier.disconnectDevice(
                            UsbRelayManager.this.relayId,
                            UsbRelayManager.this.getRelayKey());
                }
                UsbRelayManager.this.close();
            }
        }

        /**
         * Synchronized on this thread, the monitor close takes when it releases the interface.
         * When a backlog exists, new data is appended behind it and the whole backlog is sent,
         * which keeps bytes in order. For example, sending 60 of 100 bytes shifts the remaining 40
         * to the front. A backlog is retried only on the next write call.
         */
        public synchronized void write(byte[] data) {
            if (UsbRelayManager.this.connection != null && this.outEndpoint != null) {
                if (this.writeCount > 0) {
                    try {
                        System.arraycopy(data, 0, this.writeBuffer, this.writeCount, data.length);
                        this.writeCount += data.length;
                    } catch (Exception e) {
                        System.exit(0);
                    }
                    try {
                        int rest = UsbRelayManager.this.connection.bulkTransfer(
                                this.outEndpoint,
                                this.writeBuffer,
                                this.writeCount,
                                500);
                        if (rest > 0) {
                            if (rest != this.writeCount) {
                                try {
                                    System.arraycopy(this.writeBuffer,
                                            rest,
                                            this.writeBuffer,
                                            0,
                                            this.writeCount - rest);
                                    this.writeCount -= rest;
                                } catch (Exception e) {
                                    System.exit(0);
                                }
                            } else {
                                this.writeCount = 0;
                            }
                        }
                    } catch (Exception e) {
                        AppHelper.logException("Usb device write exception: ", e);
                    }
                } else {
                    try {
                        int writeCount = UsbRelayManager.this.connection.bulkTransfer(
                                this.outEndpoint,
                                data,
                                data.length,
                                500);
                        // Without a backlog the data goes out directly. A failed send queues all
                        // of it, and a send of 4 out of 10 bytes queues the last 6.
                        if (writeCount < 0) {
                            try {
                                System.arraycopy(data, 0, this.writeBuffer, this.writeCount, data.length);
                                this.writeCount += data.length;
                            } catch (Exception e) {
                                System.exit(0);
                            }
                        } else if (writeCount < data.length) {
                            try {
                                System.arraycopy(data, writeCount, this.writeBuffer, this.writeCount, data.length - writeCount);
                                this.writeCount += data.length - writeCount;
                            } catch (Exception e) {
                                System.exit(0);
                            }
                        }
                    } catch (Exception e) {
                        AppHelper.logException("Usb device write exception: ", e);
                        try {
                            System.arraycopy(data, 0, this.writeBuffer, this.writeCount, data.length);
                            this.writeCount += data.length;
                        } catch (Exception ex) {
                            System.exit(0);
                        }
                    }
                }
            }
        }

        /**
         * Only acts while the registry reports relayId connected. It sends the two-byte request
         * {7, 2}, whose second byte is set to the array length, and sets syncing so framing stops
         * until the marker arrives.
         */
        public void startSync() {
            final Device device = Device.getInstance();
            if (device.isStateConnected(UsbRelayManager.this.relayId)) {
                this.syncing = true;
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                buffer.write(7);
                buffer.write(0);
                byte[] data = buffer.toByteArray();
                data[1] = (byte) data.length;
                this.write(data);
                // Report an error if still syncing after the delay.
                UsbRelayManager.this.handler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (UsbIoThread.this.syncing) {
                                    // relayId is read when the timeout fires, so the error names
                                    // whatever relay is active at that point.
                                    int deviceId = UsbIoThread.this.getOuter().relayId;
                                    if (device.isStateConnected(deviceId)) {
                                        Intent intent = new Intent(
                                                "com.ixvivel.game.device.action.USB_DEVICE_ERROR");
                                        intent.putExtra(
                                                "com.ixvivel.game.device.action.extra.DEVICE_ID",
                                                UsbIoThread.this.getOuter().relayId);
                                        UsbIoThread.this.getOuter().notifier.context
                                                .sendBroadcast(intent);
                                    }
                                }
                            }
                        },
                        3000);
            }
        }

        /**
         * Returns one complete packet from the front of readBuffer, or null when none is ready or
         * framing is lost. After leading 0xff bytes are dropped, the low nibble of byte 0 is the
         * command and byte 1 is the total packet length, header included; command 4 takes 5 bytes
         * regardless of byte 1. For example, 0x31 0x04 0xAA 0xBB yields a 4-byte packet with
         * command 1.
         */
        public byte[] nextPacket() {
            int start = 0;
            int readCount = this.readCount;
            final byte[] buffer = this.readBuffer;
            for (; start < readCount; start++) {
                // Skip leading 0xff bytes
                if ((buffer[start] &
                        0xff) != 0xff) {
                    break;
                }
            }
            if (start > 0) {
                this.consume(start);
            }

            readCount = this.readCount;
            if (readCount >= 2 && !this.syncing) {
                byte cmd = (byte) (buffer[0] & 0x0f);
                // Commands 13 to 15 are not framed; the bytes are kept and a resync starts.
                if (cmd >= 13) {
                    AppHelper.logChunked("UNKNOWN CMD, begin syncing");
                    this.startSync();
                    return null;
                } else {
                    int dataLength = (cmd == 4) ? 5 : (buffer[1] &
                            0xff);
                    // A length byte of 0 cannot frame anything, so it also starts a resync.
                    if (dataLength > 0) {
                        if (readCount >= dataLength) {
                            byte[] data = new byte[dataLength];
                            try {
                                System.arraycopy(buffer, 0, data, 0, dataLength);
                            } catch (Exception e) {
                                System.exit(0);
                            }
                            this.consume(dataLength);
                            return data;
                        } else {
                            // For an incomplete packet, the bytes stay until more arrive.
                            return null;
                        }
                    } else {
                        AppHelper.logChunked("ZERO CMD length, begin syncing");
                        this.startSync();
                        return null;
                    }
                }
            }
            return null;
        }

        /**
         * Drops the first numBytes by shifting the rest to index 0; numBytes must not exceed
         * readCount.
         */
        public void consume(int numBytes) {
            final byte[] buffer = this.readBuffer;
            if (numBytes == this.readCount) {
                this.readCount -= numBytes;
            } else {
                try {
                    System.arraycopy(buffer, numBytes, buffer, 0, this.readCount - numBytes);
                    this.readCount -= numBytes;
                } catch (Exception e) {
                    System.exit(0);
                }
            }
        }

        final UsbRelayManager getOuter() {
            return UsbRelayManager.this;
        }
    }
}
