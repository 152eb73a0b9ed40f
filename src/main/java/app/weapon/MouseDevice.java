package app.weapon;

import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;

import com.ixvivel.input.server.ApiServer;

import input.protocol.PacketBuilder;

/**
 * One device slot of the input server (ids 0..9): the GATT device (ServiceDiscoverTask) or the
 * USB relay (RelayConnection). It keeps the connection state the app sees through
 * DEV_STATE_CHANGED, frames the bytes the device sends, and turns the frames into touches and
 * handle actions on the server. The app-side twin is app.detect.BluetoothMouseDevice.
 */
public abstract class MouseDevice {
    public final int index;
    public final ApiServer service;
    public BluetoothDevice device = null;
    public String cachedName = "";
    /** 0 disconnected, 1 connecting, 2 connected, 3 reconnecting. */
    public int state = 0;
    /** Uptime of the last change to state 2, -1 when not connected. */
    public long activeSince = -1L;
    public final byte[] receiveBuffer = new byte[1048576];
    public int receiveLength = 0;
    public String configJson = "";
    public int config = -1;
    public boolean hasChanged = false;
    public boolean mouseStrength = false;
    public int snapRadius = 0;
    public int snapOffset = 0;
    public boolean isOnline = false;
    public String bleAddress = null;
    public boolean detailed = false;
    public String versionName = "";
    public int versionCode = 0;
    public int alpha = 0;
    public int level = -1;
    public String levelName = null;

    public MouseDevice(int index, ApiServer service) {
        this.index = index;
        this.service = service;
    }

    public abstract void onDeviceInfo(String address, String serviceUuid, String writeCharUuid, String notifyCharUuid,
                                      String otaServiceUuid, String otaIdentifyUuid, String otaBlockUuid,
                                      int reconnectDelay, boolean autoReconnect);

    /** Drops the link (the app asked for it, packet 11 and friends). */
    public abstract void onUpdate();

    /** Requests an MTU (GATT only). */
    public void onValue(int mtu) {
    }

    /** Starts a firmware update with the given block size and file (GATT only). */
    public void onAction(int blockSize, String path) {
    }

    /** The keep-alive tick (packet 20). */
    public void onReady() {
    }

    /** Sends raw bytes to the device. */
    public void onRawData(byte[] data) {
    }

    public void disconnect(boolean immediate) {
        synchronized (this) {
            receiveLength = 0;
        }
    }

    public final void writeBytes(byte[] data) {
        onRawData(data);
    }

    public final void applyMacro(byte[] macro) {
        if (macro != null) {
            onRawData(macro);
        }
    }

    public synchronized boolean isConnected() {
        return state == 2;
    }

    public String getAddress() {
        BluetoothDevice d = device;
        return d != null ? d.getAddress() : null;
    }

    public String getDeviceName() {
        synchronized (this) {
            if (cachedName != null && !cachedName.isEmpty()) {
                return cachedName;
            }
        }
        return null;
    }

    /** Reads the name of the bonded device again (names can change after pairing). */
    public final synchronized void updateDeviceInfo() {
        try {
            String name = device != null ? device.getName() : null;
            cachedName = name != null ? name : "";
        } catch (SecurityException e) {
            cachedName = "";
        }
    }

    public final void setState(int newState) {
        boolean changed = false;
        synchronized (this) {
            if (this.state != newState) {
                this.state = newState;
                this.activeSince = newState == 2 ? SystemClock.uptimeMillis() : -1L;
                changed = true;
            }
        }
        if (changed) {
            service.sendBroadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", index, null);
            service.syncGrab();
            if (newState == 2) {
                service.sendDeviceStates();
            }
        }
    }

    /** The level (e.g. battery) the app reports for this device, with its label (packet 57). */
    public final void setState(int level, String name) {
        synchronized (this) {
            this.level = level;
            this.levelName = name;
        }
        service.sendBroadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", index, null);
    }

    public final synchronized void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public final synchronized void setConfig(int config) {
        this.hasChanged = this.config != config;
        this.config = config;
    }

    public final synchronized void setDetailed(boolean detailed) {
        this.detailed = detailed;
    }

    public final synchronized void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public final synchronized void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /** Bytes from the device's notify characteristic: frames go to the hub parser. */
    public final void onBytesReceived(byte[] data) {
        InputHub.getInstance().onProcessCmd(index, data);
    }

    /**
     * One device frame. Touch frames become touches of this device's slots (key = device * 156 +
     * index; group 0 down, 1 move, 2 up), action frames go to sendHandleAction, and the device
     * text (its JSON description) is kept and announced.
     */
    public final void parsePacket(byte[] data) {
        PacketBuilder.AxisPacket axis = PacketBuilder.parseAxis(data.length, data);
        if (axis != null) {
            int key = index * 156 + axis.index;
            if (axis.group == 0) {
                service.injectMotionEvent(axis.axisX, axis.axisY, key, 0);
            } else if (axis.group == 1) {
                service.injectMotionEvent(axis.axisX, axis.axisY, key, 2);
            } else if (axis.group == 2) {
                service.injectMotionEvent(axis.axisX, axis.axisY, key, 1);
            }
            return;
        }
        PacketBuilder.TextPacket text = PacketBuilder.parseText(data.length, data);
        if (text != null) {
            boolean changed;
            synchronized (this) {
                changed = !configJson.equals(text.text);
                configJson = text.text;
            }
            if (changed) {
                service.sendBroadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", index, null);
            }
            return;
        }
        PacketBuilder.KeyStatePacket keyState = PacketBuilder.parseKeyState(data.length, data);
        if (keyState != null) {
            service.sendHandleAction(keyState.button, keyState.state, keyState.param1, keyState.param2, index);
            return;
        }
        if (PacketBuilder.parseData(data.length, data) != null || PacketBuilder.parseStatus(data.length, data) != null) {
            service.sendBroadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", index, null);
        }
    }
}
