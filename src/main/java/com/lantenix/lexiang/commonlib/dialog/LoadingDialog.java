/*
 * Modal loading dialog with a title text, an image that spins continuously, and a trail of one to
 * three dots that changes every 300 ms. init inflates the layout and builds the rotation. show
 * starts both the spin and a self-rescheduling handler message that updates the dots. The handler
 * stops rescheduling once the dialog is no longer showing, and dismiss cancels the spin.
 */
package com.lantenix.lexiang.commonlib.dialog;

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

import com.lantenix.lexiang.commonlib.R;

/**
 * 通用加载框
 */
public class LoadingDialog extends Dialog {

    private TextView detail_tv;
    private RotateAnimation mAnim;
    private TextView tv_point;

    private static final char SUFFIX = '.';
    private final static int MAX_SUFFIX_NUMBER = 3;
    private final static int CHANGE_TITLE_WHAT = 1;
    /**
     * This is the delay in milliseconds between dot updates while the dialog is showing.
     */
    private final static int CHNAGE_TITLE_DELAYMILLIS = 300;

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
        init();
    }

    /**
     * Behaves the same as the one-argument constructor; accord is not read.
     */
    public LoadingDialog(Context context, boolean accord) {
        super(context, R.style.loading_dialog);
        init();
    }

    /**
     * Accepts null so callers can dismiss without checking first.
     */
    public static void dismissDialog(LoadingDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void init(){
        this.setContentView(R.layout.dialog_loading);
        detail_tv = (TextView)findViewById(R.id.detail_tv);
        tv_point = (TextView)findViewById(R.id.tv_point);
        initAnim();
    }

    private void initAnim(){
        // Pivot values of 0.5 relative to the view rotate the image around its own centre, one
        // full turn per cycle.
        mAnim = new RotateAnimation(0f, +360f,
                Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        mAnim.setDuration(2000L);
        // -1 equals Animation.INFINITE, so the 2000 ms turn repeats until cancelled in dismiss.
        mAnim.setRepeatCount(-1);
        mAnim.setRepeatMode(Animation.RESTART);
        mAnim.setStartTime(-1);
    }

    @Override
    public void dismiss() {
        // The animation is cancelled before the window goes away so the spinner does not keep
        // running.
        mAnim.cancel();
        super.dismiss();
    }

    public void fillView(Activity context){
        WindowManager wm = context.getWindowManager();
        Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高度
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes(); // 获取对话框当前的参数值
        // Only the width is changed, to the full screen width; the height keeps its current value.
        lp.width = d.getWidth(); // 宽度为屏幕宽度
        getWindow().setAttributes(lp);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null or empty title falls back to the default loading text.
        if(TextUtils.isEmpty(title)){
            detail_tv.setText("正在加载");
            return;
        }
        detail_tv.setText(title);
    }

    @Override
    public void show() {
        // Turning off cancelling stops the back key from dismissing the dialog.
        this.setCancelable(false);
        // Clearing pending messages keeps repeated show calls from starting a second update chain,
        // which would make the dots advance twice as fast.
        handler.removeMessages(CHANGE_TITLE_WHAT);
        // The first update is queued immediately; after that, handleMessage reposts itself.
        handler.sendEmptyMessage(CHANGE_TITLE_WHAT);
        findViewById(R.id.iv_loading).startAnimation(mAnim);
        super.show();
    }

    private Handler handler = new Handler(){
        // num is the number of dots shown; it lives in the handler and survives between shows.
        private int num = 0;
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == CHANGE_TITLE_WHAT){
                StringBuilder builder = new StringBuilder();
                // Trace: num 0 becomes 1 ".", 1 becomes 2 "..", 2 becomes 3 "...", then 3 resets
                // to 0 and increments to 1 ".".
                if(num >= MAX_SUFFIX_NUMBER){
                    num = 0;
                }
                num++;
                for(int i=0;i<num;i++){
                    builder.append(SUFFIX);
                }
                tv_point.setText(builder.toString());
                // The next update is scheduled only while showing. Otherwise num is reset so the
                // next show starts again at one dot.
                if(isShowing()){
                    handler.sendEmptyMessageDelayed(CHANGE_TITLE_WHAT, CHNAGE_TITLE_DELAYMILLIS);
                }
                else{
                    num = 0;
                }
            }
        }
    };
}
