/*
 * Looks up string resources by name at runtime. init must run first to set the shared package name
 * and Resources, or both getters throw NullPointerException. getIdentifier returns 0 for an
 * unknown name, and getString(0) then throws Resources.NotFoundException.
 */
package com.lantenix.lexiang.util;

import android.content.Context;
import android.content.res.Resources;

public class StringResUtils {
	private static String packageName;
	private static Resources resources;
	
	public static int getStringId(String key){
		return resources.getIdentifier(key, "string", packageName);
	}

	public static void init(Context context) {
		StringResUtils.packageName = context.getPackageName();
		StringResUtils.resources = context.getResources();
	}
	
	public static String getString(String key){
		int r = getStringId(key);
		return resources.getString(r);
	}

}
