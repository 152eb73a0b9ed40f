package input.protocol;

import android.os.Parcel;

/**
 * The parcel order is type, enabled, inverted, locked. The Parcel constructor must read the same
 * fields in the same order.
 */
public final class FlagsPacket2 extends Message2 {
    public final boolean enabled;
    public final boolean inverted;
    public final boolean locked;

    @Override
    public final void writeToParcel(Parcel parcel) {
        parcel.writeInt(this.type);
        parcel.writeInt(this.enabled ? 1 : 0);
        parcel.writeInt(this.inverted ? 1 : 0);
        parcel.writeInt(this.locked ? 1 : 0);
    }

    public FlagsPacket2(Parcel parcel) {
        super(parcel);
        boolean lockedFlag = true;
        // Only an exact 1 counts as true. Any other int read from the parcel gives false.
        boolean flag = parcel.readInt() == 1 ? true : false;
        this.enabled = flag;
        if (parcel.readInt() == 1) {
            flag = true;
        }
        else {
            flag = false;
        }

        this.inverted = flag;
        if (parcel.readInt() != 1) {
            lockedFlag = false;
        }

        this.locked = lockedFlag;
    }

    public FlagsPacket2(boolean enabled, boolean inverted, boolean locked) {
        super(28);
        this.enabled = enabled;
        this.inverted = inverted;
        this.locked = locked;
    }
}
