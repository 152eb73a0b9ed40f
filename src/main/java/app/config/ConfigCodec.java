package app.config;

import codec.TextTransformer;

/**
 * The stored form of a game's weapon config (the game table's weaponConfig column): the app's own
 * file encoding (TextTransformer). encode is what a writer of that column uses, decode what
 * DbManager.weaponConfig returns.
 */
public final class ConfigCodec {
    private static final ConfigCodec INSTANCE = new ConfigCodec();

    public static ConfigCodec getInstance() {
        return INSTANCE;
    }

    public String encode(String text) {
        return TextTransformer.getInstance().encode(text);
    }

    public String decode(String text) {
        return TextTransformer.getInstance().decode(text);
    }
}
