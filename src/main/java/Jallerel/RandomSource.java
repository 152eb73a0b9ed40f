/*
 * Turns the java.util.Random that a subclass supplies into RandomProvider's nextInt2 contract.
 */
package Jallerel;

import java.util.Random;

public abstract class RandomSource extends RandomProvider {
    public abstract Random getRandom();
    
    @Override
    public final int nextInt2() {
        // The subclass picks the generator, so its sharing and threading rules come from
        // getRandom.
        return this.getRandom().nextInt();
    }
}
