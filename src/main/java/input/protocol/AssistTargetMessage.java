package input.protocol;

import android.os.Parcel;

/**
 * Type tag 52.
 */
public final class AssistTargetMessage extends Message2 {
    public final int slot;
    public final byte index;
    public final int value;

    public AssistTargetMessage(int slot, byte index, int value) {
        super(52);
        this.slot = slot;
        this.index = index;
        this.value = value;
    }

    public AssistTargetMessage(Parcel in) {
        super(in);
        this.slot = in.readInt();
        this.index = in.readByte();
        this.value = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeInt(this.slot);
        out.writeByte(this.index);
        out.writeInt(this.value);
    }
}
