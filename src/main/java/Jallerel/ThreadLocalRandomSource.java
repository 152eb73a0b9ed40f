/*
 * Hands each calling thread its own Random from a thread-local holder, so callers on different
 * threads never share one generator instance.
 */
package Jallerel;


import java.util.Random;

public final class ThreadLocalRandomSource extends RandomSource {
    public final RandomThreadLocal threadLocal = new RandomThreadLocal();

    @Override
    public final Random getRandom() {
        Object obj = this.threadLocal.get();
        java.util.Objects.requireNonNull(obj, "implStorage.get()");
        return (Random)obj;
    }
}
