package app.weapon;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * The input server's log (the server code also called it AppLog and DebugLog). Lines go to logcat
 * under one tag; with logToFile they are also appended to files in dir (the crash logs and the
 * detectors' debug logs land there too).
 */
public final class Logger {
    public static final String TAG = "InputServer";
    public static boolean logToFile = false;
    public static boolean debugEnabled = false;
    public static boolean verboseEnabled = false;
    private static Logger instance;

    public File dir;

    private Logger(File dir) {
        this.dir = dir;
    }

    public static synchronized Logger getInstance() {
        if (instance == null) {
            instance = new Logger(new File(System.getProperty("java.io.tmpdir", "/data/local/tmp")));
        }
        return instance;
    }

    public static synchronized void setDir(File dir) {
        getInstance().dir = dir;
    }

    public static void logInfo(String message) {
        Log.i(TAG, message);
        if (logToFile) {
            writeLog("server", message, true);
        }
    }

    public static void logNotice(String message) {
        Log.w(TAG, message);
        if (logToFile) {
            writeLog("server", message, true);
        }
    }

    public static void logError(String message) {
        Log.e(TAG, message);
        if (logToFile) {
            writeLog("server", message, true);
        }
    }

    public static void logError(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
        if (logToFile) {
            writeLog("server", message + ": " + Log.getStackTraceString(throwable), true);
        }
    }

    /** Logs and ends the server process (exit code 3, as elsewhere in the server). */
    public static void fatal(String message, Throwable throwable) {
        logError(message, throwable);
        System.exit(3);
    }

    /** Writes (or appends) text to "tag.log" in the log dir. */
    public static synchronized void writeLog(String tag, String text, boolean append) {
        File file = new File(getInstance().dir, tag + ".log");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, append))) {
            writer.write(text);
            writer.write('\n');
        } catch (Exception e) {
            Log.w(TAG, "cannot write " + file + ": " + e);
        }
    }

    public static String toHex(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (byte b : data) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
