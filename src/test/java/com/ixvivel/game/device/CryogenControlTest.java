package com.ixvivel.game.device;

import app.floatview.OverlaySetup;
import static org.junit.Assert.assertTrue;

import adbd.AdbDaemon;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.Html;
import android.widget.TextView;

import com.ixvivel.game.util.Device;
import com.ixvivel.input.server.ApiServer;
import com.miracletek.game.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import app.weapon.InputHub;
import app.weapon.SlotFlag;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** D6 activated: the input server switches the cooler off below the CPU-temperature threshold and back on above it. */
@RunWith(RobolectricTestRunner.class)
public class CryogenControlTest extends DeviceScreensSetup.FromTheStart {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void cpuTemperatureTheServerReadsSwitchesTheCooler() throws Exception {
        // Job D6 activated: the server, started by activation, reads the CPU temperature from the thermal
        // zone and tells the app it can; the cooler is connected from the device tab, and its settings offer
        // the CPU as the source, which the user picks (the rest the app's prefs' defaults: on, 25 degrees).
        // The zone at 20.0 degrees has the server switch the cooler off, as the settings show; 25.5, within a
        // degree of the threshold, keeps it off; 30.0 switches it on again.
        File zone = folder.newFile("temp");
        Files.write(zone.toPath(), "35000".getBytes());
        String hostZone = SlotFlag.TEMPERATURE_FILES[0];
        // this host's thermal zone
        SlotFlag.TEMPERATURE_FILES[0] = zone.getPath();
        try (AdbDaemon adbd = new AdbDaemon("482913")) {
            DeviceSettingsFragment tab = Activation.fromTheGuide(adbd);
            // the floating guide lies over the tab: the user closes it
            OverlaySetup.tap(app.floatview.OverlayManager.getInstance().guideView.findViewById(R.id.close));
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice bonded = adapter.getRemoteDevice("C0:11:22:33:44:99");
            Shadows.shadowOf(bonded).setName("Cooler");
            Shadows.shadowOf(adapter).setEnabled(true);
            Shadows.shadowOf(adapter).setBondedDevices(Collections.singleton(bonded));
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
            Device.DeviceEntry entry = DeviceScreensSetup.addModel(tab, "Cooler");
            OverlaySetup.tap(DeviceScreensSetup.row(tab.rootView.findViewById(R.id.devtab_device_list), 0).findViewById(R.id.devtab_row_action)
                    );
            ApiServer server = InputHub.getInstance().server;
            DeviceScreensSetup.waitFor(() -> server.findDevice(entry.id) != null);

            CoolerSettingsActivity settings = DeviceScreensSetup.openScreen(tab, R.string.cooler_settings, CoolerSettingsActivity.class);
            TextView status = settings.findViewById(R.id.cryogen_status);
            assertTrue(status.getText().toString().endsWith(settings.getString(R.string.cryogen_status_on)));
            assertTrue(settings.findViewById(R.id.cryogen_temp_mode_cpu).isShown());
            OverlaySetup.tap(settings.findViewById(R.id.cryogen_temp_mode_cpu));
            DeviceScreensSetup.waitFor(() -> server.cryogenSource == 0);
            String[] temperatures = {"20000", "25500", "30000"};
            int[] shown = {R.string.cryogen_status_off, R.string.cryogen_status_off, R.string.cryogen_status_on};
            for (int i = 0; i < temperatures.length; i++) {
                Files.write(zone.toPath(), temperatures[i].getBytes());
                String text = Html.fromHtml(settings.getString(R.string.cryogen_status, settings.getString(shown[i]))).toString();
                float degrees = Integer.parseInt(temperatures[i]) / 1000f;
                DeviceScreensSetup.waitFor(() -> DeviceInfo.getInstance().cpuTemp == degrees && text.equals(status.getText().toString()));
            }
        } finally {
            SlotFlag.TEMPERATURE_FILES[0] = hostZone;
        }
    }
}
