package com.ixvivel.game.device;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;

import org.robolectric.shadows.ShadowServiceManager;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;

/** What activation through the adbd stand-in needs on this host, shared by the tests that activate. */
public final class Activation {
    /** The package service through which the started server looks up the app's uid; the host lacks it. */
    public static void packageService() {
        ShadowServiceManager.addBinderService("package", IPackageManager.class,
                (IPackageManager) Proxy.newProxyInstance(IPackageManager.class.getClassLoader(), new Class<?>[]{IPackageManager.class},
                        (proxy, method, args) -> method.getName().equals("getApplicationInfo") ? new ApplicationInfo() : null));
    }

    /** A loopback port that is free now, for the server that activation starts. */
    public static int freePort() throws IOException {
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }
}
