package com.ixvivel.game.device;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.RadioButton;

import com.miracletek.game.R;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** B6: the cooler's fan and light choices are saved for the next start of the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoolerSettingsActivityTest {
    @Test
    public void fanSourceAndLightModeAreSaved() {
        // Job B6: the fan source and light mode are saved and shown again on the next start.
        Device.DeviceEntry entry = DeviceScreensSetup.init("Cooler", "00:11:22:33:44:88");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoolerSettingsActivity.class)
                .putExtra("com.ixvivel.game.util.device.extra.DEV_ID", entry.id);
        CoolerSettingsActivity activity = Robolectric.buildActivity(CoolerSettingsActivity.class, intent).setup().get();

        ((RadioButton) activity.findViewById(R.id.fan_temp_mode_cpu)).setChecked(true);
        ((RadioButton) activity.findViewById(R.id.light_mode_colorful)).setChecked(true);

        GameSettings settings = GameSettings.getInstance();
        assertEquals(0, settings.preferences.getInt("cooler_fan_temp_mode", 1));
        assertEquals(2, settings.getCoolerLightMode());
        CoolerSettingsActivity again = Robolectric.buildActivity(CoolerSettingsActivity.class, intent).setup().get();
        assertEquals(true, ((RadioButton) again.findViewById(R.id.light_mode_colorful)).isChecked());
    }
}
