// Stand-in for xUtils 2's BitmapUtils (com.lidroid.xutils): a small working replacement.
// display(ImageView, uri) loads the picture (an http/https URL, a file:// URI or a file path) on a
// worker thread, scaled down to at most the screen size, keeps it in a small memory cache and sets
// it on the view on the main looper, unless the view was given another uri meanwhile (recycled
// list rows). A picture that cannot be loaded leaves the view as it is.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {

    private static final String TAG = "BitmapUtils";
    private static final ExecutorService LOADERS = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xutils-bitmap");
            t.setDaemon(true);
            return t;
        }
    });
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };
    /** The uri each view waits for; touched on the main thread only. */
    private static final Map<ImageView, String> WANTED = new WeakHashMap<ImageView, String>();

    private final Context context;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public void display(final ImageView view, final String uri) {
        if (view == null) {
            return;
        }
        WANTED.put(view, uri);
        if (uri == null || uri.length() == 0) {
            return;
        }
        Bitmap cached = CACHE.get(uri);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final int maxWidth = Math.max(metrics.widthPixels, 1);
        final int maxHeight = Math.max(metrics.heightPixels, 1);
        LOADERS.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri, maxWidth, maxHeight);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            CACHE.put(uri, bitmap);
                        }
                        if (uri.equals(WANTED.get(view))) {
                            WANTED.remove(view);
                            if (bitmap != null) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
            }
        });
    }

    private static Bitmap load(String uri, int maxWidth, int maxHeight) {
        try {
            byte[] data = read(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IOException | RuntimeException | OutOfMemoryError e) {
            Log.w(TAG, "cannot load " + uri, e);
            return null;
        }
    }

    private static byte[] read(String uri) throws IOException {
        InputStream in;
        HttpURLConnection conn = null;
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            if (code >= 300) {
                conn.disconnect();
                throw new IOException("HTTP " + code);
            }
            in = conn.getInputStream();
        } else {
            in = new FileInputStream(uri.startsWith("file://") ? uri.substring("file://".length()) : uri);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
