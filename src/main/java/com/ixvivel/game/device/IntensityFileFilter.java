/*
 * Accepts only files whose names end in ".i", matched case-sensitively, for File.listFiles.
 */
package com.ixvivel.game.device;

import java.io.File;
import java.io.FileFilter;

public final class IntensityFileFilter implements FileFilter {

    @Override
    public boolean accept(File path) {
        String name = path.getName();
        return name.endsWith(".i");
    }
}
