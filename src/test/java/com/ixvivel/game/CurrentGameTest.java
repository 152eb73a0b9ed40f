package com.ixvivel.game;

import app.floatview.OverlaySetup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceState;
import com.ixvivel.input.server.ApiServer;
import com.miracletek.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.floatview.DbManager;
import app.floatview.OverlayManager;

/**
 * The current game, from the app's start (RaApplication): the input server's top-app broadcast
 * makes a known game current, which C1, C8 and C13 rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrentGameTest {
    private static final String GAME = "com.sofunny.Sausage";

    /** The input server reports the app on top, as its shell bridge does. */
    public static void topApp(String pkg) {
        ApiServer server = new ApiServer("com.miracletek.game");
        server.shellBridge.context = RuntimeEnvironment.getApplication();
        server.setTopApp(pkg);
        ShadowLooper.idleMainLooper();
    }

    private static void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 10, 0);
        OverlayManager.getInstance().logoView.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void knownGameOnTopBecomesCurrentAndKeepsItsSettingsOverARestart() {
        // The current game: the top-app broadcast makes a known game current, with its game row
        // and weapon config; a logo drag and a detection-settings save outlive a restart.
        WeaponDetectorClient client = WeaponDetectorClient.getInstance();
        // the installed weapons resource holds the game's config
        WeaponDetectorClient.writeText(new File(client.getWeaponDir(), "weapons/" + GAME + "/config.json"), "{\"weapons\":[]}");
        topApp(GAME);
        assertEquals(GAME, GameConfig.getInstance().currentName);
        assertTrue(client.hasGameProfile());

        OverlayManager overlay = OverlayManager.getInstance();
        int x = overlay.logoParams.x + 120;
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 130);
        touch(MotionEvent.ACTION_UP, 130);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // a tap opens the main menu; its detection settings (for a chosen device) are saved with
        // the crosshair on
        DeviceState.getInstance().deviceIndex = Device.getInstance().allocateEntry(0, "Mouse").id;
        app.floatview.OverlaySetup.tapLogo(overlay);
        app.floatview.OverlaySetup.tapMenu(overlay, R.string.fv_menu_detect_settings);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        OverlaySetup.tap(dialog.findViewById(R.id.checkbox_show_crosshairs));
        OverlaySetup.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
        int sensitivity = DbManager.getInstance().weaponDetectorFactor(GAME);

        // restart: fresh DB caches, game state and logo; the server reports the game again
        overlay.removeView(overlay.logoView);
        DbManager.instance = new DbManager(RuntimeEnvironment.getApplication());
        GameConfig.instance = null;
        OverlayManager.instance = null;
        overlay = OverlayManager.getInstance();
        overlay.context = RuntimeEnvironment.getApplication();
        overlay.start();
        topApp(GAME);
        DbManager db = DbManager.getInstance();
        assertTrue(db.gameExists(GAME));
        assertEquals(x, overlay.logoParams.x);
        assertEquals(1, db.showCrosshairs(GAME));
        assertTrue(sensitivity > 0);
        assertEquals(sensitivity, db.weaponDetectorFactor(GAME));

        // another game reads its own logo x, not the cached one of the first
        topApp("com.tencent.mf.uam");
        assertEquals(-1, db.logoPosX("com.tencent.mf.uam"));
        assertEquals(-1, overlay.logoParams.x);
    }
}
