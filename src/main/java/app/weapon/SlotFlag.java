package app.weapon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;

import com.ixvivel.input.server.ApiServer;

import app.detect.BagDetector;
import app.detect.BluetoothMouseDevice;
import app.detect.RemoteBase;

import io.vallelia.adb.ShellRunner;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The server's bridge to the app and the shell. It sends the status broadcasts (through a Context
 * when the server has one, the app's callback binder when registered, otherwise "am broadcast"
 * from the shell), and its thread polls what only the shell can see: the top app and the CPU
 * temperature, every reportInterval ms or when woken.
 */
public final class SlotFlag extends Thread {
    public static final String ACTION_PREFIX = "com.ixvivel.input.api.action.";
    public static final String EXTRA_PREFIX = "com.ixvivel.input.api.extra.";
    /** Thermal zones tried for the CPU temperature. */
    public static final String[] TEMPERATURE_FILES = {
            "/sys/class/thermal/thermal_zone0/temp",
            "/sys/devices/virtual/thermal/thermal_zone0/temp",
    };

    public final ApiServer server;
    public final String packageName;
    public Context context = null;
    public File temperatureSource = null;
    public final Semaphore wakeSignal = new Semaphore(0);
    /** A broadcast was sent before the app said it is ready (packet 14/56). */
    public boolean pending = false;
    /** Samples of the current report, dropped when the top app changes. */
    public long[] pendingFlags = null;
    public int pendingCounter = 0;
    /** The top app must be read again (a process came to the foreground). */
    public boolean changed = true;
    public int reportInterval = 1000;
    public int reportMode = 0;
    public int reportFlags = 0;
    public boolean ready = false;
    public volatile boolean running = true;

    public SlotFlag(ApiServer server, String packageName) {
        super("SlotFlag");
        this.server = server;
        this.packageName = packageName;
        setDaemon(true);
        for (String path : TEMPERATURE_FILES) {
            File file = new File(path);
            if (file.canRead()) {
                temperatureSource = file;
                break;
            }
        }
    }

    /** Runs a shell command and returns its output (up to the runner's limit). */
    public String runCommand(String command) {
        StringWriter output = new StringWriter();
        ShellRunner.execute(Arrays.asList("sh"), command, output);
        return output.toString();
    }

    public synchronized void ready() {
        ready = true;
        pending = false;
        changed = true;
        wakeSignal.release();
    }

    /** Verbose logging: the server's log also goes to files in the log dir. */
    public void startLogging() {
        Logger.logToFile = true;
        Logger.logInfo("logging to " + Logger.getInstance().dir);
    }

    /** HANDLE_ACTION to the app: an action the device asked for that the app carries out. */
    public void sendAction(int action, int key, int data1, int data2, int data3) {
        Intent intent = new Intent(ACTION_PREFIX + "HANDLE_ACTION");
        intent.putExtra(EXTRA_PREFIX + "ACTION_NAME", action);
        // The app reads the key as ACTION_DATA and the device index (data3) as DEV_ID.
        intent.putExtra(EXTRA_PREFIX + "ACTION_DATA", key);
        intent.putExtra(EXTRA_PREFIX + "DEV_ID", data3);
        deliver(intent, "--ei " + EXTRA_PREFIX + "ACTION_NAME " + action + " --ei " + EXTRA_PREFIX + "ACTION_DATA "
                + key + " --ei " + EXTRA_PREFIX + "DEV_ID " + data3);
    }

    /**
     * A status broadcast. DATA carries the given number, or the server's current value for the
     * actions whose value it holds (top app, temperature, fps, apm, simulator); DEV_STATE_CHANGED
     * also carries the device's own state.
     */
    public void broadcast(String action, long data, String text) {
        Intent intent = new Intent(action);
        StringBuilder shellExtras = new StringBuilder();
        String suffix = action.startsWith(ACTION_PREFIX) ? action.substring(ACTION_PREFIX.length()) : action;
        switch (suffix) {
            case "TOP_APP_CHANGED":
                text = server.getTopAppPackage();
                break;
            case "CPU_TEMP_CHANGED":
                data = (long) (server.getCpuTemp() * 1000.0f);
                break;
            case "FPS_CHANGED":
                data = server.getFps();
                break;
            case "APM_CHANGED":
                data = server.getApmMode();
                break;
            case "SIMULATOR_STATUS_CHANGED":
                data = InputHub.getInstance().simulatorOn ? 1L : 0L;
                break;
            case "ASSIST_START":
            case "ASSIST_END":
                intent.putExtra(EXTRA_PREFIX + "TIME", data);
                shellExtras.append(" --el ").append(EXTRA_PREFIX).append("TIME ").append(data);
                break;
            case "WEAPON_CHANGED":
                data = server.getWeaponId();
                break;
            case "WEAPON_RES_PATH_CHANGED":
                text = WeaponDetector.getWeaponResDir().getPath();
                break;
            case "SIGHT_SWITCHER_CHANGED":
                data = server.getSightSwitcherId();
                break;
            case "SIGHT_STATUS_CHANGED":
                data = server.getSightStatus();
                putStatus(intent, shellExtras, "SIGHT", (int) data, server.getSightOutline());
                break;
            case "FIGURE_STATUS_CHANGED":
                data = server.getFigureStatus();
                putStatus(intent, shellExtras, "FIGURE", (int) data, server.getFigureRegion());
                break;
            case "ACCESSORY_CHANGED":
                // the accessory calibration's texts: results, hashes, positions
                BagDetector.putAccessoryExtras(intent, server.getAccessoryAddress(), server.getAccessoryKey(),
                        server.getAccessoryModel());
                putText(shellExtras, "ACCESSORY_RESULT", server.getAccessoryAddress());
                putText(shellExtras, "ACCESSORY_HASH", server.getAccessoryKey());
                putText(shellExtras, "ACCESSORY_POSITION", server.getAccessoryModel());
                break;
            case "DETECTOR_STATUS_CHANGED":
                intent.putExtra(EXTRA_PREFIX + "DETECT_RECT", text);
                putText(shellExtras, "DETECT_RECT", text);
                text = null;
                break;
            case "BAG_TITLE":
                intent.putExtra(EXTRA_PREFIX + "HASH", text);
                putText(shellExtras, "HASH", text);
                text = null;
                break;
            case "DFU_CHANGED":
                intent.putExtra(EXTRA_PREFIX + "DFU_PROGRESS", (int) data);
                shellExtras.append(" --ei ").append(EXTRA_PREFIX).append("DFU_PROGRESS ").append(data);
                break;
            case "DEV_STATE_CHANGED": {
                BluetoothMouseDevice device = server.findDevice((int) data);
                intent.putExtra(EXTRA_PREFIX + "DEV_ID", (int) data);
                if (device != null) {
                    synchronized (device) {
                        RemoteBase.putDeviceExtras(intent, device, device.isOnline);
                    }
                }
                shellExtras.append(shellExtras(intent.getExtras()));
                break;
            }
            default:
                break;
        }
        if (text != null) {
            intent.putExtra(EXTRA_PREFIX + "DATA", text);
            shellExtras.append(" --es ").append(EXTRA_PREFIX).append("DATA \"").append(text).append('"');
        } else {
            intent.putExtra(EXTRA_PREFIX + "DATA", data);
            shellExtras.append(" --el ").append(EXTRA_PREFIX).append("DATA ").append(data);
        }
        deliver(intent, shellExtras.toString().trim());
    }

    private static void putText(StringBuilder shellExtras, String name, String value) {
        if (value != null) {
            shellExtras.append(" --es ").append(EXTRA_PREFIX).append(name).append(" \"").append(value).append('"');
        }
    }

    /** A detected status with its outline, as the predictive SIGHT_STATUS_CHANGED carries them. */
    private static void putStatus(Intent intent, StringBuilder shellExtras, String name, int status, Rect outline) {
        String text = outline == null ? null : outline.flattenToString();
        intent.putExtra(EXTRA_PREFIX + name + "_STATUS", status);
        intent.putExtra(EXTRA_PREFIX + name + "_OUTLINE", text);
        shellExtras.append(" --ei ").append(EXTRA_PREFIX).append(name).append("_STATUS ").append(status);
        putText(shellExtras, name + "_OUTLINE", text);
    }

    private void deliver(Intent intent, String shellExtras) {
        intent.putExtra(EXTRA_PREFIX + "SENDER", 1);
        if (Build.VERSION.SDK_INT > 23) {
            intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        }
        intent.setPackage(packageName);
        synchronized (this) {
            if (!ready) {
                pending = true;
            }
        }
        if (context != null) {
            context.sendBroadcast(intent);
        } else if (server.hasCallback()) {
            server.sendIntent(intent);
        } else {
            runCommand("am broadcast -a " + intent.getAction() + " -p " + packageName + " -f " + intent.getFlags()
                    + " --ei " + EXTRA_PREFIX + "SENDER 1 " + shellExtras);
        }
    }

    /** The extras as "am broadcast" options (empty arrays left out). */
    private static String shellExtras(Bundle extras) {
        StringBuilder out = new StringBuilder();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof Integer) {
                out.append(" --ei ").append(key).append(' ').append(value);
            } else if (value instanceof Boolean) {
                out.append(" --ez ").append(key).append(' ').append(value);
            } else if (value instanceof String) {
                out.append(" --es ").append(key).append(" '").append(((String) value).replace("'", "'\\''")).append('\'');
            } else if (value instanceof int[] && ((int[]) value).length > 0) {
                out.append(" --eia ").append(key).append(' ')
                        .append(Arrays.toString((int[]) value).replaceAll("[\\[\\] ]", ""));
            }
        }
        return out.toString();
    }

    private String readTopApp() {
        String out = runCommand("dumpsys activity activities | grep -m 1 -E 'topResumedActivity|mResumedActivity'");
        int slash = out.indexOf('/');
        if (slash < 0) {
            return null;
        }
        int start = out.lastIndexOf(' ', slash) + 1;
        return out.substring(start, slash).trim();
    }

    @Override
    public void run() {
        while (running) {
            try {
                wakeSignal.tryAcquire(Math.max(100, reportInterval), TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return;
            }
            boolean recheck;
            synchronized (this) {
                recheck = changed;
                changed = false;
            }
            try {
                if (recheck) {
                    String top = readTopApp();
                    if (top != null && !top.isEmpty()) {
                        server.setTopApp(top);
                    }
                }
                File source = temperatureSource;
                if (source != null) {
                    server.setCpuTemp(new String(Files.readAllBytes(source.toPath())).trim());
                }
                server.refreshLockState();
            } catch (Exception e) {
                Logger.logError("shell bridge", e);
            }
        }
    }
}
