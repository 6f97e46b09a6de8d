/*
 * Shows the shortcut_main layout as this activity's screen, with no other logic.
 */
package com.lantenix.lexiang.shortcut_lib;

import android.app.Activity;
import android.os.Bundle;

import com.lantenix.lexiang.R;

public class ShortcutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shortcut_main);
	}
}
