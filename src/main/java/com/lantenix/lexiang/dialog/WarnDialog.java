/*
 * Shows a warning dialog with close and report buttons that stays open on outside touches. Report
 * sends the stored user's account and password, the current TaskInfoActivity.id and an empty
 * string through Earn_Phone_Net.MissionJubao. A reply whose parsed code is positive shows its
 * message as a toast and dismisses the dialog. Other replies and failures leave the dialog open
 * without feedback.
 */
package com.lantenix.lexiang.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lantenix.lexiang.R;
import com.lantenix.lexiang.TaskInfoActivity;
import com.lantenix.lexiang.model.MsgAndCode;
import com.lantenix.lexiang.application.MyApplication;
import com.lantenix.lexiang.commonlib.model.UserInfoModel;
import com.lantenix.lexiang.netconn.Earn_Phone_Net;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;

public class WarnDialog extends Dialog implements View.OnClickListener{
	RelativeLayout layout;
	View close,jubao;
	Context context;
	UserInfoModel user;
	public WarnDialog(Context context) {
		super(context,R.style.TANCStyle);
		// Outside touches do not close the dialog, but the back key still can, since the dialog
		// stays cancelable.
		this.setCanceledOnTouchOutside(false);
		this.initview();
	}
	private void initview(){
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_forbide);
		context = this.getContext();
		// The user is loaded once when the dialog is built and is reused for every report tap.
		user = MyApplication.getInstance().loadUserInfo();
		this.layout = (RelativeLayout)this.findViewById(R.id.nosee);
		this.close = this.findViewById(R.id.close);
		this.jubao = this.findViewById(R.id.jubao);
		this.jubao.setOnClickListener(this);
		this.close.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jubao:
			// TaskInfoActivity.id is read at tap time, so it must already be set for the task
			// being shown.
			Earn_Phone_Net.MissionJubao(user.getAccount(), user.getpassword(), TaskInfoActivity.id, "", new HttpHelper.HttpStatusListener() {
				
				@Override
				public void success(String ret) {
					MsgAndCode c = MsgAndCode.StringToModel(ret);
					// A code of zero or less keeps the dialog open and shows nothing.
					if(c.getcode()>0){
						Toast.makeText(context, c.getmsg(), Toast.LENGTH_SHORT).show();
						WarnDialog.this.dismiss();
					}
					
				}
				
				@Override
				public void failed(String e) {
					
				}
			});
			break;
		case R.id.close:
			this.dismiss();
			break;
		}
	}
}
