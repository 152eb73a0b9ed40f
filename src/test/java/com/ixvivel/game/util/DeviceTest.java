package com.ixvivel.game.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStreamReader;
import java.util.List;

import app.floatview.DbManager;

/** B15: a state broadcast from the input server updates the registry and is passed to the UI. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceTest {
    @Test
    public void stateBroadcastUpdatesEntryAndNotifiesUi() throws Exception {
        // Job B15: a state broadcast from the input server updates the registry and reaches the UI.
        Application app = RuntimeEnvironment.getApplication();
        GameSettings.getInstance().preferences = app.getSharedPreferences("ixvivel_pref", 0);
        // Without activation the in-app engine (sender 2) reports the states.
        GameSettings.getInstance().setWithoutActivateMode(true);
        AppStorage.getInstance().init(app);
        DbManager.instance = new DbManager(app);
        Device device = Device.getInstance();
        device.context = app;
        com.ixvivel.game.device.DeviceInfo.getInstance().context = app;
        device.handler = new android.os.Handler(android.os.Looper.getMainLooper());
        device.configs = new Gson().fromJson(new InputStreamReader(app.getAssets().open("devices/config.json")),
                Device.DeviceConfig[].class);

        // A late broadcast of the (not running) input server, sender 1, is ignored.
        device.stateReceiver.onReceive(app, stateIntent(1, 0, "Mouse", "11:22:33:44:55:66"));
        assertNull(device.getEntryById(0));
        device.stateReceiver.onReceive(app, stateIntent(2, 0, "Mouse", "11:22:33:44:55:66"));
        device.stateReceiver.onReceive(app, stateIntent(2, 1, "Keyboard", "11:22:33:44:55:77"));
        ShadowLooper.idleMainLooper();

        assertEquals("Keyboard", device.getEntryById(1).name);
        assertEquals(2, device.getDeviceState(1));
        Device.DeviceEntry entry = device.getEntryById(0);
        assertNotNull(entry);
        assertEquals(2, device.getDeviceState(0));
        assertEquals("Mouse", entry.name);
        List<Intent> sent = org.robolectric.Shadows.shadowOf(app).getBroadcastIntents();
        boolean notified = false;
        for (Intent i : sent) {
            notified |= "com.ixvivel.game.util.device.action.DEV_STATE_CHANGED".equals(i.getAction())
                    && i.getIntExtra("com.ixvivel.game.util.device.extra.DEV_STATE", -1) == 2;
        }
        assertEquals(true, notified);
    }

    private static Intent stateIntent(int sender, int id, String name, String address) {
        return new Intent("com.ixvivel.input.api.action.DEV_STATE_CHANGED")
                .putExtra("com.ixvivel.input.api.extra.SENDER", sender)
                .putExtra("com.ixvivel.input.api.extra.DEV_ID", id)
                .putExtra("com.ixvivel.input.api.extra.DEV_STATE", 2)
                .putExtra("com.ixvivel.input.api.extra.DEV_NAME", name)
                .putExtra("com.ixvivel.input.api.extra.DEV_ADDRESS", address)
                .putExtra("com.ixvivel.input.api.extra.DEV_REV_NAME", "1.0")
                .putExtra("com.ixvivel.input.api.extra.DEV_MAC_ADDRESS", address);
    }
}
