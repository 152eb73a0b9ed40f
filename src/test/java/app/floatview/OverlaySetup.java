package app.floatview;

import android.app.Application;
import android.content.IntentFilter;

import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.input.server.ApiServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the overlay tests need of the app's start: prefs, storage dirs, the DB, a fresh OverlayManager, and
 * DeviceInfo's receiver, through which the input server's top-app broadcast makes the game current.
 */
final class OverlaySetup {
    static OverlayManager init(String game) {
        Application app = RuntimeEnvironment.getApplication();
        GameSettings settings = GameSettings.getInstance();
        settings.context = app;
        settings.preferences = app.getSharedPreferences("ixvivel_pref", 0);
        com.ixvivel.game.util.AppStorage.getInstance().init(app);
        DbManager.instance = new DbManager(app);
        GameConfig.instance = null;
        OverlayManager.instance = null;
        OverlayManager manager = OverlayManager.getInstance();
        manager.context = app;
        DeviceInfo.getInstance().context = app;
        app.registerReceiver(DeviceInfo.getInstance().receiver, new IntentFilter("com.ixvivel.input.api.action.TOP_APP_CHANGED"));
        ApiServer server = new ApiServer("com.miracletek.game");
        server.shellBridge.context = app;
        server.setTopApp(game);
        ShadowLooper.idleMainLooper();
        return manager;
    }
}
