package input.protocol;

import android.graphics.Rect;
import android.os.Parcel;

/**
 * Type tag 15: the weapon detector's whole configuration. The bag and weapon tables travel as
 * base64 JSON (see Packet.decodeBytes); the colour table as flat r, g, b triples.
 */
public final class RenderSettings extends Message2 {
    public final boolean enabled;
    public final float frameRate;
    public final Rect sightRectA;
    public final Rect sightRectB;
    public final String screenSize;
    public final boolean sightEnabled;
    public final boolean sightOutlineFlag;
    public final String driverInfoJson;
    public final boolean driverEnabled;
    public final Rect driverRegion;
    public final boolean switcherEnabled;
    public final Rect switcherRegion;
    public final boolean figureEnabled;
    public final Rect figureRegionA;
    public final Rect figureRegionB;
    public final boolean altRegionEnabled;
    public final Rect bagRectA;
    public final Rect bagRectB;
    public final boolean bagSelectorEnabled;
    public final String bagInfoData;
    public final float matchThreshold;
    public final float tolerance;
    public final float minScore;
    public final boolean forceCapture;
    public final int adjustLevel;
    public final boolean anchorEnabled;
    public final boolean paddingEnabled;
    public final Rect pointerRect;
    public final Rect offsetRect;
    public final Rect extraRect;
    public final boolean bagCountEnabled;
    public final boolean forcedSlot;
    public final String weaponInfoData;
    public final int[] rgbData;
    public final boolean sleepEnabled;
    public final Rect waitRegion;
    public final boolean stopStrategy;
    public final boolean detectionEnabled;

    public RenderSettings(boolean enabled, float frameRate, Rect sightRectA, Rect sightRectB, String screenSize, boolean sightEnabled, boolean sightOutlineFlag, String driverInfoJson, boolean driverEnabled, Rect driverRegion, boolean switcherEnabled, Rect switcherRegion, boolean figureEnabled, Rect figureRegionA, Rect figureRegionB, boolean altRegionEnabled, Rect bagRectA, Rect bagRectB, boolean bagSelectorEnabled, String bagInfoData, float matchThreshold, float tolerance, float minScore, boolean forceCapture, int adjustLevel, boolean anchorEnabled, boolean paddingEnabled, Rect pointerRect, Rect offsetRect, Rect extraRect, boolean bagCountEnabled, boolean forcedSlot, String weaponInfoData, int[] rgbData, boolean sleepEnabled, Rect waitRegion, boolean stopStrategy, boolean detectionEnabled) {
        super(15);
        this.enabled = enabled;
        this.frameRate = frameRate;
        this.sightRectA = sightRectA;
        this.sightRectB = sightRectB;
        this.screenSize = screenSize;
        this.sightEnabled = sightEnabled;
        this.sightOutlineFlag = sightOutlineFlag;
        this.driverInfoJson = driverInfoJson;
        this.driverEnabled = driverEnabled;
        this.driverRegion = driverRegion;
        this.switcherEnabled = switcherEnabled;
        this.switcherRegion = switcherRegion;
        this.figureEnabled = figureEnabled;
        this.figureRegionA = figureRegionA;
        this.figureRegionB = figureRegionB;
        this.altRegionEnabled = altRegionEnabled;
        this.bagRectA = bagRectA;
        this.bagRectB = bagRectB;
        this.bagSelectorEnabled = bagSelectorEnabled;
        this.bagInfoData = bagInfoData;
        this.matchThreshold = matchThreshold;
        this.tolerance = tolerance;
        this.minScore = minScore;
        this.forceCapture = forceCapture;
        this.adjustLevel = adjustLevel;
        this.anchorEnabled = anchorEnabled;
        this.paddingEnabled = paddingEnabled;
        this.pointerRect = pointerRect;
        this.offsetRect = offsetRect;
        this.extraRect = extraRect;
        this.bagCountEnabled = bagCountEnabled;
        this.forcedSlot = forcedSlot;
        this.weaponInfoData = weaponInfoData;
        this.rgbData = rgbData;
        this.sleepEnabled = sleepEnabled;
        this.waitRegion = waitRegion;
        this.stopStrategy = stopStrategy;
        this.detectionEnabled = detectionEnabled;
    }

    public RenderSettings(Parcel in) {
        super(in);
        this.enabled = in.readInt() == 1;
        this.frameRate = in.readFloat();
        this.sightRectA = in.readParcelable(Rect.class.getClassLoader());
        this.sightRectB = in.readParcelable(Rect.class.getClassLoader());
        this.screenSize = in.readString();
        this.sightEnabled = in.readInt() == 1;
        this.sightOutlineFlag = in.readInt() == 1;
        this.driverInfoJson = in.readString();
        this.driverEnabled = in.readInt() == 1;
        this.driverRegion = in.readParcelable(Rect.class.getClassLoader());
        this.switcherEnabled = in.readInt() == 1;
        this.switcherRegion = in.readParcelable(Rect.class.getClassLoader());
        this.figureEnabled = in.readInt() == 1;
        this.figureRegionA = in.readParcelable(Rect.class.getClassLoader());
        this.figureRegionB = in.readParcelable(Rect.class.getClassLoader());
        this.altRegionEnabled = in.readInt() == 1;
        this.bagRectA = in.readParcelable(Rect.class.getClassLoader());
        this.bagRectB = in.readParcelable(Rect.class.getClassLoader());
        this.bagSelectorEnabled = in.readInt() == 1;
        this.bagInfoData = in.readString();
        this.matchThreshold = in.readFloat();
        this.tolerance = in.readFloat();
        this.minScore = in.readFloat();
        this.forceCapture = in.readInt() == 1;
        this.adjustLevel = in.readInt();
        this.anchorEnabled = in.readInt() == 1;
        this.paddingEnabled = in.readInt() == 1;
        this.pointerRect = in.readParcelable(Rect.class.getClassLoader());
        this.offsetRect = in.readParcelable(Rect.class.getClassLoader());
        this.extraRect = in.readParcelable(Rect.class.getClassLoader());
        this.bagCountEnabled = in.readInt() == 1;
        this.forcedSlot = in.readInt() == 1;
        this.weaponInfoData = in.readString();
        this.rgbData = in.createIntArray();
        this.sleepEnabled = in.readInt() == 1;
        this.waitRegion = in.readParcelable(Rect.class.getClassLoader());
        this.stopStrategy = in.readInt() == 1;
        this.detectionEnabled = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeInt(this.enabled ? 1 : 0);
        out.writeFloat(this.frameRate);
        out.writeParcelable(this.sightRectA, 0);
        out.writeParcelable(this.sightRectB, 0);
        out.writeString(this.screenSize);
        out.writeInt(this.sightEnabled ? 1 : 0);
        out.writeInt(this.sightOutlineFlag ? 1 : 0);
        out.writeString(this.driverInfoJson);
        out.writeInt(this.driverEnabled ? 1 : 0);
        out.writeParcelable(this.driverRegion, 0);
        out.writeInt(this.switcherEnabled ? 1 : 0);
        out.writeParcelable(this.switcherRegion, 0);
        out.writeInt(this.figureEnabled ? 1 : 0);
        out.writeParcelable(this.figureRegionA, 0);
        out.writeParcelable(this.figureRegionB, 0);
        out.writeInt(this.altRegionEnabled ? 1 : 0);
        out.writeParcelable(this.bagRectA, 0);
        out.writeParcelable(this.bagRectB, 0);
        out.writeInt(this.bagSelectorEnabled ? 1 : 0);
        out.writeString(this.bagInfoData);
        out.writeFloat(this.matchThreshold);
        out.writeFloat(this.tolerance);
        out.writeFloat(this.minScore);
        out.writeInt(this.forceCapture ? 1 : 0);
        out.writeInt(this.adjustLevel);
        out.writeInt(this.anchorEnabled ? 1 : 0);
        out.writeInt(this.paddingEnabled ? 1 : 0);
        out.writeParcelable(this.pointerRect, 0);
        out.writeParcelable(this.offsetRect, 0);
        out.writeParcelable(this.extraRect, 0);
        out.writeInt(this.bagCountEnabled ? 1 : 0);
        out.writeInt(this.forcedSlot ? 1 : 0);
        out.writeString(this.weaponInfoData);
        out.writeIntArray(this.rgbData);
        out.writeInt(this.sleepEnabled ? 1 : 0);
        out.writeParcelable(this.waitRegion, 0);
        out.writeInt(this.stopStrategy ? 1 : 0);
        out.writeInt(this.detectionEnabled ? 1 : 0);
    }

    public int[][] rgbTable() {
        if (this.rgbData == null) {
            return null;
        }
        int[][] table = new int[this.rgbData.length / 3][];
        for (int i = 0; i < table.length; i++) {
            table[i] = new int[]{this.rgbData[i * 3], this.rgbData[i * 3 + 1], this.rgbData[i * 3 + 2]};
        }
        return table;
    }
}
