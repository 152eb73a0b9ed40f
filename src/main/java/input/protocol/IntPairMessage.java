package input.protocol;

import android.os.Parcel;

public final class IntPairMessage extends Message2 {
    public final int first;
    public final int second;

    /**
     * With only a Parcel constructor, values come solely from a received parcel.
     */
    public IntPairMessage(Parcel parcel) {
        super(parcel);
        this.first = parcel.readInt();
        this.second = parcel.readInt();
    }

    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeInt(this.first);
        out.writeInt(this.second);
    }
}
