package com.ixvivel.game.device;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import com.miracletek.game.R;

import java.util.Arrays;

import input.protocol.PacketBuilder;
import standin.DeviceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** D6 without activation: the in-app engine switches the cooler off below the battery-temperature threshold and back on above it. */
@RunWith(RobolectricTestRunner.class)
public class CryogenTest extends DeviceScreensSetup.FromTheStart {
    /** Waits until the cooler settings show the cooling state and the cooler got the last switch. */
    static void waitForCooling(CoolerSettingsActivity settings, DeviceStandIn cooler, boolean on) throws InterruptedException {
        String shown = android.text.Html.fromHtml(settings.getString(R.string.cryogen_status,
                settings.getString(on ? R.string.cryogen_status_on : R.string.cryogen_status_off))).toString();
        TextView status = settings.findViewById(R.id.cryogen_status);
        DeviceScreensSetup.waitFor(() -> shown.equals(status.getText().toString()));
        synchronized (cooler.received) {
            assertTrue(Arrays.equals(PacketBuilder.buildSelect(on ? 1 : 0), cooler.received.get(cooler.received.size() - 1)));
        }
    }

    @Test
    public void batteryTemperatureSwitchesTheCooler() throws Exception {
        // Job D6 without activation: with the cooler connected from the device tab, the client hands the
        // engine the cooler rule the app builds from its prefs (defaults: on, 25 degrees, battery). The
        // system's battery broadcast at 20.0 degrees has the engine switch the cooler off, which its settings
        // screen shows; 25.5, within a degree of the threshold, keeps it off; 30.0 switches it on again.
        Application app = RuntimeEnvironment.getApplication();
        DeviceSettingsFragment tab = DeviceScreensSetup.openDeviceTab();
        DeviceStandIn cooler = new DeviceStandIn("{\"r\":\"1.0\"}", DeviceScreensSetup.SERVICE, DeviceScreensSetup.RX,
                DeviceScreensSetup.TX);
        DeviceScreensSetup.connectFromTab(tab, "Cooler", "C0:11:22:33:44:88", cooler);
        CoolerSettingsActivity settings = DeviceScreensSetup.openScreen(tab, R.string.cooler_settings, CoolerSettingsActivity.class);
        assertTrue(((TextView) settings.findViewById(R.id.cryogen_status)).getText().toString()
                .endsWith(settings.getString(R.string.cryogen_status_on)));
        int[] temperatures = {200, 255, 300};
        boolean[] cooling = {false, false, true};
        for (int i = 0; i < temperatures.length; i++) {
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, temperatures[i]));
            waitForCooling(settings, cooler, cooling[i]);
        }
    }
}
