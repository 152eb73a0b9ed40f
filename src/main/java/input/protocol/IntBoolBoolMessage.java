package input.protocol;

import android.os.Parcel;

public final class IntBoolBoolMessage extends Message2 {
    public final int mode;
    public final boolean enabled;
    public final boolean visible;

    public IntBoolBoolMessage(int mode, boolean enabled, boolean visible) {
        super(38);
        this.mode = mode;
        this.enabled = enabled;
        this.visible = visible;
    }

    public IntBoolBoolMessage(Parcel in) {
        super(in);
        this.mode = in.readInt();
        // Booleans travel as ints: only 1 reads back as true, and any other value reads as false.
        // Keep this order matching writeToParcel.
        this.enabled = in.readInt() == 1;
        this.visible = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(type);
        out.writeInt(mode);
        out.writeInt(enabled ? 1 : 0);
        out.writeInt(visible ? 1 : 0);
    }
}
