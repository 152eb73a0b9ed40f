/*
 * A message with type tag 14 and no fields of its own. One shared INSTANCE is kept, and because no
 * writeToParcel is declared here, writing is left to Message2.
 */
package input.protocol;

import android.os.Parcel;

public final class EmptyMessage14 extends Message2 {
    public static final EmptyMessage14 INSTANCE = new EmptyMessage14();

    public EmptyMessage14() {
        super(14);
    }

    public EmptyMessage14(Parcel in) {
        super(in);
    }
}
