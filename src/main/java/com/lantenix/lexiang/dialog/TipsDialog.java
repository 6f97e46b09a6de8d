/*
 * Bottom-anchored message dialog with a title, body text and one confirm button. The texts are set
 * after construction through setTitleText, setBodyText and setButtonText, and show pins the window
 * to the bottom with the shared animation. A button tap goes to the Callback when one is held;
 * otherwise the dialog dismisses itself.
 */
package com.lantenix.lexiang.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantenix.lexiang.R;
import com.lantenix.lexiang.util.SystemUtils;

public class TipsDialog extends Dialog implements View.OnClickListener {

	private TextView leftButton;
	private TextView titleText;
	private TextView bodyText;

	private LinearLayout contentLayout;

	private Callback listener;
	
	private Context context;

	public TipsDialog(Context context) {
		super(context, R.style.TANCStyle);
		
		this.context = context;
		initViews();
	}

	private void initViews() {
		this.setContentView(R.layout.tips_dialog);

		leftButton = (TextView) this.findViewById(R.id.dialog_message_leftbtn);
		bodyText = (TextView) this.findViewById(R.id.dialog_message_body);
		titleText = (TextView) this.findViewById(R.id.dialog_message_title);
		contentLayout = (LinearLayout) this.findViewById(R.id.v1);

		leftButton.setOnClickListener(this);
	}
	
    /**
     * Converts dp to pixels through SystemUtils; for example, 300 dp at density 2 gives 600 px.
     * Zero or negative widths leave the current width unchanged, but the params are still
     * reapplied.
     */
    public void setWidthDp(float width) {
        ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();
        if (width > 0) {
            lp.width = SystemUtils.dpToPx(context, width);
        }
        contentLayout.setLayoutParams(lp);
    }

    /**
     * Sets the window width to the display width in pixels by editing the window attributes.
     */
    public void setFullWidth(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
    }




	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ///OnClick
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dialog_message_leftbtn:
				// When a callback is held, dismissing is left to it; without one, the button just
				// closes the dialog.
				if (listener != null) {
					listener.onConfirm(this);
				} else {
					dismiss();
				}
				break;
			default:
				break;
		}
	}

    public void setButtonText(String btnText){
        // Skipped when the layout had no view with that id, since findViewById then returned null.
        if(leftButton != null){
            leftButton.setText(btnText);
        }
    }

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ///Dialog
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void show() {
		Window window = this.getWindow();
		// Gravity is set on every show, so it overrides any gravity the window was given earlier.
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);

		super.show();
	}


    //传递数据
    public void setTitleText(String titleStr){
        titleText.setText(titleStr);
    }

    public void setBodyText(String bodyStr){
        bodyText.setText(bodyStr);
    }




	public interface Callback {
		public void onConfirm(Dialog dialog);
	}

}
