package com.ixvivel.game;

import app.floatview.OverlaySetup;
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
import com.ixvivel.game.util.ApiUrls;
import com.ixvivel.game.util.HttpHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** A4: a share link on the clipboard is fetched from the web stand-in and imported on resume. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardImportTest extends WebStandIn.UpFromStart {
    @Test
    public void sharedMacroLinksAreFetchedAndSavedOnceLoggedIn() throws Exception {
        // Job A4: clipboard link -> MainActivity.onResume -> download (macro.php) -> save dialog -> stored macro.
        Application app = RuntimeEnvironment.getApplication();
        GameConfig gc = GameConfig.getInstance();
        String combo = share(app, "combo", new Point(300, 400));
        String burst = share(app, "burst", new Point(500, 600));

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
        OverlaySetup.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));

        // Logged in from the account tab, the next link copied is saved when the app comes back.
        WebStandIn.logInFromTab(WebStandIn.accountTab(main.get()));
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "Name: burst\n" + ApiUrls.buildShareLink("m", burst) + "\n"));
        main.pause().resume();
        save(app);
        GameConfig.Macro[] macros = gc.getMacros("game.pkg", true, false);
        assertEquals(1, macros.length);
        assertEquals("burst", macros[0].name);
        assertEquals(new Point(500, 600), GameConfig.parseEntryFromText(macros[0].data, macros[0].style).origin);
        assertTrue(clipboard.getPrimaryClip() == null || clipboard.getPrimaryClip().getItemAt(0).getText() == null);
    }

    /**
     * Another user's app shares a macro (its export, as that app uploads it); only another user makes
     * it, so it is posted straight to the stand-in as seed. Returns its share key.
     */
    private static String share(Application app, String name, Point origin) {
        MouseConfig key = new MouseConfig();
        key.title = "Q";
        key.origin = origin;
        return HttpHelper.postRequest(ApiUrls.buildMacroUrl(1080, 2340, "game.pkg", true, null, false, false), null,
                GameConfig.exportConfig(app, "game.pkg", key, name, "me", "d", "", "", false));
    }

    /** Waits for the import's save dialog and presses save. */
    private static void save(Application app) throws Exception {
        WebStandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && app.getString(com.miracletek.game.R.string.save).contentEquals(
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText()));
        OverlaySetup.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
