package input.protocol;

import android.os.Parcel;

/**
 * Type tag 43. Same layout as AnchorLockedWarningListener (tag 57), so the tag alone selects the
 * class on reading.
 */
public final class AnchorBoundAddressWarningListener extends Message2 {
    public final int count;
    public final String label;
    public final int extra;

    public AnchorBoundAddressWarningListener(int count, String label, int extra) {
        super(43);
        this.count = count;
        this.label = label;
        this.extra = extra;
    }

    public AnchorBoundAddressWarningListener(Parcel in) {
        super(in);
        this.count = in.readInt();
        this.label = in.readString();
        this.extra = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(type);
        out.writeInt(count);
        out.writeString(label);
        out.writeInt(extra);
    }
}
