package com.ixvivel.game.floatview;

import java.text.Collator;
import java.util.Comparator;

public final class GameConfig$1 implements Comparator<GameConfig.Config> {
    public final Collator collator;

    public GameConfig$1(Collator collator) {
        this.collator = collator;
    }

    @Override
    public final int compare(GameConfig.Config o1, GameConfig.Config o2) {
        // Favorites come first and are ordered only by name. Among the rest, items not yet
        // downloaded come before downloaded ones, then by locale-aware name.
        if (o1.favorite && o2.favorite) return collator.compare(o1.name, o2.name);
        if (o1.favorite) return -1;
        if (o2.favorite) return 1;

        if (o1.downloaded && !o2.downloaded) return 1;
        if (!o1.downloaded && o2.downloaded) return -1;

        return collator.compare(o1.name, o2.name);
    }
}
