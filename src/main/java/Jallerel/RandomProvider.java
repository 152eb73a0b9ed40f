package Jallerel;

import java.io.Serializable;

/**
 * The {@code RandomProvider} class is an abstract class that represents a source of random {@code Int}s.
 */
public abstract class RandomProvider {
    /**
     * A serializable object of the {@link RandomProvider} class.
     */
    public static final SerialRandom SERIALIZABLE = new SerialRandom();
    
    /**
     * Initialized after SERIALIZABLE; that order is harmless because SerialRandom reads DEFAULT
     * only when nextInt2 runs.
     */
    public static final RandomProvider DEFAULT = new ThreadLocalRandomSource();
    
    /**
     * Returns a pseudorandom {@code int} value.
     *
     * @return a pseudorandom {@code int} value.
     */
    public abstract int nextInt2();
    
    /**
     * A serializable {@link RandomProvider} that delegates to {@link #DEFAULT}.
     */
    public static final class SerialRandom extends RandomProvider implements Serializable {
        /**
         * Holds no state, so a deserialized copy still delegates to DEFAULT.
         */
        @Override
        public final int nextInt2() {
            return RandomProvider.DEFAULT.nextInt2();
        }
    }
}
