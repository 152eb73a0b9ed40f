/*
 * Accepts only .png or .pngx names that start with "ss", the image files DataFileFilter leaves
 * out. Matching is case-sensitive.
 */
package com.ixvivel.game.device;

import java.io.File;
import java.io.FileFilter;

public final class ScreenshotFileFilter implements FileFilter{

    @Override
    public boolean accept(File path) {
        String name = path.getName();
        return (name.endsWith(".png") ||
                name.endsWith(".pngx")) && name.startsWith("ss");
    }
}
