package app.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixvivel.game.RaApplication;
import input.protocol.DeviceInfoMessage;
import input.protocol.KeyedFlagPayload;

import input.protocol.FloatPair;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** D9: RaApplication starts the in-app engine outside USB mode; it takes a device's touch frames and answers the app's cursor query. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameInputManagerTest.InAppModeApplication.class)
public class GameInputManagerTest {
    /** The app as started with "without activate mode" already chosen (not USB mode). */
    public static class InAppModeApplication extends RaApplication {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            base.getSharedPreferences("ixvivel_pref", 0).edit().putBoolean("without_activate_mode", true).commit();
        }
    }

    @Test
    public void touchFrameFromDeviceMovesTheCursorTheAppReads() throws Exception {
        // Job D9: started by RaApplication, not by the test
        GameInputManager engine = GameInputManager.getInstance();
        assertNotNull(engine.detector);
        engine.dispatchCommand(new DeviceInfoMessage(3, "RELAY:Dongle", null, null, null, null, null, null, 0, false));

        // type 4, group 1 (move), index 0, x = 120, y = 340 (0x154)
        engine.dispatchCommand(new KeyedFlagPayload(3, "RELAY:Dongle", true, new byte[]{0x14, 0, 120, 0x10, 0x54}));

        waitFor(() -> cursor(engine).offsetX == 120f);
        assertEquals(340f, cursor(engine).offsetY, 0f);
        // the next move: x = 200 (0xc8), y = 100 (0x64)
        engine.dispatchCommand(new KeyedFlagPayload(3, "RELAY:Dongle", true, new byte[]{0x14, 0, (byte) 0xc8, 0, 0x64}));
        waitFor(() -> cursor(engine).offsetX == 200f);
        assertEquals(100f, cursor(engine).offsetY, 0f);
    }

    /** The cursor the app reads from the engine (MouseTimerTask). */
    private static FloatPair cursor(GameInputManager engine) {
        return (FloatPair) engine.dispatchCommand(new FloatPair(0f, 0f));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
