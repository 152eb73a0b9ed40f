package bluetooth;

/** Names of the device link states (BluetoothProfile STATE_* values) for the log. */
public final class BluetoothStates {
    public static String nameOf(int state) {
        switch (state) {
            case 0:
                return "DISCONNECTED";
            case 1:
                return "CONNECTING";
            case 2:
                return "CONNECTED";
            case 3:
                return "DISCONNECTING";
            default:
                return "UNKNOWN(" + state + ")";
        }
    }
}
