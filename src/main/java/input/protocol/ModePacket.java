package input.protocol;

import android.os.Parcel;

/**
 * Parcel order is type, enabled, grabIdleMinutes, touchIdleMinutes, threshold, source, active. This is not the constructor's
 * argument order, so both sides must stay aligned.
 */
public final class ModePacket extends Message2 {
    public final boolean active;
    public final int grabIdleMinutes;
    public final int touchIdleMinutes;
    public final int threshold;
    public final int source;
    public final boolean enabled;

    @Override
    public final void writeToParcel(Parcel parcel) {
        parcel.writeInt(this.type);
        parcel.writeInt(this.enabled ? 1 : 0);
        parcel.writeInt(this.grabIdleMinutes);
        parcel.writeInt(this.touchIdleMinutes);
        parcel.writeInt(this.threshold);
        parcel.writeInt(this.source);
        parcel.writeInt(this.active ? 1 : 0);
    }

    public ModePacket(int grabIdleMinutes, int touchIdleMinutes, int threshold, int source, boolean enabled, boolean active) {
        super(46);
        this.enabled = enabled;
        this.grabIdleMinutes = grabIdleMinutes;
        this.touchIdleMinutes = touchIdleMinutes;
        this.threshold = threshold;
        this.source = source;
        this.active = active;
    }

    public ModePacket(Parcel parcel) {
        super(parcel);
        boolean flag = true;
        if(parcel.readInt() != 1) {
            flag = false;
        }

        this.enabled = flag;
        this.grabIdleMinutes = parcel.readInt();
        this.touchIdleMinutes = parcel.readInt();
        this.threshold = parcel.readInt();
        this.source = parcel.readInt();
        // Any value other than 1 gives false, the same as for enabled.
        flag = parcel.readInt() != 1 ? false : true;
        this.active = flag;
    }
}
