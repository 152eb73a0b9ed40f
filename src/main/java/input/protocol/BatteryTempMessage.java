package input.protocol;

import android.os.Parcel;

/**
 * Type tag 47.
 */
public final class BatteryTempMessage extends Message2 {
    public final float temperature;

    public BatteryTempMessage(float temperature) {
        super(47);
        this.temperature = temperature;
    }

    public BatteryTempMessage(Parcel in) {
        super(in);
        this.temperature = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeFloat(this.temperature);
    }
}
