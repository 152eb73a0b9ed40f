/*
 * Static helpers that each set one system-bar appearance value on a WindowInsetsController,
 * passing it as both appearance and mask so other appearance bits stay unchanged.
 */
package com.ixvivel.game;

import android.view.WindowInsetsController;

public final class WindowInsetsHelper {
    public static void setLightNavigationBar(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(16, 16);
    }
    public static void setLightStatusBar(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(8, 8);
    }
}
