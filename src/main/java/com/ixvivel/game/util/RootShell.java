package com.ixvivel.game.util;

import com.ixvivel.game.device.DeviceInfo;

/**
 * Starts the input server through su on a rooted device: runs the launch command MainActivity
 * wrote (the native library's path and the package name) as root.
 */
public final class RootShell {
    private static RootShell instance;

    public static synchronized RootShell getInstance() {
        if (instance == null) {
            instance = new RootShell();
        }
        return instance;
    }

    /** Runs the launch command as root; false when su is missing or the command is not known. */
    public final boolean runAsRoot() {
        String command = DeviceInfo.getInstance().command;
        if (command == null) {
            return false;
        }
        try {
            new ProcessBuilder("su", "-c", command).redirectErrorStream(true).start();
            return true;
        } catch (Exception e) {
            AppHelper.logException("run as root", e);
            return false;
        }
    }
}
