/*
 * Keeps a Bluetooth LE GATT link to one device and exchanges raw bytes and firmware blocks over
 * it. After connecting, it discovers services and enables notifications on the main notify
 * characteristic, then on the OTA identify and block characteristics when the OTA service exists,
 * and only then calls setState(2). Outgoing bytes are queued by onRawData in a 1 MB buffer and
 * drained by continueWrite in 20-byte chunks, one request at a time, with onCharacteristicWrite
 * dropping each sent chunk and starting the next. One shared timer guards each descriptor write
 * and drives reconnect attempts, and disconnect chooses between a delayed reconnect and full
 * teardown.
 */
package app.weapon;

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

import app.android.compat.ApiHelper;

import com.ixvivel.input.server.ApiServer;

import input.protocol.PacketBuilder;

import Core2.DeviceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public final class ServiceDiscoverTask extends MouseDevice
{
	/**
	 * Descriptor written with ENABLE_NOTIFICATION_VALUE on each notifying characteristic;
	 * onDescriptorWrite matches this UUID to move the setup chain forward.
	 */
	public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Callbacks arrive asynchronously from the Bluetooth stack and change the outer object's
	 * fields, which is why buffer access in onCharacteristicWrite goes through writeLock.
	 */
	private final class GattCallback extends BluetoothGattCallback
	{
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
		{
			Logger.logInfo("onConnectionStateChange: " + status + "(" + newState + ")");
			// A non-success status goes to disconnect(false) whatever newState is, so a failed
			// link is handled like a dropped one.
			if(status!= BluetoothGatt.GATT_SUCCESS)
				disconnect(false);
			else
				switch(newState)
				{
				case BluetoothProfile.STATE_CONNECTED:
					gatt.discoverServices();
					break;
				case BluetoothProfile.STATE_DISCONNECTED:
					disconnect(false);
					break;
				}
		}
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status)
		{
			Logger.logInfo("onServicesDiscovered: " + status);
			if(status!=BluetoothGatt.GATT_SUCCESS)
				disconnect(false);
			else
			{
				// A device without the configured main service is treated as a failed connection.
				BluetoothGattService service = gatt.getService(ServiceDiscoverTask.this.serviceUuid);
				if(service!=null)
				{
					writeCharacteristic = service.getCharacteristic(writeCharUuid);
					notifyCharacteristic = service.getCharacteristic(notifyCharUuid);
					// Only the main notify descriptor is written here; the OTA descriptors are
					// enabled one by one from onDescriptorWrite, each after the previous write
					// completes.
					gatt.setCharacteristicNotification(notifyCharacteristic, true);
					BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(CLIENT_CONFIG_UUID);
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					gatt.writeDescriptor(descriptor);
					// If onDescriptorWrite does not arrive within 5000 ms, the timer task in
					// scheduleReconnect reconnects or disconnects.
					scheduleReconnect(DESCRIPTOR_TIMEOUT);
				}
				else
					disconnect(false);
			}
		}
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
		{
			Logger.logInfo(new StringBuilder("onDescriptorWrite: ").append(status).append("(")
					.append(descriptor.getUuid().toString()).append(")").toString());
			// Any GATT event counts as activity, which delays the keepalive ping in onReady.
			touchActivity();
			if(descriptor.getUuid().equals(CLIENT_CONFIG_UUID))
			{
				// Setup chain: notify descriptor, then OTA identify, then OTA block, then
				// setState(2); each step first cancels the timer armed for the write it answers.
				if(descriptor.getCharacteristic().equals(notifyCharacteristic))
				{
					cancelReconnectTimer();
					if(status==BluetoothGatt.GATT_SUCCESS)
					{
						BluetoothGattService service = gatt.getService(otaServiceUuid);
						if(service!=null)
						{
							otaIdentifyCharacteristic = service.getCharacteristic(otaIdentifyUuid);
							gatt.setCharacteristicNotification(otaIdentifyCharacteristic, true);
							BluetoothGattDescriptor descriptor1 = otaIdentifyCharacteristic.getDescriptor(CLIENT_CONFIG_UUID);
							descriptor1.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
							gatt.writeDescriptor(descriptor1);
							scheduleReconnect(DESCRIPTOR_TIMEOUT);
						} else {
							// Without the OTA service the device reaches the same ready state
							// straight after the notify descriptor.
							setState(2);
							reconnectPending=false;
							closing=false;
						}
					} else
						disconnect(false);
				}
				else if(descriptor.getCharacteristic().equals(otaIdentifyCharacteristic))
				{
					cancelReconnectTimer();
					if(status==BluetoothGatt.GATT_SUCCESS)
					{
						BluetoothGattService service = gatt.getService(otaServiceUuid);
						if(service!=null)
						{
							otaBlockCharacteristic = service.getCharacteristic(otaBlockUuid);
							gatt.setCharacteristicNotification(otaBlockCharacteristic, true);
							BluetoothGattDescriptor descriptor1 = otaBlockCharacteristic.getDescriptor(CLIENT_CONFIG_UUID);
							descriptor1.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
							gatt.writeDescriptor(descriptor1);
							scheduleReconnect(DESCRIPTOR_TIMEOUT);
						} else {
							setState(2);
							reconnectPending=false;
						}
					} else
						disconnect(false);
				}
				else if(descriptor.getCharacteristic().equals(otaBlockCharacteristic)) {
					cancelReconnectTimer();
					if(status==BluetoothGatt.GATT_SUCCESS)
					{
						setState(2);
						reconnectPending=false;
						closing=false;
					} else
						disconnect(false);
				}
			}
		}
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
		{
			byte[] v = characteristic.getValue();
			Logger.logInfo(new StringBuilder("onCharacteristicWrite: ").append(status).append("(")
					.append(Logger.toHex(v)).append(")(").append(v.length).append(")").toString());
			touchActivity();
			if(characteristic.getUuid().equals(ServiceDiscoverTask.this.writeCharacteristic.getUuid()))
			{
				synchronized(writeLock)
				{
					// Clearing writePending lets continueWrite send again; on a failed status the
					// queued bytes stay in the buffer.
					writePending = false;
					if(status==BluetoothGatt.GATT_SUCCESS)
						if(v.length== writeBufferLength)
							writeBufferLength =0;
						else
						{
							try
							{
								int size = v.length;
								System.arraycopy(writeBuffer, size, writeBuffer, 0, writeBufferLength -size);
								writeBufferLength -= size;
							}
							catch(Exception e)
							{
								System.exit(0);
							}
						}
				}
				// The next chunk goes out only after a successful write; after a failure the queue
				// waits for another onRawData or write callback.
				if(status==BluetoothGatt.GATT_SUCCESS)
					continueWrite();
			}
			else if(characteristic.getUuid().equals(ServiceDiscoverTask.this.otaIdentifyCharacteristic.getUuid()))
			{
				Logger.logInfo("OTA written identify");
			}
			else if(characteristic.getUuid().equals(ServiceDiscoverTask.this.otaBlockCharacteristic.getUuid()))
			{
				// Block index is little-endian in the first two bytes: 0x05 then 0x01 give 0x0105
				// = 261.
				int current = (v[0] & 0x00FF) | ((v[1] << 8) & 0xFF00);
				Logger.logInfo(new StringBuilder("OTA written block: ").append(current).append("/")
						.append(ServiceDiscoverTask.this.firmwareData.length / ServiceDiscoverTask.this.blockSize).toString());
				// Each completed block write sends the next one. The block count is
				// firmwareData.length / blockSize with integer division, so bytes past the last
				// whole block are never sent.
				blockIndex++;
				if(blockIndex<firmwareData.length/blockSize) {
					byte[] buffer = new byte[blockSize+2];
					buffer[0] = (byte)(blockIndex & 0xFF);
					buffer[1] = (byte)(blockIndex >> 8 & 0xFF);
					System.arraycopy(firmwareData,blockIndex*blockSize,buffer,2,blockSize);
					otaBlockCharacteristic.setValue(buffer);
					otaBlockCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
					ServiceDiscoverTask.this.gatt.writeCharacteristic(otaBlockCharacteristic);
					Logger.logInfo("OTA writing block: "+blockIndex);
					// Progress in percent: with 100 blocks, sending block 9 reports (9+1)*100/100
					// = 10.
					service.sendBroadcast("com.ixvivel.input.api.action.DFU_CHANGED",(blockIndex+1)*100/(firmwareData.length/blockSize),null);
				} else {
					Logger.logInfo("OTA done");
					// Here blockIndex equals the block count, so the broadcast reports 100.
					service.sendBroadcast("com.ixvivel.input.api.action.DFU_CHANGED",blockIndex*100/(firmwareData.length/blockSize),null);
					dfuRunning=false;
				}
			}
		}
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
		{
			byte[] v = characteristic.getValue();
			Logger.logInfo("onCharacteristicRead: " + Logger.toHex(v) + "(" + v.length + ")(" + status + ")");
			touchActivity();
			if(characteristic.getUuid().equals(ServiceDiscoverTask.this.notifyCharacteristic.getUuid()))
			{
				if(status == BluetoothGatt.GATT_SUCCESS)
					onBytesReceived(v);
			}
			else if(characteristic.getUuid().equals(ServiceDiscoverTask.this.otaIdentifyCharacteristic.getUuid()))
			{
				// Logs a version from bytes 9, 8, 1 and 0 in that order, so the value must be at
				// least 10 bytes long.
				Logger.logInfo("OTA version: " + v[9]+"."+v[8]+"."+v[1]+"."+v[0]);
			}
			else if(characteristic.getUuid().equals(ServiceDiscoverTask.this.otaBlockCharacteristic.getUuid()))
			{
				Logger.logInfo("OTA block: " + ((v[0] & 0x00FF) | ((v[1] << 8) & 0xFF00)));
			}
		}
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
		{
			byte[] v = characteristic.getValue();
			Logger.logInfo("onCharacteristicChanged: " + Logger.toHex(v) + "(" + v.length + ")");
			touchActivity();
			if(characteristic.getUuid().equals(ServiceDiscoverTask.this.notifyCharacteristic.getUuid()))
				onBytesReceived(v);
			else if(characteristic.getUuid().equals(ServiceDiscoverTask.this.otaIdentifyCharacteristic.getUuid()))
			{
				Logger.logInfo("OTA version: " + v[9]+"."+v[8]+"."+v[1]+"."+v[0]);
			}
			else if(characteristic.getUuid().equals(ServiceDiscoverTask.this.otaBlockCharacteristic.getUuid()))
			{
				// The device notifies the block it wants. While a transfer runs and the index is
				// in range, blockIndex jumps there, and later write completions continue from that
				// block.
				int block = (v[0] & 0x00FF) | ((v[1] << 8) & 0xFF00);
				Logger.logInfo("OTA block: " + block);
				if(dfuRunning && block < firmwareData.length/blockSize) {
					blockIndex = block;
					byte[] buffer = new byte[blockSize+2];
					buffer[0] = (byte)(blockIndex & 0xFF);
					buffer[1] = (byte)(blockIndex >> 8 & 0xFF);
					System.arraycopy(firmwareData,blockIndex*blockSize,buffer,2,blockSize);
					otaBlockCharacteristic.setValue(buffer);
					otaBlockCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
					ServiceDiscoverTask.this.gatt.writeCharacteristic(otaBlockCharacteristic);
					Logger.logInfo("OTA writing block: "+blockIndex);
					service.sendBroadcast("com.ixvivel.input.api.action.DFU_CHANGED",(blockIndex+1)*100/(firmwareData.length/blockSize),null);
				}
			}
		}
		@Override
		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
			super.onMtuChanged(gatt, mtu, status);
			Logger.logInfo("onMtuChanged: "+status+"("+mtu+")");
			// Clearing mtuPending lets continueWrite run again, but no write is started here;
			// queued data waits for the next trigger.
			mtuPending=false;
		}
		@Override
		public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
			super.onPhyUpdate(gatt, txPhy, rxPhy, status);
			Logger.logInfo("onPhyUpdate: "+status+"("+txPhy+"/"+rxPhy+")");
			// Clears the flag set in onValue that holds back continueWrite.
			phyPending=false;
		}
		@Override
		public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
			super.onPhyRead(gatt, txPhy, rxPhy, status);
			Logger.logInfo("onPhyRead: "+status+"("+txPhy+"/"+rxPhy+")");
		}
	}

	/**
	 * Timeout for each descriptor write and for every reconnect attempt after the first.
	 */
	private static final int DESCRIPTOR_TIMEOUT = 5000;
	/**
	 * Limit on reconnect attempts, counted in the timer task of scheduleReconnect and checked in
	 * disconnect.
	 */
	private static final int RECONNECT_ATTEMPS = 3;

	public BluetoothGatt gatt = null;
	public UUID serviceUuid;
	public UUID writeCharUuid;
	public UUID notifyCharUuid;
	public BluetoothGattCharacteristic writeCharacteristic = null;
	public BluetoothGattCharacteristic notifyCharacteristic = null;
	public UUID otaServiceUuid;
	public UUID otaIdentifyUuid;
	public UUID otaBlockUuid;
	public BluetoothGattCharacteristic otaIdentifyCharacteristic = null;
	public BluetoothGattCharacteristic otaBlockCharacteristic = null;

	/**
	 * Outgoing byte queue; onRawData disconnects rather than let it grow past 1048576 bytes.
	 */
	public final byte[] writeBuffer = new byte[1048576];	//1MB
	public int writeBufferLength = 0;
	/**
	 * True while a writeCharacteristic request waits for its callback; set in continueWrite,
	 * cleared in onCharacteristicWrite and disconnect.
	 */
	public boolean writePending = false;
	public final Object writeLock = new Object();

	/**
	 * Single timer shared by descriptor timeouts and reconnect delays; scheduleReconnect always
	 * replaces the previous one.
	 */
	public Timer descriptorTimer = null;
	public Timer writeRetryTimer = null;
	public final Object timerLock = new Object();

	public final Object activityLock = new Object();
	public long lastActivityTime = 0;
	/**
	 * reconnectPending is true from a deferred disconnect until setup completes and holds back
	 * continueWrite; closing stops a second deferred disconnect from re-arming the timer.
	 */
	public boolean reconnectPending = false;
	public int reconnectAttempts = 0;
	public int reconnectDelay = 5000;
	public boolean autoReconnect = false;
	public boolean closing = false;
	/**
	 * Set in onValue and cleared by the MTU and PHY callbacks; while either is set continueWrite
	 * sends nothing.
	 */
	public boolean mtuPending = false;
	public boolean phyPending = false;

	public final GattCallback gattCallback = new GattCallback();

	/**
	 * Firmware transfer state: the whole image, the block size from onAction, and the index of the
	 * block being sent.
	 */
	public int blockSize;
	public byte[] firmwareData;
	public int blockIndex;
	public boolean dfuRunning=false;

	public ServiceDiscoverTask(int index,ApiServer api_server) { super(index,api_server); }

	/**
	 * Sends at most one chunk of up to 20 bytes from the front of the queue, and only when no
	 * request is pending, no reconnect or MTU/PHY change is in progress, and data is queued. The
	 * chunk is removed only in onCharacteristicWrite, so a failed request loses nothing.
	 * Write-without-response is used whenever the characteristic supports it.
	 */
	public final void continueWrite() {
		synchronized(writeLock) {
			if(isWritable() && !writePending && !reconnectPending && isConnected() && !mtuPending && !phyPending && writeBufferLength>0) {
				int maxLen = 20;
				int writeLength = Math.min(writeBufferLength,maxLen);
				ByteBuffer bb = ByteBuffer.allocate(writeLength);
				bb.put(writeBuffer,0,writeLength);
				writeCharacteristic.setValue(bb.array());
				if((writeCharacteristic.getProperties()&BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)>0)
					writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				else
					writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
				// A false return means the request was not started; a new timer runs
				// WriteRetryTask after 100 ms, replacing any earlier retry timer.
				if(!gatt.writeCharacteristic(writeCharacteristic)) {
					Logger.logInfo("continueWrite: writeCharacteristic return false");
					if(writeRetryTimer!=null) {
						writeRetryTimer.cancel();
						writeRetryTimer = null;
					}
					writeRetryTimer = new Timer();
					writeRetryTimer.schedule(new WriteRetryTask(this),100);
				}
				else
					writePending=true;
			}
		}
	}

	@Override public void onUpdate() { disconnect(true); }
	/**
	 * The argument is passed as the MTU to request. On API 26 and later a high connection priority
	 * is also requested and phyPending is set, which only onPhyUpdate clears.
	 */
	@Override public void onValue(int id) {
		Logger.logInfo("request mtu: " + id);
		if(gatt!=null) {
			mtuPending=true;
			gatt.requestMtu(id);
			if(Build.VERSION.SDK_INT >= 26) {
				phyPending=true;
				androidx.appcompat.widget.OverlayHandler.prepareGatt(gatt);
				gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
			}
		}
	}

	/**
	 * Appends bytes to the write queue and then tries to send. If the link is not writable the
	 * bytes are dropped; if they would overflow the buffer the link is disconnected: 1048570
	 * queued plus 10 more exceeds 1048576.
	 */
	@Override public void onRawData(byte[] data) {
		Logger.logInfo("write: " + Logger.toHex(data) + "(" + data.length + ")(" + writeBufferLength + ")");
		synchronized(writeLock) {
			if(isWritable()) {
				if(writeBufferLength+data.length<=1048576) {
					try {
						System.arraycopy(data,0,writeBuffer,writeBufferLength,data.length);
						writeBufferLength+=data.length;
					} catch(Exception e) {
						System.exit(0);
					}
				} else
					disconnect(false);
			}
		}
		Logger.logInfo("write: done(" + writeBufferLength + ")");
		continueWrite();
	}

	public final void cancelReconnectTimer() {
		synchronized(timerLock) {
			if(descriptorTimer!=null) {
				descriptorTimer.cancel();
				descriptorTimer=null;
			}
		}
	}

	/**
	 * After timeout ms, with autoReconnect on, closes the GATT client, resolves the device again,
	 * opens a new connection and counts one attempt; a failure on that connection reaches
	 * disconnect(false), which retries while fewer than 3 attempts have been made. With
	 * autoReconnect off the timeout leads to an immediate disconnect.
	 */
	public final void scheduleReconnect(int timeout) {
		cancelReconnectTimer();
		synchronized(timerLock) {
			descriptorTimer = new Timer();
			descriptorTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Logger.logInfo("writeDescriptor/re-connect timeout");
					if(autoReconnect) {
						if(gatt!=null) {
							gatt.disconnect();
							gatt.close();
							gatt=null;
						}
						String address = ServiceDiscoverTask.this.getAddress();
						BluetoothDevice remoteDevice;
						synchronized(ServiceDiscoverTask.this) {
							device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
							cachedName = "";
							updateDeviceInfo();
							remoteDevice = device;
						}
						if(ServiceDiscoverTask.this.getDeviceName()==null)
							System.exit(0);
						else {
							Logger.logInfo("reconnect gatt: " + address);
							if(Build.VERSION.SDK_INT>=23)
								gatt = app.android.compat.ApiHelper.connectGatt(remoteDevice,gattCallback);
							else
								gatt = remoteDevice.connectGatt(null,false,gattCallback);
							// Drops any partly received data from the closed connection.
							receiveLength=0;
						}
						reconnectAttempts++;
					} else {
						cancelReconnectTimer();
						disconnect(true);
					}
				}
			},timeout);
		}
	}

	public final void touchActivity() {
		synchronized(activityLock) { lastActivityTime = SystemClock.uptimeMillis(); }
	}

	/**
	 * Writable only with an open GATT client and a write characteristic that allows either write
	 * type.
	 */
	public final boolean isWritable() {
		return gatt!=null && writeCharacteristic != null &&
				((writeCharacteristic.getProperties()&BluetoothGattCharacteristic.PROPERTY_WRITE)>0 ||
						(writeCharacteristic.getProperties()&BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)>0);
	}

	/**
	 * Stores the UUIDs and reconnect settings for a connection request; the OTA UUIDs may be null.
	 * If already connected to the same address it only broadcasts the device state again.
	 * Otherwise it tears the link down, resolves the device, sets state 1 and opens a new GATT
	 * connection, whose callbacks drive the setup chain.
	 */
	@Override
	public void onDeviceInfo(String address, String serviceUuid, String writeCharUuid, String notifyCharUuid,
							 String otaServiceUuid, String otaIdentifyUuid, String otaBlockUuid,
							 int reconnectDelay, boolean autoReconnect)
	{
		Logger.logInfo("connect gatt: " + address+"/"+otaServiceUuid+"/"+otaIdentifyUuid+"/"+otaBlockUuid);
		this.serviceUuid = UUID.fromString(serviceUuid);
		this.writeCharUuid = UUID.fromString(writeCharUuid);
		this.notifyCharUuid = UUID.fromString(notifyCharUuid);
		this.otaServiceUuid = otaServiceUuid!=null?UUID.fromString(otaServiceUuid):null;
		this.otaIdentifyUuid = otaIdentifyUuid!=null?UUID.fromString(otaIdentifyUuid):null;
		this.otaBlockUuid = otaBlockUuid!=null?UUID.fromString(otaBlockUuid):null;
		this.reconnectDelay = reconnectDelay;
		this.autoReconnect = autoReconnect;
		closing = false;
		reconnectPending = false;
		if(isConnected() && address.equals(getAddress()))
			service.sendBroadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED",index,null);
		else {
			disconnect(false);
			BluetoothDevice remoteDevice;
			synchronized(this) {
				device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
				cachedName = "";
				updateDeviceInfo();
				remoteDevice = device;
			}
			if(getDeviceName()==null)
				System.exit(0);
			else {
				this.setState(1);
				if(gatt!=null) {
					gatt.disconnect();
					gatt.close();
					gatt=null;
				}
				if(Build.VERSION.SDK_INT>=23)
					gatt = ApiHelper.connectGatt(remoteDevice,gattCallback);
				else
					gatt = remoteDevice.connectGatt(null,true,gattCallback);
			}
		}
		// Broadcasts the top app again whenever one is known.
		if(!service.getTopAppPackage().isEmpty())
			service.sendBroadcast("com.ixvivel.input.api.action.TOP_APP_CHANGED",0,null);
		activeSince=-1;
	}

	/**
	 * Starts a firmware update: reads the file, then writes its first 16 bytes to the identify
	 * characteristic. That write's completion only logs; block sending starts when the device
	 * notifies a block index in onCharacteristicChanged. A file shorter than 16 bytes or a missing
	 * OTA characteristic throws a RuntimeException, which clears dfuRunning.
	 */
	@Override public void onAction(int blockSize, String path) {
		Logger.logInfo("start dfu: "+path);
		if(dfuRunning) {
			Logger.logInfo("dfu is already ongoing");
			return;
		}
		FileInputStream is=null;
		try {
			File firmwareFile = new File(path);
			firmwareData = new byte[(int)firmwareFile.length()];
			is = new FileInputStream(firmwareFile);
			is.read(firmwareData);
			dfuRunning=true;
			this.blockSize=blockSize;
			byte[] buffer = new byte[16];
			System.arraycopy(firmwareData,0,buffer,0,16);
			otaIdentifyCharacteristic.setValue(buffer);
			otaIdentifyCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			gatt.writeCharacteristic(otaIdentifyCharacteristic);
			service.sendBroadcast("com.ixvivel.input.api.action.DFU_CHANGED",0,null);
		} catch(IOException e) {
		} catch(RuntimeException e) {
			dfuRunning=false;
		} finally {
			if(is!=null)
				try {
					is.close();
				} catch(IOException e) {}
		}
	}

	/**
	 * Three outcomes. A first drop on a live BLE link, with grab enabled and the name known, arms
	 * one delayed reconnect after reconnectDelay and empties the queues. While a reconnect is
	 * pending with autoReconnect on and fewer than 3 attempts, another try runs in 5000 ms.
	 * Anything else is full teardown.
	 */
	@Override public void disconnect(boolean immediate) {
		if(isConnected() && !immediate && !closing && service.isGrabEnabled() && DeviceUtils.isBleAddress(getAddress()) && getDeviceName()!=null) {
			if(!reconnectPending) {
				reconnectPending = true;
				closing = true;
				reconnectAttempts = 0;
				scheduleReconnect(reconnectDelay);
				// Without autoReconnect, state 3 marks the wait for the delayed timeout.
				if(!autoReconnect)
					setState(3);
				receiveLength = 0;
				synchronized(writeLock) {
					writeBufferLength = 0;
					writePending = false;
				}
			}
		}
		else if(reconnectPending && autoReconnect && reconnectAttempts<RECONNECT_ATTEMPS)
			scheduleReconnect(DESCRIPTOR_TIMEOUT);
		else {
			// After the base class teardown, closes the GATT client and clears all write, receive,
			// reconnect and firmware state so that a new onDeviceInfo starts fresh.
			super.disconnect(immediate);
			setState(0);
			if(gatt!=null) {
				gatt.disconnect();
				gatt.close();
				gatt=null;
			}
			writeCharacteristic = null;
			receiveLength = 0;
			synchronized(writeLock) {
				writeBufferLength = 0;
				writePending = false;
			}
			reconnectPending = false;
			dfuRunning = false;
		}
	}

	/**
	 * Keepalive: a ping is queued through onRawData after more than 5000 ms without GATT activity;
	 * last activity at 10000 ms and now 15001 ms gives 5001, so a ping is sent.
	 */
	@Override public void onReady() {
		if(isConnected()) {
			boolean timeout;
			synchronized(activityLock) { timeout = SystemClock.uptimeMillis()-lastActivityTime>5000; }
			if(timeout) {
				onRawData(PacketBuilder.buildPing());
				touchActivity();
			}
		}
	}
}
