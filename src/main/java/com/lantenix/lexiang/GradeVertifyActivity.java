/*
 * onCreate admits only a logged-in user whose mtype is not "0"; anyone else is redirected and the
 * screen finishes without a layout. For an admitted user it reads the channel extras and sets the
 * title and count label from the channel type. onClick validates the count, disables submit and
 * posts it. verifyListener then either re-enables submit after a failure or error code, or returns
 * the result and finishes.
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

/**
 * Sends one bound share channel for grade verification. ChannelDetailActivity starts it (request
 * 22) from the "去认证" status button with the extras "channelid" and "channeltype" ("wx" for
 * WeChat, any other value for Weibo). The user enters the channel's friend count (WeChat) or fan
 * count (Weibo); it is posted to User.gradeverify with uid, scode, channelid and channeltype as
 * "fansnum". On code 0 the screen returns result code 22 with the boolean extra "verify" = true,
 * which switches the caller's status icon to "待审核".
 */
public class GradeVertifyActivity extends Activity implements View.OnClickListener {

	private Context context;
	private String userId;
	private String securityCode;
	private String channelId;
	private String channelType;
	private String countName;
	private EditText countInput;
	private Button submitButton;

	/**
	 * Every path that does not finish the screen re-enables submit, so the user can retry after a
	 * network failure or a rejected count.
	 */
	HttpHelper.HttpStatusListener verifyListener = new HttpHelper.HttpStatusListener() {

		@Override
		public void failed(String result) {
			submitButton.setEnabled(true);
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void success(String result) {
			// Only the code and msg of the reply are used.
			MsgAndCode response = MsgAndCode.StringToModel(result);
			if (response.getcode() != 0) {
				submitButton.setEnabled(true);
				Toast.makeText(context, response.getmsg(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "提交成功,等待审核", Toast.LENGTH_SHORT).show();
				Intent i = new Intent();
				i.putExtra("verify", true);
				// The caller reads the "verify" extra together with this result code.
				setResult(22, i);
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A "login" key means no user is stored; otherwise "mtype", "uid" and "scode" are present.
		Map<String, Object> vres = toolsActivity.validatelogin();
		if (vres.containsKey("login")) {
			startActivity(new Intent(this, LoginActivityNew.class));
			finish();
		} else if (vres.get("mtype").toString().equals("0")) {
			startActivity(new Intent(this, IdentitySelection.class));
			finish();
		} else {
			userId = vres.get("uid").toString();
			securityCode = vres.get("scode").toString();
			setContentView(R.layout.activity_grade_vertify);
			context = this;
			Intent i = getIntent();
			channelId = i.getStringExtra("channelid");
			channelType = i.getStringExtra("channeltype");
			findViewById(R.id.content_bar_back).setOnClickListener(this);
			TextView titleView = (TextView) findViewById(R.id.content_bar_title);
			TextView labelView = (TextView) findViewById(R.id.grade_label);
			countInput = (EditText) findViewById(R.id.grade_num);
			submitButton = (Button) findViewById(R.id.grade_submit);
			// The null-safe comparison means a missing "channeltype" falls to the Weibo labels.
			if ("wx".equals(channelType)) {
				titleView.setText("认证微信账户");
				countName = "好友数";
			} else {
				titleView.setText("认证微博账户");
				countName = "粉丝数";
			}
			// countName is reused by the validation toasts in onClick.
			labelView.setText(countName);
			countInput.setHint("请输入" + countName);
			submitButton.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.content_bar_back:
			finish();
			break;
		case R.id.grade_submit:
			String count = countInput.getText().toString().trim();
			if (count.equals("")) {
				Toast.makeText(context, countName + "不能为空", Toast.LENGTH_SHORT).show();
			} else if (!count.matches("^[1-9]\\d*$")) {
				Toast.makeText(context, "请输入正确的" + countName, Toast.LENGTH_SHORT).show();
			} else {
				// Submit stays disabled until verifyListener answers, so one tap sends one
				// request.
				submitButton.setEnabled(false);
				Map<String, String> data = new HashMap<String, String>();
				data.put("uid", userId);
				data.put("scode", securityCode);
				data.put("channelid", channelId);
				data.put("channeltype", channelType);
				data.put("fansnum", count);
				User.gradeverify(data, verifyListener);
			}
			break;
		default:
			break;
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
