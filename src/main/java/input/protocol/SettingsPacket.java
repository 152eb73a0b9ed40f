package input.protocol;

import android.os.Parcel;

/**
 * type 10. The ten fields go into the parcel in a fixed order: code2, seven strings, level,
 * enabled. The reading constructor must follow exactly the same sequence.
 */
public final class SettingsPacket extends Message2 {
    public final int code2;
    public final String description;
    public final String detail;
    public final boolean enabled;
    public final String extra;
    public final String label;
    public final int level;
    public final String name;
    public final String summary;
    public final String tag;

    @Override
    public final void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeInt(this.code2);
        // Null strings are allowed. Parcel.writeString marks them, and readString returns null on
        // the other side.
        out.writeString(this.name);
        out.writeString(this.label);
        out.writeString(this.description);
        out.writeString(this.summary);
        out.writeString(this.detail);
        out.writeString(this.extra);
        out.writeString(this.tag);
        out.writeInt(this.level);
        out.writeInt(this.enabled ? 1 : 0);
    }

    public SettingsPacket(int code2, String name, String label, String description, String summary, String detail, String extra, String tag, int level, boolean enabled) {
        super(10);
        this.code2 = code2;
        this.name = name;
        this.label = label;
        this.description = description;
        this.summary = summary;
        this.detail = detail;
        this.extra = extra;
        this.tag = tag;
        this.level = level;
        this.enabled = enabled;
    }

    public SettingsPacket(Parcel in) {
        super(in);
        this.code2 = in.readInt();
        this.name = in.readString();
        this.label = in.readString();
        this.description = in.readString();
        this.summary = in.readString();
        this.detail = in.readString();
        this.extra = in.readString();
        this.tag = in.readString();
        this.level = in.readInt();
        // Only an exact 1 reads back as true.
        this.enabled = in.readInt() == 1;
    }
}
