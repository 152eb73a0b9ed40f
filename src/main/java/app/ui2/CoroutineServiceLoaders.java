package app.ui2;

import dispatch.BleConnection;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;

/**
 * Copies of kotlinx-coroutines-android's service-loader lists (MainDispatcherFactory and
 * CoroutineExceptionHandler providers), moved here from ViewUtils. No app code calls them, and
 * kotlinx-coroutines is not on the class path, so this file stays out of the build.
 */
final class CoroutineServiceLoaders {

    public static Iterator ServiceLoader2() {
        try {
            return Arrays.asList(new handler.BleSession[] {
                            new AndroidExceptionPreHandler()
                    })
                    .iterator();
        } catch (Throwable th) {
            // Failures while building the provider surface as ServiceConfigurationError with the
            // original as cause.
            throw new ServiceConfigurationError(th.getMessage(), th);
        }
    }

    public static Iterator ServiceLoader() {
        try {
            return Arrays.asList(new BleConnection[] {new AndroidDispatcherFactory()}).iterator();
        } catch (Throwable ex) {
            throw new ServiceConfigurationError(ex.getMessage(), ex);
        }
    }

}
