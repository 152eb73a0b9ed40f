package input.protocol;

import android.graphics.Rect;
import android.os.Parcel;

/**
 * Type tag 32.
 */
public final class ResetRequest extends Message2 {
    public final boolean resetPointers;
    public final boolean releaseCapture;
    public final Rect target;

    public ResetRequest(boolean resetPointers, boolean releaseCapture, Rect target) {
        super(32);
        this.resetPointers = resetPointers;
        this.releaseCapture = releaseCapture;
        this.target = target;
    }

    public ResetRequest(Parcel in) {
        super(in);
        this.resetPointers = in.readInt() == 1;
        this.releaseCapture = in.readInt() == 1;
        this.target = in.readParcelable(Rect.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeInt(this.resetPointers ? 1 : 0);
        out.writeInt(this.releaseCapture ? 1 : 0);
        out.writeParcelable(this.target, 0);
    }
}
