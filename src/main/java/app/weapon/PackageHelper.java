/*
 * Static access to the system package manager through its binder. getPackageManager builds the
 * IPackageManager proxy on first use and caches it in a static field. getPackageBinder ends the
 * process with status 3 when the package service is missing. getApplicationInfo2 passes lookup
 * failures to Logger.fatal. getUidObserverActive reads the platform flag, falling back to 0x8 when
 * the field cannot be linked.
 */
package app.weapon;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;

public final class PackageHelper {
    public static IPackageManager packageManager;

    public static IBinder getPackageBinder() {
        final IBinder binder = ServiceManager.getService("package");
        if (binder == null) {
            Logger.logError("Could not access package. Is the system running?");
            System.exit(3);
            // System.exit does not return; the throw only lets the compiler accept that no value
            // is returned on this path.
            throw new UnsupportedOperationException();
        }
        return binder;
    }

    public static ApplicationInfo getApplicationInfo2(String packageName) {
        try {
            // Both branches make the same call, so the SDK level does not change the result.
            if (Build.VERSION.SDK_INT >= 33) {
                return getPackageManager().getApplicationInfo(packageName, 0, 0);
            }
            return getPackageManager().getApplicationInfo(packageName, 0, 0);
        } catch (RemoteException | RuntimeException throwable) {
            Logger.fatal("Can't getApplicationInfo for " + packageName, throwable);
            // If Logger.fatal returns, throw null raises a NullPointerException, so the method
            // never returns normally on failure.
            throw null;
        }
    }

    public static IPackageManager getPackageManager() {
        if (packageManager == null) {
            packageManager = IPackageManager.Stub.asInterface(getPackageBinder());
        }
        return packageManager;
    }

    public static int getUidObserverActive() {
        try {
            return ActivityManager.UID_OBSERVER_ACTIVE;
        } catch (LinkageError linkageError) {
            Logger.logNotice("cannot get ActivityManager.UID_OBSERVER_ACTIVE");
            return 0x8;
        }
    }
}
