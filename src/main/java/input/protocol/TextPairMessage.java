package input.protocol;

import android.os.Parcel;

/**
 * Type tag 9.
 */
public final class TextPairMessage extends Message2 {
    public final String grabPackage;
    public final String targetPackage;

    public TextPairMessage(String grabPackage, String targetPackage) {
        super(9);
        this.grabPackage = grabPackage;
        this.targetPackage = targetPackage;
    }

    public TextPairMessage(Parcel in) {
        super(in);
        this.grabPackage = in.readString();
        this.targetPackage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeString(this.grabPackage);
        out.writeString(this.targetPackage);
    }
}
