package com.ixvivel.game.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * ImageLoader's memory cache: bitmaps by URL, sized to an eighth of the heap (counted in KB).
 */
public final class ImageCache {
    public final LruCache<String, Bitmap> lruCache;

    public ImageCache() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024L);
        lruCache = new LruCache<String, Bitmap>(maxKb / 8) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }
}
