/*
 * Accepts only files whose names end in .png, .pngx or .dat and do not start with "ss". Matching
 * is case-sensitive.
 */
package com.ixvivel.game.device;

import java.io.File;
import java.io.FileFilter;

public final class DataFileFilter implements FileFilter {

    @Override
    public boolean accept(File path) {
        String name = path.getName();
        return (name.endsWith(".png") ||
                name.endsWith(".pngx") || name.endsWith(".dat")) && !name.startsWith("ss");
    }
}
