/*
 * Shows the user's two payout accounts, wx and zfb, and lets them be edited. onCreate first checks
 * the login state and may redirect and finish; otherwise it binds the views and requests user
 * info. userInfoListener fills wxAccount and zfbAccount from the response and calls
 * refreshBindingState to paint each status and account view. Tapping an area opens
 * AccountDetailActivity with the current value, and onActivityResult writes the returned value
 * back. The two account strings are shared by the network callback, the click handler and the
 * result handler.
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.UserInfoModel;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.User;
import com.lantenix.lexiang.util.SystemUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends Activity implements View.OnClickListener {

	private Context context;
	private TextView titleText;
	private View backButton;

	private TextView wxStatusText, zfbStatusText;
	private TextView wxAccountText, zfbAccountText;
	
	
	private View wxArea , zfbArea;

	/**
	 * Start empty so that onClick passes "" if an area is tapped before the network response
	 * arrives.
	 */
	private String wxAccount = "", zfbAccount = "";
	

	/**
	 * Treats both "" and the literal "null" as unbound and normalizes them to "", so a later tap
	 * passes "" to the detail screen. For example, a server value of "null" shows 未绑定 in black
	 * with the account text cleared, while a real account shows 已绑定 in rgb(255,83,47).
	 */
	private void refreshBindingState() {
		// 显示绑定的账号
		if (wxAccount.equals("") || wxAccount.equals("null")) {
			wxAccount = "";
			wxStatusText.setText("未绑定");
			wxStatusText.setTextColor(Color.BLACK);
			wxAccountText.setText("");
			
		} else {
			wxStatusText.setText("已绑定");
			wxStatusText.setTextColor(Color.rgb(0xff, 0x53, 0x2f));
			wxAccountText.setText(wxAccount);
			
		}
		if (zfbAccount.equals("") || zfbAccount.equals("null")) {
			zfbAccount = "";
			zfbStatusText.setText("未绑定");
			zfbStatusText.setTextColor(Color.BLACK);
			zfbAccountText.setText("");
		} else {
			zfbStatusText.setText("已绑定");
			zfbStatusText.setTextColor(Color.rgb(0xff, 0x53, 0x2f));
			zfbAccountText.setText(zfbAccount);
		
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reacts only to request code 2, which onClick uses, and only when the detail screen
		// returns 1001 with data; any other result leaves the state unchanged.
		if (requestCode == 2) {
			if (resultCode == 1001 && data != null) {
				String account = data.getStringExtra("categoryval");
				String category = data.getStringExtra("category");
				//刷新是否绑定
				System.out.println(account + category);
				// Here only an empty value counts as unbound; any other returned string is shown
				// as the bound account.
				if (category.equals("wx")) {
					wxAccount = account;
					
					if (!wxAccount.equals("")) {
						wxStatusText.setText("已绑定");
						wxStatusText.setTextColor(Color.rgb(0xff, 0x53, 0x2f));
						wxAccountText.setText(wxAccount);					
					} else {
						wxStatusText.setText("未绑定");
						wxStatusText.setTextColor(Color.BLACK);
						wxAccountText.setText("");
						
					}
				} else if (category.equals("zfb")) {
					zfbAccount = account;
					if (!zfbAccount.equals("")) {
						zfbStatusText.setText("已绑定");
						zfbStatusText.setTextColor(Color.rgb(0xff, 0x53, 0x2f));
						zfbAccountText.setText(zfbAccount);
					
					} else {
						zfbStatusText.setText("未绑定");
						zfbStatusText.setTextColor(Color.BLACK);
						zfbAccountText.setText("");
						
					}
				}
			}
		}
	}

	/**
	 * Filled from the validatelogin map in onCreate before the user-info request is sent.
	 */
	private String userId, sessionCode, userName;

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// category stays "" for the back button and for unknown views, so the check below opens no
		// detail screen for them.
		String category = "";
		String categoryVal = "";
		switch (v.getId()) {
		case R.id.content_bar_back:
			finish();
			break;
		
		case R.id.wxarea:
			category = "wx";
			categoryVal = wxAccount;
			break;
		case R.id.zfbarea:
			category = "zfb";
			categoryVal = zfbAccount;
			break;
		default:
			break;
		}
		
		if(!category.equals("")){
			intent = new Intent(MyAccountActivity.this, AccountDetailActivity.class);
			intent.putExtra("category", category);
			System.out.println(categoryVal.length());
			intent.putExtra("categoryval", categoryVal);
			// Code 2 is the request code that onActivityResult matches.
			startActivityForResult(intent, 2);
		}

	}

	/**
	 * Callback for User.getUserInfo. On failure it shows a network toast and leaves both account
	 * fields unchanged.
	 */
	HttpHelper.HttpStatusListener userInfoListener = new HttpHelper.HttpStatusListener() {

		@Override
		public void failed(String statusMessage) {
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void success(String content) {
			System.out.println(content);
			// Unwraps an "items" field when present. If the body is not a JSON object or has no
			// items, the raw content goes to StringToModel unchanged.
			try {
				JSONObject jsuo = new JSONObject(content);
				if (jsuo.has("items")) {
					content = jsuo.getString("items");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UserInfoModel info = UserInfoModel.StringToModel(content);
			// 获取绑定账号信息。
			zfbAccount = info.getZfbaccount();
			System.out.println(info.getZfbaccount());
			wxAccount = info.getWxaccount();
			refreshBindingState();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A "login" key means the user must log in. Otherwise, mtype "0" sends the user to
		// identity selection. Both redirects finish and return before setContentView, so no views
		// or requests are set up.
		Map<String, Object> map = toolsActivity.validatelogin();
		if (map.containsKey("login")) {
			Intent intent = new Intent(MyAccountActivity.this, LoginActivityNew.class);
			startActivity(intent);
			finish();
			return;
		} else {
			if (map.get("mtype").toString().equals("0")) {
				Intent intent = new Intent(MyAccountActivity.this, IdentitySelection.class);
				startActivity(intent);
				finish();
				return;
			}
			userId = map.get("uid").toString();
			sessionCode = map.get("scode").toString();
			userName = map.get("uname").toString();
		}
		
		// The views must be bound before the request below, because its callback writes to them.
		setContentView(R.layout.user_edit_account);
		context = this;
		// 初始化标题
		titleText = (TextView) findViewById(R.id.content_bar_title);
		titleText.setText("收款账号");
		// 返回 按钮
		backButton = findViewById(R.id.content_bar_back);
		backButton.setOnClickListener(MyAccountActivity.this);

		wxStatusText = (TextView) findViewById(R.id.weixin);
		zfbStatusText = (TextView) findViewById(R.id.weibo);
		
		wxAccountText = (TextView) findViewById(R.id.wxaccount_content);
		zfbAccountText = (TextView) findViewById(R.id.zfbaccount_content);

		wxArea = findViewById(R.id.wxarea);
		zfbArea = findViewById(R.id.zfbarea);
		
		wxArea.setOnClickListener(this);
		zfbArea.setOnClickListener(this);
		
		// The request carries the uid, the session code and the Umeng channel of this install.
		Map<String, String> params0 = new HashMap<String, String>();
		params0.put("uid", userId);
		params0.put("scode", sessionCode);
		params0.put("channelid", SystemUtils.getUmengChannel(context));
		User.getUserInfo(params0, userInfoListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume so Umeng can time this screen.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
