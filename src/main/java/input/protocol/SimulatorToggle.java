package input.protocol;

import android.os.Parcel;

public final class SimulatorToggle extends Message2 {
    public final boolean enabled;

    public SimulatorToggle(boolean enabled) {
        super(48);
        this.enabled = enabled;
    }

    /**
     * Type tag 48. Only 1 decodes as true; any other int decodes as false.
     */
    public SimulatorToggle(Parcel in) {
        super(in);
        this.enabled = in.readInt() == 1;
    }

    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeInt(this.enabled ? 1 : 0);
    }
}
