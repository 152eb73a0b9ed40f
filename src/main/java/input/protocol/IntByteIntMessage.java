package input.protocol;

import android.os.Parcel;

/**
 * Type tag 26. Written as type, slot, index, value; the Parcel constructor must read the fields in
 * that order after super(in).
 */
public final class IntByteIntMessage extends Message2 {
    public final int slot;
    public final byte index;
    public final int value;

    public IntByteIntMessage(int slot, byte index, int value) {
        super(26);
        this.slot = slot;
        this.index = index;
        this.value = value;
    }

    public IntByteIntMessage(Parcel in) {
        super(in);
        this.slot = in.readInt();
        this.index = in.readByte();
        this.value = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(type);
        out.writeInt(slot);
        out.writeByte(index);
        out.writeInt(value);
    }
}
