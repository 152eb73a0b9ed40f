package input.protocol;

import android.os.Parcel;

/**
 * Type tag 33.
 */
public final class AssistAdjustMessage extends Message2 {
    public final int level;

    public AssistAdjustMessage(int level) {
        super(33);
        this.level = level;
    }

    public AssistAdjustMessage(Parcel in) {
        super(in);
        this.level = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeInt(this.level);
    }
}
