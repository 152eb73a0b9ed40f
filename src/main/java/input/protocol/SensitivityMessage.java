package input.protocol;

import android.os.Parcel;

/**
 * Type tag 27.
 */
public final class SensitivityMessage extends Message2 {
    public final float value;

    public SensitivityMessage(float value) {
        super(27);
        this.value = value;
    }

    public SensitivityMessage(Parcel in) {
        super(in);
        this.value = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeFloat(this.value);
    }
}
