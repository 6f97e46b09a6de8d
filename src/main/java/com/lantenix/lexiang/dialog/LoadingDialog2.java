/*
 * Loading dialog with a spinning icon, a caption and an animated row of one to three dots. show
 * restarts the dot loop on a Handler and starts the rotation. The loop re-posts itself every 300
 * ms while the dialog is showing and stops on the first tick after it closes. dismiss cancels the
 * rotation.
 */
package com.lantenix.lexiang.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.lantenix.lexiang.R;

public class LoadingDialog2 extends Dialog {

    private RotateAnimation rotateAnimation;

    private TextView detailText;
    private TextView pointText;

    /**
     * Built with the default constructor, so it binds to the looper of the thread that creates the
     * dialog, and that thread must have one.
     */
    private Handler dotHandler = new Handler() {
        private int count = 0;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                StringBuilder point = new StringBuilder();
                // The count cycles 1, 2, 3, 1: at 3 it resets to 0 and is then incremented, giving
                // ".", "..", "..." and then "." again.
                if (count >= 3) {
                    count = 0;
                }
                count++;
                for (int i = 0; i < count; i++) {
                    point.append('.');
                }
                pointText.setText(point.toString());
                if (isShowing()) {
                    dotHandler.sendEmptyMessageDelayed(1, 300);
                } else {
                    // Reset here so that the next show starts again from one dot.
                    count = 0;
                }
            }
        }
    };

    public LoadingDialog2(Context context) {
        super(context, R.style.loading_dialog);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_loading);
        detailText = (TextView) findViewById(R.id.detail_tv);
        pointText = (TextView) findViewById(R.id.tv_point);
        startRotation();
    }

    private void startRotation() {
        // Pivots at the view's center and makes one turn per 2000 ms, restarting from 0
        // indefinitely. A start time of -1 makes it begin on its first drawn frame.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setStartTime(-1);
    }


    public void setFullWidth(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
    }

    @Override
    public void dismiss() {
        // rotateAnimation is created in the constructor, so it is never null here.
        rotateAnimation.cancel();
        super.dismiss();
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null or empty title falls back to the default loading caption.
        if (TextUtils.isEmpty(title)) {
            detailText.setText("正在加载");
        } else {
            detailText.setText(title);
        }
    }

    @Override
    public void show() {
        // Any pending tick is removed first, so repeated show calls do not run two dot loops at
        // once.
        dotHandler.removeMessages(1);
        dotHandler.sendEmptyMessage(1);
        findViewById(R.id.iv_loading).startAnimation(rotateAnimation);
        super.show();
    }

}
