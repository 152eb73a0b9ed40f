/*
 * Bridges a Bluetooth LE GATT peripheral to the rest of the program. Connecting discovers the
 * primary service and enables notifications on the notify characteristic, then, if the OTA service
 * exists, on the OTA version and block characteristics. Each descriptor write is started from the
 * previous one's completion and guarded by a 5000 ms timeout. Outgoing bytes are appended to a
 * shared buffer under writeLock and drained one write of at most 20 bytes at a time, the next
 * chunk starting from onCharacteristicWrite. Most failures funnel into onResync, which starts a
 * timed reconnect or tears the link down.
 */
package app.detect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.os.SystemClock;

import androidx.activity.result.DebugUtils;
import androidx.appcompat.widget.OverlayHandler;

import app.android.compat.FrameworkApiHelper;

import com.ixvivel.game.util.AppHelper;

import Core2.DeviceUtils;

import input.protocol.PacketBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public final class WriteScheduler extends BluetoothMouseDevice {
    /**
     * Descriptor written with ENABLE_NOTIFICATION_VALUE to switch on notifications; it is the
     * standard client characteristic configuration descriptor.
     */
    public static final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Live connection handle, null after teardown; the timeout task closes it and replaces it with
     * a fresh connection when reconnecting.
     */
    public BluetoothGatt gatt = null;
    public BluetoothGattCharacteristic writeCharacteristic = null;
    public BluetoothGattCharacteristic notifyCharacteristic = null;
    public BluetoothGattCharacteristic otaVersionCharacteristic = null;
    public BluetoothGattCharacteristic otaBlockCharacteristic = null;
    /**
     * Outgoing queue: bytes 0 to writeBufferLength-1 are pending, oldest first. Capacity is 1 MiB,
     * and data that would not fit is not copied at all.
     */
    public final byte[] writeBuffer = new byte[1048576];
    public int writeBufferLength = 0;
    /**
     * True from an accepted writeCharacteristic call until its onCharacteristicWrite, so
     * continueWrite never has two chunk writes outstanding.
     */
    public boolean writeInProgress = false;
    public final Object writeLock = new Object();
    /**
     * One-shot timer armed by scheduleTimeout, replaced or cleared only under timerLock.
     */
    public Timer timeoutTimer = null;
    /**
     * Holds the WriteRetryTask scheduled 100 ms after the stack refuses a chunk write.
     */
    public Timer retryTimer = null;
    public final Object timerLock = new Object();
    public final Object activityLock = new Object();
    /**
     * Uptime in ms of the last GATT callback or keepalive ping, read by onDisconnected for its
     * 5000 ms idle check.
     */
    public long lastActivityTime = 0;
    /**
     * True from the start of a timed resync until the descriptor chain finishes; continueWrite
     * sends nothing meanwhile.
     */
    public boolean connecting = false;
    /** Set while a dropped link is being re-connected; up to 3 tries when autoConnect is on. */
    public boolean closing = false;
    /**
     * Incremented by each reconnect the timeout task starts; onResync re-arms the timer only while
     * this is below 3.
     */
    public int reconnectAttempts = 0;
    /**
     * Delay in ms before the first resync timeout fires, taken from onDeviceInfoReceived.
     */
    public int connectTimeout = 5000;
    public boolean autoConnect = false;
    public UUID primaryServiceUuid;
    public UUID writeCharUuid;
    public UUID notifyCharUuid;
    public UUID otaServiceUuid;
    public UUID otaVersionCharUuid;
    public UUID otaBlockCharUuid;
    /**
     * Set by onModeChanged and cleared by the MTU and PHY callbacks; while either is set
     * continueWrite holds back queued data.
     */
    public boolean mtuPending = false;
    public boolean phyPending = false;
    public boolean dfuInProgress = false;
    /**
     * Whole firmware image: its first 16 bytes are the version header, and block n is the
     * blockSize bytes at offset n*blockSize.
     */
    public byte[] firmwareData;
    public int blockSize;
    public int blockIndex;

    public WriteScheduler(int deviceId, RemoteBase im) {
        super(deviceId, im);
    }

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            AppHelper.logChunked("onConnectionStateChange: " + status + "(" + newState + ")");
            // Any failing status goes to onResync whatever newState reports, so the switch below
            // only sees successful transitions.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                onResync(false);
                return;
            }
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    // Service discovery continues the connect chain in onServicesDiscovered.
                    gatt.discoverServices();
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    onResync(false);
                    break;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            DebugUtils.logInt("onServicesDiscovered: ", status);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                onResync(false);
                return;
            }

            BluetoothGattService service = gatt.getService(primaryServiceUuid);
            if (service == null) {
                onResync(false);
                return;
            }

            // writeCharacteristic is not null-checked; if it is missing, isWritable stays false
            // and onRawData queues nothing.
            writeCharacteristic = service.getCharacteristic(writeCharUuid);
            notifyCharacteristic = service.getCharacteristic(notifyCharUuid);
            if (notifyCharacteristic == null) {
                onResync(false);
                return;
            }

            // Turns on local delivery, then writes the descriptor; onDescriptorWrite cancels the
            // 5000 ms timeout armed here and continues the chain.
            gatt.setCharacteristicNotification(notifyCharacteristic, true);
            BluetoothGattDescriptor descr = notifyCharacteristic.getDescriptor(clientConfigUuid);
            descr.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descr);
            scheduleTimeout(5000);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] data = characteristic.getValue();
            AppHelper.logChunked("onCharacteristicRead: " + AppHelper.bytesToHex(data) + "(" + data.length + ")(" + status + ")");
            updateActivityTime();

            // Reads of the notify characteristic reach callback.onDeviceData only when the read
            // succeeded.
            if (characteristic.getUuid().equals(notifyCharacteristic.getUuid())) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    return;
                }
                callback.onDeviceData(WriteScheduler.this, data);
            } else if (otaVersionCharacteristic != null && characteristic.getUuid().equals(otaVersionCharacteristic.getUuid())) {
                // Logs the bytes at indices 9, 8, 1 and 0 as a dotted version, so the value needs
                // at least 10 bytes.
                AppHelper.logChunked("OTA version: " + data[9] + "." + data[8] + "." + data[1] + "." + data[0]);
            } else if (otaBlockCharacteristic != null && characteristic.getUuid().equals(otaBlockCharacteristic.getUuid())) {
                // Little-endian 16-bit block number: data[0]=0x34 and data[1]=0x12 give 0x1234
                // (4660). The 0xff00 mask drops the sign bits that the byte-to-int shift of
                // data[1] carries.
                int blockNumber = (data[0] & 0xff) | ((data[1] << 8) & 0xff00);
                AppHelper.logChunked("OTA block: " + blockNumber);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] data = characteristic.getValue();
            AppHelper.logChunked(DebugUtils.newBuilder("onCharacteristicWrite: ", status, "(")
                    .append(AppHelper.bytesToHex(data)).append(")(").append(data.length).append(")").toString());
            updateActivityTime();

            if (characteristic.getUuid().equals(writeCharacteristic.getUuid())) {
                // On success the acknowledged chunk is removed by sliding the rest forward. With
                // 50 bytes pending and 20 sent, bytes 20..49 move to 0..29 and the length becomes
                // 30.
                synchronized (writeLock) {
                    writeInProgress = false;
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        if (data.length < writeBufferLength) {
                            try {
                                System.arraycopy(writeBuffer, data.length, writeBuffer, 0, writeBufferLength - data.length);
                                writeBufferLength -= data.length;
                            } catch (Exception e) {
                                System.exit(0);
                            }
                        } else {
                            // The chunk covered everything pending, so the queue is emptied.
                            writeBufferLength = 0;
                        }
                    }
                }
                // The next chunk goes only after a successful write; after a failure the bytes
                // stay queued until something else calls continueWrite.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    continueWrite();
                }
            } else if (otaVersionCharacteristic != null && characteristic.getUuid().equals(otaVersionCharacteristic.getUuid())) {
                AppHelper.logChunked("OTA written identify");
            } else if (otaBlockCharacteristic != null && characteristic.getUuid().equals(otaBlockCharacteristic.getUuid())) {
                int blockNumber = (data[0] & 0xff) | ((data[1] << 8) & 0xff00);
                AppHelper.logChunked(DebugUtils.newBuilder("OTA written block: ", blockNumber, "/")
                        .append(firmwareData.length / blockSize).toString());
                // Each completed block write advances to the next block. The block count is
                // firmwareData.length / blockSize in integer division: 10000 bytes with blockSize
                // 16 give 625 blocks, and bytes past the last whole block are never sent.
                blockIndex ++;
                if (blockIndex < firmwareData.length / blockSize) {
                    // Packet layout is a 2-byte little-endian index followed by one block;
                    // blockIndex 300 gives 0x2C then 0x01.
                    byte[] nextBlocks = new byte[2 + blockSize];
                    nextBlocks[0] = (byte) (blockIndex & 0xFF);
                    nextBlocks[1] = (byte) ((blockIndex >> 8) & 0xFF);
                    System.arraycopy(firmwareData, blockIndex * blockSize, nextBlocks, 2, blockSize);
                    otaBlockCharacteristic.setValue(nextBlocks);
                    otaBlockCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    WriteScheduler.this.gatt.writeCharacteristic(otaBlockCharacteristic);
                    // Percent counts the block just sent: index 9 of 100 blocks reports 10%.
                    int percent = (blockIndex + 1) * 100 / (firmwareData.length / blockSize);
                    AppHelper.logChunked("OTA writing block: " + blockIndex + " percent: " + percent + "%");
                    callback.sendBroadcast("com.ixvivel.input.api.action.DFU_CHANGED", percent, null);
                } else {
                    // Reached when blockIndex equals the block count, so this reports 100% and
                    // ends the update.
                    int percent = blockIndex * 100 / (firmwareData.length / blockSize);
                    AppHelper.logChunked("OTA done " + percent + "%");
                    callback.sendBroadcast("com.ixvivel.input.api.action.DFU_CHANGED", percent, null);
                    dfuInProgress = false;
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] data = characteristic.getValue();
            AppHelper.logChunked("onCharacteristicChanged: " + AppHelper.bytesToHex(data) + "(" + data.length + ")");
            updateActivityTime();

            if (characteristic.getUuid().equals(notifyCharacteristic.getUuid())) {
                callback.onDeviceData(WriteScheduler.this, data);
            } else if (otaVersionCharacteristic != null && characteristic.getUuid().equals(otaVersionCharacteristic.getUuid())) {
                AppHelper.logChunked("OTA version: " + data[9] + "." + data[8] + "." + data[1] + "." + data[0]);
            } else if (otaBlockCharacteristic != null && characteristic.getUuid().equals(otaBlockCharacteristic.getUuid())) {
                int blockNumber = (data[0] & 0xff) | ((data[1] << 8) & 0xff00);
                DebugUtils.logInt("OTA block: ", blockNumber);
                // The device asks for a block by number; only in-range requests during an update
                // are served, and blockIndex jumps there so later write completions continue from
                // that block.
                if (dfuInProgress && blockNumber < firmwareData.length / blockSize) {
                    blockIndex = blockNumber;
                    byte[] nextBlocks = new byte[2 + blockSize];
                    nextBlocks[0] = (byte) (blockIndex & 0xFF);
                    nextBlocks[1] = (byte) ((blockIndex >> 8) & 0xFF);
                    System.arraycopy(firmwareData, blockIndex * blockSize, nextBlocks, 2, blockSize);
                    otaBlockCharacteristic.setValue(nextBlocks);
                    otaBlockCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    WriteScheduler.this.gatt.writeCharacteristic(otaBlockCharacteristic);
                    int percent = (blockIndex + 1) * 100 / (firmwareData.length / blockSize);
                    AppHelper.logChunked("OTA writing block: " + blockIndex + ", percent: " + percent + "%");
                    callback.sendBroadcast("com.ixvivel.input.api.action.DFU_CHANGED", percent, null);
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            AppHelper.logChunked(DebugUtils.newBuilder("onDescriptorWrite: ", status, "(")
                    .append(descriptor.getUuid().toString()).append(")").toString());
            updateActivityTime();

            // Chain order is notify, then OTA version, then OTA block characteristic; each step
            // cancels the timeout armed for it before acting on status.
            if (descriptor.getUuid().equals(clientConfigUuid)) {
                if (descriptor.getCharacteristic().equals(notifyCharacteristic)) {
                    cancelTimeout();
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // If the OTA service is present the next characteristic is enabled;
                        // otherwise the link counts as connected now.
                        BluetoothGattService service = gatt.getService(otaServiceUuid);
                        if (service != null) {
                            otaVersionCharacteristic = service.getCharacteristic(otaVersionCharUuid);
                            gatt.setCharacteristicNotification(otaVersionCharacteristic, true);
                            BluetoothGattDescriptor descr = otaVersionCharacteristic.getDescriptor(clientConfigUuid);
                            descr.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(descr);
                            scheduleTimeout(5000);
                        } else {
                            // Clearing connecting and closing lets writes resume and lets a later
                            // onResync start a new timed resync.
                            setConnectionState(BluetoothProfile.STATE_CONNECTED);
                            connecting = false;
                            closing = false;
                        }
                    } else {
                        onResync(false);
                    }
                } else if (descriptor.getCharacteristic().equals(otaVersionCharacteristic)) {
                    cancelTimeout();
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        BluetoothGattService service = gatt.getService(otaServiceUuid);
                        if (service != null) {
                            otaBlockCharacteristic = service.getCharacteristic(otaBlockCharUuid);
                            gatt.setCharacteristicNotification(otaBlockCharacteristic, true);
                            BluetoothGattDescriptor descr = otaBlockCharacteristic.getDescriptor(clientConfigUuid);
                            descr.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(descr);
                            scheduleTimeout(5000);
                        } else {
                            setConnectionState(BluetoothProfile.STATE_CONNECTED);
                            connecting = false;
                            closing = false;
                        }
                    } else {
                        onResync(false);
                    }
                } else if (descriptor.getCharacteristic().equals(otaBlockCharacteristic)) {
                    cancelTimeout();
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        setConnectionState(BluetoothProfile.STATE_CONNECTED);
                        connecting = false;
                        closing = false;
                    } else {
                        onResync(false);
                    }
                }
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            AppHelper.logChunked("onMtuChanged: " + status + "(" + mtu + ")");
            // Only clears the flag; queued data waits for the next onRawData or write completion
            // to call continueWrite.
            mtuPending = false;
        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyUpdate(gatt, txPhy, rxPhy, status);
            AppHelper.logChunked("onPhyUpdate: " + status + "(" + txPhy + "/" + rxPhy + ")");
            // phyPending is cleared only by this callback.
            phyPending = false;
        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyRead(gatt, txPhy, rxPhy, status);
            AppHelper.logChunked("onPhyRead: " + status + "(" + txPhy + "/" + rxPhy + ")");
        }
    };

    public final void cancelTimeout() {
        synchronized (timerLock) {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
        }
    }

    /**
     * At most one timeout exists: the previous one is cancelled first. When it fires with
     * autoConnect on, it closes the old connection, resolves the device again by address and
     * reconnects; a failing reconnect comes back through onResync(false), which re-arms 5000 ms
     * while fewer than 3 attempts were made. With autoConnect off it forces teardown with
     * onResync(true).
     */
    public final void scheduleTimeout(int ms) {
        cancelTimeout();
        synchronized (timerLock) {
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    AppHelper.logChunked("writeDescriptor/re-connect timeout");
                    if (autoConnect) {
                        if (gatt != null) {
                            gatt.disconnect();
                            gatt.close();
                            gatt = null;
                        }
                        String address = getAddress();
                        BluetoothDevice dev;
                        synchronized (WriteScheduler.this) {
                            // device is replaced under this object's monitor, the same lock
                            // onDeviceInfoReceived uses when it sets the device.
                            device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
                            dev = device;
                        }
                        if (getName() == null) {
                            System.exit(0);
                        } else {
                            AppHelper.logChunked("reconnect gatt: " + address);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                gatt = FrameworkApiHelper.connectGatt(dev, callback.getGattContext(), gattCallback);
                            } else {
                                // This reconnect path passes autoConnect false to connectGatt,
                                // unlike the initial connect.
                                gatt = dev.connectGatt(callback.getGattContext(), false, gattCallback);
                            }
                            // Drops any partly received inbound data before the new link delivers
                            // more.
                            receiveLength = 0;
                        }
                        reconnectAttempts++;
                    } else {
                        cancelTimeout();
                        onResync(true);
                    }
                }
            }, ms);
        }
    }

    @Override
    public final void onDeviceInfoReceived(String address, String primaryService, String writeChar, String notifyChar, String otaService, String otaVersionChar, String otaBlockChar, int timeout, boolean autoConnect) {
        AppHelper.logChunked("connect gatt: " + address + "/" + otaService + "/" + otaVersionChar + "/" + otaBlockChar);

        // UUID.fromString throws on malformed text, and the three required strings must be
        // non-null; null OTA strings leave their UUIDs null.
        primaryServiceUuid = UUID.fromString(primaryService);
        writeCharUuid = UUID.fromString(writeChar);
        notifyCharUuid = UUID.fromString(notifyChar);
        otaServiceUuid = otaService == null ? null : UUID.fromString(otaService);
        otaVersionCharUuid = otaVersionChar == null ? null : UUID.fromString(otaVersionChar);
        otaBlockCharUuid = otaBlockChar == null ? null : UUID.fromString(otaBlockChar);

        connectTimeout = timeout;
        this.autoConnect = autoConnect;
        closing = false;
        connecting = false;

        // Already connected to this address: only the current state is broadcast with deviceIndex
        // and the link is kept.
        if (isConnected() && address.equals(getAddress())) {
            callback.sendBroadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", deviceIndex, null);
        } else {
            onResync(false);
            BluetoothDevice dev;
            synchronized (this) {
                this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
                // configJson is emptied before loadConfig so settings from the previous device are
                // not carried over.
                configJson = "";
                loadConfig();
                dev = this.device;
            }
            // A null name leaves the state disconnected and no GATT connection is opened.
            if (getName() == null) {
                setConnectionState(BluetoothProfile.STATE_DISCONNECTED);
            } else {
                setConnectionState(BluetoothProfile.STATE_CONNECTING);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    gatt = FrameworkApiHelper.connectGatt(dev, callback.getGattContext(), gattCallback);
                } else {
                    gatt = dev.connectGatt(callback.getGattContext(), true, gattCallback);
                }
            }
        }

        if (!callback.getTopAppPackage().isEmpty()) {
            callback.sendBroadcast("com.ixvivel.input.api.action.TOP_APP_CHANGED", 0, null);
        }
        connectedTimeMillis = -1;
    }

    @Override
    public final void onConfigChanged() {
        onResync(true);
    }

    /**
     * While connected with no GATT activity for over 5000 ms, queues a ping through the normal
     * write path and resets the idle clock, so pings go out at most every 5 s.
     */
    @Override
    public final void onDisconnected() {
        if (isConnected()) {
            boolean longTime = false;
            synchronized (activityLock) {
                if (SystemClock.uptimeMillis() - lastActivityTime > 5000) {
                    longTime = true;
                }
            }
            if (longTime) {
                byte[] ping = PacketBuilder.buildPing();
                onRawData(ping);
                updateActivityTime();
            }
        }
    }

    /**
     * Appends data to the queue and tries to send. When isWritable is false the bytes are
     * discarded without error.
     */
    @Override
    public final void onRawData(byte[] data) {
        AppHelper.logChunked("write: " + AppHelper.bytesToHex(data) + "(" + data.length + ")(" + writeBufferLength + ")");
        synchronized (writeLock) {
            if (isWritable()) {
                // Overflow check: with 1048570 bytes pending, 10 more exceed 1048576, so nothing
                // is copied and onResync(false) runs while writeLock is held, which its own
                // reentrant lock allows.
                if (writeBufferLength + data.length <= writeBuffer.length) {
                    try {
                        System.arraycopy(data, 0, writeBuffer, writeBufferLength, data.length);
                        writeBufferLength += data.length;
                    } catch (Exception e) {
                        System.exit(0);
                    }
                } else {
                    onResync(false);
                }
            }
        }
        AppHelper.logChunked("write: done(" + writeBufferLength + ")");
        // Called after releasing writeLock; continueWrite takes the lock itself.
        continueWrite();
    }

    @Override
    public final void onNotify(int blockSize, String path) {
        DebugUtils.logString("start dfu: ", path);
        if (dfuInProgress) {
            AppHelper.logChunked("dfu is already ongoing");
            return;
        }
        if (otaVersionCharacteristic == null) {
            AppHelper.logChunked("dfu is not supported by this device");
            return;
        }
        FileInputStream fis = null;
        try {
            File file = new File(path);
            firmwareData = new byte[(int) file.length()];
            fis = new FileInputStream(file);
            // A single read call fills the array from the file.
            fis.read(firmwareData);
            dfuInProgress = true;
            this.blockSize = blockSize;

            byte[] ver = new byte[16];
            // A file shorter than 16 bytes makes this copy throw, and the RuntimeException handler
            // clears dfuInProgress.
            System.arraycopy(firmwareData, 0, ver, 0, 16);
            otaVersionCharacteristic.setValue(ver);
            otaVersionCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            gatt.writeCharacteristic(otaVersionCharacteristic);
            callback.sendBroadcast("com.ixvivel.input.api.action.DFU_CHANGED", 0, null);
        } catch (IOException e) {
            // An IOException can only come from opening or reading, which happen before
            // dfuInProgress is set, so the flag stays false.
            AppHelper.logChunked("dfu firmware read failed: " + e);
        } catch (RuntimeException e) {
            dfuInProgress = false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    public final void onModeChanged(int mode) {
        DebugUtils.logInt("request mtu: ", mode);
        if (gatt != null) {
            mtuPending = true;
            gatt.requestMtu(mode);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                phyPending = true;
                OverlayHandler.prepareGatt(gatt);
                gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
            }
        }
    }

    /**
     * Chooses one of three outcomes: start a timed resync of a healthy link, re-arm a pending
     * reconnect, or tear everything down.
     */
    @Override
    public final void onResync(boolean force) {
        // Resync happens only while connected, not forced, not already closing, with grab enabled
        // and the device supported by DeviceUtils.
        if (isConnected() && !force && !closing &&
                callback.isGrabEnabled() &&
                DeviceUtils.isSupported(getName(), getAddress())) {
            // Only the first call arms the resync; closing keeps later calls out of this branch
            // until the chain completes.
            if (!connecting) {
                connecting = true;
                closing = true;
                reconnectAttempts = 0;
                scheduleTimeout(connectTimeout);
                // Without autoConnect the state shows disconnecting, and the timeout later forces
                // teardown with onResync(true).
                if (!autoConnect) {
                    setConnectionState(BluetoothProfile.STATE_DISCONNECTING);
                }
                receiveLength = 0;
                synchronized (writeLock) {
                    writeBufferLength = 0;
                    writeInProgress = false;
                }
            }
        } else if (connecting && autoConnect && reconnectAttempts < 3) {
            scheduleTimeout(5000);
        } else {
            // Teardown also clears writeCharacteristic and the queue, so isWritable is false until
            // service discovery runs again.
            setConnectionState(BluetoothProfile.STATE_DISCONNECTED);
            if (gatt != null) {
                gatt.disconnect();
            }
            if (gatt != null) {
                gatt.close();
                gatt = null;
            }
            writeCharacteristic = null;
            receiveLength = 0;
            synchronized (writeLock) {
                writeBufferLength = 0;
                writeInProgress = false;
            }
            connecting = false;
            dfuInProgress = false;
        }
    }

    /**
     * Sends the oldest pending bytes, at most 20, when every gate is open. 45 pending bytes go out
     * as 20, then 20, then 5, each after the previous write completes.
     */
    public final void continueWrite() {
        synchronized (writeLock) {
            if (isWritable() && !writeInProgress && !connecting && isConnected() && !mtuPending && !phyPending) {
                if (writeBufferLength <= 0) {
                    return;
                }

                int blockLength = Math.min(writeBufferLength, 20);

                ByteBuffer buf = ByteBuffer.allocate(blockLength);
                buf.put(writeBuffer, 0, blockLength);
                writeCharacteristic.setValue(buf.array());
                // Write-without-response is used whenever the characteristic supports it.
                if ((writeCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                    writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                } else {
                    writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                }
                // A refused write leaves the data queued and writeInProgress false; any previous
                // retry timer is cancelled and a WriteRetryTask is scheduled 100 ms later.
                if (!gatt.writeCharacteristic(writeCharacteristic)) {
                    AppHelper.logChunked("continueWrite: writeCharacteristic return false");
                    if (retryTimer != null) {
                        retryTimer.cancel();
                        retryTimer = null;
                    }
                    retryTimer = new Timer();
                    retryTimer.schedule(new WriteRetryTask(this), 100);
                } else {
                    writeInProgress = true;
                }
            }
        }
    }

    public final void updateActivityTime() {
        synchronized (activityLock) {
            lastActivityTime = SystemClock.uptimeMillis();
        }
    }

    /**
     * True only with a live connection and a write characteristic that allows writes with or
     * without response.
     */
    public final boolean isWritable() {
        return gatt != null && writeCharacteristic != null &&
                ((writeCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0 ||
                        (writeCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0);
    }
}
