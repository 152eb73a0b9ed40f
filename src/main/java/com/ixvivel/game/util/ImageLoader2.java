package com.ixvivel.game.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * ImageLoader's downloader: fetches the image of a URL in the background, stores it in the disk
 * and memory caches and shows it in the view, unless the view was meanwhile given another URL.
 */
public final class ImageLoader2 {
    public final ImageCache memoryCache;
    public final CacheKeyHelper diskCache;

    public ImageLoader2(ImageCache memoryCache, CacheKeyHelper diskCache) {
        this.memoryCache = memoryCache;
        this.diskCache = diskCache;
    }

    public static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** params: the ImageView, the URL and a Boolean that skips the disk cache when true. */
    public final class LoadTask extends AsyncTask<Object, Void, Bitmap> {
        public ImageView imageView;
        public String url;

        @Override
        protected Bitmap doInBackground(Object... params) {
            imageView = (ImageView) params[0];
            url = (String) params[1];
            boolean noDisk = params.length > 2 && Boolean.TRUE.equals(params[2]);
            imageView.setTag(url);
            Bitmap bitmap = download(url);
            if (bitmap != null) {
                if (noDisk) {
                    memoryCache.lruCache.put(url, bitmap);
                } else {
                    diskCache.save(url, bitmap);
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null && url.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
