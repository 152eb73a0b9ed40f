package input.protocol;

import android.os.Parcel;

/**
 * A packet whose tag is its whole meaning unless a subclass adds fields (tags 13, 50 and 56 are
 * read as a bare Message2).
 */
public class Message2 extends Packet {
    public Message2(int type) {
        super(type);
    }

    public Message2(Parcel in) {
        super(in);
    }
}
