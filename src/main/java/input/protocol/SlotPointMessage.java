package input.protocol;

import android.os.Parcel;

/**
 * Type tag 40.
 */
public final class SlotPointMessage extends Message2 {
    public final int slot;
    public final byte index;

    public SlotPointMessage(int slot, byte index) {
        super(40);
        this.slot = slot;
        this.index = index;
    }

    public SlotPointMessage(Parcel in) {
        super(in);
        this.slot = in.readInt();
        this.index = in.readByte();
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeInt(this.slot);
        out.writeByte(this.index);
    }
}
