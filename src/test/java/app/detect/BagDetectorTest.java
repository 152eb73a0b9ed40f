package app.detect;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;

import app.floatview.DbManager;

import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.input.api.WeaponConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** D5: a captured frame put on the queue comes out as the detector's weapon and its broadcasts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BagDetectorTest {
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void weaponInFrameIsFoundInItsSlotAndBroadcast() throws Exception {
        // Job D5: the game's weapon config reaches the engine as the app sends it (packet 15); the
        // weapon slots of a frame are hashed, and a weapon the config knows comes out as the
        // weapon, the detector's status with the weapon's rect, and the calibration's texts.
        Application app = RuntimeEnvironment.getApplication();
        DbManager.instance = new DbManager(app);
        com.ixvivel.game.util.GameSettings.getInstance().preferences = app.getSharedPreferences("ixvivel_pref", 0);
        GameInputManager engine = GameInputManager.getInstance();
        engine.initialize(app);
        WeaponDetectorClient client = WeaponDetectorClient.getInstance();
        WeaponConfig config = WeaponFrames.config();
        engine.dispatchCommand(client.buildSettings(config));

        engine.detector.imageQueue.put(new WeaponFrames.Frame(WeaponFrames.frame(0, -1), WeaponFrames.WIDTH, WeaponFrames.HEIGHT));
        Intent seen = WeaponFrames.await(app, "ACCESSORY_CHANGED", i -> true);
        assertEquals("-1,-1,-1,-1,-1,-1|-1,-1,-1,-1,-1,-1", seen.getStringExtra(EXTRA + "ACCESSORY_RESULT"));
        // the weapons resource knows the weapon by the hash its slot showed
        String weaponHash = seen.getStringExtra(EXTRA + "ACCESSORY_HASH").split("\\|")[0].split(",")[5];
        config.bags[0].first[7].hash[0] = "|" + weaponHash;
        config.bags[0].second[7].hash[0] = "|" + weaponHash;
        engine.dispatchCommand(client.buildSettings(config));

        // the weapon in the second slot
        engine.detector.imageQueue.put(new WeaponFrames.Frame(WeaponFrames.frame(1, -1), WeaponFrames.WIDTH, WeaponFrames.HEIGHT));
        Intent status = WeaponFrames.await(app, "DETECTOR_STATUS_CHANGED", i -> i.getLongExtra(EXTRA + "DATA", 0) == 1);
        assertEquals(WeaponFrames.slotRect(1, 7).flattenToString(), status.getStringExtra(EXTRA + "DETECT_RECT"));
        assertEquals(WeaponFrames.WEAPON_ID, WeaponFrames.await(app, "WEAPON_CHANGED", i -> i.getLongExtra(EXTRA + "DATA", -1) >= 0).getLongExtra(EXTRA + "DATA", 0));
        assertEquals("-1,-1,-1,-1,-1,-1|-1,-1,-1,-1,-1,0", WeaponFrames.await(app, "ACCESSORY_CHANGED",
                i -> i.getStringExtra(EXTRA + "ACCESSORY_RESULT").endsWith("0")).getStringExtra(EXTRA + "ACCESSORY_RESULT"));

        // the identify guide's prone step sends its circle as the prone region (V5); the lit prone
        // button (orange) in a frame there comes out as figure 2, as the input server reports it
        Rect prone = new Rect(232, 122, 288, 178);
        engine.dispatchCommand(client.buildSettings(config, null, null, null, null, prone));
        int[] lying = WeaponFrames.frame(1, -1);
        for (int y = prone.centerY() - 5; y < prone.centerY() + 5; y++) {
            java.util.Arrays.fill(lying, y * WeaponFrames.WIDTH + prone.centerX() - 5, y * WeaponFrames.WIDTH + prone.centerX() + 5, 0xffff5000);
        }
        engine.detector.imageQueue.put(new WeaponFrames.Frame(lying, WeaponFrames.WIDTH, WeaponFrames.HEIGHT));
        assertEquals(2, WeaponFrames.await(app, "FIGURE_STATUS_CHANGED", i -> i.getIntExtra(EXTRA + "FIGURE_STATUS", 0) != 0)
                .getIntExtra(EXTRA + "FIGURE_STATUS", 0));

        // the guide's sight step sends its circle on the sight button (V3), away from the frame's
        // centre, as the sight region; the lit sight ring (orange) there is seen, as the input
        // server sees it inside that region
        Rect sight = new Rect(142, 122, 198, 178);
        engine.dispatchCommand(client.buildSettings(config, null, null, sight, null, null));
        int[] aiming = WeaponFrames.frame(1, -1);
        for (int y = sight.top; y < sight.bottom; y++) {
            for (int x = sight.left; x < sight.right; x++) {
                double r = Math.hypot(x - sight.exactCenterX(), y - sight.exactCenterY());
                if (r > 10 && r < 14) aiming[y * WeaponFrames.WIDTH + x] = 0xffff5000;
            }
        }
        engine.detector.imageQueue.put(new WeaponFrames.Frame(aiming, WeaponFrames.WIDTH, WeaponFrames.HEIGHT));
        // the frame's sight is broadcast before its figure (prone no longer shown)
        WeaponFrames.await(app, "FIGURE_STATUS_CHANGED", i -> i.getIntExtra(EXTRA + "FIGURE_STATUS", 2) == 0);
        assertEquals(1, WeaponFrames.await(app, "SIGHT_STATUS_CHANGED", i -> true).getIntExtra(EXTRA + "SIGHT_STATUS", 0));
    }

    @Test
    public void figureMarkSlantingDownLeftKeepsItsRightEdge() {
        // A lit mark drawn from the top right down to the bottom left: its first pixel is the
        // rightmost, and the figure's box still reaches it.
        int[] px = new int[20 * 20];
        for (int i = 0; i < 15; i++) px[(3 + i) * 20 + 17 - i] = 0xffff5000;
        assertEquals(new Rect(3, 3, 17, 17), BagDetector.createDetector(0).detectFigure(px, 20, 20, 0.5f, 2, false));
    }

    private static final String EXTRA = "com.ixvivel.input.api.extra.";
}
