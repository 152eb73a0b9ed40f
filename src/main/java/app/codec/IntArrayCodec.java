package app.codec;

import com.google.gson.Gson;

/**
 * The text form of the key config's arrays in the keyinfo table (mouse_intensity*): a JSON array,
 * which MouseConfig's set...FromString methods read back.
 */
public final class IntArrayCodec {
    public String encode(int[] values) {
        return new Gson().toJson(values);
    }

    public String encode(String[] values) {
        return new Gson().toJson(values);
    }
}
