/*
 * Carries an int mode and two booleans under type tag 38. Each boolean travels as an int, 1 or 0,
 * in the order mode, primary, secondary for both writing and reading.
 */
package input.protocol;

import android.os.Parcel;

public final class IntBoolBoolMessage extends Message2 {
    public final int mode;
    public final boolean primary;
    public final boolean secondary;

    public IntBoolBoolMessage(int mode, boolean primary, boolean secondary) {
        super(38);
        this.mode = mode;
        this.primary = primary;
        this.secondary = secondary;
    }

    public IntBoolBoolMessage(Parcel in) {
        super(in);
        this.mode = in.readInt();
        // Only exactly 1 reads as true. Any other int on the wire, including 2 or -1, becomes
        // false.
        this.primary = in.readInt() == 1;
        this.secondary = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(type);
        out.writeInt(mode);
        out.writeInt(primary ? 1 : 0);
        out.writeInt(secondary ? 1 : 0);
    }
}
