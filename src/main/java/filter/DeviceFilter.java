package filter;

import com.ixvivel.game.util.Device;

/**
 * The one device filter: which links are USB relay slots, and which BLE devices the app knows (so
 * their links are kept up and reconnected).
 */
public final class DeviceFilter {
    /** Relay slots are addressed as "RELAY:" followed by the dongle's label. */
    public static final String RELAY_PREFIX = "RELAY:";

    public static boolean isRelayAddress(String address) {
        return Core2.DeviceUtils.isRelayAddress(address);
    }

    /** A device is supported when its name is one of the device models the app has loaded. */
    public static boolean isSupported(String name, String address) {
        return name != null && address != null && Device.getInstance().findConfigByName(name) != null;
    }
}
