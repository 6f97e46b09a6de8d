/*
 * Verifies and binds a mobile number by SMS code and returns the outcome to the caller. onCreate
 * checks login as other screens do, then reads the "mobile" and "checkmobile" extras; a known
 * number is masked and locked, and an empty one can be typed. The send button requests a code, and
 * sendSmsListener starts a 60-second countdown only when the server answers code 0. Submit sends
 * the code, and bindListener marks the number checked and calls returnResult, which the back
 * button also uses. Throughout, an empty mobile field means the typed number is used instead.
 */
package com.lantenix.lexiang.usercontroler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.IdentitySelection;
import com.lantenix.lexiang.LoginActivityNew;
import com.lantenix.lexiang.R;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.User;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBindMobileActivity extends Activity implements View.OnClickListener {
	private Context context;
	private TextView titleView;
	private View backButton;
	private EditText codeInput;
	private EditText mobileInput;
	private Button sendSmsButton;
	private View submitButton;

	private String userId;
	private String secureCode;
	private String mobile;
	private String smsCode;
	/**
	 * Set in onCreate from the "checkmobile" extra and turned into "yes" or "no" by returnResult.
	 */
	private Boolean mobileChecked;// 手机是否已认证

	/* 定义发送短信的倒计时和调用 */
	private SmsCountDownTimer countDownTimer;
	/* 发送短信的回掉函数 */
	HttpHelper.HttpStatusListener sendSmsListener = new HttpHelper.HttpStatusListener() {

		@Override
		public void failed(String msg) {
			Log.e("test", msg);
			// The server text is only logged; the user always sees the network hint.
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void success(String msgs) {
			System.out.println(msgs);
			MsgAndCode msgAndCode = MsgAndCode.StringToModel(msgs);
			// On a non-zero code the timer is not started, so the send button stays usable.
			if (msgAndCode.getcode() != 0) {
				Toast.makeText(context, msgAndCode.getmsg(), Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(context, "验证码已发送,请注意查收", Toast.LENGTH_SHORT)
						.show();
				countDownTimer.start();
			}
		}
	};

	HttpHelper.HttpStatusListener bindListener = new HttpHelper.HttpStatusListener() {

		@Override
		public void failed(String msg) {
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void success(String msgs) {
			System.out.println(msgs);
			// The body is parsed again below to read code, msg and items.
			MsgAndCode.StringToModel(msgs);
			JSONObject json;

			try {
				json = new JSONObject(msgs);
				int code = json.getInt("code");
				String msg = json.getString("msg");
				if (code != 0) {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				} else {
					mobileChecked = true;

					// When no number was passed in, the typed number is kept so returnResult sends
					// it back.
					if (mobile.equals(""))
						mobile = mobileInput.getText().toString();

					// getString throws if "items" is missing; the catch only prints it, and no
					// result is returned.
					String items = json.getString("items");
					Toast.makeText(context, items, Toast.LENGTH_SHORT).show();
					returnResult();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Uses result code 1001, not RESULT_OK. Going back without binding returns "no" and whatever
	 * number was passed in.
	 */
	private void returnResult() {
		Intent res = new Intent();
		res.putExtra("checkmobile", mobileChecked ? "yes" : "no");
		res.putExtra("mobile", mobile);
		setResult(1001, res);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.content_bar_back:
				returnResult();
				break;
			case R.id.send_sms:
				Map<String, String> sendParameter = new HashMap<String, String>();
				// A typed number must be "1" followed by ten digits: "13812345678" passes and
				// "2381234567" fails. A passed-in number is sent with only mobile and channel,
				// without uid or scode.
				if (mobile.equals("")) {
					/* 判断是否是电话号码 */
					String phoneStr = "^1\\d{10}$";
					Pattern pa = Pattern.compile(phoneStr);
					Matcher ma = pa.matcher(mobileInput.getText().toString());
					if (ma.matches() == false) {
						Toast.makeText(getApplicationContext(), "账号格式不正确",
								Toast.LENGTH_SHORT).show();
						break;
					}
					sendParameter.put("uid", userId);
					sendParameter.put("scode", secureCode);
					sendParameter.put("mobile", mobileInput.getText().toString());
					sendParameter.put("channel", "app");
				} else {
					sendParameter.put("mobile", mobile);
					sendParameter.put("channel", "app");
				}

				User.getFindpwdSmsCode(sendParameter, sendSmsListener);
				break;

			case R.id.submit:

				smsCode = codeInput.getText().toString();
				// Only emptiness is checked; the server judges the code itself.
				if (smsCode.length() == 0) {
					Toast.makeText(getApplicationContext(), "验证码不能为空",
							Toast.LENGTH_SHORT).show();
					break;
				}
				Map<String, String> bindParameter = new HashMap<String, String>();
				bindParameter.put("uid", userId);
				bindParameter.put("scode", secureCode);
				if (mobile.equals(""))
					bindParameter.put("mobile", mobileInput.getText().toString());
				else
					bindParameter.put("mobile", mobile);
				bindParameter.put("code", smsCode);
				User.Bindmobile(bindParameter, bindListener);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Map<String, Object> user = toolsActivity.validatelogin();
		if (user.containsKey("login")) {
			startActivity(new Intent(this, LoginActivityNew.class));
			finish();
		} else {
			if (user.get("mtype").toString().equals("0")) {
				startActivity(new Intent(this, IdentitySelection.class));
				finish();
			} else {
				this.userId = user.get("uid").toString();
				this.secureCode = user.get("scode").toString();
				setContentView(R.layout.activity_user_bind_mobile);
				// 60000 ms counted in 1000 ms ticks gives about one label update per second.
				countDownTimer = new SmsCountDownTimer(60000, 1000);

				this.context = this;
				this.titleView = (TextView) this
						.findViewById(R.id.content_bar_title);
				this.titleView.setText("认证手机");
				this.backButton = this.findViewById(R.id.content_bar_back);
				this.backButton.setOnClickListener(this);
				codeInput = (EditText) this.findViewById(R.id.input_code);
				mobileInput = (EditText) this.findViewById(R.id.input_mobile);
				sendSmsButton = (Button) this.findViewById(R.id.send_sms);
				submitButton = this.findViewById(R.id.submit);

				sendSmsButton.setOnClickListener(this);
				submitButton.setOnClickListener(this);
				Intent intent = this.getIntent();
				mobile = (intent.hasExtra("mobile")) ? intent
						.getStringExtra("mobile") : "";
				String _checkmobile = (intent.hasExtra("checkmobile")) ? intent
						.getStringExtra("checkmobile") : "";
				if (_checkmobile.equals("yes")) {
					mobileChecked = true;
				} else {
					mobileChecked = false;
					if (mobile.equals("")) {
						this.mobileInput.setText("");
						this.mobileInput.setEnabled(true);
					} else {
						this.mobileInput.setEnabled(false);
						// The middle four digits are hidden: "13812345678" shows as "138****5678".
						this.mobileInput
								.setText(mobile.replaceAll(
										"(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelled so onTick and onFinish do not touch the button after the screen is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	class SmsCountDownTimer extends CountDownTimer {
		public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// The button becomes clickable again, so a new code can be requested.
			sendSmsButton.setText("重新发送");
			sendSmsButton.setBackgroundResource(R.drawable.ui_btn_blue_normal);
			sendSmsButton.setClickable(true);
			sendSmsButton.setTextColor(Color.parseColor("#999999"));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendSmsButton.setClickable(false);
			sendSmsButton.setBackgroundResource(R.drawable.ui_btn_blue_normal);
			// Integer division rounds down: 59400 ms left shows as "59秒".
			sendSmsButton.setText(millisUntilFinished / 1000 + "秒");
			sendSmsButton.setTextColor(Color.parseColor("#999999"));
		}
		
	}

}
