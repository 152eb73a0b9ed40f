/*
 * Uncaught-exception handler that saves the crash's stack trace to a file. It renders the trace
 * into a string first, then writes it to crash-<timestamp>.s.log in the Logger's directory. It
 * skips writing when that file already exists, so of two crashes within the same second only the
 * first is kept. Every write error is swallowed, and no other handler is called afterwards.
 */
package app.weapon;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CrashLogger implements Thread.UncaughtExceptionHandler {
    public final File directory;

    public CrashLogger() {
        // Captured once at construction, so Logger.getInstance() must already have its directory
        // set when the handler is created.
        this.directory = Logger.getInstance().dir;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = null;
        try {
            printWriter = new PrintWriter(stringWriter);
            throwable.printStackTrace(printWriter);
        } catch (Exception exception) {
        } finally {
            if (printWriter != null) {
                printWriter.close();
            }
        }
        String trace = stringWriter.toString();
        if (!trace.isEmpty()) {
            // Locale.US keeps the timestamp digits and format independent of the device locale.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
            File file = new File(this.directory, "crash-" + format.format(new Date()) + ".s.log");
            if (!file.exists()) {
                try {
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
                    try {
                        writer.write(trace);
                        writer.flush();
                    } finally {
                        writer.close();
                    }
                } catch (Exception exception) {
                }
            }
        }
    }
}
