/*
 * Placeholder drawable that sets both itself and the app's icon resource to a fixed 320 by 480
 * box. It draws the icon instead of its own bitmap and logs both bounds on each draw.
 */
package com.lantenix.lexiang.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.lantenix.lexiang.R;

public class URLDrawable extends BitmapDrawable {

    protected Drawable drawable;

    @SuppressWarnings("deprecation")
    public URLDrawable(Context context) {
        this.setBounds(new Rect(0, 0, 320, 480));

        drawable = context.getResources().getDrawable(R.drawable.icon);
        drawable.setBounds(new Rect(0, 0, 320, 480));
    }

    @Override
    public void draw(Canvas canvas) {
        Log.d("test", "this=" + this.getBounds());
        // The null check lets subclasses clear the protected drawable to draw nothing.
        if (drawable != null) {
            Log.d("test", "draw=" + drawable.getBounds());
            drawable.draw(canvas);
        }
    }
}
