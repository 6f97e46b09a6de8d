/*
 * Sets or changes the user's payment password. onCreate checks the login, then reads the
 * "haspaypwd" extra to decide whether an old password is required and whether its field is shown.
 * The change button validates the three fields in order and sends them through User.changepaypwd.
 * changePwdListener records that a password now exists and returns. Every return passes hasPayPwd
 * back as "yes" or "no" with result code 1001.
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.User;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ChangePayPwdActivity extends Activity implements View.OnClickListener {
	private View backButton;
	private TextView titleView;
	private Context activity;
	private String uid;
	private String uname;
	private String scode;
	private Button changeBtn;
	private String oldPwd;
	private String newPwd;
	private String confirmPwd;
	private MsgAndCode result;

	private View oldPwdArea;
	/**
	 * True when a payment password already exists. It is set in onCreate before any click, so the
	 * unboxing in onClick and returnResult always has a value.
	 */
	private Boolean hasPayPwd;

	HttpHelper.HttpStatusListener changePwdListener = new HttpHelper.HttpStatusListener() {

		@Override
		public void failed(String msg) {
			Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void success(String response) {
			result = MsgAndCode.StringToModel(response);
			if (result.getcode() == 0) {
				Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
				// After a success a password exists even if none did before, so the caller is told
				// "yes".
				hasPayPwd = true;
				returnResult();
			} else {
				Toast.makeText(activity, result.getmsg(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void returnResult() {
		Intent intent = new Intent();
		intent.putExtra("haspaypwd", hasPayPwd ? "yes" : "no");
		setResult(1001, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.content_bar_back:
			returnResult();
			break;
		case R.id.btn_changepwd:
			oldPwd = ((EditText) findViewById(R.id.oldpwd)).getText().toString();
			newPwd = ((EditText) findViewById(R.id.newpwd)).getText().toString();
			confirmPwd = ((EditText) findViewById(R.id.rnewpwd)).getText().toString();
			// 原支付密码未填写
			if (hasPayPwd && oldPwd.equals("")) {
				// The old password is required only when one exists. Otherwise its field is hidden
				// and an empty string is sent as "password".
				Toast.makeText(getApplicationContext(), "旧支付密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}

			// 新支付密码未填写
			if (newPwd.equals("")) {
				Toast.makeText(getApplicationContext(), "新支付密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}

			// 新支付密码小于6位
			if (newPwd.length() < 6) {
				// Length counts characters, so "12345" is rejected and "123456" passes.
				Toast.makeText(getApplicationContext(), "新支付密码不能小于6位", Toast.LENGTH_SHORT).show();
				return;
			}

			// Checked after the length rule, so a short new password reports its length rather
			// than a mismatch.
			if (!newPwd.equals(confirmPwd)) {
				Toast.makeText(getApplicationContext(), "新密码不一致,请确认", Toast.LENGTH_SHORT).show();
				return;
			}

			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("password", oldPwd);
			paramsMap.put("newpass", newPwd);
			paramsMap.put("uid", uid);
			paramsMap.put("scode", scode);
			User.changepaypwd(paramsMap, changePwdListener);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		/**********验证用户登录************/
		Map<String, String> MapUser = toolsActivity.validatelogin();
		if (MapUser.containsKey("login")) {
			startActivity(new Intent(ChangePayPwdActivity.this,
					LoginActivityNew.class));
			finish();
		} else {
			if (MapUser.get("mtype").toString().equals("0")) {
				startActivity(new Intent(ChangePayPwdActivity.this,
						com.lantenix.lexiang.IdentitySelection.class));
				finish();
			} else {
				uid = MapUser.get("uid").toString();
				scode = MapUser.get("scode").toString();
				uname = MapUser.get("uname").toString();
				setContentView(R.layout.user_edit_changepwd);

				// 获取是否设置过支付密码
				Intent intent = getIntent();
				// A missing extra, or any value other than "yes", means no payment password is set
				// yet.
				String option = "no";
				if (intent.hasExtra("haspaypwd")) {
					option = intent.getStringExtra("haspaypwd");
				}
				if (option.equals("yes")) {
					hasPayPwd = true;
				} else {
					hasPayPwd = false;
				}

				activity = this;

				titleView = (TextView) findViewById(R.id.content_bar_title);
				titleView.setText("修改支付密码");
				// 为标题栏返回按钮添加onClick监听器
				backButton = findViewById(R.id.content_bar_back);
				backButton.setOnClickListener(this);
				oldPwdArea = findViewById(R.id.oldpwd_area);
				if (!hasPayPwd) {
					oldPwdArea.setVisibility(View.GONE);
				}
				changeBtn = (Button) findViewById(R.id.btn_changepwd);
				changeBtn.setOnClickListener(this);
			}
		}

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

}
