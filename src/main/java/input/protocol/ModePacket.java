package input.protocol;

import android.os.Parcel;

/**
 * Parcel order is type, active, x, y, width, height, visible. This is not the constructor's
 * argument order, so both sides must stay aligned.
 */
public final class ModePacket extends Message2 {
    public final boolean visible;
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public final boolean active;

    @Override
    public final void writeToParcel(Parcel parcel) {
        parcel.writeInt(this.type);
        parcel.writeInt(this.active ? 1 : 0);
        parcel.writeInt(this.x);
        parcel.writeInt(this.y);
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
        parcel.writeInt(this.visible ? 1 : 0);
    }

    public ModePacket(int x, int y, int width, int height, boolean active, boolean visible) {
        super(46);
        this.active = active;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.visible = visible;
    }

    public ModePacket(Parcel parcel) {
        super(parcel);
        boolean flag = true;
        if(parcel.readInt() != 1) {
            flag = false;
        }

        this.active = flag;
        this.x = parcel.readInt();
        this.y = parcel.readInt();
        this.width = parcel.readInt();
        this.height = parcel.readInt();
        // Any value other than 1 gives false, the same as for active.
        flag = parcel.readInt() != 1 ? false : true;
        this.visible = flag;
    }
}
