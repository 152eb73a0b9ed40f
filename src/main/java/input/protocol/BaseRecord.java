package input.protocol;

import android.os.Parcel;

public abstract class BaseRecord extends Packet {
    public BaseRecord(int type) {
        super(type);
    }

    public BaseRecord(Parcel in) {
        super(in);
    }
}
