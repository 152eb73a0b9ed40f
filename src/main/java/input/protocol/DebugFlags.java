package input.protocol;

import android.os.Parcel;

/**
 * Type tag 18.
 */
public final class DebugFlags extends Message2 {
    public final boolean debug;
    public final boolean verbose;
    public final boolean trace;

    public DebugFlags(boolean debug, boolean verbose, boolean trace) {
        super(18);
        this.debug = debug;
        this.verbose = verbose;
        this.trace = trace;
    }

    public DebugFlags(Parcel in) {
        super(in);
        this.debug = in.readInt() == 1;
        this.verbose = in.readInt() == 1;
        this.trace = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeInt(this.debug ? 1 : 0);
        out.writeInt(this.verbose ? 1 : 0);
        out.writeInt(this.trace ? 1 : 0);
    }
}
