/*
 * Lets a logged-in user exchange part of their coin balance for a cash payout to an account.
 * onCreate checks the login first and sends unlogged or type "0" users to other screens. Otherwise
 * it reads the gift and the balance from the starting intent, and it enables the form only when
 * the balance covers the gift and the parameters pass validation. A submit click posts the
 * exchange through Task.exchange, and a success deducts the gift worth from the local balance
 * string. Every exit through returnResult hands that balance back as result 1001 with the
 * "wealthval" extra.
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class CashGiftSubmitActivity extends Activity implements View.OnClickListener {
	private View backButton;
	private TextView titleView;
	private ImageView channelLogo;
	private TextView channelNameView;
	private Button channelChangeBtn;
	private TextView giftNameView;
	private TextView giftWorthView;
	private Button submitBtn;
	private View accountArea;
	private View exchangeBtnArea;
	private View unexchangeArea;
	private EditText accountInput;
	private Context activity;
	private String uid;
	private String uname;
	private String scode;

	private String category;
	private String categoryVal;
	private Bitmap channelLogoBitmap;
	private String channelName;

	private String giftName;
	private String giftId;
	/**
	 * Gift price in coins. It is compared with, and subtracted from, the numeric value of
	 * wealthVal, which is the user's balance kept as a string.
	 */
	private int giftWorth;
	private String giftCash;
	private String giftType;
	private String wealthVal;

	/**
	 * Used by the back button, the back key and a successful exchange, so after a success the
	 * caller receives the reduced balance rather than the one it passed in.
	 */
	private void returnResult() {
		Intent intent = new Intent();
		System.out.println(wealthVal+"现金兑换提交页");
		intent.putExtra("wealthval", "" + wealthVal);
		setResult(1001, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.content_bar_back:
			returnResult();
			break;
		case R.id.channelchangebtn:
			// Switching the account opens MyAccountActivity and closes this screen without setting
			// a result.
			startActivity(new Intent(this, MyAccountActivity.class));
			finish();
			break;
		case R.id.btn_submit:
			Map<String, String> paramsMap = new HashMap<String, String>();
			String addr = accountInput.getText().toString();
			// An empty account field stops the submit before any request is built.
			if (addr.equals("")) {
				Toast.makeText(this, "请填写提现账号", Toast.LENGTH_SHORT).show();
				return;
			}
			// 构造参数Map
			paramsMap.put("uid", uid);
			paramsMap.put("scode", scode);
			paramsMap.put("giftid", giftId);
			// Exactly one unit is exchanged per submit, and the phone and recipient fields are
			// sent as empty strings.
			paramsMap.put("amount", "1");
			paramsMap.put("addr", addr);
			paramsMap.put("tele", "");
			paramsMap.put("people", "");

			// 进行兑换操作
			Task.exchange(paramsMap, new HttpHelper.HttpStatusListener() {

				@Override
				public void failed(String msg) {
					Log.e("gift", msg);
					Toast.makeText(activity, "请检查网络", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void success(String result) {
					MsgAndCode mc = MsgAndCode.StringToModel(result);
					Log.e("gift", result);
					// A non-zero code means the server refused the exchange; its message is shown
					// and the balance stays unchanged.
					if (mc.getcode() != 0) {
						Toast.makeText(activity, mc.getmsg(), Toast.LENGTH_SHORT)
								.show();
					} else {
						// The balance is updated locally, not refetched. For example, wealthVal
						// "100" minus giftWorth 30 gives 70.0, which ".00" formats as "70.00". A
						// result below 1, such as 0.5, becomes ".50" because the pattern has no
						// integer digit.
						Float balance = Float.valueOf(wealthVal) - giftWorth;
						DecimalFormat df=new DecimalFormat(".00");
						wealthVal=df.format(balance);
						Toast.makeText(activity, "提交成功,等待系统审核",
								Toast.LENGTH_SHORT).show();
						returnResult();
					}
				}
			});
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		/**********验证用户登录************/
		Map<String, String> MapUser = toolsActivity.validatelogin();
		if (MapUser.containsKey("login")) {
			startActivity(new Intent(CashGiftSubmitActivity.this,
					LoginActivityNew.class));
			finish();
		} else {
			if (MapUser.get("mtype").toString().equals("0")) {
				startActivity(new Intent(CashGiftSubmitActivity.this,
						com.lantenix.lexiang.IdentitySelection.class));
				finish();
			} else {
				uid = MapUser.get("uid").toString();
				scode = MapUser.get("scode").toString();
				uname = MapUser.get("uname").toString();
				setContentView(R.layout.exchange_submit);
				activity = this;
				// 获取传入的intent
				Intent intent = getIntent();
				// 获取传入的信息
				giftName = intent.getStringExtra("giftname");
				giftId = intent.getStringExtra("giftid");
				// The "giftworth" extra must be an integer string, and "wealthval" must parse as a
				// float further down, or onCreate throws.
				giftWorth = Integer.parseInt(intent.getStringExtra("giftworth"));
				giftCash = intent.getStringExtra("giftcash");
				giftType = intent.getStringExtra("gifttype");
				category = intent.getStringExtra("category");
				categoryVal = intent.getStringExtra("categoryval");
				wealthVal = intent.getStringExtra("wealthval");

				// 根据layout初始化各控件
				channelLogo = (ImageView) findViewById(R.id.channellogo);
				channelNameView = (TextView) findViewById(R.id.channelname);
				channelChangeBtn = (Button) findViewById(R.id.channelchangebtn);
				giftNameView = (TextView) findViewById(R.id.giftname);
				giftWorthView = (TextView) findViewById(R.id.giftworth);
				submitBtn = (Button) findViewById(R.id.btn_submit);
				accountArea = findViewById(R.id.account_area);
				exchangeBtnArea = findViewById(R.id.exchange_btn_area);
				unexchangeArea = findViewById(R.id.unexchange_area);
				accountInput = (EditText) findViewById(R.id.account_input);

				titleView = (TextView) findViewById(R.id.content_bar_title);
				titleView.setText("兑换现金");
				// 获取标题栏返回按钮控件
				backButton = findViewById(R.id.content_bar_back);
				// 为标题栏返回按钮添加OnClickListener
				backButton.setOnClickListener(this);

				// 判断礼品是否合法
				if (giftWorth <= Float.valueOf(wealthVal)) {
					exchangeBtnArea.setVisibility(View.VISIBLE);
					accountArea.setVisibility(View.VISIBLE);
					unexchangeArea.setVisibility(View.GONE);
				} else {
					// When the gift costs more than the balance, setup stops here. Only the back
					// button has a listener at this point, so submit and account change do
					// nothing.
					return;
				}
				//判断数据是否合法
				if (giftName.equals("") || giftId.equals("")
						|| giftWorth < 0 || category.equals("")
						|| Float.valueOf(wealthVal) < 0  || !category.equals("zfb")) {					
					// Only the "zfb" category gets past this check. A failure shows a toast and
					// leaves the submit and account-change buttons without listeners.
					Toast.makeText(activity, "参数错误", Toast.LENGTH_SHORT).show();
					return;
				}
				//设置页面元素数据显示
				giftNameView.setText(giftCash + "元");
				giftWorthView.setText(giftWorth + "曝光币");
				switch (category) {
				case "zfb":
					channelName = "支付宝";
					channelLogoBitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.zfb);
					break;
				case "wx":
					channelName = "微信";
					channelLogoBitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.wx);
					break;
				}
				channelLogo.setImageBitmap(channelLogoBitmap);
				channelNameView.setText(channelName + "账户:" + categoryVal);

				// 为账号切换按钮设置onlick监听器
				channelChangeBtn.setOnClickListener(this);
				// 为提现按纽设置onclick监听器
				submitBtn.setOnClickListener(this);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event returns the result, and repeats are ignored. Returning
		// false leaves the event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			returnResult();
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the call in onResume so the analytics agent can record how long this page is
		// visible.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
