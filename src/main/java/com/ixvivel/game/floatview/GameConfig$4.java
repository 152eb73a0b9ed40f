package com.ixvivel.game.floatview;

import java.io.File;
import java.io.FileFilter;

public final class GameConfig$4 implements FileFilter {
    @Override
    public final boolean accept(File pathName) {
        String name = pathName.getName();
        // Accepts only names ending in ".m"; the match is case-sensitive.
        return name.endsWith(".m");
    }
}
