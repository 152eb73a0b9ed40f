/*
 * Sort order for WeaponDetectorClient.Intensity entries, comparing names with the supplied
 * locale-aware Collator.
 */
package com.ixvivel.game.device;

import java.text.Collator;
import java.util.Comparator;

public final class IntensityComparator implements Comparator {
    public final Collator collator;

    public IntensityComparator(Collator collator) {
        this.collator = collator;
    }

    // Favorites first, then entries not yet downloaded, then by name
    @Override
    public final int compare(Object o1, Object o2) {
        // Elements that are not Intensity objects cause a ClassCastException.
        WeaponDetectorClient.Intensity x = (WeaponDetectorClient.Intensity) o1;
        WeaponDetectorClient.Intensity y = (WeaponDetectorClient.Intensity) o2;
        if (x.favorite && y.favorite) {
            return this.collator.compare(x.name, y.name);
        }
        if (x.favorite) {
            return -1;
        }
        if (y.favorite) {
            return 1;
        }
        // Among non-favorites, a downloaded entry sorts after one that is not downloaded. For
        // example, favorite "B" comes before non-downloaded "A", which comes before downloaded
        // "C".
        if (x.downloaded && !y.downloaded) {
            return 1;
        }
        // Entries with the same downloaded state fall back to the name comparison.
        if (x.downloaded || !y.downloaded) {
            return this.collator.compare(x.name, y.name);
        }
        return -1;
    }
}
