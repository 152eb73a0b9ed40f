package input.protocol;

import android.os.Parcel;

/**
 * Type tag 45.
 */
public final class BroadcastRequest extends Message2 {
    public final String action;
    public final int deviceId;
    public final int dfuState;

    public BroadcastRequest(String action, int deviceId, int dfuState) {
        super(45);
        this.action = action;
        this.deviceId = deviceId;
        this.dfuState = dfuState;
    }

    public BroadcastRequest(Parcel in) {
        super(in);
        this.action = in.readString();
        this.deviceId = in.readInt();
        this.dfuState = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeString(this.action);
        out.writeInt(this.deviceId);
        out.writeInt(this.dfuState);
    }
}
