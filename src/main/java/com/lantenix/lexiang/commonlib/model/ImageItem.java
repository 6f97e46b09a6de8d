package com.lantenix.lexiang.commonlib.model;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.lang.ref.SoftReference;

/**
 * One picture picked for upload or shown in an album: its file path, its thumbnail path and, once
 * decoded, a soft reference to its bitmap.
 */
public class ImageItem implements Serializable {
	public String thumbnailPath;
	public String imagePath;
	private transient SoftReference<Bitmap> bitmap;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public SoftReference<Bitmap> getBitmap() {
		return bitmap;
	}

	public void setBitmap(SoftReference<Bitmap> bitmap) {
		this.bitmap = bitmap;
	}
}
