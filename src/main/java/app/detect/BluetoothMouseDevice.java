package app.detect;

import android.bluetooth.BluetoothDevice;

import bluetooth.BluetoothStates;

import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.PcConnection;

import input.protocol.PacketBuilder;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class BluetoothMouseDevice {
    public final int deviceIndex;
    public final RemoteBase callback;
    public BluetoothDevice device = null;
    public String configJson = "";
    public String revision = "";
    public int revisionCode = 0;
    public int hardwareVersion = 0;
    public int battery = -1;
    public int hidMouse = 1;
    public int fan = -1;
    public int configNum = -1;
    public int cpi = 1500;
    public int pollingRate = 500;
    public int lightLevel = 64;
    public int[] cpiLevels = new int[0];
    public int powerMode = 0;
    public int liftOffDistance = -1;
    public int[] keyDelays = new int[0];
    public byte[] macAddress = {0, 0, 0, 0, 0, 0};
    public int motionMode = 1;
    public int motionStrength = 1;
    public int motionTimer = 0;
    public int systemType = 1;
    public String address = null;
    public boolean unboundMode = false;
    public int connectionState = 0;
    public boolean enabled = true;
    /**
     * Holds up to 1 MiB of unframed input. receiveLength counts the valid bytes at the front.
     */
    public final byte[] receiveBuffer = new byte[1048576];
    public int receiveLength = 0;
    public final LinkedBlockingQueue<byte[]> commandQueue = new LinkedBlockingQueue<>();
    /**
     * This is -1 whenever the state is not 2.
     */
    public long connectedTimeMillis = -1L;
    /** What the input server keeps for the app (packets 29, 43, 44, 57, 58 and the cooler rule). */
    public int config = -1;
    public boolean hasChanged = false;
    public boolean mouseStrength = false;
    public int snapRadius = 0;
    public int snapOffset = 0;
    /** The cooler rule leaves the cooler on (ApiServer.applyCryogenState reports only a change of it). */
    public boolean isOnline = true;
    public String bleAddress = null;
    public boolean detailed = false;
    public String versionName = "";
    public int versionCode = 0;
    public int alpha = 0;
    public int level = -1;
    public String levelName = null;

    public void onDeviceInfoReceived(String name, String companyName, String mac, String model, String anchor, String group, String version, int bondId, boolean needReboot) {
    }

    public void onModeChanged(int mode) {
    }

    public void onNotify(int type, String data) {
    }

    public void onDisconnected() {
    }

    public void onResync(boolean setBaseline) {
    }

    public void onConfigChanged() {
    }

    public void onRawData(byte[] data) {
    }

    public BluetoothMouseDevice(int deviceIndex, RemoteBase callback) {
        this.deviceIndex = deviceIndex;
        this.callback = callback;
        // Each instance starts its own consumer thread, and the loop never ends. An exception from
        // take() or handlePacket is logged and the loop goes on to the next command, so one bad
        // packet does not stop later ones.
        Thread t = new Thread(new Runnable() {
            @Override
            public final void run() {
                while (true) {
                    try {
                        byte[] data = BluetoothMouseDevice.this.commandQueue.take();
                        BluetoothMouseDevice.handlePacket(BluetoothMouseDevice.this, data);
                    } catch (Exception e) {
                        AppHelper.logChunked("take cmd from queue interrupted");
                    }
                }
            }
        });
        t.start();
    }

    /**
     * Parsers are tried in a fixed order and the first one that accepts the frame handles it, so a
     * frame that two parsers could read always goes to the earlier one.
     */
    public static void handlePacket(BluetoothMouseDevice d, byte[] data) {
        String prev;
        PacketBuilder.AxisPacket r = PacketBuilder.parseAxis(data.length, data);
        if (r != null) {
            AppHelper.logChunked("gpKey: " + PacketBuilder.buttonName(r.index) + ", event: " + PacketBuilder.touchActionName(r.group) + ", at: [" + r.axisX + ", " + r.axisY + "]" + (d.callback.isFocused() ? ", scaled" : ""));
            float x = r.axisX;
            float y = r.axisY;
            // Pointer ids are offset by 156 per device so that touches from different devices do
            // not collide, as long as r.index stays below 156. For example, device 2 with index 3
            // gives 315.
            int pid = d.deviceIndex * 156;
            int pointerId = r.index + pid;
            // Group 1 is passed on as 2 and group 2 as 1. Groups other than 0, 1, 2 and 5 are
            // dropped.
            int i = r.group;
            if (i == 0) {
                d.callback.handleTouchEvent(x, y, pointerId, 0);
            } else if (i == 1) {
                d.callback.handleTouchEvent(x, y, pointerId, 2);
            } else if (i == 2) {
                d.callback.handleTouchEvent(x, y, pointerId, 1);
            } else if (i == 5) {
                d.callback.handleTouchEvent(x, y, pointerId, -1);
            }
            // The ASSIST key (button 9) holds an assist while it is down.
            if (r.index == 9 && (i == 0 || i == 2)) {
                d.callback.onAssistKey(x, y, pointerId, i == 0);
            }
            return;
        }
        PacketBuilder.TextPacket r2 = PacketBuilder.parseText(data.length, data);
        if (r2 != null) {
            AppHelper.logChunked("Device info: " + r2.text + "(" + r2.text.length() + ")");
            String newJson = r2.text;
            boolean changed = false;
            // The config string is compared and replaced while holding the lock on d. loadConfig
            // runs inside the same lock, so readers of getConfigJson never see a new string before
            // the fields are reparsed.
            synchronized (d) {
                prev = d.configJson;
                if (!prev.equals(newJson)) {
                    d.configJson = newJson;
                    d.loadConfig();
                    changed = true;
                }
            }
            if (changed) {
                d.callback.sendBroadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", d.deviceIndex, null);
            }
            // Display metrics are updated for every text packet, even when the config did not
            // change.
            d.callback.updateDisplayMetrics();
            return;
        }
        PacketBuilder.KeyStatePacket r4 = PacketBuilder.parseKeyState(data.length, data);
        if (r4 != null) {
            AppHelper.logChunked("action: " + PacketBuilder.commandName(r4.button) + ", data: " + r4.state);
            d.callback.sendHandleAction(r4.button, r4.state, r4.param1, r4.param2, d.deviceIndex);
            return;
        }
        PacketBuilder.DataPacket r5 = PacketBuilder.parseData(data.length, data);
        if (r5 != null) {
            AppHelper.logChunked("notify, data.length: " + r5.payload.length + ", type: " + r5.flag);
            if (r5.flag == 0 || 6 == r5.flag) {
                // type 6 carries a 32-bit little-endian value, type 0 a 16-bit one
                if (r5.payload.length >= (r5.flag == 6 ? 4 : 2)) {
                    // Bytes are masked with 255 because Java bytes are signed. For example, 0xDC
                    // 0x05 gives 1500.
                    int dpi = r5.flag == 6 ? ((r5.payload[0] & 255) | ((r5.payload[1] << 8) & 65280)) | (((r5.payload[2] << 16) & 16711680) | ((r5.payload[3] << 24) & 0xff000000)) : (r5.payload[0] & 255) | ((r5.payload[1] << 8) & 65280);
                    if (d.cpi != dpi) {
                        d.cpi = dpi;
                        d.callback.sendBroadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", d.deviceIndex, null);
                    }
                }
            } else if (1 == r5.flag) {
                if (r5.payload.length >= 2) {
                    // This is a 16-bit little-endian value. For example, 0xF4 0x01 gives 500.
                    int polling = (r5.payload[0] & 255) | ((r5.payload[1] << 8) & 65280);
                    if (d.pollingRate != polling) {
                        d.pollingRate = polling;
                        d.callback.sendBroadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", d.deviceIndex, null);
                    }
                }
            } else if (2 == r5.flag) {
                if (r5.payload.length >= 1 && d.lightLevel != r5.payload[0]) {
                    // The stored value is the signed byte, so payload values 0x80-0xFF arrive as
                    // -128 to -1.
                    d.lightLevel = r5.payload[0];
                    d.callback.sendBroadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", d.deviceIndex, null);
                }
            } else if (3 == r5.flag) {
                byte[] newMac = r5.payload;
                boolean changed2 = true;
                // The address counts as changed when its length differs or any byte differs. The
                // payload array itself is stored, not a copy.
                if (d.macAddress.length == newMac.length) {
                    changed2 = false;
                    int i2 = 0;
                    while (true) {
                        if (i2 >= d.macAddress.length) {
                            break;
                        }
                        if (d.macAddress[i2] == newMac[i2]) {
                            i2++;
                        } else {
                            changed2 = true;
                            break;
                        }
                    }
                }
                if (changed2) {
                    d.macAddress = newMac;
                    d.callback.sendBroadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", d.deviceIndex, null);
                }
            } else if (9 == r5.flag) {
                AppHelper.logChunked(Arrays.toString(d.cpiLevels));
                d.cpiLevels = new int[0];
                // Each 4 bytes form one 32-bit little-endian level, and leftover bytes are
                // ignored. For example, an 8-byte payload gives two levels. With fewer than 4
                // bytes, the list ends up empty and nothing is broadcast.
                for (int i3 = 0; i3 < r5.payload.length / 4; i3++) {
                    int dpi2 = (r5.payload[i3 * 4] & 255) | ((r5.payload[(i3 * 4) + 1] << 8) & 65280) | ((r5.payload[(i3 * 4) + 2] << 16) & 16711680) | ((r5.payload[(i3 * 4) + 3] << 24) & 0xff000000);
                    boolean needRefresh = true;
                    // The broadcast is sent only once, after the last level has been written.
                    if (i3 != (r5.payload.length / 4) - 1) {
                        needRefresh = false;
                    }
                    int[] newDpis = new int[Math.max(d.cpiLevels.length, i3 + 1)];
                    for (int i4 = 0; i4 < newDpis.length; i4++) {
                        if (i4 == i3) {
                            newDpis[i4] = dpi2;
                        } else {
                            newDpis[i4] = d.cpiLevels[i4];
                        }
                    }
                    d.cpiLevels = newDpis;
                    if (needRefresh) {
                        AppHelper.logChunked(Arrays.toString(d.cpiLevels));
                        d.callback.sendBroadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", d.deviceIndex, null);
                    }
                }
            }
            return;
        }
        PacketBuilder.RawPacket r8 = PacketBuilder.parseRaw(data.length, data);
        if (r8 != null) {
            d.callback.onPcData(r8.data);
            return;
        }
        PacketBuilder.StatusPacket r9 = PacketBuilder.parseStatus(data.length, data);
        if (r9 != null) {
            // Only codes 25-27 are handled, and each broadcasts only on an actual change. Other
            // status codes are ignored.
            switch (r9.code) {
                case 25:
                    if (d.motionMode != r9.param) {
                        d.motionMode = r9.param;
                        d.callback.sendBroadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", d.deviceIndex, null);
                        break;
                    }
                    break;
                case 26:
                    if (d.motionStrength != r9.param) {
                        d.motionStrength = r9.param;
                        d.callback.sendBroadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", d.deviceIndex, null);
                        break;
                    }
                    break;
                case 27:
                    if (d.motionTimer != r9.param) {
                        d.motionTimer = r9.param;
                        d.callback.sendBroadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", d.deviceIndex, null);
                        break;
                    }
                    break;
            }
        }
    }

    public final void setConnectionState(int s) {
        long ctm;
        boolean disconnected = false;
        boolean changed = false;
        // The change is detected under the lock, so only one caller acts on a given transition.
        // Repeating the same state sends no broadcasts.
        synchronized (this) {
            if (this.connectionState != s) {
                this.connectionState = s;
                changed = true;
            }
        }
        if (changed) {
            boolean disconnected2 = getConnectionState() == 0;
            if (disconnected2) {
                disconnected = true;
            }
            // Dropping to state 0 releases the lock state, clears the config and reloads the
            // defaults.
            if (disconnected) {
                this.callback.setLockVision(this.callback.getLockVisionId(), false);
                this.configJson = "";
                loadConfig();
            }
            this.callback.sendBroadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", this.deviceIndex, null);
            AppHelper.logChunked("bt device: ".concat(BluetoothStates.nameOf(this.connectionState)));
            this.callback.sendBroadcast("com.ixvivel.input.api.action.MOUSE_CHANGED", 0L, null);
            this.callback.onDeviceStateChanged(this, s);
        }
        // The connect time is set only on the first call with state 2, is kept on repeated calls
        // with 2, and is reset to -1 for any other state.
        if (2 == s) {
            if (this.connectedTimeMillis >= 0) {
                return;
            } else {
                ctm = System.currentTimeMillis();
            }
        } else {
            ctm = -1;
        }
        this.connectedTimeMillis = ctm;
    }

    public final int getConnectionState() {
        int i;
        synchronized (this) {
            i = this.connectionState;
        }
        return i;
    }

    public final boolean isConnected() {
        return getConnectionState() == 2;
    }

    public final void applyMacro(byte[] macro) {
        if (macro != null) {
            onRawData(macro);
        }
    }

    /**
     * The state of the app's own channel to this device, with its address (packet 57). Kept only:
     * the device's state broadcasts are its link's.
     */
    public final void setState(int level, String name) {
        synchronized (this) {
            this.level = level;
            this.levelName = name;
        }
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

    public String getName() {
        synchronized (this) {
            BluetoothDevice bluetoothDevice = this.device;
            if (bluetoothDevice == null) {
                return null;
            }
            // Null is returned both when no device is set and when the Bluetooth call throws.
            try {
                return bluetoothDevice.getName();
            } catch (Exception ex) {
                AppHelper.logException("bt device error", ex);
                return null;
            }
        }
    }

    public String getAddress() {
        synchronized (this) {
            BluetoothDevice bluetoothDevice = this.device;
            if (bluetoothDevice == null) {
                return null;
            }
            try {
                return bluetoothDevice.getAddress();
            } catch (Exception ex) {
                AppHelper.logException("bt device error", ex);
                return null;
            }
        }
    }

    public final String getConfigJson() {
        String str;
        synchronized (this) {
            str = this.configJson;
        }
        return str;
    }

    /**
     * Every field is reset to its default first, so a key missing from the new JSON never keeps an
     * old value. An empty config leaves only the defaults.
     */
    public final void loadConfig() {
        this.unboundMode = false;
        this.address = null;
        this.hidMouse = 1;
        this.battery = -1;
        this.revisionCode = 0;
        this.hardwareVersion = 0;
        this.revision = "";
        this.fan = -1;
        this.configNum = -1;
        this.cpi = 1500;
        this.pollingRate = 500;
        this.lightLevel = 64;
        this.cpiLevels = new int[0];
        this.powerMode = 0;
        this.liftOffDistance = -1;
        this.keyDelays = new int[0];
        this.motionMode = 1;
        this.motionStrength = 1;
        this.motionTimer = 0;
        this.systemType = 1;
        String data = this.configJson;
        if (!data.isEmpty()) {
            try {
                JSONObject obj = new JSONObject(data);
                // The long key takes precedence over its short alias. The same rule applies to
                // revision_code/rc and config_num/cn.
                if (!obj.has("revision")) {
                    if (obj.has("r")) {
                        this.revision = obj.optString("r");
                    }
                } else {
                    this.revision = obj.optString("revision");
                }
                if (!obj.has("revision_code")) {
                    if (obj.has("rc")) {
                        this.revisionCode = obj.optInt("rc", 0);
                    }
                } else {
                    this.revisionCode = obj.optInt("revision_code", 0);
                }
                this.hardwareVersion = obj.optInt("hw", 0);
                this.battery = obj.optInt("battery", -1);
                this.hidMouse = obj.optInt("hid_mouse", 1);
                if (obj.has("addr")) {
                    this.address = obj.optString("addr").toUpperCase();
                }
                if (obj.has("unbound_mode")) {
                    this.unboundMode = obj.optInt("unbound_mode", 0) == 1;
                }
                if (obj.has("fan")) {
                    this.fan = obj.optInt("fan", -1);
                }
                if (!obj.has("config_num")) {
                    if (obj.has("cn")) {
                        this.configNum = obj.optInt("cn", -1);
                    }
                } else {
                    this.configNum = obj.optInt("config_num", -1);
                }
                if (obj.has("cpi")) {
                    this.cpi = obj.optInt("cpi", 1500);
                }
                if (obj.has("polling")) {
                    this.pollingRate = obj.optInt("polling", 500);
                }
                if (obj.has("light")) {
                    this.lightLevel = obj.optInt("light", 64);
                }
                if (obj.has("cpi_l")) {
                    JSONArray a = obj.getJSONArray("cpi_l");
                    this.cpiLevels = new int[a.length()];
                    for (int i = 0; i < a.length(); i++) {
                        this.cpiLevels[i] = a.optInt(i, 0);
                    }
                }
                if (obj.has("m_mode")) {
                    this.motionMode = obj.optInt("m_mode", 1);
                }
                if (obj.has("m_stre")) {
                    this.motionStrength = obj.optInt("m_stre", 1);
                }
                if (obj.has("m_timer")) {
                    this.motionTimer = obj.optInt("m_timer", 0);
                }
                if (obj.has("sys")) {
                    this.systemType = obj.optInt("sys", 1);
                }
                if (obj.has("pm")) {
                    this.powerMode = obj.optInt("pm", 0);
                }
                if (obj.has("lod")) {
                    this.liftOffDistance = obj.optInt("lod", -1);
                }
                if (obj.has("kd")) {
                    JSONArray a2 = obj.getJSONArray("kd");
                    this.keyDelays = new int[a2.length()];
                    for (int i2 = 0; i2 < a2.length(); i2++) {
                        this.keyDelays[i2] = a2.optInt(i2, 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void appendData(byte[] data) {
        // If the new chunk does not fit after what is already buffered, every buffered byte is
        // discarded, including any partial frame. A chunk larger than the whole 1 MiB buffer is
        // dropped as well.
        if (data.length > this.receiveBuffer.length - this.receiveLength) {
            AppHelper.logChunked("receive buffer full, dropping " + this.receiveLength + " bytes");
            this.receiveLength = 0;
            if (data.length > this.receiveBuffer.length) {
                return;
            }
        }
        try {
            System.arraycopy(data, 0, this.receiveBuffer, this.receiveLength, data.length);
            this.receiveLength += data.length;
        } catch (Exception e) {
            System.exit(0);
        }
        // Every complete frame now in the buffer is queued. Handling happens on the consumer
        // thread, not on the caller's.
        while (true) {
            byte[] cmd = readFrame();
            if (cmd != null) {
                try {
                    this.commandQueue.put(cmd);
                } catch (Exception ex) {
                    AppHelper.logException("push cmd data exception: ", ex);
                }
            } else {
                return;
            }
        }
    }

    public final byte[] readFrame() {
        int frameLen;
        int i = this.receiveLength;
        if (i < 2) {
            return null;
        }
        byte b = this.receiveBuffer[0];
        byte type = (byte) (b & 15);
        // A type nibble of 13-15 calls onResync and returns null without consuming anything, so
        // the bad bytes stay at the front of the buffer.
        if (type < 13) {
            // type 4 frames are fixed at 5 bytes; others carry a 12-bit length in the header
            if (type == 4) {
                frameLen = 5;
            } else {
                // The high nibble of byte 0 gives bits 8-11 of the length and byte 1 the low 8
                // bits. For example, 0x12 0x34 is type 2 with a length of 0x134 = 308. The mask
                // drops the sign bits that come from shifting a signed byte.
                frameLen = ((b << 4) & 3840) | (this.receiveBuffer[1] & 255);
            }
            // A zero length also calls onResync and leaves the buffer untouched. Returning null
            // stops the drain loop in appendData.
            if (frameLen == 0) {
                onResync(false);
                return null;
            }
            // The frame is not complete yet. Its bytes stay buffered until a later appendData call
            // supplies the rest.
            if (i < frameLen) {
                return null;
            }
            byte[] data = new byte[frameLen];
            try {
                System.arraycopy(this.receiveBuffer, 0, data, 0, frameLen);
            } catch (Exception e) {
                System.exit(0);
            }
            // The remaining bytes are shifted to index 0, so the next frame header is always at
            // receiveBuffer[0].
            int i2 = this.receiveLength;
            if (frameLen == i2) {
                this.receiveLength = i2 - frameLen;
            } else {
                try {
                    System.arraycopy(this.receiveBuffer, frameLen, this.receiveBuffer, 0, i2 - frameLen);
                    this.receiveLength -= frameLen;
                } catch (Exception e2) {
                    System.exit(0);
                }
            }
            return data;
        } else {
            onResync(false);
        }
        return null;
    }
}
