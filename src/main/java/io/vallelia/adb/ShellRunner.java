/*
 * Runs one shell command by starting the given process, writing the command to its standard input
 * and collecting its standard output into a StringWriter. execute starts a thread that discards
 * stderr and an OutputReader thread that polls stdout, then writes the command, an echo of
 * endMarker, and exit. It waits for the process, sets the shared processDone flag and joins the
 * reader, so the writer is complete when execute returns. After draining the ready lines, the
 * reader stops once it has seen the marker or end of stream, or once processDone is set.
 */
package io.vallelia.adb;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class ShellRunner {
    /**
     * Random for each class load, so ordinary command output is unlikely to end with it.
     */
    public static final String endMarker = UUID.randomUUID().toString();
    public static final Object lock = new Object();

    // stops polling if true
    public static volatile boolean processDone;

    public static void log(String s) {
        Log.i("SimpleSh", s);
    }

    /* Runs the `process` and fetches the output til the `endMarker` or the `process` exits.*/
    public static void execute(List<String> cmd, String command, StringWriter output) {
        log(">>> +++++++");
        log("[shexec] " + command);

        try {
            processDone = false;
            // Keeping stderr separate means only stdout lines reach the writer.
            var builder = new ProcessBuilder(cmd).redirectErrorStream(false);
            var process = builder.start();
            // stderr is drained and discarded so the child never blocks on a full pipe
            var errorStream = process.getErrorStream();
            var errorThread = new Thread(() -> discard(errorStream), "error");
            errorThread.setDaemon(true);
            errorThread.start();
            // read output
            var outputReader = new OutputReader(process.getInputStream(), output);
            var output2Thread = new Thread(outputReader, "output");
            output2Thread.start();
            // write commands
            var writer = new PrintWriter(process.getOutputStream());
            writer.println(command);
            // The shell prints the marker only after the command finishes, which tells the reader
            // that the command's output is complete.
            writer.println("echo " + endMarker);
            writer.println("exit");
            writer.flush();
            writer.close();

            // processDone is set only after this returns, so a reader that never sees the marker
            // still stops on its next poll.
            waitForProcess(process);

            // flag to stop polling
            processDone = true;
            joinThread(output2Thread);
        } catch (IOException e) {
            Log.w("SimpleSh", "[shwarn] io exception", e);
        } finally {
            log("+++++++ <<<");
        }
    }

    private static void discard(InputStream in) {
        var buffer = new byte[4096];
        try {
            while (in.read(buffer) != -1) {
                // discard
            }
        } catch (IOException e) {
            log("[shwarn] error stream closed");
        }
    }

    public static void waitForProcess(Process process) {
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            log("[shwarn] " + process + " interrupted");
            // Restores the interrupt flag that catching the exception cleared, so callers can
            // still see it.
            Thread.currentThread().interrupt();
        }
    }

    public static void joinThread(Thread outputReaderThread) {
        try {
            outputReaderThread.join();
        } catch (InterruptedException e) {
            log("[shwarn] " + outputReaderThread.getName() + " interrupted");
            Thread.currentThread().interrupt();
        }
    }

    public static final class OutputReader implements Runnable {
        public final StringWriter writer;
        /**
         * Counts characters from String.length, not encoded bytes, and leaves out line separators.
         */
        public int bytesWritten;
        public final String logPrefix;
        public final BufferedInputStream input;

        public OutputReader(InputStream input, StringWriter writer) {
            this.input = new BufferedInputStream(input);
            this.writer = writer;
            this.logPrefix = "[output] ";
        }

        @Override
        public void run() {
            // buffered streams
            try (var process2ConsoleReader = new BufferedReader(new InputStreamReader(input))) {
                boolean ended = false;
                while (true) {
                    // drain everything that is ready, even after the end marker
                    while (process2ConsoleReader.ready()) {
                        var nextLine = process2ConsoleReader.readLine();
                        // A null line means end of stream, which marks the read as ended.
                        if (nextLine == null) {
                            ended = true;
                            continue;
                        }
                        // end marker is present
                        var hasEnded = nextLine.endsWith(endMarker);
                        // The marker can follow output that lacks a trailing newline, on the same
                        // line: the line abc followed by the marker yields abc.
                        if (hasEnded) {
                            // remove the marker from the string before any logging or writing
                            if (!endMarker.equals(nextLine))
                                appendLine(nextLine.substring(0, nextLine.length() - endMarker.length()));
                            ended = true;
                        } else {
                            appendLine(nextLine);
                            // A line after the marker clears the flag, so the loop stops at a
                            // marker only when it is the last line read.
                            ended = false;
                        }
                    }

                    if (ended || processDone) break;
                    else {
                        try {
                            // With nothing ready, the reader polls again one second later.
                            TimeUnit.SECONDS.sleep(1);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            log(logPrefix + "read interrupted");
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                Log.i("SimpleSh", logPrefix + "io exception", e);
            }
        }

        public void appendLine(String s) {
            log(logPrefix + s);
            // limit the output to ~100k
            if (bytesWritten > 100 * 1024) return;

            synchronized (writer) {
                bytesWritten += s.length();
                writer.write(s);
                writer.write(System.lineSeparator());
                writer.flush();
            }
        }
    }
}
