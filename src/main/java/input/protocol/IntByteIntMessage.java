package input.protocol;

import android.os.Parcel;

/**
 * Type tag 26. Written as type, code, flags, extra; the Parcel constructor must read the fields in
 * that order after super(in).
 */
public final class IntByteIntMessage extends Message2 {
    public final int code;
    public final byte flags;
    public final int extra;

    public IntByteIntMessage(int code, byte flags, int extra) {
        super(26);
        this.code = code;
        this.flags = flags;
        this.extra = extra;
    }

    public IntByteIntMessage(Parcel in) {
        super(in);
        this.code = in.readInt();
        this.flags = in.readByte();
        this.extra = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(type);
        out.writeInt(code);
        out.writeByte(flags);
        out.writeInt(extra);
    }
}
