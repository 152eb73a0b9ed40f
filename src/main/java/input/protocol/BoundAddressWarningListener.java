package input.protocol;

import android.os.Parcel;

public final class BoundAddressWarningListener extends Message2 {
    public final boolean flag;

    public BoundAddressWarningListener(boolean flag) {
        super(54);
        this.flag = flag;
    }

    public BoundAddressWarningListener(Parcel in) {
        super(in);
        // Only 1 reads as true; any other int decodes as false.
        this.flag = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(type);
        out.writeInt(flag ? 1 : 0);
    }
}
