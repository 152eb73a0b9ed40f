package com.ixvivel.game.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * ImageLoader's disk cache: a downloaded image is stored as cacheDir/pics/&lt;md5 of the URL&gt;,
 * and put into the memory cache it shares with ImageLoader.
 */
public final class CacheKeyHelper {
    public final ImageCache cache;

    public CacheKeyHelper(ImageCache cache) {
        this.cache = cache;
    }

    public static File getFile(String url) {
        return new File(AppStorage.getInstance().cacheDir, "/pics/" + KeyHasher.md5Hex(url));
    }

    /** Writes the bitmap as PNG into the disk cache and keeps it in memory. */
    public final void save(String url, Bitmap bitmap) {
        cache.lruCache.put(url, bitmap);
        File file = getFile(url);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static final class KeyHasher {
        /** Lower-case hex MD5 of the UTF-8 text. */
        public static String md5Hex(String text) {
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return String.valueOf(text.hashCode());
            }
        }
    }
}
