/*
 * Lets a user set a new password using the uid and tcode passed in the launching intent. onCreate
 * wires the form only when both extras are non-empty; otherwise only the back button is active and
 * a parameter-error toast appears. Submitting checks length and confirmation locally, then sends
 * uid, tcode and the new password; on code 0 the application's user info is reset, the login
 * screen opens and this one finishes.
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.application.MyApplication;
import com.lantenix.lexiang.commonlib.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.User;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ResetPasswordActivity extends Activity implements View.OnClickListener {
	private View submitButton;
	private View backButton;
	private EditText passwordInput;
	private EditText confirmInput;
	private MsgAndCode response;
	private String userId;
	private String verifyCode;
	private String newPassword;
	private String confirmPassword;
	private Context context;
	private TextView titleView;

	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Any failure shows the same network message, ignoring the error text; a success body is
	 * parsed and only code 0 counts as done.
	 */
	HttpHelper.HttpStatusListener changeListener = new HttpHelper.HttpStatusListener() {

		@Override
		public void failed(String error) {
			Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void success(String body) {
			response = MsgAndCode.StringToModel(body);
			if (response.getcode() == 0) {
				Toast.makeText(context, "重置密码成功，请登录", Toast.LENGTH_SHORT).show();
				// Runs before the login screen starts, so the application's user state is reset
				// first.
				MyApplication.getInstance().resetUserInfo();
				startActivity(new Intent(context, LoginActivityNew.class));
				finish();
			} else {
				Toast.makeText(context, response.getmsg(), Toast.LENGTH_SHORT).show();
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			newPassword = passwordInput.getText().toString();
			confirmPassword = confirmInput.getText().toString();
			// Checks stop at the first failure: length of at least six, then equality, then a
			// non-empty uid; for example "abc12" is rejected for length even when both fields
			// match.
			if (newPassword.length() < 6) {
				Toast.makeText(getApplicationContext(), "密码长度不能小于6位", Toast.LENGTH_SHORT)
						.show();
			}  else if (!newPassword.equals(confirmPassword)) {
				Toast.makeText(getApplicationContext(), "两次密码不一致", Toast.LENGTH_SHORT).show();
			} else if (userId.equals("")) {
				Toast.makeText(getApplicationContext(), "aborted", Toast.LENGTH_SHORT).show();
			} else {
				Map<String, String> change = new HashMap<String, String>();
				change.put("uid", userId);
				// verifyCode comes from the intent's "tcode" extra and is sent unchanged.
				change.put("tcode", verifyCode);
				change.put("newpass", newPassword);

				User.changepwd(change, changeListener);
			}
			break;
		case R.id.content_bar_back:
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		Intent intent = this.getIntent();
		userId = intent.getStringExtra("uid");
		verifyCode = intent.getStringExtra("tcode");
		context = this;
		backButton = this.findViewById(R.id.content_bar_back);
		backButton.setOnClickListener(this);
		// Both extras must be non-empty before the submit button and inputs are looked up, so
		// submit can only be clicked in that case.
		if (!userId.equals("") && !verifyCode.equals("")) {
			submitButton = this.findViewById(R.id.submit);
			this.titleView = (TextView) this.findViewById(R.id.content_bar_title);
			this.passwordInput = (EditText) this.findViewById(R.id.input_psw);
			this.confirmInput = (EditText) this.findViewById(R.id.input_rpsw);
			this.titleView.setText("更改密码");
			submitButton.setOnClickListener(this);
		} else {
			Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
		}

	}

}
