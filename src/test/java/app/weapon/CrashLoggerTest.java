package app.weapon;

import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;

import com.ixvivel.game.RaApplication;
import com.ixvivel.game.util.AppStorage;
import com.ixvivel.input.server.ApiServer;
import com.ixvivel.input.server.PacketServer;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowServiceManager;

/** D10: an uncaught exception in the started input server, or in the app, leaves a crash log with its trace. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CrashLoggerTest {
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
    public void uncaughtExceptionInTheServerIsWrittenToItsLogDir() throws Exception {
        // Job D10: the server's start (its log dir given, as its main takes it) installs the crash
        // logger; a thread of the server dying writes crash-*.s.log with the trace.
        com.ixvivel.game.device.Activation.packageService();
        Logger.setDir(folder.getRoot());
        PacketServer channel = ApiServer.start("com.miracletek.game", 0);
        try {
            assertTrue(crash(folder.getRoot(), (dir, name) -> name.startsWith("crash-") && name.endsWith(".s.log"), "server broke")
                    .contains("server broke"));
        } finally {
            channel.close();
        }
    }

    @Test
    @Config(application = RaApplication.class)
    public void uncaughtExceptionInTheAppIsWrittenToItsDataDir() throws Exception {
        // Job D10: the app's start installs its crash handler; a dying thread leaves
        // log/crash_*.log in the app's data folder, naming the thread.
        File dir = AppStorage.getInstance().getDataFile("log");
        String log = crash(dir, (d, name) -> name.startsWith("crash_") && name.endsWith(".log"), "app broke");
        assertTrue(log.contains("app broke") && log.startsWith("thread: "));
    }
}
