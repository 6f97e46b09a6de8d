// Stand-in for xUtils 2's BitmapUtils (com.lidroid.xutils): display(ImageView, uri) hands the
// picture (an http/https URL, a file:// URI or a file path) to Glide, which the app already uses
// for its other pictures. An empty uri leaves the view as it is.
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class BitmapUtils {
    private final Context context;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public void display(ImageView view, String uri) {
        if (uri != null && !uri.isEmpty()) {
            Glide.with(context).load(uri).into(view);
        }
    }
}
