package input.protocol;

import android.os.Parcel;
import android.view.KeyEvent;

public final class KeyEventMessage extends Packet {
    public final KeyEvent event;
    public final int mode;

    public KeyEventMessage(KeyEvent event, int mode) {
        super(3);
        this.event = event;
        this.mode = mode;
    }

    public KeyEventMessage(Parcel parcel) {
        super(parcel);
        // The KeyEvent occupies its own span of the parcel, so mode must be read after it,
        // as writeToParcel writes it.
        this.event = KeyEvent.CREATOR.createFromParcel(parcel);
        this.mode = parcel.readInt();
    }

    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        this.event.writeToParcel(out, 0);
        out.writeInt(this.mode);
    }
}
