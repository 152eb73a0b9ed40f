package input.protocol;

import android.os.Parcel;

/**
 * Type tag 23.
 */
public final class StringPair extends Message2 {
    public final String primaryText;
    public final String secondaryText;

    public StringPair(String primaryText, String secondaryText) {
        super(23);
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    public StringPair(Parcel in) {
        super(in);
        this.primaryText = in.readString();
        this.secondaryText = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeString(this.primaryText);
        out.writeString(this.secondaryText);
    }
}
