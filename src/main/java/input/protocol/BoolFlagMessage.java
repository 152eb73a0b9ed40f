package input.protocol;

import android.os.Parcel;

public final class BoolFlagMessage extends Message2 {
    public final boolean enabled;

    public BoolFlagMessage(boolean enabled) {
        super(54);
        this.enabled = enabled;
    }

    public BoolFlagMessage(Parcel in) {
        super(in);
        // Only 1 reads as true; any other int decodes as false.
        this.enabled = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(type);
        out.writeInt(enabled ? 1 : 0);
    }
}
