package com.ixvivel.game.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.MainActivity;
import com.ixvivel.game.RaApplication;
import com.ixvivel.game.WebStandIn;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
import com.miracletek.game.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.detect.GameInputManager;
import standin.DeviceStandIn;

/** B7: a key pressed on the device shows its label on the key-mapping test screen; a Mouse's screen shows its navigate keys. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyMappingTestActivityTest extends WebStandIn.UpFromStart {
    @Test
    public void pressedKeyShowsItsLabel() throws Exception {
        // Job B7: the device's action-23 frame goes through the in-app engine to the screen, which shows the key's label.
        Application app = RuntimeEnvironment.getApplication();
        Device.DeviceEntry entry = DeviceScreensSetup.init("GamePad", "RELAY:Dongle");
        GameSettings.getInstance().setWithoutActivateMode(true);
        GameInputManager.getInstance().initialize(app);
        DeviceInfo di = DeviceInfo.getInstance();
        di.connect(true);
        di.connectDevice(entry.id, entry.address);
        Intent intent = new Intent(app, KeyMappingTestActivity.class)
                .putExtra("com.ixvivel.game.util.device.extra.DEV_ID", entry.id);
        KeyMappingTestActivity activity = Robolectric.buildActivity(KeyMappingTestActivity.class, intent).setup().get();

        // key A has code 3 in assets/devices/config.json
        di.writeRelayCmd(entry.id, entry.address, DeviceStandIn.keyStateFrame(23, 3, 0, 0));
        for (int i = 0; i < 100 && !"A".contentEquals(activity.keyLabel.getText()); i++) {
            DeviceInfo.commandExecutor.submit(() -> null).get(5, TimeUnit.SECONDS);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals("A", activity.keyLabel.getText().toString());
    }

    @Test
    @Config(application = RaApplication.class)
    public void opensForAMouseAddedOnTheDeviceTab() throws Exception {
        // Job B7 from the app's start: a Mouse added on the device tab (the web stand-in's model) opens
        // the key test with its four navigate keys laid out; the pad's row stays hidden.
        ShadowEnvironment.addExternalDir("external");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("from_splash", true)).setup().get();
        DeviceSettingsFragment tab = (DeviceSettingsFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DeviceSettingsFragment).findFirst().get();
        DeviceScreensSetup.waitFor(() -> Device.getInstance().lastSyncTime > 0);
        tab.rootView.findViewById(R.id.devtab_add_device).performClick();
        RecyclerView models = tab.deviceListHolder.view;
        models.measure(0, 0);
        models.layout(0, 0, 1000, 4000);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        models.findViewHolderForAdapterPosition(1).itemView.performClick();
        if (ShadowAlertDialog.getLatestAlertDialog() != before) { // Bluetooth or USB: Bluetooth
            Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        }
        ShadowLooper.idleMainLooper();
        DeviceScreensSetup.tapScreenButton(tab, R.string.device_keymapping_test);
        Intent opened;
        do {
            opened = Shadows.shadowOf(main).getNextStartedActivity();
        } while (!KeyMappingTestActivity.class.getName().equals(opened.getComponent().getClassName()));
        KeyMappingTestActivity test = Robolectric.buildActivity(KeyMappingTestActivity.class, opened).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(test.needsPositioning);
        assertFalse(test.findViewById(R.id.little_keys).isShown());
        List<String> shown = new ArrayList<>();
        for (int id : new int[] {R.id.btn_nav_up, R.id.btn_nav_down, R.id.btn_nav_left, R.id.btn_nav_right}) {
            Button key = test.findViewById(id);
            assertTrue(key.isShown());
            shown.add(key.getText().toString());
        }
        assertEquals(List.of("M4", "M5", "M6", "M7"), shown);
    }
}
