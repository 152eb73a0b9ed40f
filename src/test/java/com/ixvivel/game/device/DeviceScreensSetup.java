package com.ixvivel.game.device;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.ixvivel.game.util.AppStorage;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;

import java.io.InputStreamReader;

import org.robolectric.RuntimeEnvironment;

import app.floatview.DbManager;

/** What RaApplication sets up for the device screens: prefs, storage, DB and one device entry. */
final class DeviceScreensSetup {
    static Device.DeviceEntry init(String name, String address) {
        Application app = RuntimeEnvironment.getApplication();
        GameSettings settings = GameSettings.getInstance();
        settings.context = app;
        settings.preferences = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
        AppStorage.getInstance().init(app);
        DeviceInfo.getInstance().context = app;
        DbManager.instance = new DbManager(app);
        Device device = Device.getInstance();
        device.context = app;
        try {
            device.configs = new Gson().fromJson(new InputStreamReader(app.getAssets().open("devices/config.json")),
                    Device.DeviceConfig[].class);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        Device.DeviceEntry entry = device.allocateEntry(0, name);
        entry.address = address;
        return entry;
    }
}
