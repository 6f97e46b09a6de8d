package com.lantenix.lexiang.scenes.mvp.modle;

import android.os.Handler;
import android.os.Looper;

import com.lantenix.lexiang.scenes.listener.IDataRequestListener;

/**
 * Model side of the scene screens. The presenter asks it to delete a scene and updates its view
 * when the model reports back.
 */
public class CircleModel {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CircleModel() {
    }

    /**
     * Nothing is kept on this side for a scene, so the deletion is reported done at once, on the
     * main thread (after the current message), where the presenter touches its view.
     */
    public void deleteCircle(final IDataRequestListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.loadSuccess(null);
            }
        });
    }
}
