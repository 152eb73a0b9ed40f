/*
 * Accepts names ending in ".log" or ".png". The test is case-sensitive and ignores the directory
 * argument.
 */
package app.settings;

import java.io.File;
import java.io.FilenameFilter;

public final class LogOrPngFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".log") || name.endsWith(".png");
    }
}
