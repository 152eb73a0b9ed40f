package Core2;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Checks on device names and addresses shared by the app (Device) and the input server.
 */
public final class DeviceUtils {
    /**
     * The address of a device on the USB channel (channel 1 of the device list: Device gives it to a
     * valid address), i.e. the relay's; a Bluetooth MAC address is not.
     */
    public static boolean isValidAddress(String address) {
        return isRelayAddress(address);
    }

    /** USB relay slots are addressed as "RELAY:" followed by the dongle's label. */
    public static boolean isRelayAddress(String address) {
        return address != null && address.startsWith("RELAY:");
    }

    /** A device reached over BLE has a Bluetooth MAC address. */
    public static boolean isBleAddress(String address) {
        return address != null && BluetoothAdapter.checkBluetoothAddress(address);
    }

    /** A device whose link is kept up and reconnected: a named BLE device. */
    public static boolean isSupported(String name, String address) {
        return name != null && isBleAddress(address);
    }

    /** Cooler models carry "cooler" in their name. */
    public static boolean isCoolerName(String name, String address) {
        return name != null && name.toLowerCase(Locale.US).contains("cooler");
    }

    public static boolean isCooler(String name, String address) {
        return isCoolerName(name, address);
    }

    /**
     * Maps a reported device name onto one of the known names ("name|alias|name2|...", as built by
     * Device.buildConfigString): an exact match wins, else the longest known name the reported one
     * starts with (a name with a serial suffix). An unknown name is returned unchanged.
     */
    public static String resolveName(String name, String address, String knownNames) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(knownNames)) {
            return name;
        }
        String best = null;
        for (String known : knownNames.split("\\|")) {
            if (known.isEmpty()) {
                continue;
            }
            if (known.equals(name)) {
                return known;
            }
            if (name.startsWith(known) && (best == null || known.length() > best.length())) {
                best = known;
            }
        }
        return best != null ? best : name;
    }
}
