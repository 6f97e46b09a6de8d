/*
 * Lets a user set a new password using the uid and tcode passed in the launching Intent. onCreate
 * reads both extras and wires up the submit button and the two password fields only when neither
 * extra is empty. onClick validates the two entries and sends uid, tcode and newpass through
 * User.changepwd with the shared listener. A zero result code clears stored user info and opens
 * the login screen; any other code shows the server's message.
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

public class ChangePasswordActivity extends Activity implements
		View.OnClickListener {
	private View content_bar_back;
	private TextView content_bar_title;
	private Context context;
	private View submit;
	private String uid;
	private String tcode;
	private String pwd;
	private String rpwd;
	private EditText input_pwd;
	private EditText input_rpwd;

	/**
	 * Holds the latest parsed server reply and is overwritten on each success callback.
	 */
	private MsgAndCode mcode;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	// 接口返回监听
	HttpHelper.HttpStatusListener listener = new HttpHelper.HttpStatusListener() {
		@Override
		public void success(String result) {
			mcode = MsgAndCode.StringToModel(result);
			// Only code 0 counts as success; any other code falls to the else branch.
			if (mcode.getcode() == 0) {
				Toast.makeText(context, "重置密码成功，请登录", Toast.LENGTH_SHORT).show();
				// User info is cleared before the login screen opens, and finish drops this screen
				// from the back stack.
				MyApplication.getInstance().clearUserInfo();
				startActivity(new Intent(context, LoginActivityNew.class));
				finish();
			} else {
				Toast.makeText(context, mcode.getmsg(), Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void failed(String str) {
			// Shows the same network hint whatever str contains.
			Toast.makeText(getApplicationContext(), "请检查网络",
					Toast.LENGTH_SHORT).show();
		}
	};

	// 点击监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			pwd = input_pwd.getText().toString();
			rpwd = input_rpwd.getText().toString();
			// Checks stop at the first failure: "abc" twice fails the length check, while "abcdef"
			// against "abcdeg" passes length and fails the match.
			if (pwd.length() < 6) {
				Toast.makeText(getApplicationContext(), "密码长度不能小于6位",
						Toast.LENGTH_SHORT).show();
			} else if (!pwd.equals(rpwd)) {
				Toast.makeText(getApplicationContext(), "两次密码不一致",
						Toast.LENGTH_SHORT).show();
			} else if (uid.equals("")) {
				Toast.makeText(getApplicationContext(), "aborted",
						Toast.LENGTH_SHORT).show();
			} else {
				// These three keys form the request body sent by User.changepwd.
				Map<String, String> pam = new HashMap<String, String>();
				pam.put("uid", uid);
				pam.put("tcode",tcode);
				pam.put("newpass", pwd);
				User.changepwd(pam, listener);
			}
			break;
		case R.id.content_bar_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);

		Intent intent = getIntent();
		this.uid = intent.getStringExtra("uid");
		this.tcode = intent.getStringExtra("tcode");
		context = this;

		content_bar_back = findViewById(R.id.content_bar_back);
		content_bar_back.setOnClickListener(this);

		// If either extra is empty, submit gets no listener and the inputs stay null, so only the
		// back button responds.
		if (uid.equals("") || tcode.equals("")) {
			Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
		} else {
			submit = findViewById(R.id.submit);

			content_bar_title = (TextView) findViewById(R.id.content_bar_title);
			input_pwd = (EditText) findViewById(R.id.input_psw);
			input_rpwd = (EditText) findViewById(R.id.input_rpsw);
			content_bar_title.setText("更改密码");
			submit.setOnClickListener(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking needs this call paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
