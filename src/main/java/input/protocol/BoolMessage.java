package input.protocol;

import android.os.Parcel;

public final class BoolMessage extends Message2 {
    public final boolean value;

    public BoolMessage(boolean value) {
        super(48);
        this.value = value;
    }

    /**
     * Type tag 48. Only 1 decodes as true; any other int decodes as false.
     */
    public BoolMessage(Parcel in) {
        super(in);
        this.value = in.readInt() == 1;
    }

    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeInt(this.value ? 1 : 0);
    }
}
