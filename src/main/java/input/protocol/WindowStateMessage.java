/*
 * Bundles a set of pointer, touch and reporting settings into one message. Two constructors build
 * it, and the order of the seventeen fields is fixed by the Parcel constructor and writeToParcel,
 * which must stay in step. The field constructor takes fifteen arguments and sets the two
 * remaining fields itself.
 */
package input.protocol;

import android.graphics.Rect;
import android.os.Parcel;

/**
 * Type tag 17. Seventeen values follow the tag, mixing ints, int-encoded booleans and two Rects (the vision and aim regions).
 */
public final class WindowStateMessage extends Message2 {
    public final int pointerRate;
    public final int touchSlop;
    public final int pointerOffset;
    public final int touchSpeed;
    public final int toleranceScale;
    public final int mouseSpeedFlag;
    public final int sourceMode;
    public final boolean hidMouseMode;
    public final Rect visionRegion;
    public final Rect aimRegion;
    public final boolean forceRelative;
    public final int extraMode;
    public final boolean extendedReport;
    public final int reportInterval;
    public final int reportMode;
    public final int reportFlags;
    public final boolean heartbeat;

    /**
     * Arguments follow wire order except that sourceMode and hidMouseMode are absent. Adding a
     * field means changing this constructor, the Parcel constructor and writeToParcel at the same
     * position.
     */
    public WindowStateMessage(int pointerRate, int touchSlop, int pointerOffset, int touchSpeed, int toleranceScale, int mouseSpeedFlag, Rect visionRegion, Rect aimRegion, boolean forceRelative, int extraMode, boolean extendedReport, int reportInterval, int reportMode, int reportFlags, boolean heartbeat) {
        super(17);
        this.pointerRate = pointerRate;
        this.touchSlop = touchSlop;
        this.pointerOffset = pointerOffset;
        this.touchSpeed = touchSpeed;
        this.toleranceScale = toleranceScale;
        this.mouseSpeedFlag = mouseSpeedFlag;
        // This constructor fixes sourceMode at 1 and hidMouseMode at false; only the Parcel constructor
        // yields other values.
        this.sourceMode = 1;
        this.hidMouseMode = false;
        this.visionRegion = visionRegion;
        this.aimRegion = aimRegion;
        this.forceRelative = forceRelative;
        this.extraMode = extraMode;
        this.extendedReport = extendedReport;
        this.reportInterval = reportInterval;
        this.reportMode = reportMode;
        this.reportFlags = reportFlags;
        this.heartbeat = heartbeat;
    }

    public WindowStateMessage(Parcel in) {
        super(in);
        this.pointerRate = in.readInt();
        this.touchSlop = in.readInt();
        this.pointerOffset = in.readInt();
        this.touchSpeed = in.readInt();
        this.toleranceScale = in.readInt();
        this.mouseSpeedFlag = in.readInt();
        this.sourceMode = in.readInt();
        // Booleans are sent as ints; only exactly 1 reads as true.
        this.hidMouseMode = in.readInt() == 1;
        // Both Rects go through readParcelable, so a null region written by writeParcelable comes
        // back as null rather than an empty Rect.
        this.visionRegion = in.readParcelable(Rect.class.getClassLoader());
        this.aimRegion = in.readParcelable(Rect.class.getClassLoader());
        this.forceRelative = in.readInt() == 1;
        this.extraMode = in.readInt();
        this.extendedReport = in.readInt() == 1;
        this.reportInterval = in.readInt();
        this.reportMode = in.readInt();
        this.reportFlags = in.readInt();
        this.heartbeat = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel out) {
        // Writes eighteen values in all, the type followed by the seventeen fields. Each must
        // appear in the same position the Parcel constructor reads it.
        out.writeInt(this.type);
        out.writeInt(this.pointerRate);
        out.writeInt(this.touchSlop);
        out.writeInt(this.pointerOffset);
        out.writeInt(this.touchSpeed);
        out.writeInt(this.toleranceScale);
        out.writeInt(this.mouseSpeedFlag);
        out.writeInt(this.sourceMode);
        // Booleans are written as 1 or 0 to match the == 1 checks on the reading side.
        out.writeInt(this.hidMouseMode ? 1 : 0);
        // writeParcelable writes a null marker for a null region, so either Rect may be null
        // without shifting the fields that follow.
        out.writeParcelable(this.visionRegion, 0);
        out.writeParcelable(this.aimRegion, 0);
        out.writeInt(this.forceRelative ? 1 : 0);
        out.writeInt(this.extraMode);
        out.writeInt(this.extendedReport ? 1 : 0);
        out.writeInt(this.reportInterval);
        out.writeInt(this.reportMode);
        out.writeInt(this.reportFlags);
        out.writeInt(this.heartbeat ? 1 : 0);
    }
}
