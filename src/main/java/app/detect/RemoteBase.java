package app.detect;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.PcConnection;

import input.protocol.ModePacket;

import java.util.Timer;

/**
 * Host of the device links and the detector: the devices report touches, key actions and state
 * changes to it, and it broadcasts them. Both hosts extend it: the in-app engine (GameInputManager)
 * and the input server (ApiServer, through app.weapon.RemoteBase), so the hooks carry the server's
 * names and the cooler (cryogen) rule stands here once for both.
 */
public abstract class RemoteBase {
    /** Broadcasts from the in-app engine carry SENDER 2; the input server's carry 1. */
    public static final int SENDER_APP = 2;

    /** Set while touches must not restart the detector cooldown. */
    public boolean suppressCooldown = false;

    public boolean cryogenOn = false;
    public boolean cryogenActive = false;
    public boolean cryogenAutoOff = false;
    public int grabIdleMinutes = 0;
    public int touchIdleMinutes = 0;
    public int cryogenThreshold = 0;
    public int cryogenSource = 0;
    public long lastTouchTime = 0L;
    public long grabOffTime = 0L;
    public float cpuTemp = Float.MAX_VALUE;
    public float batteryTemp = Float.MAX_VALUE;
    public Timer cryogenTimer = null;

    public abstract void sendMotion(float x, float y, int pointerId, int action);

    /**
     * The touch entry of a device key (pointer = device * 156 + index; action 0 down, 2 move, 1 up,
     * -1 a position): in-app it is the engine's motion.
     */
    public void handleTouchEvent(float x, float y, int pointerId, int action) {
        sendMotion(x, y, pointerId, action);
    }

    public abstract void sendBroadcast(String action, long arg, String extra);

    public abstract void updateDisplayMetrics();

    public abstract void sendHandleAction(int button, int state, int param1, int param2, int deviceIndex);

    public abstract void setLockVision(int source, boolean locked);

    public abstract int getLockVisionId();

    public abstract String getTopAppPackage();

    public abstract boolean isGrabEnabled();

    public abstract boolean isFocused();

    /** Whether the detector acts on touches (a game is in front and detection runs). */
    public abstract boolean isPlaying();

    /** Switches every cooler on (1) or off (0). */
    public abstract void applyCryogenState(int state);

    /** The pointer (device * 156 + key) of the ASSIST key while it holds an assist, else -1. */
    public int assistPointer = -1;
    public float assistX = 0.0f;
    public float assistY = 0.0f;

    /** The input server's own work at an assist's start and end; in-app there is none. */
    public void assistStart() {
    }

    public void assistStop() {
    }

    /** An assist starts: the app hears ASSIST_START with the time (AccountService, the assist-curve timer). */
    public final void notifyFingerDown(boolean fromDevice) {
        assistStart();
        sendBroadcast("com.ixvivel.input.api.action.ASSIST_START", SystemClock.uptimeMillis(), null);
    }

    public final void notifyFingerUp(boolean fromDevice) {
        assistStop();
        sendBroadcast("com.ixvivel.input.api.action.ASSIST_END", SystemClock.uptimeMillis(), null);
    }

    /** A device's ASSIST key (button 9) went down or up: an assist starts or ends with it. */
    public final void onAssistKey(float x, float y, int pointerId, boolean down) {
        synchronized (this) {
            if (down ? this.assistPointer >= 0 : this.assistPointer != pointerId) {
                return;
            }
            this.assistPointer = down ? pointerId : -1;
            this.assistX = x;
            this.assistY = y;
        }
        if (down) {
            notifyFingerDown(true);
        } else {
            notifyFingerUp(true);
        }
    }

    /**
     * DeviceInfo.resetTouch's command (03 len 03, the hub's mode 3) releases a device's touches:
     * the device's running assist is lifted and ends.
     */
    public final void releaseAssistTouch(int deviceId, byte[] command) {
        int pointer;
        synchronized (this) {
            pointer = this.assistPointer;
            if (pointer < 0 || pointer / 156 != deviceId || command.length < 3 || command[0] != 3 || command[2] != 3) {
                return;
            }
            this.assistPointer = -1;
        }
        sendMotion(this.assistX, this.assistY, pointer, 1);
        notifyFingerUp(false);
    }

    /** A device changed its connection state (after DEV_STATE_CHANGED). In-app: nothing more. */
    public void onDeviceStateChanged(BluetoothMouseDevice device, int state) {
    }

    /** Bytes a device link received: in-app they go through the device's own framing. */
    public void onDeviceData(BluetoothMouseDevice device, byte[] data) {
        device.appendData(data);
    }

    /** The PC link's bytes a device received: in-app they go straight to the PC link. */
    public void onPcData(byte[] data) {
        PcConnection.getInstance().onDataReceived(data);
    }

    /** Bytes for a USB-relay device: in-app they go out through the relay dongle. */
    public void sendRelayData(BluetoothMouseDevice device, byte[] data) {
        Device.sendData(data);
    }

    /** The Context a GATT link connects with: the app's. */
    public Context getGattContext() {
        return DeviceInfo.getInstance().context;
    }

    /**
     * Turns the cooler off after the idle times or below the temperature threshold, and back on
     * when none of them holds any more.
     */
    public void updateCryogen() {
        if (this.cryogenOn) {
            synchronized (this) {
                long now = SystemClock.uptimeMillis();
                long touchTime = this.lastTouchTime;
                boolean allows;
                if (touchTime > 0L && now - touchTime > this.touchIdleMinutes * 60 * 1000) {
                    allows = false;
                } else {
                    allows = true;
                }
                long offTime = this.grabOffTime;
                if (offTime > 0L && now - offTime > this.grabIdleMinutes * 60 * 1000) {
                    allows = false;
                }
                int source = this.cryogenSource;
                if (source == 0) {
                    AppHelper.logChunked("cpu temp: " + this.cpuTemp + "/" + this.cryogenThreshold + ", cryogen auto turned off: " + this.cryogenAutoOff);
                    float temp = this.cpuTemp;
                    if (temp != Float.MAX_VALUE) {
                        int threshold = this.cryogenThreshold;
                        if (temp <= threshold - 1 || this.cryogenAutoOff && temp < threshold + 1) {
                            allows = false;
                        }
                    }
                } else if (source == 1) {
                    AppHelper.logChunked("battery temp: " + this.batteryTemp + "/" + this.cryogenThreshold + ", cryogen auto turned off: " + this.cryogenAutoOff);
                    float temp = this.batteryTemp;
                    if (temp != Float.MAX_VALUE) {
                        int threshold = this.cryogenThreshold;
                        if (temp <= threshold - 1 || this.cryogenAutoOff && temp < threshold + 1) {
                            allows = false;
                        }
                    }
                }
                if (this.cryogenAutoOff) {
                    if (allows) {
                        applyCryogenState(1);
                        this.cryogenAutoOff = false;
                    }
                } else if (!allows) {
                    applyCryogenState(0);
                    this.cryogenAutoOff = true;
                }
            }
        }
    }

    /** Takes the cooler settings and runs PollTask once a minute while the cooler rule is on. */
    public void setCryogen(ModePacket cryogen) {
        synchronized (this) {
            this.cryogenOn = cryogen.enabled;
            this.grabIdleMinutes = cryogen.grabIdleMinutes;
            this.touchIdleMinutes = cryogen.touchIdleMinutes;
            this.cryogenThreshold = cryogen.threshold;
            this.cryogenSource = cryogen.source;
            this.cryogenActive = cryogen.active;
            if (this.cryogenOn) {
                if (this.cryogenTimer == null) {
                    this.cryogenTimer = new Timer();
                    this.cryogenTimer.scheduleAtFixedRate(new PollTask(this), 0L, 60000L);
                }
            } else {
                Timer timer = this.cryogenTimer;
                if (timer != null) {
                    timer.cancel();
                    this.cryogenTimer = null;
                }
            }
            if (this.cryogenAutoOff) {
                applyCryogenState(1);
                this.cryogenAutoOff = false;
            }
        }
    }

    public void setBatteryTemp(float temperature) {
        synchronized (this) {
            this.batteryTemp = temperature;
            if (this.cryogenSource == 1) {
                updateCryogen();
            }
        }
    }

    /** Fills the DEV_STATE_CHANGED extras the app's Device registry reads from one device. */
    public static void putDeviceExtras(Intent intent, BluetoothMouseDevice device, boolean cryogen) {
        String p = "com.ixvivel.input.api.extra.";
        intent.putExtra(p + "DEV_ID", device.deviceIndex);
        intent.putExtra(p + "DEV_STATE", device.getConnectionState());
        intent.putExtra(p + "DEV_NAME", device.getName());
        intent.putExtra(p + "DEV_ADDRESS", device.getAddress());
        intent.putExtra(p + "DEV_REV_NAME", device.revision);
        intent.putExtra(p + "DEV_REV_CODE", device.revisionCode);
        intent.putExtra(p + "DEV_HW_CODE", device.hardwareVersion);
        intent.putExtra(p + "DEV_BATTERY", device.battery);
        intent.putExtra(p + "DEV_HID_MOUSE", device.hidMouse);
        intent.putExtra(p + "DEV_MAC_ADDRESS", device.address != null ? device.address : "");
        intent.putExtra(p + "DEV_UNBOUND_MODE", device.unboundMode);
        intent.putExtra(p + "DEV_FAN_SPEED", device.fan);
        intent.putExtra(p + "DEV_CONFIG_NUM", device.configNum);
        intent.putExtra(p + "DEV_RESOLUTION", device.cpi);
        intent.putExtra(p + "DEV_POLLING_RATE", device.pollingRate);
        intent.putExtra(p + "DEV_LIGHT", device.lightLevel);
        intent.putExtra(p + "DEV_CPI_STEPS", device.cpiLevels);
        intent.putExtra(p + "DEV_POWER_MODE", device.powerMode);
        intent.putExtra(p + "DEV_LOD", device.liftOffDistance);
        intent.putExtra(p + "DEV_KEY_DELAY", device.keyDelays);
        intent.putExtra(p + "DEV_CRYOGEN_STATUS", cryogen);
        intent.putExtra(p + "MASSAGE_MODE", device.motionMode);
        intent.putExtra(p + "MASSAGE_STRENGTH", device.motionStrength);
        intent.putExtra(p + "MASSAGE_TIMER", device.motionTimer);
        intent.putExtra(p + "SYS_MODE", device.systemType);
        intent.putExtra(p + "DEV_INFO", device.configJson);
    }
}
