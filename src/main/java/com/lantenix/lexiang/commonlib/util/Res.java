package com.lantenix.lexiang.commonlib.util;

import android.content.Context;

/**
 * Looks up the app's resources by name for the commonlib screens (layouts, view ids, drawables
 * and strings). init must run first; ClApplication.init does it at start-up.
 */
public class Res {
	private static Context context;
	private static String packageName;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		packageName = context.getPackageName();
	}

	private static int getId(String name, String type) {
		return context.getResources().getIdentifier(name, type, packageName);
	}

	public static int getLayoutID(String name) {
		return getId(name, "layout");
	}

	public static int getWidgetID(String name) {
		return getId(name, "id");
	}

	public static int getDrawableID(String name) {
		return getId(name, "drawable");
	}

	/** The string resource of that name, or "" when there is none. */
	public static String getString(String name) {
		int id = getId(name, "string");
		return id == 0 ? "" : context.getString(id);
	}
}
