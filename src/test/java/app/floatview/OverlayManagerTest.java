package app.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.GameSettings;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** C1 and C14: the logo ball shows, drags, saves its x per game, and a tap opens the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OverlayManagerTest {
    private static final String GAME = "com.example.game";
    private OverlayManager manager;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        GameSettings settings = GameSettings.getInstance();
        settings.context = app;
        settings.preferences = app.getSharedPreferences("ixvivel_pref", 0);
        DbManager.instance = new DbManager(app);
        DbManager.getInstance().insertGame(GAME);
        GameConfig.getInstance().currentName = GAME;
        OverlayManager.instance = null;
        manager = OverlayManager.getInstance();
        manager.context = app;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        manager.logoView.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void logoDragMovesWindowAndSavesPositionForTheGame() {
        manager.start();
        ShadowLooper.idleMainLooper();
        assertTrue(manager.logoView.isAttachedToWindow());
        int startX = manager.logoParams.x;

        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, 130, 10);
        touch(MotionEvent.ACTION_UP, 130, 10);
        int x = manager.logoParams.x;
        assertEquals(startX + 120, x);

        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        DbManager db = DbManager.getInstance();
        db.logoPosXCache = null;
        assertEquals(x, db.logoPosX(GAME));
        assertFalse(manager.isViewAdded(manager.settingsView));
    }

    @Test
    public void tapOpensMainMenuAndCloseRemovesIt() {
        manager.start();
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 10, 10);
        assertNotNull(manager.settingsView);
        assertTrue(manager.isViewAdded(manager.settingsView));

        manager.showSettings(false, false);
        assertEquals(null, manager.settingsView);
    }
}
