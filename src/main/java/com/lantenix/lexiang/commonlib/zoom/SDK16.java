/*
 * Posts a Runnable to run on a View's next animation frame.
 */
package com.lantenix.lexiang.commonlib.zoom;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

    public static void postOnAnimation(final View view, final Runnable run) {
        view.postOnAnimation(run);
    }
}
