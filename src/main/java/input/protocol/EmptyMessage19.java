/*
 * A message with type tag 19 and no payload. Its writeToParcel emits only the type int, and the
 * Parcel constructor reads nothing beyond super(in).
 */
package input.protocol;

import android.os.Parcel;

public final class EmptyMessage19 extends Message2 {
    public EmptyMessage19() {
        super(19);
    }

    public EmptyMessage19(Parcel in) {
        super(in);
    }

    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
    }
}
