package app.detect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import input.protocol.BatteryTempMessage;
import input.protocol.ModePacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** D6: the cooler goes off below the battery-temperature threshold and back on above it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CryogenTest {
    @Test
    public void batteryTemperatureSwitchesTheCooler() {
        // Job D6: the in-app cooler rule follows the battery temperature
        GameInputManager engine = GameInputManager.getInstance();
        engine.initialize(RuntimeEnvironment.getApplication());
        // no idle limits, threshold 40 degrees, source 1 = battery, rule on
        engine.dispatchCommand(new ModePacket(0, 0, 40, 1, true, true));
        assertNotNull(engine.cryogenTimer);

        engine.dispatchCommand(new BatteryTempMessage(30f));
        assertTrue(engine.cryogenAutoOff);

        // between threshold - 1 and threshold + 1 it stays off
        engine.dispatchCommand(new BatteryTempMessage(40.5f));
        assertTrue(engine.cryogenAutoOff);

        engine.dispatchCommand(new BatteryTempMessage(45f));
        assertFalse(engine.cryogenAutoOff);
    }
}
