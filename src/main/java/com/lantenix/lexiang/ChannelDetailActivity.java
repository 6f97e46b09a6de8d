/*
 * Shows one share channel, wx or weibo depending on the category extra, and lets the user bind,
 * unbind or start verification. When the intent carries a notice for wx, onCreate finishes a
 * WeChat bind by calling bindWx with the code extra. Otherwise it lays out the logo, title and
 * verification status from the extras. The channel button starts WeChat authorization through
 * startWxAuth, or unbinds through Task.unbind with the listener for that channel. The status
 * button opens GradeVertifyActivity with request 22, whose result onActivityResult applies.
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelDetailActivity extends Activity implements View.OnClickListener {
	// 添加关联平台绑定
	private Context context;
	private View backView;
	private TextView titleView;
	private TextView channelContent;
	private ImageView channelLogo;
	private ImageView channelButton;
	private ImageView rejectButton;
	private ImageView statusButton;
	private TextView statusText;
	private String userId, userName;
	private String securityCode;
	// 调用服务器http返回，把返回的数据转换成内部对象response
	private MsgAndCode response;

	/**
	 * The status code and its display text come from the status and status_ch extras and are used
	 * only when the channel is bound.
	 */
	private String statusChText = "";
	private String status = "";
	/**
	 * category is "wx" for WeChat, and any other value is treated as weibo. categoryValue holds
	 * the bound account name and is empty when nothing is bound, which decides between bind and
	 * unbind throughout.
	 */
	private String category, categoryValue, channelTypeKey, channelName;
	private String channelId;
	/**
	 * notice and authCode are read from the intent only when it carries a notice for wx, that is,
	 * when returning after WeChat authorization.
	 */
	private String notice = "";
	private Bitmap logoBitmap;
	private String authCode = "";

	/**
	 * Handles the weibo unbind reply. By this point onCreate has already turned channelName into
	 * the unbind title, so the success toast is that title followed by a success suffix.
	 */
	HttpHelper.HttpStatusListener unbindWeiboListener = new HttpHelper.HttpStatusListener() {

		@Override
		public void failed(String result) {
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void success(String result) {
			response = MsgAndCode.StringToModel(result);
			System.out.println(result);
			if (response.getcode() != 0) {
				Toast.makeText(context, response.getmsg(), Toast.LENGTH_SHORT)
						.show();
			} else {

				Toast.makeText(context, channelName + "成功", Toast.LENGTH_SHORT)
						.show();
				finishWithResult();
			}
		}
	};

	/**
	 * On code 0 the items field is parsed as JSON, and its nickname, when present, becomes
	 * categoryValue; the channel list is then reopened. A JSON parse failure only prints the stack
	 * trace and leaves this screen open.
	 */
	HttpHelper.HttpStatusListener bindWxListener = new HttpHelper.HttpStatusListener() {

		@Override
		public void failed(String result) {
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void success(String result) {
			Log.e("wx", result);
			MsgAndCode response = MsgAndCode.StringToModel(result);
			if (response.getcode() != 0) {
				Toast.makeText(ChannelDetailActivity.this,
						response.getmsg(), Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject obj = new JSONObject(response.getitems());
					Log.e("wx", obj.optString("nickname"));
					if (obj.has("nickname")) {
						categoryValue = obj.getString("nickname");
					}
					Toast.makeText(ChannelDetailActivity.this,
							notice, Toast.LENGTH_SHORT).show();
					
					startActivity(new Intent(
							ChannelDetailActivity.this,
							ShareChannelActivity.class));
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Unlike the weibo unbind, a successful WeChat unbind reopens ShareChannelActivity instead of
	 * returning a result to the caller.
	 */
	HttpHelper.HttpStatusListener unbindWxListener = new HttpHelper.HttpStatusListener() {

		@Override
		public void failed(String result) {
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void success(String result) {
			Log.e("wx", result);
			MsgAndCode response = MsgAndCode.StringToModel(result);
			if (response.getcode() != 0) {
				Toast.makeText(ChannelDetailActivity.this,
						response.getmsg(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ChannelDetailActivity.this,
						"解绑微信账户成功", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(
						ChannelDetailActivity.this,
						ShareChannelActivity.class));
				finish();
			}
		}
	};

	private IWXAPI wxApi;

	/**
	 * startWxAuth depends on wxApi being set here. onCreate calls this on both wx paths, and the
	 * channel button reaches startWxAuth only for wx.
	 */
	private void registerWxApp() {
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",
				true);
		wxApi.registerApp("YOUR_WX_APP_ID");
	}

	/**
	 * Sends the authorization code from the intent, together with uid and scode, to the server;
	 * bindWxListener handles the reply.
	 */
	private void bindWx() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("uid", userId);
		data.put("scode", securityCode);
		data.put("code", authCode);
		Task.bindwx(data, bindWxListener);
	}

	/**
	 * Returns result 1001 with the categoryval and category extras; only the weibo unbind success
	 * reaches it.
	 */
	private void finishWithResult() {

		Intent i = new Intent();
		i.putExtra("categoryval", categoryValue);
		i.putExtra("category", category);
		setResult(1001, i);
		finish();
	}

	/**
	 * Shows a toast and returns false when the WeChat app is missing or does not support the API.
	 * Otherwise it finishes this screen before sending the auth request. A later launch carrying
	 * the notice and code extras completes the bind through bindWx.
	 */
	private boolean startWxAuth() {

		// 检查是否已经安装微信官方客户端
		boolean wxInstalled = wxApi.isWXAppInstalled();
		if (wxInstalled == false) {
			Toast.makeText(context, "请先安装微信应用",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		// 检查微信的API是否支持
		boolean wxSdkSupported = wxApi.isWXAppSupportAPI();
		if (wxSdkSupported == false) {
			Toast.makeText(context, "请先更新微信应用",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "lexiang_share_channel";
		finish();
		wxApi.sendReq(req);
		return true;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 22 with "verify" true switches the status icon and text to pending.
		if (resultCode == 22) {
			if (data != null) {
				Boolean status = data.getBooleanExtra("verify", false);
				if (status == true) {
					statusButton
							.setBackgroundResource(R.drawable.daishenhe);
					statusText.setText("待审核");
				}

			}
		}
	}

	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.content_bar_back:
			// Back always reopens the channel list instead of just returning to the previous
			// screen.
			this.startActivity(new Intent(this, ShareChannelActivity.class));
			this.finish();
			break;
		case R.id.channel_btn:
			Map<String, String> data = new HashMap<String, String>();
			data.put("uid", userId);
			data.put("scode", securityCode);
			// For wx, an empty categoryValue means unbound, so authorization starts. For weibo
			// only unbinding is offered, so tapping an unbound weibo channel does nothing.
			if (category.equals("wx")) {
				if (categoryValue.equals("")) {// 绑定微信
					startWxAuth();
				} else {
					data.put("channel", "wechat");
					Task.unbind(data, unbindWxListener);
				}
			} else {
				if (!categoryValue.equals("")) {
					data.put("channel", "weibo");
					Task.unbind(data, unbindWeiboListener);
				}
			}
			break;
		// The status button gets this listener only for status "2" or "-1" in onCreate.
		case R.id.status_btn:
			i = new Intent(this, GradeVertifyActivity.class);
			i.putExtra("channelid", channelId);
			i.putExtra("channeltype", category);
			// Uses request code 22; onActivityResult acts only on result code 22 with verify set
			// to true.
			startActivityForResult(i, 22);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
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
				// 初始化布局
				setContentView(R.layout.user_bind_channel);
				this.context = this;
				Intent i = getIntent();
				category = i.getStringExtra("category");
				backView = this.findViewById(R.id.content_bar_back);
				backView.setOnClickListener(this);
				// An empty category leaves only the back button working and shows a parameter
				// error toast.
				if (category.equals("")) {
					Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show();
				} else {
					channelLogo = (ImageView) this
							.findViewById(R.id.channellogo);
					channelContent = (TextView) this
							.findViewById(R.id.channelcontent);
					statusText = (TextView) this.findViewById(R.id.status_ch);
					statusButton = (ImageView) this.findViewById(R.id.status_btn);
					titleView = (TextView) this
							.findViewById(R.id.content_bar_title);
					channelButton = (ImageView) this
							.findViewById(R.id.channel_btn);
					channelButton.setOnClickListener(this);
					rejectButton = (ImageView) this.findViewById(R.id.bohui_btn);
					categoryValue = i.getStringExtra("categoryval");
					channelId = i.getStringExtra("channelid");
					status = i.getStringExtra("status");
					statusChText = i.getStringExtra("status_ch");
					// A notice extra with wx marks the return from WeChat authorization. An empty
					// code only shows the notice, while any other code is sent by bindWx. On this
					// path the logo, title and status are left unfilled.
					if (i.hasExtra("notice") && category.equals("wx")) {
						registerWxApp();
						notice = i.getStringExtra("notice");
						authCode = i.getStringExtra("code");
						if (authCode.equals("")) {
							Toast.makeText(ChannelDetailActivity.this,
									notice, Toast.LENGTH_SHORT).show();
						} else {
							bindWx();
						}
						
					} else {
						categoryValue = i.getStringExtra("categoryval");
						if (category.equals("wx")) {
							registerWxApp();
							logoBitmap = BitmapFactory.decodeResource(
									getResources(), R.drawable.wx);
							channelName = "微信";
							channelTypeKey = "wxchannel";
						} else {
							logoBitmap = BitmapFactory.decodeResource(
									getResources(), R.drawable.wb);
							channelName = "微博";
							channelTypeKey = "wbchannel";
						}
						channelLogo.setImageBitmap(logoBitmap);
						// A non-empty account name means the channel is bound: the name is shown,
						// the title becomes the unbind text and the status extra picks the icon.
						// For example, "-1" shows the reject mark and lets the status button open
						// verification.
						if (!categoryValue.equals("")) {
							channelContent.setText(categoryValue);
							channelName = "解绑" + channelName + "账户";
							statusText.setText(statusChText);
							switch (status) {
							case "0":// 待审核
								statusButton
										.setBackgroundResource(R.drawable.daishenhe);
								break;
							case "1":// 审核通过
								statusButton
										.setBackgroundResource(R.drawable.shenhetongguo);
								break;
							case "2":// 未经认证
								statusButton
										.setBackgroundResource(R.drawable.qurenzheng);
								statusButton.setOnClickListener(this);
								break;
							case "-1":// 驳回
								rejectButton.setVisibility(View.VISIBLE);
								statusButton
										.setBackgroundResource(R.drawable.qurenzheng);
								statusButton.setOnClickListener(this);
								break;
							default:
								break;
							}
						} else {
							// An unbound channel only gets the bind title; the status extras are
							// not shown.
							channelName = "绑定" + channelName + "账户";
						}
						titleView.setText(channelName);
					}
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume so the analytics agent records this page's session.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
