package input.protocol;

import android.os.Parcel;

/**
 * The parcel order is type, hitTest, start, stop. The Parcel constructor must read the same
 * fields in the same order.
 */
public final class DetectorCommand extends Message2 {
    public final boolean hitTest;
    public final boolean start;
    public final boolean stop;

    @Override
    public final void writeToParcel(Parcel parcel) {
        parcel.writeInt(this.type);
        parcel.writeInt(this.hitTest ? 1 : 0);
        parcel.writeInt(this.start ? 1 : 0);
        parcel.writeInt(this.stop ? 1 : 0);
    }

    public DetectorCommand(Parcel parcel) {
        super(parcel);
        boolean stopFlag = true;
        // Only an exact 1 counts as true. Any other int read from the parcel gives false.
        boolean flag = parcel.readInt() == 1 ? true : false;
        this.hitTest = flag;
        if (parcel.readInt() == 1) {
            flag = true;
        }
        else {
            flag = false;
        }

        this.start = flag;
        if (parcel.readInt() != 1) {
            stopFlag = false;
        }

        this.stop = stopFlag;
    }

    public DetectorCommand(boolean hitTest, boolean start, boolean stop) {
        super(28);
        this.hitTest = hitTest;
        this.start = start;
        this.stop = stop;
    }
}
