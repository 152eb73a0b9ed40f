package app.weapon;

import static org.junit.Assert.assertTrue;

import adbd.AdbDaemon;

import com.ixvivel.game.device.Activation;
import com.ixvivel.game.device.DeviceScreensSetup;
import com.ixvivel.game.util.AppStorage;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** D10: an uncaught exception in the app, or in the activated input server, leaves a crash log with its trace. */
@RunWith(RobolectricTestRunner.class)
public class CrashLoggerTest extends DeviceScreensSetup.FromTheStart {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Lets a thread die of the exception and waits for the crash log it leaves in dir. */
    private static String crash(File dir, FilenameFilter logs, String message) throws Exception {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        thread.join(60000);
        File[] found = dir.listFiles(logs);
        assertTrue(found != null && found.length == 1);
        return new String(Files.readAllBytes(found[0].toPath()));
    }

    @Test
    public void crashesOfTheAppAndOfTheActivatedServerLeaveTheirLogs() throws Exception {
        // Job D10: the app's start installs its crash handler: a dying thread leaves log/crash_*.log in the
        // app's data folder, naming the thread. Activation runs the server's main, whose start installs its
        // crash logger: a thread dying then leaves crash-*.s.log with the trace in the server's log dir.
        File appLogs = AppStorage.getInstance().getDataFile("log");
        String log = crash(appLogs, (d, name) -> name.startsWith("crash_") && name.endsWith(".log"), "app broke");
        assertTrue(log.contains("app broke") && log.startsWith("thread: "));

        // the server's log dir (on the phone the shell's /data/local/tmp)
        Logger.setDir(folder.getRoot());
        try (AdbDaemon adbd = new AdbDaemon("482913")) {
            Activation.fromTheGuide(adbd);
            assertTrue(crash(folder.getRoot(), (dir, name) -> name.startsWith("crash-") && name.endsWith(".s.log"), "server broke")
                    .contains("server broke"));
        }
    }
}
