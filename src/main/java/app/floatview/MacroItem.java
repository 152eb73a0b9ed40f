/*
 * Holds one macro step: a key, an index that is -1 until set, and its own final position object;
 * setPosition passes non-null configs to copyFrom.
 */
package app.floatview;

import com.ixvivel.game.device.MouseConfig;

public final class MacroItem {
    public String key = null;
    public int index = -1;
    public final MouseConfig position = new MouseConfig();

    public void setPosition(MouseConfig properties) {
        if (properties != null) {
            position.copyFrom(properties);
        }
    }
}
