/*
 * Loads pictures into ImageViews. DisplayImage records the url each view last asked for, shows a
 * memory-cached bitmap at once or else the loading drawable, and hands the fetch to a pool of
 * three threads. getBitmap tries the file cache and then the network, and the result returns to
 * the main thread through a handler. The memory cache and the pool are static and shared by every
 * ImageLoader, while each instance makes its own images folder under the context's cache dir.
 */
package com.selsato.tvapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures off the main thread into ImageViews, with a memory cache and a file cache in the
 * app's cache dir. A view shows the loading drawable until its picture arrives, and a recycled view
 * gets only the picture of the url it was given last.
 */
public class ImageLoader {

    /**
     * sizeOf is not overridden, so the LruCache counts entries: at most 60 bitmaps stay in memory,
     * whatever their size.
     */
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(60);
    private static final ExecutorService executorService = Executors.newFixedThreadPool(3);
    /**
     * Weak keys let a view that is no longer referenced drop out of the map without an explicit
     * remove.
     */
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final File cacheDir;

    public ImageLoader(Context ctx) {
        cacheDir = new File(ctx.getCacheDir(), "images");
        cacheDir.mkdirs();
    }

    public void DisplayImage(final String url, final ImageView view) {
        imageViews.put(view, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            return;
        }
        view.setImageResource(R.drawable.loading);
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap loaded = getBitmap(url);
                // On failure the view keeps the loading drawable.
                if (loaded == null) {
                    return;
                }
                memoryCache.put(url, loaded);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This check runs on the main thread at delivery time. If the view was
                        // given another url meanwhile, the bitmap stays cached but is not shown.
                        if (url.equals(imageViews.get(view))) {
                            view.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }

    private Bitmap getBitmap(String url) {
        // The file name is the url's hashCode, so a url that hashes to -12345 is stored as
        // images/-12345.
        File file = new File(cacheDir, String.valueOf(url.hashCode()));
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap != null) {
            return bitmap;
        }
        // On a file-cache miss the picture is downloaded into the file and then decoded from it,
        // so the next call finds it there.
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(file);
            Utils.CopyStream(is, os);
            os.close();
            is.close();
            conn.disconnect();
            return BitmapFactory.decodeFile(file.getPath());
        } catch (Exception e) {
            // Any failure deletes the partial file, so a broken download is never decoded later as
            // a cached picture.
            file.delete();
            return null;
        }
    }
}
