/*
 * Accepts names ending in ".log". The test is case-sensitive, so "run.LOG" is rejected.
 */
package app.settings;

import java.io.File;
import java.io.FilenameFilter;

public final class LogFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".log");
    }
}
