/*
 * Runs a Bluetooth LE GATT link for one command channel: it connects to a device, discovers the
 * command service, enables notifications on the notify characteristic and, when the OTA service
 * exists, on the identify and block characteristics, then reports the link ready. Outgoing bytes
 * from onRawData are queued in a 1 MiB buffer, and continueWrite sends them in chunks of at most
 * 20 bytes with one write in flight. Each completed write in onCharacteristicWrite starts the next
 * one. Incoming notifications go to feed. A 5-second timer guards each setup step and tears the
 * link down if a step stalls. Firmware updates send the image's first 16 bytes to the identify
 * characteristic, then fixed-size indexed blocks.
 */
package com.ixvivel.game.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.os.SystemClock;

import com.ixvivel.game.util.Device;

import Core2.DeviceUtils;
import input.protocol.PacketBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import static com.ixvivel.game.util.AppHelper.logChunked;
import static com.ixvivel.game.util.AppHelper.bytesToHex;

/**
 * Uses channelId, dispatcher, device, bufferLength, lastTimestamp and notifyState from
 * BluetoothCommandChannel. writeLock, timerLock and activityLock each guard their own group of
 * fields below, because GATT callbacks and callers of onRawData can touch the same state.
 */
public final class BleConnection extends BluetoothCommandChannel
{
    // Client Characteristic Configuration descriptor
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Set by onPush when it connects and nulled by onConnectionChanged on teardown. isReady and
     * canWrite test it, and onConnectionStateChange compares every callback's gatt against it.
     */
    public BluetoothGatt gatt = null;
    /**
     * These three are replaced on every onPush before any connection starts, and
     * onServicesDiscovered reads them.
     */
    public UUID serviceUuid;
    public UUID writeCharUuid;
    public UUID notifyCharUuid;
    /**
     * Both are resolved in onServicesDiscovered. Teardown clears writeChar but leaves notifyChar
     * as it was.
     */
    public BluetoothGattCharacteristic writeChar = null;
    public BluetoothGattCharacteristic notifyChar = null;
    // for ota
    public UUID otaServiceUuid;
    /**
     * The OTA UUIDs may be null when onPush gets null strings.
     */
    public UUID identifyCharUuid;
    public UUID blockCharUuid;
    /**
     * Each is resolved in onDescriptorWrite, only after the previous descriptor write succeeded
     * and only if the OTA service is present. Otherwise they stay null, and onMessage refuses to
     * start an update.
     */
    public BluetoothGattCharacteristic identifyChar = null;
    public BluetoothGattCharacteristic blockChar = null;

    /**
     * Bytes 0 to writeBufferLength-1 are the unsent data, oldest first. Sent bytes are removed
     * from the front by shifting the rest down.
     */
    public final byte[] writeBuffer = new byte[1048576];
    public int writeBufferLength = 0;
    /**
     * True while a writeCharacteristic call the stack accepted still awaits onCharacteristicWrite.
     * While it is true, continueWrite starts nothing new.
     */
    public boolean writePending = false;
    public final Object writeLock = new Object();

    /**
     * retryTimer is the 5-second setup timeout and is guarded by timerLock. continueTimer is the
     * 100 ms retry for a rejected write and is guarded by writeLock.
     */
    public Timer retryTimer = null;
    public Timer continueTimer = null;
    public final Object timerLock = new Object();

    /**
     * Uptime in ms of the last GATT callback or sent ping. onClose compares against it.
     */
    public long lastActivityTime = 0;
    public final Object activityLock = new Object();

    /**
     * True from the start of link setup until the descriptor chain reports state 2 or the link is
     * torn down. It blocks continueWrite and keeps onConnectionChanged from restarting setup.
     */
    public boolean connecting = false;
    /**
     * Set by onStatus and cleared only by onMtuChanged and onPhyUpdate. Either one holds back all
     * writes.
     */
    public boolean mtuPending = false;
    public boolean phyPending = false;

    // for ota
    public boolean dfuOngoing = false;
    /**
     * blockIndex is the last block sent. Each block carries blockSize bytes of the image after a
     * 2-byte little-endian index.
     */
    public byte[] firmware;
    public int blockIndex;
    public int blockSize;

    public BleConnection(final int channelId) { super(channelId); }

    @Override
    public final void onClose()
    {
        // Send a keep-alive packet after 5 s without traffic
        if (Device.getInstance().isStateConnected(channelId)) {
            // Pings only while the channel is connected. Example: last activity at 10000 ms and
            // now 15001 gives 5001 > 5000, so a ping is queued.
            boolean needPing;
            synchronized (activityLock) {
                needPing = SystemClock.uptimeMillis() - lastActivityTime > 5000;
            }
            if (needPing) {
                // The ping goes through onRawData, so it waits in the same queue as commands.
                // updateActivity then makes the next ping come at least 5 s later.
                onRawData(PacketBuilder.buildPing());
                updateActivity();
            }
        }
    }

    @Override
    public final void onOpen() { onConnectionChanged(true); }

    @Override
    public final void onPush(final String deviceAddress, final String serviceUuid, final String writeCharUuid, final String notifyCharUuid, final String otaServiceUuid, final String identifyCharUuid, final String blockCharUuid)
    {
        logChunked("connect gatt: " + deviceAddress + '/' + otaServiceUuid + '/' + identifyCharUuid + '/' + blockCharUuid);

        // All six UUIDs are parsed before any connection work. The three OTA ones stay null when
        // their strings are null.
        this.serviceUuid = UUID.fromString(serviceUuid);
        this.writeCharUuid = UUID.fromString(writeCharUuid);
        this.notifyCharUuid = UUID.fromString(notifyCharUuid);
        this.otaServiceUuid = otaServiceUuid == null ? null : UUID.fromString(otaServiceUuid);
        this.identifyCharUuid = identifyCharUuid == null ? null : UUID.fromString(identifyCharUuid);
        this.blockCharUuid = blockCharUuid == null ? null : UUID.fromString(blockCharUuid);

        // A new connection is made only when the channel is not connected or the address differs.
        // Otherwise only the state-changed broadcast is sent.
        if (!Device.getInstance().isStateConnected(channelId) || !deviceAddress.equals(getDeviceAddress())) {
            // With needClose false, this closes the old gatt only if a teardown condition holds.
            // Otherwise it marks connecting and arms the setup timeout.
            onConnectionChanged(false);
            final BluetoothDevice device;
            // The device is swapped under the object lock and copied to a local, so the connect
            // call below uses the instance set here.
            synchronized (this) {
                this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);
                dispatcher.updateDeviceInfo(channelId, getDeviceAddress(), getDeviceName(), "");
                device = this.device;
            }
            // With no device name, no connection is attempted and state 0 is reported.
            if (getDeviceName() == null) {
                notifyState(0);
            } else {
                notifyState(1);
                // From API 23 a helper makes the connection. Older releases call connectGatt with
                // autoConnect true.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    gatt = app.android.compat.FrameworkApiHelper.connectGatt(device, dispatcher.context, gattCallback);
                } else {
                    gatt = device.connectGatt(dispatcher.context, true, gattCallback);
                }
            }
        } else {
            dispatcher.broadcast(channelId, "com.ixvivel.input.api.action.DEV_STATE_CHANGED", 0);
        }

        dispatcher.broadcast(channelId, "com.ixvivel.input.api.action.TOP_APP_CHANGED", 0);
        // Reset on every push, whether or not a new connection starts.
        lastTimestamp = -1;
    }

    @Override
    public final boolean isReady()
    {
        // True as soon as connectGatt returned, before discovery. writeChar may still be null, so
        // writes go through canWrite.
        return gatt != null;
    }

    @Override
    public final void onStatus(final int mtu)
    {
        androidx.activity.result.DebugUtils.logInt("request mtu: ", mtu);
        if (gatt != null) {
            // Writes stop until onMtuChanged clears this. The chunk size in continueWrite stays 20
            // bytes whatever MTU is granted.
            mtuPending = true;
            gatt.requestMtu(mtu);
            if (Build.VERSION.SDK_INT >= 26) {
                // On API 26 and later, writes also wait for onPhyUpdate.
                phyPending = true;
                androidx.appcompat.widget.OverlayHandler.prepareGatt(gatt);
                gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
            }
        }
    }

    @Override
    public final void onConnectionChanged(final boolean needClose)
    {
        // Any one of these tears the link down: the channel is no longer connected, the caller
        // asked to close, the screen is not interactive, or DeviceUtils.isSupported rejects the device.
        if (!Device.getInstance().isStateConnected(channelId) || needClose || !dispatcher.powerManager.isInteractive() || !DeviceUtils.isSupported(getDeviceName(), getDeviceAddress())) {
            // The setup timeout is cancelled first, so it cannot call back into a link already
            // being torn down.
            cancelTimer();
            notifyState(0);

            // The link is disconnected before close; gatt is nulled first so that isReady() and
            // canWrite() report false and the callback the disconnect brings is a closed gatt's.
            BluetoothGatt closing = gatt;
            gatt = null;
            if (closing != null) { closing.disconnect(); closing.close(); }
            // Clearing writeChar makes canWrite false. notifyChar, identifyChar and blockChar keep
            // their previous values.
            writeChar = null;
            // Cancelled under writeLock, the same lock continueWrite holds when it creates this
            // timer.
            synchronized (writeLock) {
                if (continueTimer != null) { continueTimer.cancel(); continueTimer = null; }
            }
            dfuOngoing = false;

            // Both incoming and outgoing buffered bytes are dropped, so nothing stale reaches a
            // later link.
            bufferLength = 0;
            writeBufferLength = 0;
            writePending = false;
            connecting = false;
        } else if (!connecting) {
            connecting = true;
            // If no descriptor step cancels the timer within 5 s, it calls
            // onConnectionChanged(true) and the link is closed.
            startTimeoutTimer();
            notifyState(3);

            bufferLength = 0;
            writeBufferLength = 0;
            writePending = false;
        }
    }

    /**
     * One callback object serves every gatt this connection opens, which is why
     * onConnectionStateChange filters by gatt.
     */
    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback()
    {
        @Override
        public void onMtuChanged(final BluetoothGatt gatt, final int mtu, final int status) {
            super.onMtuChanged(gatt, mtu, status);
            logChunked("onMtuChanged: " + status + '(' + mtu + ')');
            // Clearing the flag sends nothing by itself. Queued bytes go out on the next onRawData
            // or completed write.
            mtuPending = false;
        }

        @Override
        public void onPhyUpdate(final BluetoothGatt gatt, final int txPhy, final int rxPhy, final int status) {
            super.onPhyUpdate(gatt, txPhy, rxPhy, status);
            logChunked("onPhyUpdate: " + status + '(' + txPhy + '/' + rxPhy + ')');
            phyPending = false;
        }

        @Override
        public void onPhyRead(final BluetoothGatt gatt, final int txPhy, final int rxPhy, final int status) {
            super.onPhyRead(gatt, txPhy, rxPhy, status);
            logChunked("onPhyRead: " + status + '(' + txPhy + '/' + rxPhy + ')');
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            logChunked("onConnectionStateChange: " + status + '(' + newState + ')');
            // A closed link reports nothing: the callback of a gatt already closed (DeviceInfo.removeDevice) is dropped.
            if (gatt != BleConnection.this.gatt) return;

            // A failed status tears the link down even when newState reports connected.
            if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothGatt.STATE_DISCONNECTED) {
                onConnectionChanged(false);
            } else if (newState == BluetoothGatt.STATE_CONNECTED) {
                // Discovery's result arrives in onServicesDiscovered.
                gatt.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            androidx.activity.result.DebugUtils.logInt("onServicesDiscovered: ", status);

            // On success, notifications are turned on locally and then in the device's CCCD, and
            // the timeout is re-armed. onDescriptorWrite continues the chain. A failure or a
            // missing service closes the link.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                final BluetoothGattService service = gatt.getService(serviceUuid);
                if (service != null) {
                    writeChar = service.getCharacteristic(writeCharUuid);
                    notifyChar = service.getCharacteristic(notifyCharUuid);
                    gatt.setCharacteristicNotification(notifyChar, true);
                    final BluetoothGattDescriptor cccd = notifyChar.getDescriptor(CLIENT_CONFIG_UUID);
                    cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(cccd);
                    startTimeoutTimer();
                    return;
                }
            }
            onConnectionChanged(false);
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            final byte[] data = characteristic.getValue();
            logChunked("onCharacteristicChanged: " + bytesToHex(data) + '(' + data.length + ')');
            updateActivity();

            // Notify payloads go to feed. Identify payloads log bytes 9, 8, 1 and 0 as a dotted
            // version. Block payloads are the device asking for a block index.
            if (characteristic.getUuid().equals(notifyChar.getUuid())) {
                feed(data);
            } else if (characteristic.getUuid().equals(identifyChar.getUuid())) {
                logChunked("OTA version: " + data[9] + '.' + data[8] + '.' + data[1] + '.' + data[0]);
            } else if (characteristic.getUuid().equals(blockChar.getUuid())) {
                if (data.length < 2) {
                    return;
                }
                // The index is little-endian, and the masks stop a negative byte from
                // sign-extending. Example: 0x34, 0x12 gives 0x1234 = 4660, and 0xFF, 0x00 gives
                // 255.
                final int index = (data[0] & 0x00FF) | (data[1] << 8 & 0xFF00);
                androidx.activity.result.DebugUtils.logInt("OTA block: ", index);
                // A request is answered only during an update and only for a whole block. The
                // count is firmware.length / blockSize in integer division: 1000 bytes with
                // blockSize 128 gives 7.
                if (dfuOngoing && index < firmware.length / blockSize) {
                    blockIndex = index;
                    // Packet: 2 index bytes, then the block. Example: index 3 with blockSize 128
                    // copies firmware[384..511] into block[2..129].
                    final byte[] block = new byte[blockSize + 2];
                    block[0] = (byte) (index & 0xFF);
                    block[1] = (byte) (index >> 8 & 0xFF);
                    System.arraycopy(firmware, index * blockSize, block, 2, blockSize);
                    blockChar.setValue(block);
                    blockChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    BleConnection.this.gatt.writeCharacteristic(blockChar);
                    logChunked("OTA writing block: " + blockIndex);
                    // The progress is a percentage of whole blocks. With 7 blocks and blockIndex
                    // 3, 4 * 100 / 7 = 57.
                    dispatcher.broadcast(channelId, "com.ixvivel.input.api.action.DFU_CHANGED", (blockIndex + 1) * 100 / (firmware.length / blockSize));
                }
            }
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            final byte[] data = characteristic.getValue();
            logChunked(androidx.activity.result.DebugUtils.newBuilder("onCharacteristicWrite: ", status, "(").append(bytesToHex(data)).append(")(").append(data.length).append(")").toString());
            updateActivity();

            // data is the chunk continueWrite set on the characteristic. On success that many
            // bytes are dropped from the front. Example: 50 queued and 20 sent leaves 30, shifted
            // to positions 0 to 29.
            if (characteristic.getUuid().equals(writeChar.getUuid())) {
                synchronized (writeLock) {
                    writePending = false;
                    // On failure the chunk stays at the front and writePending is cleared, but
                    // nothing is resent from here.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        if (data.length == writeBufferLength) {
                            writeBufferLength -= data.length;
                        } else {
                            try {
                                System.arraycopy(writeBuffer, data.length, writeBuffer, 0, writeBufferLength - data.length);
                                writeBufferLength -= data.length;
                            } catch (final Exception e) {
                                System.exit(0);
                            }
                        }
                    }
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    continueWrite();
                }
            } else if (characteristic.getUuid().equals(identifyChar.getUuid())) {
                logChunked("OTA written identify");
            } else if (characteristic.getUuid().equals(blockChar.getUuid())) {
                final int count = data.length < 2 ? -1 : (data[0] & 0x00FF) | (data[1] << 8 & 0xFF00);
                logChunked(androidx.activity.result.DebugUtils.newBuilder("OTA written block: ", count, "/").append(firmware.length / blockSize).toString());
                // Each finished block write sends the next block in sequence without waiting for a
                // request. blockIndex advances first.
                final int next = ++blockIndex;
                if (next < firmware.length / blockSize) {
                    final byte[] block = new byte[blockSize + 2];
                    block[0] = (byte) (next & 0xFF);
                    block[1] = (byte) (next >> 8 & 0xFF);
                    System.arraycopy(firmware, next * blockSize, block, 2, blockSize);
                    blockChar.setValue(block);
                    blockChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    BleConnection.this.gatt.writeCharacteristic(blockChar);
                    logChunked("OTA writing block: " + blockIndex);
                    dispatcher.broadcast(channelId, "com.ixvivel.input.api.action.DFU_CHANGED", (blockIndex + 1) * 100 / (firmware.length / blockSize));
                } else {
                    logChunked("OTA done");
                    // Reached when blockIndex equals the block count, so this reports 100.
                    // Example: 7 * 100 / 7.
                    dispatcher.broadcast(channelId, "com.ixvivel.input.api.action.DFU_CHANGED", blockIndex * 100 / (firmware.length / blockSize));
                    dfuOngoing = false;
                }
            }
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            final byte[] data = characteristic.getValue();
            logChunked("onCharacteristicRead: " + bytesToHex(data) + '(' + data.length + ')' + '(' + status + ')');
            updateActivity();

            // Read results reach feed only on success. Identify and block reads are only logged.
            if (characteristic.getUuid().equals(notifyChar.getUuid())) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    feed(data);
                }
            } else if (characteristic.getUuid().equals(identifyChar.getUuid())) {
                logChunked("OTA version: " + data[9] + '.' + data[8] + '.' + data[1] + '.' + data[0]);
            } else if (characteristic.getUuid().equals(blockChar.getUuid())) {
                if (data.length < 2) {
                    return;
                }
                final int index = (data[0] & 0x00FF) | (data[1] << 8 & 0xFF00);
                logChunked("OTA block: " + index);
            }
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            logChunked(androidx.activity.result.DebugUtils.newBuilder("onDescriptorWrite: ", status, "(").append(descriptor.getUuid().toString()).append(")").toString());
            updateActivity();

            // Descriptor writes form a chain: notify CCCD, then identify CCCD, then block CCCD.
            // Each success cancels the timeout, starts the next write and re-arms the timeout. The
            // last one, or a missing OTA service, ends setup with state 2.
            if (descriptor.getUuid().equals(CLIENT_CONFIG_UUID)) {
                if (descriptor.getCharacteristic().equals(notifyChar)) {
                    cancelTimer();
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        final BluetoothGattService service = gatt.getService(otaServiceUuid);
                        if (service != null) {
                            identifyChar = service.getCharacteristic(identifyCharUuid);
                            gatt.setCharacteristicNotification(identifyChar, true);
                            final BluetoothGattDescriptor cccd = identifyChar.getDescriptor(CLIENT_CONFIG_UUID);
                            cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(cccd);
                            startTimeoutTimer();
                            return;
                        }
                        notifyState(2);
                        connecting = false;
                        return;
                    }
                } else if (descriptor.getCharacteristic().equals(identifyChar)) {
                    cancelTimer();
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        final BluetoothGattService service = gatt.getService(otaServiceUuid);
                        if (service != null) {
                            blockChar = service.getCharacteristic(blockCharUuid);
                            gatt.setCharacteristicNotification(blockChar, true);
                            final BluetoothGattDescriptor cccd = blockChar.getDescriptor(CLIENT_CONFIG_UUID);
                            cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(cccd);
                            startTimeoutTimer();
                            return;
                        }
                        notifyState(2);
                        connecting = false;
                        return;
                    }
                } else if (descriptor.getCharacteristic().equals(blockChar)) {
                    cancelTimer();
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        notifyState(2);
                        connecting = false;
                        return;
                    }
                } else {
                    // CCCD writes for other characteristics are ignored and leave the timer
                    // running.
                    return;
                }
                // Reached only when a chain step's write failed. The link is then closed.
                onConnectionChanged(false);
            }
        }
    };

    @Override
    public final void onRawData(final byte[] data)
    {
        logChunked("write: " + bytesToHex(data) + '(' + data.length + ')' + '(' + writeBufferLength + ')');

        synchronized (writeLock) {
            // When canWrite is false, the data is dropped without being queued.
            if (canWrite()) {
                // Example: 1048570 queued plus 10 new makes 1048580, over the limit, so the data
                // is dropped and the link is closed. Java monitors are reentrant, so
                // onConnectionChanged can take writeLock again while it is held here.
                if (writeBufferLength + data.length <= 1048576) {
                    try {
                        System.arraycopy(data, 0, writeBuffer, writeBufferLength, data.length);
                        writeBufferLength += data.length;
                    } catch (final Exception e) {
                        System.exit(0);
                    }
                } else {
                    onConnectionChanged(false);
                }
            }
        }

        logChunked("write: done(" + writeBufferLength + ')');
        // Called outside the lock. continueWrite takes writeLock again itself.
        continueWrite();
    }

    public final void continueWrite()
    {
        synchronized (writeLock) {
            // Writes wait for an idle, fully set up link with writable bytes queued and no MTU or
            // PHY request outstanding.
            if (canWrite() && !writePending && !connecting && Device.getInstance().isStateConnected(channelId) && !mtuPending && !phyPending && writeBufferLength > 0) {
                // Example: 45 queued bytes go out as 20, 20, then 5, each after the previous write
                // completes.
                final int bytes2send = Math.min(writeBufferLength, 20);
                final ByteBuffer through = ByteBuffer.allocate(bytes2send);
                through.put(writeBuffer, 0, bytes2send);
                writeChar.setValue(through.array());
                // Write-without-response is used whenever the characteristic supports it.
                if ((writeChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                    writeChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                } else {
                    writeChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                }
                // A rejected write leaves the bytes queued and writePending false. It replaces any
                // earlier retry with a RetryWriteTask for this connection 100 ms later.
                if (!gatt.writeCharacteristic(writeChar)) {
                    logChunked("continueWrite: writeCharacteristic return false");
                    if (continueTimer != null) { continueTimer.cancel(); continueTimer = null; }
                    continueTimer = new Timer();
                    continueTimer.schedule(new RetryWriteTask(this), 100L);
                } else {
                    // Set only when the stack accepted the write. onCharacteristicWrite clears it.
                    writePending = true;
                }
            }
        }
    }

    public final boolean canWrite()
    {
        // True only with a live gatt and a write characteristic that allows either write type.
        return (gatt != null && writeChar != null && ((writeChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0 || (writeChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0));
    }

    public final void updateActivity()
    {
        synchronized (activityLock) {
            lastActivityTime = SystemClock.uptimeMillis();
        }
    }

    public final void cancelTimer()
    {
        synchronized (timerLock) {
            if (retryTimer != null) { retryTimer.cancel(); retryTimer = null; }
        }
    }

    /**
     * Replaces any running timeout. When it fires, onConnectionChanged(true) always takes the
     * teardown branch.
     */
    public final void startTimeoutTimer()
    {
        cancelTimer();
        synchronized (timerLock) {
            retryTimer = new Timer();
            retryTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    logChunked("writeDescriptor/re-connect timeout");
                    // Clears retryTimer so later cancelTimer calls do not act on this finished
                    // timer.
                    cancelTimer();
                    onConnectionChanged(true);
                }
            }, 5000);
        }
    }

    @Override
    public final void onMessage(final int blockSize, final String firmwarePath)
    {
        logChunked("start dfu: " + firmwarePath + ", block size: " + blockSize);

        // A second request during an update is ignored.
        if (dfuOngoing) {
            logChunked("dfu is already ongoing");
            return;
        }

        InputStream inputStream = null;
        try {
            final File file = new File(firmwarePath);
            // The buffer is sized from the file length and filled by one read call. The firmware
            // field is replaced even if a check below then refuses the update.
            firmware = new byte[(int) file.length()];
            inputStream = new FileInputStream(file);
            //noinspection ResultOfMethodCallIgnored
            inputStream.read(firmware);

            // An update needs a gatt, an identify characteristic (set only when the OTA service
            // was found) and at least 16 image bytes.
            if (gatt == null || identifyChar == null || firmware.length < 16) {
                logChunked("dfu not possible: no link, no ota service or firmware too short");
                return;
            }
            dfuOngoing = true;
            this.blockSize = blockSize;
            // The first 16 image bytes form the identify payload. They are also part of block 0,
            // since blocks start at offset 0.
            final byte[] identify = new byte[16];
            System.arraycopy(firmware, 0, identify, 0, 16);
            identifyChar.setValue(identify);
            identifyChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            gatt.writeCharacteristic(identifyChar);
            // After progress 0 is broadcast, blocks are sent only when the device requests them
            // through block notifications.
            dispatcher.broadcast(channelId, "com.ixvivel.input.api.action.DFU_CHANGED", 0);
        } catch (final IOException e) {
            // Nothing
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (final IOException e) {
                    // Nothing
                }
            }
        }
    }
}
