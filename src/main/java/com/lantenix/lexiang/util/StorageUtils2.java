/*
 * Returns true only when the external storage state is MEDIA_MOUNTED, so read-only mounted storage
 * gives false.
 */
package com.lantenix.lexiang.util;

import android.os.Environment;

public class StorageUtils2 {

	/**
	 * 返回读写状态
	 */
	public static boolean isExternalStorageMounted() {
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			mExternalStorageAvailable = true;
		}
		return mExternalStorageAvailable;
	}
	
}
