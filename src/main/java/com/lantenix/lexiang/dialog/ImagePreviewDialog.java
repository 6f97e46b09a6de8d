/*
 * Dialog that shows one bitmap and closes when the close button or the surrounding parent layout
 * is tapped. The constructor inflates the layout and wires both click targets, and setImage fills
 * the image view. show applies gravity, an optional vertical offset and the window animation
 * before displaying. A close tap goes to the OnCloseListener when one is held; otherwise the
 * dialog dismisses itself.
 */
package com.lantenix.lexiang.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lantenix.lexiang.R;

public class ImagePreviewDialog extends Dialog implements View.OnClickListener {

    private View leftButton;
    private LinearLayout contentLayout;
    private LinearLayout popParent;
    private ImageView imageView;

    private OnCloseListener listener;

    private Context context;
    /**
     * Read by show; setImage resets it to CENTER.
     */
    private int gravity = Gravity.CENTER;
    /**
     * Only values above zero move the window, and zero keeps the default position.
     */
    private int offsetY = 0;

    public ImagePreviewDialog(Context context) {
        super(context, R.style.TANCStyle);

        this.context = context;
        initViews();
    }

    private void initViews() {
        this.setContentView(R.layout.imagepreview_dialog);

        popParent = (LinearLayout) this.findViewById(R.id.pop_parent);

        contentLayout = (LinearLayout) this.findViewById(R.id.v1);
        leftButton = this.findViewById(R.id.dialog_message_leftbtn);
        imageView = (ImageView) this.findViewById(R.id.dialog_imageview);

        leftButton.setOnClickListener(this);
        // Tapping the outer layout counts as a close, the same as the button.
        popParent.setOnClickListener(this);
    }

    /**
     * Stretches the window to the display width in pixels, for example 1080 px on a 1080-wide
     * screen.
     */
    public void setFullWidth(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
    }

    public void setImage(Bitmap image) {
        this.gravity = Gravity.CENTER;
        imageView.refreshDrawableState();
        imageView.setImageBitmap(image);
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ///OnClick
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onClick(View v) {
        // Both targets share one rule: hand the dialog to the listener, which then decides whether
        // to dismiss, or dismiss directly when no listener is held.
        switch (v.getId()) {
            case R.id.dialog_message_leftbtn:
                if (listener != null) {
                    listener.onClose(this);
                } else {
                    dismiss();
                }
                break;
            case R.id.pop_parent:
                if (listener != null) {
                    listener.onClose(this);
                } else {
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    // 监听回调
    public interface OnCloseListener {
        void onClose(Dialog dialog);
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ///Dialog
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void show() {
        // Window settings are applied here instead of in the constructor, so a gravity or offset
        // changed after construction takes effect on the next show.
        Window window = this.getWindow();
        window.setGravity(gravity);

        if (offsetY > 0) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.y = offsetY;
            window.setAttributes(params);
        }

        window.setWindowAnimations(R.style.mystyle);

        super.show();
    }
}
