// Stand-in for the Sina Weibo SDK's BaseMediaObject: the fields of a shared item. Held only (the
// thumbnail not even that); the Weibo app is not installed here, so nothing is sent.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public abstract class BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;

    public final void setThumbImage(Bitmap bitmap) {
    }
}
