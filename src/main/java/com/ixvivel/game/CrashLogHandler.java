package com.ixvivel.game;

import android.content.Context;

import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.AppStorage;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's uncaught-exception handler: writes the stack trace to log/crash_&lt;time&gt;.log in
 * the data folder, then hands the exception to the handler that was installed before.
 */
public final class CrashLogHandler implements Thread.UncaughtExceptionHandler {
    public final Context context;
    public final Thread.UncaughtExceptionHandler previous;

    public CrashLogHandler(Context context) {
        this.context = context;
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        AppHelper.logChunked("uncaught exception in " + thread.getName() + ": " + ex);
        try {
            File dir = AppStorage.getInstance().getDataFile("log");
            if (dir.exists() || dir.mkdirs()) {
                String time = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date());
                PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash_" + time + ".log")));
                try {
                    writer.println("thread: " + thread.getName());
                    ex.printStackTrace(writer);
                } finally {
                    writer.close();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
