/*
 * Holds a static list of image items and provides two bitmap helpers: one resizes a bitmap to
 * exact pixel dimensions with a matrix, and one shrinks a bitmap when its JPEG size exceeds a
 * kilobyte limit. recycleImages walks the shared list and releases each bitmap it still holds.
 */
package com.lantenix.lexiang.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.lantenix.lexiang.commonlib.model.ImageItem;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class BitmapUtils {
	public static ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
	public static int count = 0;
	
	/**
	 * The scale factors are target divided by source for each axis, so a 200x100 bitmap asked for
	 * 100x100 gets factors 0.5 and 1.0; filtering is on, and the whole source area is used.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, double width, double height) {
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale((float) width / w, (float) height / h);
		return Bitmap.createBitmap(bitmap, 0, 0, (int) w, (int) h, matrix, true);
	}
	
	/**
	 * 压缩图片为最大不超过maxSize
	 */
	public static Bitmap compressBitmap(Bitmap bitmap, int maxSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// Integer division drops the remainder, so 2047 bytes count as 1 KB.
		double realSize = baos.toByteArray().length / 1024;
		if (realSize > maxSize) {
			// Dividing each side by sqrt(power) divides the area by power: 400 KB against a limit
			// of 100 gives power 4, so both sides halve; the result is not measured again.
			double power = realSize / maxSize;
			bitmap = scaleBitmap(bitmap,
					bitmap.getWidth()/Math.sqrt(power),
					bitmap.getHeight()/Math.sqrt(power));
		}
		return bitmap;
	}
	
	public static void recycleImages() {
		for(int i = 0; i < imageItems.size(); i++) {
			ImageItem imageItem = imageItems.get(i);
			// Items whose referenced bitmap is already gone are left untouched, and the list
			// itself is not emptied.
			if(imageItem.getBitmap().get() != null) {
				imageItem.getBitmap().clear();
				imageItem.setBitmap(null);
			}
		}
	}

}
