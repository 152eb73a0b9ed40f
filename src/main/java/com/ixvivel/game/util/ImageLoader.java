/*
 * Puts a URL's bitmap into an ImageView by trying an in-memory LRU cache, then a file under the
 * app cache directory, then a background download. A lazily created singleton builds one
 * ImageCache and passes that same object to the disk helper and the downloader.
 */
package com.ixvivel.game.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;

public final class ImageLoader {
    public static volatile ImageLoader instance;
    public ImageLoader2 loader;
    public CacheKeyHelper diskCache;
    public ImageCache memoryCache;

    /**
     * Double-checked locking on a volatile field: the lock is taken only while the instance is
     * still null.
     */
    public static ImageLoader getInstance() {
        if (ImageLoader.instance == null) {
            synchronized (ImageLoader.class) {
                if (ImageLoader.instance == null) {
                    // All three fields are wired on a local object before it is published, so
                    // other threads never see a half-built loader.
                    final ImageLoader created = new ImageLoader();
                    created.memoryCache = new ImageCache();
                    created.diskCache = new CacheKeyHelper(created.memoryCache);
                    created.loader = new ImageLoader2(created.memoryCache, created.diskCache);
                    ImageLoader.instance = created;
                }
            }
        }
        return ImageLoader.instance;
    }

    public final void loadImage(final ImageView imageView, final String s) {
        // A null view or URL makes the call do nothing.
        if (imageView == null || s == null) {
            return;
        }
        final Bitmap value = (Bitmap) this.memoryCache.lruCache.get(s);
        if (value != null) {
            imageView.setImageBitmap(value);
            return;
        }
        // Try the on-disk copy before downloading
        final CacheKeyHelper diskCache = this.diskCache;
        Bitmap bitmap;
        try {
            // The file name is the MD5 hex of the URL, so each URL maps to one file under
            // cacheDir/pics.
            final String md5Hex = CacheKeyHelper.KeyHasher.md5Hex(s);
            final AppStorage instance = AppStorage.getInstance();
            final String string = "/pics/" + md5Hex;
            File file;
            if (string == null) {
                file = instance.cacheDir;
            } else {
                file = new File(instance.cacheDir, string);
            }
            // The file read and decode run on the calling thread, before any background work
            // starts.
            if (file.exists()) {
                final FileInputStream in = new FileInputStream(file);
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
                // The decoded bitmap is stored under the URL so the next call can hit the memory
                // lookup above.
                diskCache.cache.lruCache.put(s, bitmap);
            } else {
                bitmap = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any read or decode failure falls through to a download instead of leaving the view
            // empty.
            bitmap = null;
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        final ImageLoader2 loader = this.loader;
        // Reached only when both the memory and the disk lookups produce no bitmap.
        loader.new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageView, s, false);
    }
}
