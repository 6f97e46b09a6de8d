/*
 * Drives a phone-number sign-up screen: a captcha image is fetched on a worker thread and handed
 * to the UI through a handler, an SMS code is requested once the number and a four-character
 * captcha pass local checks, and registration submits the form and then logs in with the same
 * credentials. onClick reads every input before branching on the view id, so the mobile and
 * password fields hold the values that the asynchronous listeners later reuse. A 60-second
 * countdown locks the SMS button after a successful request and is cancelled in onDestroy. A
 * successful login stores the user in the application and opens the profile screen.
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.dialog.LoadingDialog2;
import com.lantenix.lexiang.application.MyApplication;
import com.lantenix.lexiang.commonlib.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.model.UserInfoModel;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.User;
import com.lantenix.lexiang.util.SystemUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {
	private View backButton;
	private Button smsButton;
	private Button picCodeButton;
	private EditText accountInput;
	private EditText smsCodeInput;
	private EditText picCodeInput;
	private EditText passwordInput;
	private EditText parentCodeInput;
	private View registButton;
	private LoadingDialog2 loadingDialog;
	private String mobile;
	private String password;
	private String smsCode;
	private String picCode;
	private String parentCode;
	private SmsCountDownTimer countDownTimer;
	private Context context;
	private MsgAndCode response;
	private View protocolView;
	private ImageView codeImageView;
	private Bitmap captchaBitmap;
	private String imageUrl;
	
	/**
	 * Created as a field on the thread that builds the activity, so handleMessage runs there and
	 * may touch the view; it shows whatever captchaBitmap holds, and the message itself carries
	 * nothing that is read.
	 */
	Handler imageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			codeImageView.setImageBitmap(captchaBitmap);
		}
	};
	
    Runnable imageLoader = new Runnable(){
    	
    	// Does blocking network I/O, so it is started on a new Thread from onClick rather than run
    	// directly on the UI thread.
    	public void run(){
    		try {
	    		URL imageurl = new URL(imageUrl);
	    		URLConnection conn = imageurl.openConnection();
	    		conn.connect(); 
	    		InputStream iStream = conn.getInputStream();
	        	Bitmap bm = BitmapFactory.decodeStream(iStream);
	        	iStream.close();
	        	// The bitmap is stored before the message is sent so the handler always sees the
	        	// freshly decoded image; if decoding yields null, the image view is set to null.
	        	captchaBitmap = bm;
	        	Message msg = new Message();  
	            Bundle data = new Bundle();  
	            msg.setData(data);  
	            imageHandler.sendMessage(msg); 
	        	
			} catch (final IOException e) {
				// The catch runs on the worker thread, so the error toast is posted back to the UI
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
			}
    	}
    	
    };

	Handler smsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(context, "发送失败，验证次数频繁", Toast.LENGTH_SHORT).show();
				default:
					break;
			}
		}
	};

	/**
	 * Locks the SMS button while counting down and shows the remaining whole seconds; onFinish
	 * makes it clickable again with retry text.
	 */
	class SmsCountDownTimer extends CountDownTimer {
		public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			smsButton.setText("重新发送");
			smsButton
					.setBackgroundResource(R.drawable.ui_btn_blue_normal);
			smsButton.setClickable(true);
			smsButton.setTextColor(Color.parseColor("#666666"));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			smsButton.setClickable(false);
			smsButton.setBackgroundResource(R.drawable.ui_btn_blue_normal);
			// Integer division truncates, e.g. 59999 ms left gives 59 and 999 ms gives 0.
			smsButton.setText(millisUntilFinished / 1000 + "秒");
			smsButton.setTextColor(Color.parseColor("#999999"));
		}
	}

	/**
	 * On a non-zero server code the dialog is dismissed and the server message shown; on code 0 a
	 * login is chained using the mobile and password captured at click time, and the loading
	 * dialog stays up until the login callbacks dismiss it.
	 */
	HttpHelper.HttpStatusListener registListener = new HttpHelper.HttpStatusListener() {

		@Override
		public void failed(String error) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			Toast.makeText(context, error, Toast.LENGTH_SHORT).show();

		}

		@Override
		public void success(String body) {
			System.out.println(body);
			response = MsgAndCode.StringToModel(body);
			if (response.getcode() != 0) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(context, response.getmsg(), Toast.LENGTH_SHORT).show();
			} else {
				Map<String, String> sms = new HashMap<String, String>();
				sms.put("mobile", mobile);
				sms.put("password", password);
				User.login(sms, new HttpHelper.HttpStatusListener() {
					@Override
					public void failed(String error) {
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void success(String body) {
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						System.out.println(body);
						try {
							// The login reply may wrap the user under "items"; it is unwrapped so
							// UserInfoModel parses the inner object, and on a JSON error the body
							// is left unchanged.
							JSONObject r = new JSONObject(body);
							if (r.has("items")) {
								body = r.getString("items");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						UserInfoModel user = UserInfoModel.StringToModel(body);
						System.out.println(user.getuid());
						// An empty uid means no user came back: the dialog is already gone, but
						// the screen stays open with no message.
						if (!user.getuid().equals("")) {
							MyApplication.getInstance().setUserInfo(user);
							Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
							Intent i = new Intent(RegisterActivity.this,PersonalInformation.class);
							i.putExtra("identify", 1);
							startActivity(i);
							finish();
						}
					}

				});
			}
		}
	};

	/**
	 * The countdown starts only on code 0, so a rejected request leaves the SMS button clickable
	 * for another try.
	 */
	HttpHelper.HttpStatusListener smsCodeListener = new HttpHelper.HttpStatusListener() {

		@Override
		public void failed(String error) {
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void success(String body) {
			System.out.println(body);
			response = MsgAndCode.StringToModel(body);
			if (response.getcode() != 0) {
				Toast.makeText(context, response.getmsg(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "验证码已发送,请注意查收", Toast.LENGTH_SHORT).show();
				countDownTimer.start();
			}
		}
	};

	@Override
	public void onDestroy() {
		// Stops pending ticks from touching the button after the activity is destroyed.
		countDownTimer.cancel();
		super.onDestroy();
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

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		// All five inputs are read on every click, including back and protocol, so the shared
		// fields always reflect the latest form state.
		mobile = accountInput.getText().toString();
		password = passwordInput.getText().toString();
		smsCode = smsCodeInput.getText().toString();
		picCode = picCodeInput.getText().toString();
		parentCode = parentCodeInput.getText().toString();

		switch (v.getId()) {
		case R.id.send_piccode:
			// Accepts exactly 11 digits beginning with 1: 13800000000 passes, while 1380000000
			// (ten digits) or 23800000000 fails.
			Pattern p = Pattern.compile("^1\\d{10}$");
			Matcher m = p.matcher(mobile);
			if(!m.matches()){
				Toast.makeText(this.getApplicationContext(), "手机号码不正确，请提供正确的手机号码", Toast.LENGTH_SHORT).show();
				break;
			}
			// The current time is appended so each captcha request uses a distinct URL.
			imageUrl = HttpHelper.theurlnew+"/user/register/get_verify_p1ccode?mobile="+mobile+"&tmp="+String.valueOf(System.currentTimeMillis());
			new Thread(imageLoader).start();
			break;

		case R.id.content_bar_back:
			finish();
			break;

		/*
		 * 发送手机验证码
		 */
		case R.id.send_sms:
			Pattern pp = Pattern.compile("^1\\d{10}$");
			Matcher mm = pp.matcher(mobile);
			if(!mm.matches()){
				Toast.makeText(this.getApplicationContext(), "手机号码不正确，请提供正确的手机号码", Toast.LENGTH_SHORT).show();
				break;
			}
			// The empty case is checked first so it gets its own message; any other length than 4
			// is then rejected.
			if(picCode.length()==0){
				Toast.makeText(this.getApplicationContext(), "图片验证码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if(picCode.length() != 4){
				Toast.makeText(this.getApplicationContext(), "图片验证码错误", Toast.LENGTH_SHORT).show();
				break;
			}
			Map<String, String> sms = new HashMap<String, String>();
			sms.put("mobile", mobile);
			sms.put("piccode", picCode);
			User.getRegistSmsCode(sms, smsCodeListener);
			break;

		case R.id.btn_regist:
			// Checks run in order and stop at the first failure: phone format, non-empty SMS code,
			// then password of at least six characters.
			Pattern pt = Pattern.compile("^1\\d{10}$");
			Matcher mc = pt.matcher(mobile);
			if (!mc.matches()) {
				Toast.makeText(getApplicationContext(), "账号格式不正确", Toast.LENGTH_SHORT).show();
			} else if (smsCode.length() == 0) {
				Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
			} else if (password.length() < 6) {
				Toast.makeText(getApplicationContext(), "密码长度不能小于6位", Toast.LENGTH_SHORT).show();
			} else {
				// loadingDialog stays null if onCreate's try block threw before creating it.
				if(loadingDialog != null){
					loadingDialog.show();
				}
				Map<String, String> param = new HashMap<String, String>();
				param.put("mobile", mobile);
				param.put("password", password);
				param.put("code", smsCode);
				param.put("channelid", SystemUtils.getUmengChannel(context));
				param.put("parent", parentCode);
				param.put("mtype", "1");
				param.put("mid", SystemUtils.getSetupPref(context, "mechineid"));

				User.regist(param, registListener);
			}
			break;

		case R.id.text_protocal:
			Intent intent = new Intent(this,LxProtocal.class);
			this.startActivity(intent);
			break;

		}
	}

	private TextView titleName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		Intent intent = this.getIntent();
		context = this;
		// 60000 ms total with 1000 ms ticks gives the 60-second resend lock.
		countDownTimer = new SmsCountDownTimer(60000, 1000);
		this.backButton = this.findViewById(R.id.content_bar_back);
		this.titleName = (TextView) this.findViewById(R.id.content_bar_title);
		this.smsButton = (Button) this.findViewById(R.id.send_sms);
		this.picCodeButton = (Button) this.findViewById(R.id.send_piccode);
		codeImageView = (ImageView)this.findViewById(R.id.code_pic);
		this.registButton = this.findViewById(R.id.btn_regist);
		this.accountInput = (EditText) this.findViewById(R.id.input_useraccount);
		this.protocolView = this.findViewById(R.id.text_protocal);
		// An exception in this block leaves later inputs and listeners unset and loadingDialog
		// null; it is only logged.
		try {
			this.smsCodeInput = (EditText) this.findViewById(R.id.input_code);
			this.picCodeInput = (EditText) this.findViewById(R.id.input_piccode);
			this.passwordInput = (EditText) this.findViewById(R.id.input_psw);
			this.parentCodeInput = (EditText) this.findViewById(R.id.input_parentcode);
			this.titleName.setText("注册");
			this.backButton.setOnClickListener(this);
			this.smsButton.setOnClickListener(this);
			this.picCodeButton.setOnClickListener(this);
			this.registButton.setOnClickListener(this);
			this.protocolView.setOnClickListener(this);
			loadingDialog = new LoadingDialog2(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
