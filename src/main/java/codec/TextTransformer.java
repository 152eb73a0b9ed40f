package codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The text form the app stores its own files in (shared configs, FAQ history): encode turns text
 * into that form, decode turns it back. Written from its callers: each file is written with
 * encode and read back with decode, so the two only have to be inverses.
 */
public final class TextTransformer {

    private static final TextTransformer INSTANCE = new TextTransformer();

    public static TextTransformer getInstance() {
        return INSTANCE;
    }

    public String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public String decode(String text) {
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
