/*
 * Loads remote images as Drawables or Bitmaps, keeping the downloaded bytes as files in a folder
 * on external storage and the decoded results in in-memory maps of soft references keyed by URL.
 * The static loaders do the blocking work: they download the URL into its file if the file is
 * absent, read the image bounds, set a sample factor of image width divided by the requested width
 * (at least 1), and decode; when storage is not mounted they decode straight from the network. On
 * a map miss displayImage runs on a new thread, and the two async methods always do; they call a
 * static loader and store a non-null result under the lock. Every result reaches the caller
 * through callbacks posted to the Handler, so they run on the thread that created the loader.
 */
package com.lantenix.lexiang.application;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

public class ImageLoader2 {

	private static ImageLoader2 instance;
	/**
	 * Guards the maps below; HashMap is not thread-safe, and the maps are read and written from
	 * the background threads these methods start.
	 */
	private Object lock = new Object();
	/**
	 * Success callbacks posted by fetchDrawable and fetchBitmap are delivered only while this is
	 * true; failure callbacks and displayImage do not check it.
	 */
	private boolean active = true; 
	private boolean stopped = false; 
	private boolean enabled = true; 
	private Activity activity;
	private int requestCount = 0; 
	private int failureCount = 0; 
	/**
	 * Requested width passed as reqWidth by displayImage and fetchBitmap; it can be changed
	 * through setMaxSize.
	 */
	private int maxSize = 100;

	/**
	 * Created in the field initializer, so it binds to the Looper of the thread that constructs
	 * the loader; that thread must have one.
	 */
	final Handler handler = new Handler();

	/**
	 * Leaves activity null; getInstance uses the private constructor instead.
	 */
	public ImageLoader2() {
	}

	// 包含Drawable对象的软引用的HashMap
	private HashMap<String, SoftReference<Drawable>> drawableCache = new HashMap<String, SoftReference<Drawable>>();
	/**
	 * Filled only by fetchBitmap, separately from drawableCache, even when both hold the same URL.
	 */
	private HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
	private HashMap<String, SoftReference<Bitmap>> fallbackBitmapCache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * Holds decoded bounds; only the width is read, since the sample factor depends on width
	 * alone.
	 */
	static class ImageSize {
		private int width;
		private int height;

		ImageSize(int w, int h) {
			this.width = w;
			this.height = h;
		}

		public int getWidth() {
			return width;
		}
	}

	/**
	 * 读取图片大小
	 * 
	 * @param stream
	 *            图片的流
	 * @return 图片的大小
	 */
	public static ImageSize readImageSize(InputStream stream) {
		BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
		// The decoder reads only the header and returns no bitmap, filling outWidth and outHeight,
		// which it sets to -1 if the data cannot be decoded.
		boundsOptions.inJustDecodeBounds = true; // only decode bounds
		// This consumes the stream, so callers open a fresh stream for the real decode.
		BitmapFactory.decodeStream(stream, null, boundsOptions);
		return new ImageSize(boundsOptions.outWidth, boundsOptions.outHeight);
	}

	/**
	 * The Activity from the first call is kept; arguments of later calls are ignored.
	 */
	public static ImageLoader2 getInstance(Activity a) {
		if (instance == null)
			instance = new ImageLoader2(a);
		return instance;
	}

	private ImageLoader2(Activity a) {
		activity = a;
	}

	/**
	 * Decodes at full size with no sampling, reusing the cached file when present; blocks on
	 * network and disk, so it must run off the UI thread.
	 */
	public static Drawable loadDrawable(String url) throws IOException {
		Drawable drawable = null;
		String filepath = getCacheDirectory() + "/chuxiang/lexiangpic/";
		File file = new File(filepath);
		// The cache file name comes from CacheKeys.toFileName applied to the URL, so the same URL
		// always maps to the same file.
		File mFile = new File(filepath + CacheKeys.toFileName(url)+".png");
		// 若该目录不存在，创建该目录
		if (!file.exists()) {
			file.mkdirs();
		}

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))// 如果sdcard存在
		{
			if (!mFile.exists())// 如果图片不存在
			{
				// The empty file is created before downloading; if the download fails it is
				// deleted below, so an incomplete file is not later taken as cached.
				mFile.createNewFile();
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					is = (InputStream) new URL(url).getContent();
					DataInputStream dis = new DataInputStream(is);
					fos = new FileOutputStream(mFile);
					byte[] buffer = new byte[1024];// 建立一个1K的buffer
					int length;
					while ((length = dis.read(buffer)) != -1)// 开始填充数据
					{
						fos.write(buffer, 0, length);
					}
				} catch (IOException e) {
					mFile.delete();
					throw e;
				} finally {
					if (is != null)
						is.close();
					if (fos != null)
						fos.close();
				}
				// 下载流已读完，从保存的文件解码
				FileInputStream fis = new FileInputStream(mFile);
				drawable = Drawable.createFromStream(fis, "src");
				fis.close();
				return drawable;
			} else {
				FileInputStream fis = new FileInputStream(mFile);
				drawable = Drawable.createFromStream(fis, "src");
				fis.close();
			}
		} else {
			// Without mounted storage nothing is cached on disk and each call fetches the URL
			// again.
			InputStream netIs = (InputStream) new URL(url).getContent();
			try {
				drawable = Drawable.createFromStream(netIs, "src");
			} finally {
				netIs.close();
			}
		}

		return drawable;
	}

	/**
	 * Returns the external storage root when mounted, otherwise null.
	 */
	private static String getCacheDirectory() {
		String sdcardPath = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			sdcardPath = sdcardDir.toString();

		}
		return sdcardPath;
	}

	// 加缓存
	public static SoftReference<Drawable> loadSampledDrawable(String imageUrl,
			Integer reqWidth) throws IOException {
		// The returned reference may wrap null when decoding fails or runs out of memory, so
		// callers must check get().
		BitmapDrawable ret = null;
		String filepath = getCacheDirectory() + "/chuxiang/lexiangpic/";
		File file = new File(filepath);
		File mFile = new File(filepath + CacheKeys.toFileName(imageUrl) + ".png");
		// 若该目录不存在，创建该目录
		if (!file.exists()) {
			file.mkdirs();
		}
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap memory at the cost of any
		// alpha channel.
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		decodeOptions.inJustDecodeBounds = false;

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))// 如果sdcard存在
		{
			if (!mFile.exists())// 如果图片不存在
			{
				mFile.createNewFile();
				InputStream is = (InputStream) new URL(imageUrl).getContent();
				DataInputStream dis = new DataInputStream(is);
				FileOutputStream fos = new FileOutputStream(mFile);
				byte[] buffer = new byte[1024];// 建立一个1K的buffer
				int length;
				while ((length = dis.read(buffer)) != -1)// 开始填充数据
				{
					fos.write(buffer, 0, length);
				}
				fos.close();

				// Bounds are read from the saved file, and a separate stream is opened for
				// decoding because the bounds read consumes its stream.
				FileInputStream bounds = new FileInputStream(mFile);
				ImageSize imgSize = readImageSize(bounds);
				bounds.close();

				is.close();
				dis.close();

				FileInputStream fis = new FileInputStream(mFile);

				// Integer division: a 1080-pixel-wide image with reqWidth 100 gives 10, while an
				// 80-pixel one gives 0, which is raised to 1 below so it decodes at full size;
				// reqWidth 0 would throw ArithmeticException and a null reqWidth a
				// NullPointerException on unboxing.
				decodeOptions.inSampleSize = (imgSize.getWidth() / reqWidth);
				if (decodeOptions.inSampleSize == 0)
					decodeOptions.inSampleSize = 1;
				Bitmap sampledBitmap;

				try {
					sampledBitmap = BitmapFactory.decodeStream(fis, null,
							decodeOptions);
					// decodeStream returns null for data it cannot decode, so no drawable is
					// wrapped around it then.
					ret = sampledBitmap != null ? new BitmapDrawable(sampledBitmap) : null;
					Log.e("jj", "save Storage file");
				}
				catch (OutOfMemoryError ome) {
					ret = null;
					Log.e("jj", "no Storage OOM error");
				} finally {
					fis.close();
				}

				return new SoftReference<Drawable>(ret);
			} else // 文件存在
			{
				Bitmap sampledBitmap = null;
				FileInputStream fis = null;
				try {
					// Same bounds-then-decode sequence as the download branch, but on the file
					// already on disk.
					fis = new FileInputStream(mFile);
					ImageSize imgSize = readImageSize(fis);
					fis.close();

					decodeOptions.inSampleSize = (imgSize.getWidth() / reqWidth);
					if (decodeOptions.inSampleSize == 0)
						decodeOptions.inSampleSize = 1;

					fis = new FileInputStream(mFile);
					sampledBitmap = BitmapFactory.decodeStream(fis, null,
							decodeOptions);
					ret = new BitmapDrawable(sampledBitmap);
					fis.close();
					Log.e("jj", "load from Storage file");
				} catch (OutOfMemoryError ome) {
					Log.e("jj", "Load Storage OOM error");
				} finally {
					fis.close();
				}
				// A null bitmap here, from undecodable file content or an out-of-memory error,
				// triggers a fresh download that overwrites the file and a second decode.
				if (sampledBitmap == null) {
					InputStream is = (InputStream) new URL(imageUrl)
							.getContent();
					DataInputStream dis = new DataInputStream(is);
					FileOutputStream fos = new FileOutputStream(mFile);
					byte[] buffer = new byte[1024];// 建立一个1K的buffer
					int length;
					while ((length = dis.read(buffer)) != -1)// 开始填充数据
					{
						fos.write(buffer, 0, length);
					}
					fos.close();

					FileInputStream bounds = new FileInputStream(mFile);
					ImageSize imgSize = readImageSize(bounds);
					bounds.close();
					is.close();
					dis.close();

					FileInputStream fis2 = new FileInputStream(mFile);

					decodeOptions.inSampleSize = (imgSize.getWidth() / reqWidth);
					if (decodeOptions.inSampleSize == 0)
						decodeOptions.inSampleSize = 1;

					try {
						sampledBitmap = BitmapFactory.decodeStream(fis2, null,
								decodeOptions);
						ret = new BitmapDrawable(sampledBitmap);
					} catch (OutOfMemoryError ome) {
						ret = null;
					} finally {
						fis2.close();
					}

				}
			}
		} else {
			// The URL is fetched twice, once for the bounds and once for the decode, because the
			// first stream is used up by the bounds read.
			URL mUrl = new URL(imageUrl);
			InputStream boundsIs = (InputStream) mUrl.getContent();
			ImageSize imgSize;
			try {
				imgSize = readImageSize(boundsIs);
			} finally {
				boundsIs.close();
			}
			decodeOptions.inSampleSize = (imgSize.getWidth() / reqWidth);
			if (decodeOptions.inSampleSize == 0)
				decodeOptions.inSampleSize = 1;
			InputStream is = (InputStream) mUrl.getContent();
			try {
				// 1,解码成drawable
				Bitmap sampledBitmap = BitmapFactory.decodeStream(is, null,
						decodeOptions);
				ret = new BitmapDrawable(sampledBitmap);
			} catch (OutOfMemoryError ome) {
				ret = null;
				Log.e("jj", "Load RemoteUrl OOM error");
			} finally {
				is.close();
			}
			Log.e("jj", "from RemoteUrl");
		}
		return new SoftReference<Drawable>(ret);
	}

	/**
	 * Runs on the calling thread, which loadDrawableAsync makes a new one; the id is passed back
	 * unchanged so the caller can match the result.
	 */
	private void fetchDrawable(final String imageUrl, final Integer id,
			final DrawableCallback callback) {

		Log.e("jj", id + "");
		Drawable ret = null;
		SoftReference<Drawable> cached;
		synchronized (lock) {
			cached = drawableCache.get(imageUrl);
		}
		// A soft reference may have been cleared by the garbage collector; then get() returns null
		// and the image is loaded again below.
		if (cached != null) {
			Log.e("jj", "huancun");
			ret = cached.get();
			if (ret != null) {
				final Drawable drawable = ret;

				handler.post(new Runnable() {
					public void run() {
						if (active) {
							Log.e("jj", "fasong1");
							callback.onLoadSuccess(id, drawable);
						}
					}
				});
				return;
			}
		}
		try {
			Log.e("jj", "jiazai");
			// Uses loadDrawable, so drawables in this path are full size, not sampled to maxSize.
			final Drawable drawableRet = loadDrawable(imageUrl);

			if (drawableRet != null) {
				// Only a non-null drawable is cached.
				synchronized (lock) {
					drawableCache.put(
							imageUrl,
							new SoftReference<Drawable>(
									drawableRet));
				}
			}
			handler.post(new Runnable() {
				public void run() {
					if (active) {
						Log.e("jj", "fasong2");

						callback.onLoadSuccess(id, drawableRet);
					}
				}
			});

		} catch (IOException e) {
			Log.e("jj", "fasong3");
			// Failure is reported for any IOException from download or file access.
			handler.post(new Runnable() {
				public void run() {
					callback.onLoadFailed(id);
				}
			});
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as loadSampledDrawable, returning the sampled Bitmap itself; the reference wraps
	 * null on decode failure or out of memory.
	 */
	public static SoftReference<Bitmap> loadSampledBitmap(
			String imageUrl, Integer reqWidth) throws IOException {
		Bitmap ret = null;
		String filepath = getCacheDirectory() + "/chuxiang/lexiangpic/";
		File file = new File(filepath);
		File mFile = new File(filepath + CacheKeys.toFileName(imageUrl) + ".png");
		// 若该目录不存在，创建该目录
		if (!file.exists()) {
			file.mkdirs();
		}
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		decodeOptions.inJustDecodeBounds = false;

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))// 如果sdcard存在
		{
			// 如果文件不存在则进行网络访问下载
			if (!mFile.exists()) {
				mFile.createNewFile();
				InputStream is = (InputStream) new URL(imageUrl).getContent();
				DataInputStream dis = new DataInputStream(is);
				FileOutputStream fos = new FileOutputStream(mFile);
				byte[] buffer = new byte[1024];// 建立一个1K的buffer
				int length;
				while ((length = dis.read(buffer)) != -1) {
					fos.write(buffer, 0, length);
				}
				fos.close();

				FileInputStream bounds = new FileInputStream(mFile);
				ImageSize imgSize = readImageSize(bounds);
				bounds.close();

				is.close();
				dis.close();

				FileInputStream fis = new FileInputStream(mFile);

				decodeOptions.inSampleSize = (imgSize.getWidth() / reqWidth);
				if (decodeOptions.inSampleSize == 0)
					decodeOptions.inSampleSize = 1;
				try {
					ret = BitmapFactory.decodeStream(fis, null, decodeOptions);
					
				} catch (OutOfMemoryError ome) {
					ret = null;
				} finally {
					fis.close();

				}

				return new SoftReference<Bitmap>(ret);
			} else // 文件存在
			{
				Bitmap sampledBitmap;
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(mFile);
					ImageSize imgSize = readImageSize(fis);
					fis.close();

					decodeOptions.inSampleSize = (imgSize.getWidth() / reqWidth);
					if (decodeOptions.inSampleSize == 0)
						decodeOptions.inSampleSize = 1;

					fis = new FileInputStream(mFile);
					sampledBitmap = BitmapFactory.decodeStream(fis, null,
							decodeOptions);
					ret = sampledBitmap;
					fis.close();
				} catch (OutOfMemoryError ome) {
					Log.e("File Cache Jiazai:", ome.getMessage());

				} finally {
					if (fis != null)
						fis.close();
				}
				// As in loadSampledDrawable, a failed decode of the existing file causes a
				// re-download and a second decode.
				if (ret == null) {
					InputStream is = (InputStream) new URL(imageUrl)
							.getContent();
					DataInputStream dis = new DataInputStream(is);
					FileOutputStream fos = new FileOutputStream(mFile);
					byte[] buffer = new byte[1024];// 建立一个1K的buffer
					int length;
					while ((length = dis.read(buffer)) != -1)// 开始填充数据
					{
						fos.write(buffer, 0, length);
					}
					fos.close();

					FileInputStream bounds = new FileInputStream(mFile);
					ImageSize imgSize = readImageSize(bounds);
					bounds.close();
					is.close();
					dis.close();

					FileInputStream fis2 = new FileInputStream(mFile);

					decodeOptions.inSampleSize = (imgSize.getWidth() / reqWidth);
					if (decodeOptions.inSampleSize == 0)
						decodeOptions.inSampleSize = 1;

					try {
						ret = BitmapFactory.decodeStream(fis2, null,
								decodeOptions);
					} catch (OutOfMemoryError ome) {
						ret = null;
					} finally {
						fis2.close();

					}

				}
			}
		} else {
			// Without mounted storage the URL is fetched once for bounds and once for decoding.
			URL mUrl = new URL(imageUrl);
			InputStream boundsIs = (InputStream) mUrl.getContent();
			ImageSize imgSize;
			try {
				imgSize = readImageSize(boundsIs);
			} finally {
				boundsIs.close();
			}
			decodeOptions.inSampleSize = (imgSize.getWidth() / reqWidth);
			if (decodeOptions.inSampleSize == 0)
				decodeOptions.inSampleSize = 1;
			InputStream is = (InputStream) mUrl.getContent();
			try {
				Bitmap sampledBitmap = BitmapFactory.decodeStream(is, null,
						decodeOptions);
				ret = sampledBitmap;
			} catch (OutOfMemoryError ome) {
				ret = null;
			} finally {
				is.close();
			}
		}
		return new SoftReference<Bitmap>(ret);
	}

	/**
	 * Mirrors fetchDrawable, but loads a Bitmap sampled to maxSize and keys results in
	 * bitmapCache.
	 */
	private void fetchBitmap(final String imageUrl, final String id,
			final BitmapCallback callback) {

		Log.e("jj", id + "");
		Bitmap ret = null;
		SoftReference<Bitmap> cached;
		synchronized (lock) {
			cached = bitmapCache.get(imageUrl);
		}
		if (cached != null) {
			Log.e("jj", "huancun");
			ret = cached.get();
			if (ret != null) {
				final Bitmap drawable = ret;

				handler.post(new Runnable() {
					public void run() {
						if (active) {
							Log.e("jj", "fasong1");
							callback.onLoadSuccess(id, drawable);
						}
					}
				});
				return;
			}
		}
		try {
			Log.e("jj", "jiazai");
			final SoftReference<Bitmap> bitmap = loadSampledBitmap(imageUrl, maxSize);

			// The strong local reference keeps the bitmap from being collected before it is cached
			// and handed to the callback.
			final Bitmap loaded = bitmap != null ? bitmap.get() : null;
			if (loaded != null) {
				// The SoftReference from loadSampledBitmap is stored as is. The bitmap is held
				// strongly here until the callback runs.
				synchronized (lock) {
					bitmapCache.put(imageUrl, bitmap);
				}

				handler.post(new Runnable() {
					public void run() {
						if (active) {
							Log.e("jj", "fasong2");
							callback.onLoadSuccess(id, loaded);
						}
					}
				});
			} else {
				// A null bitmap from the loader is reported as a failure rather than a success.
				handler.post(new Runnable() {
					public void run() {
						callback.onLoadFailed(id);
					}
				});
			}

		} catch (IOException e) {
			Log.e("jj", "fasong3");
			handler.post(new Runnable() {
				public void run() {
					callback.onLoadFailed(id);
				}
			});
			e.printStackTrace();
		}
	}

	// 实现图片管理
	// 声明callback接口
	public interface ImageViewCallback {
		/**
		 * 下载Drawable返回函数
		 * 
		 * @param drawable
		 *            返回的图片对象
		 */
		public void onLoadSuccess(ImageView view, Drawable drawable);

		/**
		 * Called when loading throws IOException or produces no drawable.
		 */
		public void onLoadFailed(ImageView view);
	}

	// 声明callback接口
	public interface DrawableCallback {
		/**
		 * 下载Drawable返回函数
		 * 
		 * @param drawable
		 *            返回的图片对象
		 */
		public void onLoadSuccess(Integer id, Drawable drawable);

		public void onLoadFailed(Integer id);
	}

	public interface BitmapCallback {
		/**
		 * 下载Bitmap返回函数
		 * 
		 * @param bitmap
		 *            返回的图片对象
		 */
		public void onLoadSuccess(String id, Bitmap bitmap);

		public void onLoadFailed(String id);
	}

	/**
	 * Affects only loads started after the call; for example 200 makes a 1000-pixel-wide image
	 * decode with a factor of 5.
	 */
	public void setMaxSize(int size) {
		maxSize = size;
	}

	/**
	 * 直接把图片显示到ImageView控件中
	 * 
	 * @param view
	 * @param imageUrl
	 */
	public void displayImage(final ImageView view, final String imageUrl,
			final ImageViewCallback callback) {
		// A cache hit posts the callback directly without starting a thread; a miss starts one new
		// thread per call, with no merging of concurrent requests for the same URL.
		Drawable ret = null;
		SoftReference<Drawable> cached;
		synchronized (lock) {
			cached = drawableCache.get(imageUrl);
		}
		if (cached != null) {
			ret = cached.get();
			if (ret != null) {
				final Drawable drawable = ret;
				BitmapDrawable bd = (BitmapDrawable) drawable;
				bd.getBitmap();
				handler.post(new Runnable() {
					public void run() {
						Log.e("jj", "huancun_2");
						callback.onLoadSuccess(view, drawable);
					}
				});
				return;
			}
		}
		new Thread(new Runnable() {
			public void run() {
				Log.e("jj", "jiazai_2");
				try {
					// Sampled to maxSize, unlike fetchDrawable, which caches full-size drawables
					// in the same map.
					final SoftReference<Drawable> drawRef = loadSampledDrawable(imageUrl,
							maxSize);

					if (drawRef != null && drawRef.get() != null) {
						handler.post(new Runnable() {
							public void run() {
								Log.e("jj", "cache_2");
								callback.onLoadSuccess(view, drawRef.get());
							}
						});
						// The entry is stored after the callback is posted, so the callback may
						// run before or after the map holds it.
						synchronized (lock) {
							drawableCache.put(
									imageUrl,
									drawRef);
						}
						
					} else {
						handler.post(new Runnable() {
							public void run() {
								Log.e("jj", "load cache error2");
								callback.onLoadFailed(view);
							}
						});
					}
				} catch (IOException e) {
					// An IOException here is reported as failure for this view.
					handler.post(new Runnable() {
						public void run() {
							callback.onLoadFailed(view);
						}
					});
				}
			}

		}).start();
	}

	/**
	 * Starts one thread per request; results arrive through callback on the Handler's thread.
	 */
	public void loadDrawableAsync(final Integer id, final String url,
			final DrawableCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				fetchDrawable(url, id, callback);
			}
		}).start();
	}

	/**
	 * Same as loadDrawableAsync, but for sampled Bitmaps identified by a String id.
	 */
	public void loadBitmapAsync(final String id, final String url,
			final BitmapCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				fetchBitmap(url, id, callback);
			}
		}).start();
	}
}
