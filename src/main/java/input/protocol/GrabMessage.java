package input.protocol;

import android.os.Parcel;

/**
 * Type tag 8.
 */
public final class GrabMessage extends Message2 {
    public final boolean enabled;

    public GrabMessage(boolean enabled) {
        super(8);
        this.enabled = enabled;
    }

    public GrabMessage(Parcel in) {
        super(in);
        this.enabled = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeInt(this.enabled ? 1 : 0);
    }
}
