package com.lantenix.lexiang.commonlib.util;

import android.graphics.Bitmap;

import com.lantenix.lexiang.commonlib.model.ImageItem;

import java.util.ArrayList;

/**
 * The pictures the user has picked for the current publish or appeal screen, shared by the picker
 * screens and the grid adapters, plus the grid's current cell count.
 */
public class Bimp {
	public static int max = 0;

	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

	/**
	 * Returns the bitmap scaled down so that its longer side is at most maxSide pixels, keeping
	 * its aspect ratio; a smaller bitmap is returned as it is.
	 */
	public static Bitmap thumbImage(Bitmap bitmap, int maxSide) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int longer = Math.max(w, h);
		if (longer <= maxSide || longer == 0) {
			return bitmap;
		}
		float scale = (float) maxSide / longer;
		int tw = Math.max(1, Math.round(w * scale));
		int th = Math.max(1, Math.round(h * scale));
		return Bitmap.createScaledBitmap(bitmap, tw, th, true);
	}

	/**
	 * Lets go of the bitmaps of the picked pictures (the paths stay), so their memory can be
	 * reclaimed once they have been uploaded.
	 */
	public static void tmpBitmapRecycle() {
		for (int i = 0; i < tempSelectBitmap.size(); i++) {
			ImageItem item = tempSelectBitmap.get(i);
			if (item.getBitmap() != null) {
				item.getBitmap().clear();
				item.setBitmap(null);
			}
		}
	}
}
