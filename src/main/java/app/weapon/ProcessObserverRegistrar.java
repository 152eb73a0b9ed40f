/*
 * Registers process and UID observers with the activity manager. For UID observers the call form
 * depends on the SDK: a direct call with cutoff -1 and a null package from 26, a two-argument
 * method found by reflection on 24 and 25, a one-argument method on 23, and nothing below. Every
 * failure, including reflection errors, is rethrown unchecked through rethrow.
 */
package app.weapon;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.app.IUidObserver;
import android.os.Build;
import android.os.RemoteException;

public final class ProcessObserverRegistrar {
    public static void registerProcessObserver2(ProcessObserver processObserver) throws RemoteException {
        ActivityManagerNative.getDefault().registerProcessObserver(processObserver);
    }

    public static void registerUidObserver(UidWatcher uidWatcher) {
        try {
            IActivityManager iActivityManager = ActivityManagerNative.getDefault();
            if (Build.VERSION.SDK_INT >= 26) {
                // The flag from PackageHelper selects notification of changes in a UID's active
                // state.
                iActivityManager.registerUidObserver(uidWatcher, PackageHelper.getUidObserverActive(), -1, null);
                return;
            }
            if (Build.VERSION.SDK_INT >= 24) {
                IActivityManager.class.getMethod("registerUidObserver", IUidObserver.class, int.class).invoke(iActivityManager, uidWatcher, PackageHelper.getUidObserverActive());
                return;
            }
            if (Build.VERSION.SDK_INT >= 23) {
                IActivityManager.class.getMethod("registerUidObserver", IUidObserver.class).invoke(iActivityManager, uidWatcher);
                return;
            }
            return;
        } catch (Throwable throwable) {
            throw ProcessObserverRegistrar.rethrow(throwable);
        }
    }

    /**
     * Type erasure removes the cast to T, so any throwable, checked or not, leaves unwrapped
     * without being declared; the RuntimeException return type lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
