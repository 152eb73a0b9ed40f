package input.protocol;

import android.os.Parcel;

/**
 * Type tag 16.
 */
public final class FlagRecord extends Message2 {
    public final boolean enabled;

    public FlagRecord(boolean enabled) {
        super(16);
        this.enabled = enabled;
    }

    public FlagRecord(Parcel in) {
        super(in);
        this.enabled = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeInt(this.enabled ? 1 : 0);
    }
}
