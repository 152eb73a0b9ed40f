package com.ixvivel.game.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers over a device model config. A null config means the current device's
 * (DeviceState).
 */
public final class DeviceKeys {
    private DeviceKeys() {
    }

    public static Device.DeviceConfig resolve(Device.DeviceConfig config) {
        return config != null ? config : DeviceState.getInstance().getDeviceConfig();
    }

    /** The key's colour from the model config, or defaultColor. */
    public static int getColor(int defaultColor, Device.DeviceConfig config, String name) {
        Device.DeviceConfig c = resolve(config);
        return c != null ? c.getColor(name, defaultColor) : defaultColor;
    }

    /** The label shown for a key; the name itself when the model has none. */
    public static String getKeyLabel(Device.DeviceConfig config, String name) {
        Device.DeviceConfig c = resolve(config);
        if (c == null) return name;
        String label = c.getLabel(name);
        return label != null ? label : name;
    }

    public static boolean isKeySupported(Device.DeviceConfig config, String name) {
        Device.DeviceConfig c = resolve(config);
        if (config == null) {
            // a connected device's key counts too: a mouse is never made current (FloatLogoView), and
            // Device's mouseConnected and PropertyView's mouse functions look over the connected devices
            for (Device.DeviceEntry entry : Device.getInstance().filterEntries(2, false)) {
                if (entry.getConfig() != null && entry.getConfig().isKeySupported(name)) return true;
            }
        }
        return c != null && c.isKeySupported(name);
    }

    /** True when the current device simulates the key (no physical key of its own). */
    public static boolean isSimulated(String name) {
        Device.DeviceConfig c = resolve(null);
        return c != null && c.isSimulated(name);
    }

    public static boolean isNavigate(int mode, String name) {
        Device.DeviceConfig c = resolve(null);
        return c != null && c.isNavigate(mode, name);
    }

    /** The protocol ids of a key of the model with this name. */
    public static List<Byte> getProtocolKeyList(String configName, String key) {
        Device.DeviceConfig c = Device.getInstance().findConfigByName(configName);
        return c != null ? c.getProtocolKeyList(key) : new ArrayList<Byte>();
    }

    /** The protocol ids of a key of the device with this id. */
    public static List<Byte> getProtocolKeys(int deviceId, String key) {
        Device.DeviceEntry entry = Device.getInstance().getEntryById(deviceId);
        Device.DeviceConfig c = entry != null ? entry.getConfig() : null;
        return c != null ? c.getProtocolKeyList(key) : new ArrayList<Byte>();
    }
}
