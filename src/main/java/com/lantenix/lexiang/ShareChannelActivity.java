/*
 * Shows whether the user's WeChat and Weibo share channels are bound, and lets the user open a
 * bound channel's details or bind an unbound one. On a normal launch, onCreate checks the login
 * and calls User.getGrade. gradeListener then fills the per-channel fields and refreshBindStatus
 * draws them. Tapping a row copies that channel's values into the current* fields. Then onClick's
 * shared tail either opens ChannelDetailActivity or shows the bind dialog, which starts WeChat or
 * Weibo authorization. Both bind requests report to bindListener, which routes to a pending task
 * saved in MyApplication or relaunches this screen, then finishes.
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.application.MyApplication;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.lantenix.lexiang.commonlib.netconn.User;
import com.lantenix.lexiang.auth.TokenStore;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareChannelActivity extends Activity implements View.OnClickListener {
	private Context context;
	private String userId;
	private String sessionCode;
	private AuthInfo authInfo;
    private SsoHandler ssoHandler;
    private Oauth2AccessToken accessToken;
    private TextView titleView;
	private View backButton;
	private TextView wxStatusView;
	private TextView wbStatusView;
	private TextView wxNameView;
	private TextView wbNameView;
	private View wxArea;
	private View wbArea;
	private IWXAPI wxApi;

	/**
	 * Nicknames also carry server sentinels: "closed" means the channel is unavailable, and "" or
	 * "no" means unbound. refreshBindStatus folds "no" into "".
	 */
	private String wxNickname = "";
	private String wbNickname = "";
	/**
	 * Filled only by gradeListener, and only for a channel the server does not report as "no".
	 * They are passed on to ChannelDetailActivity unchanged.
	 */
	private String wxChannelId = "";
	private String wbChannelId = "";
	private String wbStatus = "";
	private String wxStatus = "";
	private String wbStatusCh = "";
	private String wxStatusCh = "";
	/**
	 * Set from one channel's fields when its row is tapped, so onClick's shared tail can build the
	 * detail intent without branching on category.
	 */
	private String currentChannelId;
	private String currentStatus;
	private String currentStatusCh;

	/**
	 * Both arrive as extras when onCreate handles a WeChat return launch. notice is also the toast
	 * shown after a successful WeChat bind.
	 */
	private String bindCode = "";
	private String notice = "";
	
	/**
	 * "wx", "wb" or "". Empty means no channel row was chosen, so onClick's tail does nothing, as
	 * for the back button.
	 */
	private String category = "";
	private String categoryValue = "";
	
	/**
	 * Mirrors the task keys kept in MyApplication, so a pending task survives the
	 * finish-and-relaunch steps of binding.
	 */
	private String taskId = "";
	private String taskType = "";
	private String channel = "";

	// 启动应用注册到微信
	private void registerWechat() {
		// 微信开放平台申请到的appR_ID
		final String APP_ID = "YOUR_WECHAT_APP_ID";
		// 通过APP_ID创建wxApi对象
		wxApi = WXAPIFactory.createWXAPI(this, APP_ID, true);
		// 向微信注册
		wxApi.registerApp(APP_ID);
	}

	/**
	 * Maps each nickname to a status label, text color, displayed name and click listener. The
	 * "closed" branch sets no listener, so whatever listener the row already had stays.
	 */
	private void refreshBindStatus() {
		if (wxNickname.equals("closed")) {
			wxStatusView.setText("暂不支持");
			wxStatusView.setTextColor(0xff000000);
		} else if (wxNickname.equals("") || wxNickname.equals("no")) {
			// Clearing "no" matters because onClick treats an empty categoryValue as unbound and
			// opens the bind dialog. Left as "no", it would be sent to the detail screen as a
			// nickname.
			wxNickname = "";
			wxStatusView.setText("未绑定");
			wxStatusView.setTextColor(0xff000000);
			wxNameView.setText("");
			wxArea.setOnClickListener(this);
		} else {
			wxStatusView.setText("已绑定");
			wxStatusView.setTextColor(0xffff532f);
			wxNameView.setText(wxNickname);
			wxArea.setOnClickListener(this);
		}		

		if (wbNickname.equals("closed")) {
			wbStatusView.setText("暂不支持");
			wbStatusView.setTextColor(0xff000000);
		} else if (wbNickname.equals("") || wbNickname.equals("no")) {
			wbNickname = "";
			wbStatusView.setText("未绑定");
			wbStatusView.setTextColor(0xff000000);
			wbNameView.setText("");
			wbArea.setOnClickListener(this);
		} else {
			wbStatusView.setText("已绑定");
			wbStatusView.setTextColor(0xffff532f);
			wbNameView.setText(wbNickname);
			wbArea.setOnClickListener(this);
		}	
	}
	/**
	 * Sends the user id, session code and the WeChat authorization code read in onCreate. The
	 * reply goes to bindListener, the same handler as the Weibo path.
	 */
	private void bindWechat(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", userId);
		params.put("scode", sessionCode);
		params.put("code", bindCode);
			
		Task.bindwx(params, bindListener);
	}
	
	private SQLiteDatabase database = null;
    /**
     * Nulls the field after closing, so a second call does nothing. A failure to close is only
     * logged.
     */
    public void closeDatabase() {
        if (database != null) {
            try {
                database.close();
            } catch (Throwable t) {
                Log.e("DB closed error","DB closed error");
            }
            database = null;
        }
    }
	/**
	 * Reads the channel map from the response's "items" string, or from the whole body when
	 * "items" is absent.
	 */
	HttpHelper.HttpStatusListener gradeListener = new HttpHelper.HttpStatusListener() {
		
		@Override
		public void success(String result) {
			System.out.println(result);
			String strResult = "";			
			try{
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("items")) {
					strResult = jsonObject.getString("items");	
				} else {
					strResult = result;
				}
				
				// getInt throws JSONException when "code" is missing. The catch below then leaves
				// the UI untouched.
				int statusCode  = jsonObject.getInt("code");
                if (statusCode != 0) {
                	String msg = jsonObject.getString("msg");
                	Toast.makeText(ShareChannelActivity.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                	// A channel that is missing or given as "no" keeps its default "" fields,
                	// which refreshBindStatus shows as unbound. For example,
                	// {"weibo":"no","wechat":{...}} fills only the WeChat fields.
                	JSONObject channelObject = new JSONObject(strResult);;
                	if(channelObject.has("weibo")&&!channelObject.getString("weibo").equals("no")){
                		// Each channel is re-parsed from its string form. If any of the four keys
                		// is missing, the exception skips refreshBindStatus for both channels.
                		JSONObject weiboObject = new JSONObject(channelObject.getString("weibo"));                		               		
                		wbNickname = weiboObject.getString("nickname");
						wbChannelId = weiboObject.getString("channelid");
						wbStatus = weiboObject.getString("status");
						wbStatusCh = weiboObject.getString("status_ch");	                	
                	}
                	if(channelObject.has("wechat")&&!channelObject.getString("wechat").equals("no")){
                		JSONObject wechatObject = new JSONObject(channelObject.getString("wechat"));                		               		
                		wxNickname = wechatObject.getString("nickname");
						wxChannelId = wechatObject.getString("channelid");
						wxStatus = wechatObject.getString("status");
						wxStatusCh = wechatObject.getString("status_ch");	                	
                	}
					refreshBindStatus();
                }
				
			} catch (JSONException jsonException) {
				jsonException.printStackTrace();
			} 
		}

		@Override
		public void failed(String result) {
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Returns true only after the request is sent. It first checks that WeChat is installed, then
	 * that it supports the API, and shows a toast for whichever check fails.
	 */
	private boolean startWechatAuth() {
		boolean result = false;
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(context, "请先安装微信应用", Toast.LENGTH_SHORT).show();
		} else if (!wxApi.isWXAppSupportAPI()) {
			Toast.makeText(context, "请先更新微信应用", Toast.LENGTH_SHORT).show();
		} else {
			// 发送授权请求
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "lexiang_share_channel";
			
			// The screen is finished before the request goes out, so binding continues through a
			// new launch. onCreate handles a launch carrying notice, category "wx" and code.
			finish();
			
			wxApi.sendReq(req);

			result = true;
		}
		return result;
	}

	/**
	 * Shared by the WeChat and Weibo bind requests. Only the success toast depends on category.
	 */
	HttpHelper.HttpStatusListener bindListener = new HttpHelper.HttpStatusListener() {
		
		@Override
		public void success(String result) {
			Log.e("test1",result);	
			// MsgAndCode splits the reply into code, msg and items. A nonzero code only shows msg.
			MsgAndCode msgCode = MsgAndCode.StringToModel(result);
            
            if (msgCode.getcode() != 0) {
            	Toast.makeText(ShareChannelActivity.this, msgCode.getmsg(), Toast.LENGTH_SHORT).show();
            } else {
            	try{
            		JSONObject jsonObject = new JSONObject(msgCode.getitems());
                    Log.e("wx",jsonObject.optString("nickname"));
                    if(jsonObject.has("nickname")){
                    	categoryValue = jsonObject.getString("nickname");
                    }
                    // Weibo shows a fixed success toast, while WeChat shows the notice text passed
                    // in with the return launch.
                    if(category.equals("wb")){
                    	Toast.makeText(ShareChannelActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                		
                	}else{
                		Toast.makeText(ShareChannelActivity.this, notice, Toast.LENGTH_SHORT).show();
                	}

                	// Reads back the task that onCreate stored before binding began.
                	MyApplication application = (MyApplication) getApplication();
                	taskId = application.getValue("taskid");
        			taskType = application.getValue("tasktype");
        			channel = application.getValue("channel");
                    
                	// All three values must be non-null and non-empty. They are cleared before
                	// navigating, so a later bind does not reopen the same task.
                	if(taskId!=null&&taskType!=null&&channel!=null&&
                			!taskId.equals("")&&!channel.equals("")&&!taskType.equals("")){
                		application.putValue("taskid", "");
                		application.putValue("tasktype", "");
                		application.putValue("channel", "");
                		Intent intent = new Intent(ShareChannelActivity.this, TaskInfoActivity.class);
                		intent.putExtra("taskid", taskId);
                		intent.putExtra("tasktype", taskType);
                		intent.putExtra("channel", channel);
                		startActivity(intent);
                	}else{
                		// A fresh instance without a notice extra takes onCreate's else branch and
                		// refetches channel state through getGrade.
                		Intent intent = new Intent(ShareChannelActivity.this, ShareChannelActivity.class);				
                		startActivity(intent);
                	}                   		
                	
                	// Runs only after a successful parse of items. If items is not a JSON object,
                	// the exception skips both the navigation and the finish.
                	finish();

            	}catch(JSONException jsonException){
            		jsonException.printStackTrace();
            	}            	
            }
		}

		@Override
		public void failed(String result) {
			Log.e("test1",result);	
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * A type of "wx" gets the WeChat message and any other value gets the Weibo one. Confirm acts
	 * only on "wx" or "wb".
	 */
	protected void showBindDialog(final String type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.Msgdialog);
		builder.setMessage("绑定"+(type.equals("wx")?"微信账户":"微博账户"));
		builder.setTitle("提示");

		// 点击确定按钮
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (type.equals("wx")) {					
					startWechatAuth();
				} else if(type.equals("wb")){
					startWeiboAuth();
				}
			}
		});

		// 点击取消按钮
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	/**
	 * Builds AuthInfo from the app key, redirect URL and requested scopes, then authorizes through
	 * SsoHandler. Results reach WeiboAuthCallback; for SSO they arrive only via the
	 * authorizeCallBack forwarding in onActivityResult.
	 */
	public void startWeiboAuth(){
    	authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write,"
                + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                + "follow_app_official_microblog," + "invitation_write");     
        ssoHandler = new SsoHandler(this, authInfo);
        ssoHandler.authorize(new WeiboAuthCallback());
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 is the one onClick uses for ChannelDetailActivity. Result 1001 carrying
		// categoryval and category updates that channel's row directly, and an empty value shows
		// it as unbound.
		if (requestCode == 2) {
			if (resultCode == 1001) {
				if (data != null) {
					String valueName = data.getStringExtra("categoryval");
					String category = data.getStringExtra("category");
					if (category.equals("wx")) {
						wxNickname = valueName;
						if (!wxNickname.equals("")) {
							wxStatusView.setText("已绑定");
							wxStatusView.setTextColor(0xffff532f);
							wxNameView.setText(wxNickname);
						} else {
							wxStatusView.setText("未绑定");
							wxStatusView.setTextColor(0xff000000);
							wxNameView.setText("");
						}
					} else if (category.equals("wb")) {
						wbNickname = valueName;
						if (!wbNickname.equals("")) {
							wbStatusView.setText("已绑定");
							wbStatusView.setTextColor(0xffff532f);
							wbNameView.setText(wbNickname);
						} else {
							wbStatusView.setText("未绑定");
							wbStatusView.setTextColor(0xff000000);
							wbNameView.setText("");
						}
					}
				}
			}
		}
		// 使用weibo
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        } 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.content_bar_back: {
			finish();
		}
			break;
		case R.id.wxarea: {
			category = "wx";			
			// Copying into current* lets the code after the switch treat both channels the same
			// way.
			currentChannelId = wxChannelId;
			currentStatus = wxStatus;
			currentStatusCh = wxStatusCh;
			categoryValue = wxNickname;
			// Only the WeChat row needs the API registered, because startWechatAuth uses wxApi.
			registerWechat();
		}
			break;
		case R.id.wbarea: {
			category = "wb";
			currentChannelId = wbChannelId;
			currentStatus = wbStatus;
			currentStatusCh = wbStatusCh;
			categoryValue = wbNickname;
		}
			break;

		default:
			break;
		}
		// A non-empty nickname means the channel is bound and its details open. An empty one leads
		// to the bind dialog.
		if (!category.equals("")) {
			if (!categoryValue.equals("")) {
				Intent intent = new Intent(ShareChannelActivity.this,ChannelDetailActivity.class);
				intent.putExtra("category", category);
				System.out.println(categoryValue.length());				
				intent.putExtra("categoryval", categoryValue);
				intent.putExtra("channelid", currentChannelId);				
				intent.putExtra("status", currentStatus);
				intent.putExtra("status_ch", currentStatusCh);
				
				startActivityForResult(intent, 2);
				
				finish();
			} else {
				this.showBindDialog(category);
			}
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A "login" key means the user is not signed in. mtype "0" sends the user to identity
		// selection, and the return stops the rest of onCreate from running.
		Map <String, String> map = toolsActivity.validatelogin();
		if(map.containsKey("login")){
			Intent intent = new Intent(this,LoginActivityNew.class);
			startActivity(intent);
			finish();
		}else{
			if(map.get("mtype").toString().equals("0")){
				Intent intent = new Intent(this,IdentitySelection.class);
				startActivity(intent);	
				finish();
				return;
			}
			userId = map.get("uid").toString();
			sessionCode = map.get("scode").toString();
			setContentView(R.layout.user_edit_channel);
			context = this;
			titleView = (TextView)findViewById(R.id.content_bar_title);
			titleView.setText("分享渠道");
			backButton = findViewById(R.id.content_bar_back);
			backButton.setOnClickListener(this);
			wxStatusView = (TextView)findViewById(R.id.weixin);
			wbStatusView = (TextView)findViewById(R.id.weibo);
			wxNameView = (TextView)findViewById(R.id.wxchannel_content);
			wbNameView = (TextView)findViewById(R.id.wbchannel_content);
			wxArea = findViewById(R.id.wxarea);
			wbArea = findViewById(R.id.wbarea);
			
			Intent intent = getIntent();
			// Extras are optional; a missing one keeps its "" default.
			if(intent.hasExtra("category")){
				category = intent.getStringExtra("category");
			}
			if(intent.hasExtra("categoryval")){
				categoryValue = intent.getStringExtra("categoryval");
			}	
			if(intent.hasExtra("taskid")){
				taskId = intent.getStringExtra("taskid");				
			}
			if(intent.hasExtra("tasktype")){
				taskType = intent.getStringExtra("tasktype");				
			}
			if(intent.hasExtra("channel")){
				channel = intent.getStringExtra("channel");
			}
			// The task is saved only when all three values are present, so bindListener can route
			// to it after binding finishes and relaunches.
			if(!taskId.equals("")&&!taskType.equals("")&&!channel.equals("")){
				MyApplication application = (MyApplication) getApplication();
				application.putValue("taskid", taskId);
				application.putValue("tasktype", taskType);
				application.putValue("channel", channel);
			}
			// WeChat return launch: a notice extra with category "wx". Registration happens first
			// because the screen was finished before the request.
			if (intent.hasExtra("notice") && category.equals("wx")) {
				registerWechat();
				notice = intent.getStringExtra("notice");
				bindCode = intent.getStringExtra("code");				

				// An empty code means there is nothing to bind, so only the notice is shown.
				if (bindCode.equals("")) {
					Toast.makeText(this, notice, Toast.LENGTH_SHORT).show();
				} else {
					bindWechat();
				}
			} else {
				// Normal launch: both rows become tappable before the channel state loads, then
				// getGrade fills it in.
				wxArea.setOnClickListener(this);	
				wbArea.setOnClickListener(this);
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", userId);
				params.put("scode", sessionCode);
				
				User.getGrade(params, gradeListener);
			}	
		
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the database handle if one was opened.
		closeDatabase();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pause and resume are reported to the analytics SDK as a matched pair.
		MobclickAgent.onPause(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	/**
     * 微博认证授权回调类。
     * 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用
     * {@link SsoHandler#authorizeCallBack} 后， 该回调才会被执行。
     * 2. 非 SSO 授权时，当授权结束后，该回调就会被执行。
     */
    class WeiboAuthCallback implements WeiboAuthListener {
        
        /**
         * Parses the token. A valid session saves it through TokenStore and posts the user id,
         * Weibo uid as openid, and the token to bindwb, with the reply going to bindListener.
         */
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            accessToken = Oauth2AccessToken.parseAccessToken(values);
            //从这里获取用户输入的 电话号码信息
            accessToken.getPhoneNum();
            if (accessToken.isSessionValid()) {
                // 保存 Token
               TokenStore.saveToken(ShareChannelActivity.this, accessToken);
               Map <String,String> params = new HashMap<String, String>();
               params.put("uid", userId);
               params.put("openid", accessToken.getUid());
               params.put("access_token", accessToken.getToken());
                 
               Task.bindwb(params, bindListener);

            } else {
                // 当您注册的应用程序签名不正确时，就会收到 Code，请确保签名正确
                String code = values.getString("code");
                // When no code is returned, the toast text is empty.
                String message = "";
                if (!TextUtils.isEmpty(code)) {
                    message = "绑定失败\nObtained the code: " + code;
                }
                Toast.makeText(ShareChannelActivity.this, 
                        message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancel() {
            // The user closed authorization, so the toast reports that binding was cancelled and
            // nothing is sent.
            Toast.makeText(ShareChannelActivity.this, 
                    "取消绑定", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
           
        }
    }

}
