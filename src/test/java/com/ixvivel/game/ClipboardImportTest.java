package com.ixvivel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;

import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.ApiUrls;
import com.ixvivel.game.util.GameSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** A4: a share link on the clipboard is fetched from the web stand-in and imported on resume. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardImportTest {
    private Process web;

    @After
    public void stop() {
        WebStandIn.stop(web);
    }

    @Test
    public void sharedMacroLinkIsFetchedAndSaved() throws Exception {
        // Job A4: clipboard link -> MainActivity.onResume -> download (macro.php) -> save dialog -> stored macro.
        web = WebStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        GameConfig gc = GameConfig.getInstance();
        MouseConfig key = new MouseConfig();
        key.title = "Q";
        key.origin = new Point(300, 400);
        AtomicReference<String> code = new AtomicReference<>();
        assertTrue(gc.addMacro(app, "game.pkg", key, "combo", "me", "d", "", "", true, true, false, false, false,
                (r, ok) -> code.set(ok ? r : "")));
        waitFor(() -> code.get() != null);
        assertTrue(gc.deleteMacro("game.pkg", gc.getMacros("game.pkg", true, false)[0].id));

        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        clipboard.setPrimaryClip(ClipData.newPlainText(null,
                "Name: combo\n" + ApiUrls.buildShareLink("m", code.get()) + "\n"));
        AccountManager.getInstance().sessionId = "s1";
        ShadowEnvironment.addExternalDir("external");
        Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("from_splash", true)).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE) != null
                && app.getString(com.miracletek.game.R.string.save).contentEquals(
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        GameConfig.Macro[] macros = gc.getMacros("game.pkg", true, false);
        assertEquals(1, macros.length);
        assertEquals("combo", macros[0].name);
        assertEquals(new Point(300, 400), GameConfig.parseEntryFromText(macros[0].data, macros[0].style).origin);
        assertTrue(clipboard.getPrimaryClip() == null || clipboard.getPrimaryClip().getItemAt(0).getText() == null);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
