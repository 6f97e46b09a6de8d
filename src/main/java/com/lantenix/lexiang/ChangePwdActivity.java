/*
 * Lets a logged-in user change their password. onCreate reads the login state from
 * toolsActivity.validatelogin and sends the user to login or identity selection when needed.
 * Otherwise it keeps uid, scode and uname and wires the back view and the change button to
 * onClick. onClick checks the three typed passwords locally, then sends the old and new password
 * with uid and scode through User.changepwd. changePwdListener handles the reply, and on code 0 it
 * clears the stored user info and opens the login screen.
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

import com.lantenix.lexiang.application.MyApplication;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.User;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ChangePwdActivity extends Activity implements View.OnClickListener {
	private Button changePwdButton;
	private View backView;
	private TextView titleView;
	private Context context;
	private MsgAndCode response;

	private String userName;
	private String userId;
	private String securityCode;
	private String oldPassword;
	private String newPassword;
	private String confirmPassword;

	/**
	 * Reply handler for User.changepwd. The success callback parses the body into MsgAndCode and
	 * shows the server message for any nonzero code; only code 0 counts as a completed change.
	 */
	HttpHelper.HttpStatusListener changePwdListener = new HttpHelper.HttpStatusListener() {

		@Override
		public void failed(String result) {
			Toast.makeText(getApplicationContext(), "请检查网络",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void success(String result) {
			response = MsgAndCode.StringToModel(result);
			// context is set only in the logged-in branch of onCreate, which is also the only path
			// that wires the button sending this request.
			if (response.getcode() != 0) {
				Toast.makeText(context, response.getmsg(), Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(context, "修改密码成功，请登录", Toast.LENGTH_SHORT)
						.show();
				// the password changed, so the stored login is dropped before logging in again
				MyApplication.getInstance().clearUserInfo();
				((ChangePwdActivity) context).startActivity(new Intent(
						context, LoginActivityNew.class));
				((ChangePwdActivity) context).finish();

			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.content_bar_back:
			finish();
			break;
		case R.id.btn_changepwd:
			EditText pwd = (EditText) findViewById(R.id.oldpwd);
			oldPassword = pwd.getText().toString();
			EditText npwd = (EditText) findViewById(R.id.newpwd);
			newPassword = npwd.getText().toString();
			EditText rnewpwd = (EditText) findViewById(R.id.rnewpwd);
			confirmPassword = rnewpwd.getText().toString();
			// Every field must hold at least 6 characters, and this runs before the match check.
			// For example, an old password of 5 characters is rejected here even when the new ones
			// match, so a mismatch is reported only once all three pass.
			if (oldPassword.length() < 6 || newPassword.length() < 6
					|| confirmPassword.length() < 6) {
				Toast.makeText(getApplicationContext(), "密码长度不能小于6位",
						Toast.LENGTH_SHORT).show();
			} else if (!newPassword.equals(confirmPassword)) {
				Toast.makeText(getApplicationContext(), "新密码不一致,请确认",
						Toast.LENGTH_SHORT).show();
			} else {
				// The request body uses the keys password, newpass, uid and scode; userId and
				// securityCode were filled in by onCreate.
				Map<String, String> ps = new HashMap<String, String>();
				ps.put("password", oldPassword);
				ps.put("newpass", newPassword);
				ps.put("uid", userId);
				ps.put("scode", securityCode);

				User.changepwd(ps, changePwdListener);
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The map holds a login key when the user is not logged in; otherwise its mtype, uid,
		// scode and uname entries are read. An mtype of "0" goes to identity selection instead of
		// this screen.
		Map<String, String> vres = toolsActivity.validatelogin();
		if (vres.containsKey("login")) {
			startActivity(new Intent(this, LoginActivityNew.class));
			this.finish();
		} else {
			if (vres.get("mtype").toString().equals("0")) {
				startActivity(new Intent(this, IdentitySelection.class));
				this.finish();
			} else {
				userId = vres.get("uid").toString();
				securityCode = vres.get("scode").toString();
				userName = vres.get("uname").toString();

				// The layout, context and listeners are set up only on this path, so no click can
				// reach onClick without userId and securityCode being set.
				setContentView(R.layout.user_edit_changepwd);
				this.context = this;
				titleView = (TextView) this.findViewById(R.id.content_bar_title);
				titleView.setText("修改密码");
				backView = this.findViewById(R.id.content_bar_back);
				backView.setOnClickListener(this);
				changePwdButton = (Button) this.findViewById(R.id.btn_changepwd);
				changePwdButton.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume below so the analytics agent records this page's
		// session.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
