package com.ixvivel.game.util;

import com.ixvivel.game.device.MouseConfig;

/**
 * The device the overlays work on and the key config being edited. The current device is an id
 * of Device's entries; configIndex is the navigate mode of the key editor.
 */
public final class DeviceState {
    public static DeviceState instance;

    /** Id of the current device (Device.DeviceEntry.id). */
    public int deviceIndex = -1;
    /** Navigate mode used by the key lists. */
    public int configIndex;
    /** The key config being edited by the property windows. */
    public MouseConfig deviceState;

    public static DeviceState getInstance() {
        if (instance == null) {
            instance = new DeviceState();
        }
        return instance;
    }

    public Device.DeviceEntry getDeviceEntry() {
        return Device.getInstance().getEntryById(deviceIndex);
    }

    /**
     * The model config of the current device. With none current the callers still read a model: a
     * connected device's (a mouse is never made current, FloatLogoView), else the one the device tab set
     * as default (the name Device.updateEntry gives an unnamed device), else the first model.
     */
    public Device.DeviceConfig getDeviceConfig() {
        Device.DeviceEntry entry = getDeviceEntry();
        if (entry != null) {
            return entry.getConfig();
        }
        Device device = Device.getInstance();
        java.util.List<Device.DeviceEntry> connected = device.filterEntries(2, false);
        if (!connected.isEmpty()) {
            return connected.get(0).getConfig();
        }
        Device.DeviceConfig config = device.findConfigByName(GameSettings.getInstance().getDeviceName());
        return config != null || device.configs == null || device.configs.length == 0 ? config : device.configs[0];
    }

    /** The model name of the current device: the key under which configs are stored. */
    public String getConfigId() {
        Device.DeviceConfig config = getDeviceConfig();
        return config != null ? config.getName() : "";
    }

    /** The address of the current device: the key under which its configs are bound. */
    public String getDeviceName() {
        Device.DeviceEntry entry = getDeviceEntry();
        return entry != null ? entry.getMacOrAddress() : "";
    }

    /** True when the current device is a mouse. */
    public static boolean isMouseSupported() {
        Device.DeviceEntry entry = getInstance().getDeviceEntry();
        return entry != null && entry.isMouse();
    }
}
