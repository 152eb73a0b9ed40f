package com.ixvivel.game.util;

import java.util.ArrayList;

/**
 * Finds the device a virtual key is associated with (Device.DeviceConfig.KeyConfig.associated):
 * a virtual key is usable only while a device of that model name is connected.
 */
public final class AssociationRegistry {
    private static AssociationRegistry instance;

    public static synchronized AssociationRegistry getInstance() {
        if (instance == null) {
            instance = new AssociationRegistry();
        }
        return instance;
    }

    /** The connected entry whose model name is the given one, or null. */
    public Device.DeviceEntry find(String name) {
        ArrayList<Device.DeviceEntry> entries = Device.getInstance().filterEntries(2, false);
        for (Device.DeviceEntry entry : entries) {
            if (entry.state == 2 && name.equals(entry.name)) {
                return entry;
            }
        }
        return null;
    }
}
