package com.lantenix.lexiang.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a photo (the camera's bitmap) as a JPEG file so that its path can be shown and uploaded
 * later. Files go to the app's own pictures directory, which needs no storage permission.
 */
public class BitmapSaver {

	private static File photoDirectory() {
		Context context = ContextUtil.get();
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Writes the bitmap to "<name>.jpg" and returns the file's absolute path, or null when the
	 * bitmap is null or the file cannot be written.
	 */
	public static String saveBitmap(Bitmap bm, String name) {
		if (bm == null) {
			return null;
		}
		File file = new File(photoDirectory(), name + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (!bm.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				return null;
			}
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Like saveBitmap, and also adds the picture to the system gallery. Returns the saved file's
	 * path.
	 */
	public static String saveBitmapToGallery(Bitmap bm, String name) {
		String path = saveBitmap(bm, name);
		Context context = ContextUtil.get();
		if (path != null) {
			try {
				MediaStore.Images.Media.insertImage(context.getContentResolver(), bm, name, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return path;
	}
}
