package app.floatview;

import android.app.Application;

import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.GameSettings;

import org.robolectric.RuntimeEnvironment;

/** What the overlay tests need of the app's start: prefs, storage dirs, the DB with one game current, a fresh OverlayManager. */
final class OverlaySetup {
    static OverlayManager init(String game) {
        Application app = RuntimeEnvironment.getApplication();
        GameSettings settings = GameSettings.getInstance();
        settings.context = app;
        settings.preferences = app.getSharedPreferences("ixvivel_pref", 0);
        com.ixvivel.game.util.AppStorage.getInstance().init(app);
        DbManager.instance = new DbManager(app);
        DbManager.getInstance().insertGame(game);
        GameConfig.getInstance().currentName = game;
        OverlayManager.instance = null;
        OverlayManager manager = OverlayManager.getInstance();
        manager.context = app;
        return manager;
    }
}
