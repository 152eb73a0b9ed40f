package com.ixvivel.game.floatview;

import java.text.Collator;
import java.util.Comparator;

public final class GameConfig$6 implements Comparator<GameConfig.Macro> {
    public final Collator collator;

    public GameConfig$6(Collator collator) {
        this.collator = collator;
    }

    @Override
    public final int compare(GameConfig.Macro o1, GameConfig.Macro o2) {
        // Same ordering as the Config comparator: favorites first by name, then items not yet
        // downloaded, then downloaded ones, each group by locale-aware name.
        if (o1.favorite && o2.favorite) return collator.compare(o1.name, o2.name);
        if (o1.favorite) return -1;
        if (o2.favorite) return 1;

        if (o1.downloaded && !o2.downloaded) return 1;
        if (!o1.downloaded && o2.downloaded) return -1;

        return collator.compare(o1.name, o2.name);
    }
}
