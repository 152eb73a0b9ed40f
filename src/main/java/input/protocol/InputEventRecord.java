package input.protocol;

import android.os.Parcel;
import android.view.KeyEvent;

/**
 * Type tag 4.
 */
public final class InputEventRecord extends Message2 {
    public final KeyEvent event;
    public final int mode;
    public final int repeatCount;

    public InputEventRecord(KeyEvent event, int mode, int repeatCount) {
        super(4);
        this.event = event;
        this.mode = mode;
        this.repeatCount = repeatCount;
    }

    public InputEventRecord(Parcel in) {
        super(in);
        this.event = KeyEvent.CREATOR.createFromParcel(in);
        this.mode = in.readInt();
        this.repeatCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        this.event.writeToParcel(out, 0);
        out.writeInt(this.mode);
        out.writeInt(this.repeatCount);
    }
}
