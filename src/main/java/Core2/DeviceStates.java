package Core2;

/**
 * Names of the device connection states used in Device's log lines: 0 disconnected,
 * 1 connecting, 2 connected.
 */
public final class DeviceStates {
    public static String stateName(int state) {
        switch (state) {
            case 0:
                return "DISCONNECTED";
            case 1:
                return "CONNECTING";
            case 2:
                return "CONNECTED";
            default:
                return "UNKNOWN(" + state + ")";
        }
    }
}
