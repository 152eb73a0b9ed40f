/*
 * Carries two ints, deviceId then alpha, under type tag 58. The Parcel constructor reads them
 * after super(in) in the order writeToParcel writes them.
 */
package input.protocol;

import android.os.Parcel;

public final class IntPairMessage extends Message2 {
    public final int deviceId;
    public final int alpha;

    public IntPairMessage(int deviceId, int alpha) {
        super(58);
        this.deviceId = deviceId;
        this.alpha = alpha;
    }

    public IntPairMessage(Parcel parcel) {
        super(parcel);
        this.deviceId = parcel.readInt();
        this.alpha = parcel.readInt();
    }

    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeInt(this.deviceId);
        out.writeInt(this.alpha);
    }
}
