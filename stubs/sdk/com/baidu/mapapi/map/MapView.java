// Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map): a plain View for layouts; there
// is no map engine here, so it draws nothing and its life-cycle calls do nothing.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
