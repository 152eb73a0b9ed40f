/*
 * Ends the whole process at once with exit status 0 when run.
 */
package app.detect;

/**
 * Terminates the process.
 */
public final class AppExiter implements Runnable {
    @Override
    public void run() {
        System.exit(0);
    }
}
