package input.protocol;

import android.os.Parcel;

public final class GridScaleMessage extends BaseRecord {
    public final int columns;
    public final int rows;
    public final float scaleX;
    public final float scaleY;

    /**
     * The arguments put the scales first, but the parcel writes columns and rows before the two
     * floats, so the two orders differ.
     */
    public GridScaleMessage(float scaleX, float scaleY, int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public GridScaleMessage(Parcel in) {
        super(in);
        this.columns = in.readInt();
        this.rows = in.readInt();
        this.scaleX = in.readFloat();
        this.scaleY = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(type);
        out.writeInt(columns);
        out.writeInt(rows);
        out.writeFloat(scaleX);
        out.writeFloat(scaleY);
    }
}
