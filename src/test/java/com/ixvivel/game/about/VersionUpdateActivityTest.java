package com.ixvivel.game.about;

import app.floatview.OverlaySetup;
import static com.ixvivel.game.WebStandIn.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import com.ixvivel.game.AccountPage;
import com.ixvivel.game.WebStandIn;
import com.ixvivel.game.device.DeviceScreensSetup;
import com.ixvivel.game.util.Version;
import com.miracletek.game.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.stream.Stream;

/**
 * A11: "check update" on the account tab asks the web stand-in (up from the app's start); no newer
 * version prompts nothing, a newer one is offered and "Update now" opens the update screen, which
 * downloads the package to its install step; a mandatory one opens the screen, where back leaves the app.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateActivityTest {
    private static Process web;
    private static Path data;

    @BeforeClass
    public static void startWeb() throws Exception {
        // The stand-in's files, copied, so its version.json can name a newer build.
        Path source = new File(System.getProperty("basedir", "."), "stubs/web/data").toPath();
        data = Files.createTempDirectory("web");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve(source.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        web = WebStandIn.start(data.toFile());
    }

    @AfterClass
    public static void stop() {
        WebStandIn.stop(web);
    }

    @Test
    public void updateNowFromTheCheckDownloadsAndAMandatoryOneCannotBeDismissed() throws Exception {
        DeviceScreensSetup.startManifestProviders(RuntimeEnvironment.getApplication());
        DeviceScreensSetup.freeSpace();
        AccountPage.AccountFragment tab = WebStandIn.openAccountTab();
        ShadowActivity main = Shadows.shadowOf(tab.requireActivity());
        Version version = Version.getInstance();

        // The stand-in's own version.json names this build: nothing opens.
        check(tab, version);
        assertTrue(version.remoteInfo != null && !version.hasNewVersion());
        assertNull(main.getNextStartedActivity());

        byte[] apk = Files.readAllBytes(data.resolve("files/com.miracletek.game-1.0.apk"));
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
        // A newer version is offered; "Update now" opens the update screen, which downloads by itself:
        // the whole package, its MD5 checked, then the installer is asked to open it.
        offer(md5, 0);
        check(tab, version);
        OverlaySetup.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
        VersionUpdateActivity update = opened(main);
        ShadowActivity screen = Shadows.shadowOf(update);
        waitFor(() -> screen.peekNextStartedActivity() != null);
        assertEquals("application/vnd.android.package-archive", screen.getNextStartedActivity().getType());
        assertArrayEquals(apk, Files.readAllBytes(update.getApkFile().toPath()));
        update.onBackPressed(); // the user leaves the update screen for the tab

        // A mandatory one opens the screen directly, where back leaves the app: every live activity
        // finishes, the main screen too.
        offer(md5, 1);
        check(tab, version);
        opened(main).onBackPressed();
        assertTrue(tab.requireActivity().isFinishing());
    }

    /** The stand-in's version.json names a newer build. */
    private static void offer(String md5, int mandatory) throws Exception {
        Files.write(data.resolve("version.json"), ("{\"code\":999,\"name\":\"9.9\",\"mandatory\":" + mandatory
                + ",\"log\":\"fixes\",\"md5\":\"" + md5 + "\",\"url\":\"{base}files/com.miracletek.game-1.0.apk\",\"time\":1765843200}")
                .getBytes(StandardCharsets.UTF_8));
    }

    private static VersionUpdateActivity opened(ShadowActivity main) {
        Intent next = main.getNextStartedActivity();
        assertEquals(VersionUpdateActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(VersionUpdateActivity.class, next).setup().get();
    }

    private static void check(AccountPage.AccountFragment tab, Version version) throws Exception {
        waitFor(() -> !version.checking);
        ShadowActivity main = Shadows.shadowOf(tab.requireActivity());
        while (main.getNextStartedActivity() != null) {
            // skip what the main screen started before
        }
        OverlaySetup.tap(tab.rootView.findViewById(R.id.start_check_update));
        waitFor(() -> !version.checking);
    }
}
