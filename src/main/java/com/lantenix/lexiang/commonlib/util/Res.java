package com.lantenix.lexiang.commonlib.util;

import android.content.Context;

/**
 * Keeps the application context for the commonlib code; ClApplication.init sets it at start-up.
 */
public class Res {
	private static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}
}
