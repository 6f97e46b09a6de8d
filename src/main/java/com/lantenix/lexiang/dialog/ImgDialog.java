/*
 * Shows a given drawable in a titleless dialog with close and delete buttons. Delete first
 * notifies the registered OnDelListener and then cancels the dialog. Close only cancels.
 */
package com.lantenix.lexiang.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.lantenix.lexiang.R;

public class ImgDialog extends Dialog {
	private ImageView main_img;
	private Button close_btn,delete_btn;
	private Drawable theimg;
	private OnDelListener dellistener;

	public ImgDialog(Context context, Drawable theimg) {
		super(context);
		this.theimg = theimg;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// onCreate runs on the first show. The listener is read only at tap time, so
		// setOnDelListener may be called before or after show.
		super.onCreate(savedInstanceState);
		// 去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 加载布局
		setContentView(R.layout.imglayout);
		main_img = (ImageView) findViewById(R.id.main_img);
		close_btn = (Button) findViewById(R.id.close_btn);
		delete_btn = (Button) findViewById(R.id.delete_btn);
		close_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		delete_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A listener must be set before delete is tapped. It runs before the dialog is
				// cancelled.
				dellistener.OnDel();
				cancel();
			}
		});
		main_img.setImageDrawable(theimg);
	}
	public void setOnDelListener(OnDelListener listener){
		this.dellistener = listener;
	}
	public static interface OnDelListener{
		public void OnDel();
	}
}
