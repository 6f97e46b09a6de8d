package com.lantenix.lexiang.commonlib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Decodes local pictures for album grids off the main thread and keeps them in a soft cache keyed
 * by path. The thumbnail file is used when there is one, else the source file is decoded at a
 * reduced size. The callback runs on the main thread with the source path as params[0], so that a
 * caller can check the view still shows that picture.
 */
public class BitmapCache {

	private static final String TAG = "BitmapCache";
	private static final int MAX_SIDE = 256;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	public interface ImageCallback {
		void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}

	public void put(String path, Bitmap bmp) {
		if (!TextUtils.isEmpty(path) && bmp != null) {
			synchronized (imageCache) {
				imageCache.put(path, new SoftReference<Bitmap>(bmp));
			}
		}
	}

	public void displayBmp(final ImageView iv, final String thumbPath,
			final String sourcePath, final ImageCallback callback) {
		if (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(sourcePath)) {
			Log.e(TAG, "no paths pass in");
			return;
		}
		final String path;
		final boolean isThumbPath;
		if (!TextUtils.isEmpty(thumbPath)) {
			path = thumbPath;
			isThumbPath = true;
		} else {
			path = sourcePath;
			isThumbPath = false;
		}

		SoftReference<Bitmap> reference;
		synchronized (imageCache) {
			reference = imageCache.get(path);
		}
		Bitmap cached = reference == null ? null : reference.get();
		if (cached != null) {
			if (callback != null) {
				callback.imageLoad(iv, cached, sourcePath);
			}
			return;
		}
		iv.setImageBitmap(null);

		new Thread() {
			@Override
			public void run() {
				Bitmap thumb = null;
				try {
					if (isThumbPath) {
						thumb = BitmapFactory.decodeFile(thumbPath);
					}
					if (thumb == null && !TextUtils.isEmpty(sourcePath)) {
						thumb = revitionImageSize(sourcePath);
					}
				} catch (Exception e) {
					Log.e(TAG, "decode failed: " + path, e);
				}
				put(path, thumb);
				final Bitmap result = thumb;
				if (callback != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.imageLoad(iv, result, sourcePath);
						}
					});
				}
			}
		}.start();
	}

	/** Decodes the file at a power-of-two sample size that brings both sides to MAX_SIDE or less. */
	private Bitmap revitionImageSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while ((options.outWidth / sample) > MAX_SIDE || (options.outHeight / sample) > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
