package com.lantenix.lexiang.application;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads list images off the main thread and hands them back by list position. Loaded drawables
 * are kept softly by URL. Nothing holds loads back, so every position loads.
 */
public class SyncImageLoader {

	public interface OnImageLoadListener {
		void onImageLoad(Integer t, Drawable drawable);

		void onError(Integer t);
	}

	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	/** The visible positions (NewsListAdapter); with no loads held back, nothing to limit. */
	public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
	}

	/** Releases held loads; none are held. */
	public void unlock() {
	}

	public void loadImage(final Integer t, final String imageUrl, final OnImageLoadListener listener) {
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			final Drawable cached = ref == null ? null : ref.get();
			if (cached != null) {
				handler.post(new Runnable() {
					public void run() {
						listener.onImageLoad(t, cached);
					}
				});
				return;
			}
		}
		executor.execute(new Runnable() {
			public void run() {
				load(t, imageUrl, listener);
			}
		});
	}

	private void load(final Integer t, String imageUrl, final OnImageLoadListener listener) {
		Drawable drawable = null;
		try {
			drawable = loadFromUrl(imageUrl);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		if (drawable == null) {
			handler.post(new Runnable() {
				public void run() {
					listener.onError(t);
				}
			});
			return;
		}
		synchronized (imageCache) {
			imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
		}
		final Drawable result = drawable;
		handler.post(new Runnable() {
			public void run() {
				listener.onImageLoad(t, result);
			}
		});
	}

	private static Drawable loadFromUrl(String imageUrl) throws IOException {
		InputStream in = new URL(imageUrl).openStream();
		try {
			return Drawable.createFromStream(in, "src");
		} finally {
			in.close();
		}
	}
}
