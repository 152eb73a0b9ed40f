package com.ixvivel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** A4: a share link on the clipboard is fetched from the web stand-in and imported on resume. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardImportTest extends WebStandIn.UpFromStart {
    @Test
    public void sharedMacroLinksAreFetchedAndSavedOnceLoggedIn() throws Exception {
        // Job A4: clipboard link -> MainActivity.onResume -> download (macro.php) -> save dialog -> stored macro.
        Application app = RuntimeEnvironment.getApplication();
        GameConfig gc = GameConfig.getInstance();
        String combo = share(app, gc, "combo", new Point(300, 400));
        String burst = share(app, gc, "burst", new Point(500, 600));

        // Logged out, the save is refused.
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "Name: combo\n" + ApiUrls.buildShareLink("m", combo) + "\n"));
        ShadowEnvironment.addExternalDir("external");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("from_splash", true)).setup();
        save(app);
        assertEquals(app.getString(com.miracletek.game.R.string.please_login_first),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(0, gc.getMacros("game.pkg", true, false).length);

        // Logged in, the next link copied is saved when the app comes back.
        AccountManager.getInstance().setSessionId(WebStandIn.logIn());
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "Name: burst\n" + ApiUrls.buildShareLink("m", burst) + "\n"));
        main.pause().resume();
        save(app);
        GameConfig.Macro[] macros = gc.getMacros("game.pkg", true, false);
        assertEquals(1, macros.length);
        assertEquals("burst", macros[0].name);
        assertEquals(new Point(500, 600), GameConfig.parseEntryFromText(macros[0].data, macros[0].style).origin);
        assertTrue(clipboard.getPrimaryClip() == null || clipboard.getPrimaryClip().getItemAt(0).getText() == null);
    }

    /** Shares a macro through the app's upload and drops the local copy; returns its share key. */
    private static String share(Application app, GameConfig gc, String name, Point origin) throws Exception {
        MouseConfig key = new MouseConfig();
        key.title = "Q";
        key.origin = origin;
        AtomicReference<String> code = new AtomicReference<>();
        assertTrue(gc.addMacro(app, "game.pkg", key, name, "me", "d", "", "", true, true, false, false, false,
                (r, ok) -> code.set(ok ? r : "")));
        WebStandIn.waitFor(() -> code.get() != null);
        assertTrue(gc.deleteMacro("game.pkg", gc.getMacros("game.pkg", true, false)[0].id));
        return code.get();
    }

    /** Waits for the import's save dialog and presses save. */
    private static void save(Application app) throws Exception {
        WebStandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && app.getString(com.miracletek.game.R.string.save).contentEquals(
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
