/*
 * A message with type tag 22 and no payload. Its writeToParcel emits only the type int, and the
 * Parcel constructor reads nothing beyond super(in).
 */
package input.protocol;

import android.os.Parcel;

public final class EmptyMessage22 extends Message2 {
    public EmptyMessage22() {
        super(22);
    }

    public EmptyMessage22(Parcel in) {
        super(in);
    }

    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
    }
}
