package app.weapon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** D10 (server side): an uncaught exception leaves a crash-*.s.log with its trace in the log dir. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CrashLoggerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void uncaughtExceptionIsWrittenToTheLogDir() throws Exception {
        // Job D10: an uncaught exception in the server is written as a crash log in its log dir.
        Logger.setDir(folder.getRoot());
        new CrashLogger().uncaughtException(Thread.currentThread(), new IllegalStateException("server broke"));
        File[] logs = folder.getRoot().listFiles((dir, name) -> name.startsWith("crash-") && name.endsWith(".s.log"));
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("server broke"));
    }
}
