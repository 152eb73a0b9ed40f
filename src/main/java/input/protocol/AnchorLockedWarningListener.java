package input.protocol;

import android.os.Parcel;

public final class AnchorLockedWarningListener extends Message2 {
    public final int count;
    public final String label;
    public final int extra;

    public AnchorLockedWarningListener(int count, String label, int extra) {
        super(57);
        this.count = count;
        this.label = label;
        this.extra = extra;
    }

    public AnchorLockedWarningListener(Parcel in) {
        super(in);
        this.count = in.readInt();
        // The string sits between two ints, so its length prefix decides where extra starts. A
        // null label reads back as null.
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
