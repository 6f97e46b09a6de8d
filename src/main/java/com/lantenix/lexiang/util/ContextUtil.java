package com.lantenix.lexiang.util;

import android.content.Context;

/**
 * Keeps the application context for code that has no context of its own. prepare() is called by a
 * screen before such code runs; until then get() falls back to the application instance.
 */
public class ContextUtil {
	private static Context appContext;

	public static void prepare(Context context) {
		if (context != null) {
			appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
	}

	public static Context get() {
		if (appContext == null) {
			return com.lantenix.lexiang.application.MyApplication.getInstance();
		}
		return appContext;
	}
}
