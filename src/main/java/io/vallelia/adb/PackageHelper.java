/*
 * Static helpers that talk to the system package service directly through its binder.
 * getPackageManager wraps the package binder once and caches it in a static field. getAppInfo
 * queries it and returns null on any remote or runtime failure, and isConscryptAvailable probes
 * whether Conscrypt can be linked.
 */
package io.vallelia.adb;

import Core2.Logger;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.android.org.conscrypt.Conscrypt;

import javax.net.ssl.SSLException;

public final class PackageHelper {

    public static IPackageManager packageManager;

    public static ApplicationInfo getAppInfo(String packageName) {
        try {
            // The zeros are the flags and user id arguments. If the binder was null, the cached
            // interface is null too, so this call throws and null is returned.
            return getPackageManager().getApplicationInfo(packageName, 0, 0);
        } catch (RemoteException | RuntimeException ignore) {
        }
        return null;
    }

    public static IPackageManager getPackageManager() {
        if (packageManager == null)
            packageManager = IPackageManager.Stub.asInterface(getPackageBinder());
        return packageManager;
    }

    // Only a missing class or method counts as unavailable
    public static boolean isConscryptAvailable() {
        try {
            try {
                Conscrypt.exportKeyingMaterial((javax.net.ssl.SSLSocket) null, null, null, 0);
                return true;
            } catch (SSLException | RuntimeException ignore) {
                return true;
            }
        } catch (LinkageError e) {
            return false;
        }
    }

    public static IBinder getPackageBinder() {
        IBinder binder = ServiceManager.getService("package");
        if (binder == null) {
            Logger.error("Could not access package. Is the system running?");
        }
        return binder;
    }
}
