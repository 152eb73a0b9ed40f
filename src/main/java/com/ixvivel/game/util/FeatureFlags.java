/*
 * Two flags computed once when the class loads: whether the local version name ends in ".dev" or
 * ".try", and whether the device brand is not HONOR, compared case-insensitively.
 */
package com.ixvivel.game.util;

import android.os.Build;

public final class FeatureFlags {
    public static final boolean isDevBuild = Version.getInstance().localInfo.name.endsWith(".dev") || Version.getInstance().localInfo.name.endsWith(".try");
    public static final boolean isNotHonorBrand = !"HONOR".equalsIgnoreCase(Build.BRAND);
}
