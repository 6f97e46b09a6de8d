/*
 * Hub screen offering daily sign-in, buying a scratch card, viewing one's own cards and a video
 * entry that only shows a coming-soon toast. onCreate reads uid and scode from the login check,
 * binds the tiles to the click handler and, only for a logged-in user, asks User.issign for
 * today's sign state. signListener then rewrites the sign tip. The Weibo response callback does
 * nothing.
 */
package com.lantenix.lexiang.usercontroler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.R;
import com.lantenix.lexiang.SignActivity;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.User;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MakeMoneyActivity extends Activity  implements View.OnClickListener,
		IWeiboHandler.Response {
	private Context context;

	private TextView backView;
	private TextView titleView;

	private View rootView;

	private View usersignView;
	private TextView signTipView;
	private View buycardView;
	private View mycardView;
	private View viewvideoView;


	private String uid;
	private String scode;

	/**
	 * Only decides whether onCreate sends the sign-state request.
	 */
	private boolean isLoggedIn = false;

	private void finishActivity(){
		finish();
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.usersign:
				Intent signIntent = new Intent(context, SignActivity.class);
				startActivity(signIntent);
				break;
			case R.id.buycard:
				Intent buyIntent = new Intent(context, BuyScratchcardActivity.class);
				startActivity(buyIntent);
				break;
			case R.id.mycard:
				Intent myIntent = new Intent(context, MyScratchardActivity.class);
				startActivity(myIntent);
				break;
			case R.id.viewvideo:
				Toast.makeText(context, "敬请期待...", Toast.LENGTH_SHORT)
						.show();
				break;
			case R.id.content_bar_back:
				finishActivity();
				break;
		}
	}

	/**
	 * Only code 1011 changes the screen; any other result, a request failure or a parse error
	 * leaves the tip as laid out.
	 */
	HttpHelper.HttpStatusListener signListener = new HttpHelper.HttpStatusListener() {
		@Override
		public void failed(String msg) {
		}

		@Override
		public void success(String response) {
			MsgAndCode result = MsgAndCode.StringToModel(response);

			if (result.getcode() != 0) {
				if (result.getcode() == 1011) {
					String items = result.getitems();
					try {
						JSONObject jsonObject = new JSONObject(items);
						String sign_am = jsonObject.getString("sign_amount");
						// An empty sign_amount shows plain signed-in text instead of the amount.
						if(!sign_am.equals("")) {
							signTipView.setText("今日已签到，获得" + sign_am + "曝光币");
						}else{
							signTipView.setText("已签到");
						}

						signTipView.setTextColor(Color.parseColor("#333333"));
					} catch (JSONException e) {
					}
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Map<String, String> validateinfo = toolsActivity
				.validatelogin();

		// uid and scode are read before the login key is checked.
		uid = validateinfo.get("uid").toString();
		scode = validateinfo.get("scode").toString();
		
		if (validateinfo.containsKey("login")) {
			isLoggedIn = false;
		}else{
			isLoggedIn = true;
		}

		context = this;

		rootView = getLayoutInflater().inflate(R.layout.activity_make_money,
				null);

		setContentView(rootView);

		backView = (TextView) findViewById(R.id.content_bar_back);
		backView.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.content_bar_title);
		titleView.setText("一起赚曝光币");

		usersignView = findViewById(R.id.usersign);
		usersignView.setOnClickListener(this);

		signTipView = (TextView) findViewById(R.id.usersigntip);

		buycardView = findViewById(R.id.buycard);
		buycardView.setOnClickListener(this);

		mycardView = findViewById(R.id.mycard);
		mycardView.setOnClickListener(this);

		viewvideoView = findViewById(R.id.viewvideo);
		viewvideoView.setOnClickListener(this);

		// The request reuses uid and scode taken from the same login check.
		if(isLoggedIn) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", uid);
			params.put("scode", scode);
			User.issign(params, signListener);
		}
	}
}
