package input.protocol;

import android.os.Parcel;

/**
 * Type tag 1: the server's yes/no reply (ping 13, repeated key 4).
 */
public final class BooleanPacket extends Packet {
    public final boolean value;

    public BooleanPacket(boolean value) {
        super(1);
        this.value = value;
    }

    public BooleanPacket(Parcel in) {
        super(in);
        this.value = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeInt(this.value ? 1 : 0);
    }
}
