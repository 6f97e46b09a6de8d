/*
 * Holds the Context it is built with and exposes no methods.
 */
package com.lantenix.lexiang.util;

import android.content.Context;

public class WebViewJsInterface {
	private Context mcontext;

	public WebViewJsInterface(Context mcontext) {
		this.mcontext = mcontext;
	}
}
