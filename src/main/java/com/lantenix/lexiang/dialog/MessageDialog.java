/*
 * Builds a confirm dialog anchored to the bottom of the screen, with a title, a message body and
 * left and right buttons. The layout is inflated in the constructor, so setMessage and setBtnText
 * work before show. A button with a listener passes the dialog to that listener and leaves
 * dismissal to it. A button without a listener just dismisses. fillView stretches the window to
 * the display width.
 */
package com.lantenix.lexiang.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lantenix.lexiang.R;

public class MessageDialog extends Dialog implements android.view.View.OnClickListener {
	private LayoutInflater layoutinflater;
	private TextView leftbtn,rightbtn,titlebtn,msgbody;
	private Context context;
	private MessageDialog.DialogLeftClickListener leftlistener;
	private MessageDialog.DialogRightClickListener rightlistener;
	
	public MessageDialog(Context context) {
		super(context,R.style.TANCStyle);
		
		this.context = context;
		init();
	}
	
	/**
	 * init runs from the constructor, so the four views are found before any setter can be called.
	 */
	private void init() {
		setContentView(R.layout.dialog_message);
		this.leftbtn=(TextView)findViewById(R.id.dialog_message_leftbtn);
		this.rightbtn=(TextView)findViewById(R.id.dialog_message_rightbtn);
		this.titlebtn=(TextView)findViewById(R.id.dialog_message_title);
		this.msgbody=(TextView)findViewById(R.id.dialog_message_body);
		leftbtn.setOnClickListener(this);
		rightbtn.setOnClickListener(this);
	}
	
	public void fillView(Activity activity){
		Display display = activity.getWindowManager().getDefaultDisplay();	
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The window width becomes the full display width in pixels, for example 1080 on a 1080 px
		// wide screen.
		params.width = display.getWidth(); 
		getWindow().setAttributes(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_message_leftbtn:
			if(this.leftlistener!=null){
				// The dialog stays open unless the listener dismisses it.
				this.leftlistener.leftclick(this);
			}else{
				this.dismiss();
			}
			break;
		case R.id.dialog_message_rightbtn:
			if(this.rightlistener!=null){
				this.rightlistener.rightclick(this);
			}else{
				this.dismiss();
			}
			break;
		default:
			break;
		}
		
	}
	
	public void setBtnText(String left,String right){
		// Only leftbtn is null-checked, and rightbtn is set alongside it in init. The same pattern
		// covers titlebtn and msgbody in setMessage.
		if(this.leftbtn!=null){
			this.leftbtn.setText(left);
			this.rightbtn.setText(right);
		}
	}

	public void setDialogLeftClickListener(DialogLeftClickListener l){
		this.leftlistener=l;
	}
	public void setDialogRightClickListener(DialogRightClickListener l){
		this.rightlistener=l;
	}
	
	public void setMessage(String title,String msg){
		if(this.titlebtn!=null){
			this.titlebtn.setText(title);
			this.msgbody.setText(msg);
		}
	}
	
	@Override
	public void show() {
		Window window = this.getWindow();
		// Gravity and the window animation are applied on every show, just before the window is
		// displayed.
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle); // 添加动画
		super.show();
	}


	public interface DialogLeftClickListener {
		public void leftclick(Dialog dialog);
	}

	public interface DialogRightClickListener {
		public void rightclick(Dialog dialog);
	}
}
