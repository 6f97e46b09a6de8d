/*
 * Runs the daily sign-in screen. onCreate checks the login, loads the user's name and avatar, and
 * asks the server through User.issign whether today's sign-in is done. signStatusListener sets the
 * box and button from that reply. Only a not-yet-signed reply attaches the click listener that
 * sends User.sign, and signListener then reveals the reward. The avatar downloads on a worker
 * thread and reaches the UI through two Handlers. signParams is shared by both sign requests.
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.model.UserInfoModel;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.User;
import com.lantenix.lexiang.ui.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends Activity implements View.OnClickListener {
	private TextView titleView;
	private TextView rewardView;
	private TextView dateView;
	private String userId;
	private String sessionCode;	
	private View backButton;
	private TextView nameView;
	private RoundImageView faceImage;
	private String userName;
	private ImageView boxImage;
	private View signedArea;
	private View signArea;
	private Drawable faceDrawable;
	private Bitmap faceBitmap;
	private Button signButton;
	private String faceUrl;
	/**
	 * Set before the request and never reset, so each screen instance sends at most one sign
	 * request, even if that request fails.
	 */
	private Boolean signSubmitted = false;
	/**
	 * Filled in onCreate and reused for both issign and sign.
	 */
	private Map<String, String> signParams = new HashMap<>();
	
	HttpHelper.HttpStatusListener signListener = new HttpHelper.HttpStatusListener() {
		
		@Override
		public void success(String result) {
			MsgAndCode msgAndCode = MsgAndCode.StringToModel(result);
			if (msgAndCode.getcode() != 0) {
				Toast.makeText(SignActivity.this,msgAndCode.getmsg(), Toast.LENGTH_SHORT).show();
			} else {
				signArea.setVisibility(View.GONE);
				// The reward is shown as "+" followed by items as given; for example, items "5"
				// displays "+5".
				rewardView.setText("+" + msgAndCode.getitems());
				signedArea.setVisibility(View.VISIBLE);
				boxImage.setImageResource(R.drawable.openbox);
				signButton.setBackgroundResource(R.drawable.signbtnbg1);
				signButton.setText("已开启");
			}
		}
		
		@Override
		public void failed(String result) {
			Toast.makeText(SignActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
		}
	};
	
	HttpHelper.HttpStatusListener signStatusListener = new HttpHelper.HttpStatusListener() {
		
		@Override
		public void success(String result) {
			MsgAndCode msgAndCode = MsgAndCode.StringToModel(result);
			// Code 0 means not yet signed. This is the only place the button gets its click
			// listener, so otherwise it stays inert.
			if (msgAndCode.getcode() == 0) {
				boxImage.setImageResource(R.drawable.closebox);
				signButton.setBackgroundResource(R.drawable.signbtnbg);
				signButton.setOnClickListener(SignActivity.this);
			} else {
				boxImage.setImageResource(R.drawable.openbox);
				signButton.setBackgroundResource(R.drawable.signbtnbg1);
				signButton.setText("已开启");
				// Code 1011 carries sign_amount, shown after today's yyyy/MM/dd date. A parse
				// failure leaves the date text that onCreate set.
				if (msgAndCode.getcode() == 1011) {
					String items = msgAndCode.getitems();
					try {
						JSONObject json = new JSONObject(items);
						String amount = json.getString("sign_amount");
						if (!amount.equals("")) {
							SimpleDateFormat sDateFormat    =   new SimpleDateFormat("yyyy/MM/dd");    
							String date = sDateFormat.format(new java.util.Date()); 
							dateView.setText(date+",已获"+amount+"曝光币");
						}
					} catch (JSONException e) {
					}
					
				}
			}
		}
		
		@Override
		public void failed(String result) {
			Toast.makeText(SignActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
		}
	};
	
	private void closeActivity(){
		this.finish();
	}
	
	// onKeyDown
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press closes the screen, and repeated key events are ignored. The
		// method returns false in every case.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			closeActivity();
		}
		return false;
	}
	Runnable faceLoader = new Runnable(){

		@Override
		public void run() {
			try {
		        // Runs on a worker thread started by loadUserInfo. It stores the bitmap in fields,
		        // then signals the main thread to read them.
		        URL url = new URL(faceUrl);
		        URLConnection conn = url.openConnection();
		        conn.connect();
		        InputStream is = conn.getInputStream();
		        BitmapFactory.Options options = new BitmapFactory.Options();
		        // Requests decoding at one fifth of the width and height; a 500x500 image comes
		        // out at about 100x100.
		        options.inSampleSize = 5;
		        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
		        is.close();
		        faceBitmap = bitmap;
		        faceDrawable = new BitmapDrawable(null, bitmap);
		        
		        Message message = new Message();
		    	Bundle bundle = new Bundle();
		    	message.setData(bundle);
		    	faceSuccessHandler.sendMessage(message); 
		    } catch (IOException e) {
		    	e.printStackTrace();
		    	Message message = new Message();
		    	faceErrorHandler.sendMessage(message);
		    }			
		}
		
	};
	
	/**
	 * Created during field initialization, so it is bound to the main thread's looper and can
	 * touch views.
	 */
	Handler faceSuccessHandler = new Handler(){
    	
	    @Override
	    public void handleMessage(Message msg) {
		    faceImage.setImageDrawable(faceDrawable);
	    }
    };

    Handler faceErrorHandler = new Handler(){
    	
	    @Override
	    public void handleMessage(Message msg) {
		    faceImage.setImageResource(R.drawable.icon_user_001);
	    }
    };
    
	/**
	 * Unwraps "items" when present. If the body is not JSON, the raw text is parsed as the user
	 * model instead.
	 */
	private void loadUserInfo(){
		Map<String,String> params = new HashMap<String, String>();
		params.put("uid", userId);
		params.put("scode", sessionCode);
		User.getUserInfo(params, new HttpHelper.HttpStatusListener(){

			@Override
			public void success(String result) {
				System.out.println(result);
				String strResult = result;
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("items")) {
						strResult = jsonObject.getString("items");					
					} else {
						strResult = result;
					}
				} catch (JSONException jsonException) {
					jsonException.printStackTrace();
				}
				UserInfoModel userInfo = UserInfoModel.StringToModel(strResult);
				System.out.println(userInfo);
				faceUrl = userInfo.getface();
				userName = userInfo.getuname();
				// An empty avatar URL shows the default icon without any network call.
				if (!faceUrl.equals("")) {
					new Thread(faceLoader).start();
					Log.e("face",faceUrl);
				} else {
					faceImage.setImageResource(R.drawable.icon_user_001);
				}
				
				if (!userName.equals("")) {
					nameView.setText(userName);
				} 
				
			
		}

		@Override
		public void failed(String result) {
			System.out.println(result);
			Toast.makeText(SignActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
		}});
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
	public void onStart(){
		super.onStart();
	}
	@Override
	public void onStop(){
		super.onStop();
	}

	@Override
	public void onClick(View view){
		switch(view.getId()){
		case R.id.content_bar_back:
		{
			closeActivity();
		}
		break;

		
		case R.id.sign_btn:
		{
			// Ignores further taps while or after the single sign request.
			if (!signSubmitted) {
				signSubmitted = true;
				User.sign(signParams, signListener);
			}
		}
		break;
		}		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same login gate as the other screens: not logged in goes to login, and mtype "0" goes to
		// identity selection.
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
			setContentView(R.layout.activity_sign);		
			backButton = findViewById(R.id.content_bar_back);
			titleView = (TextView)findViewById(R.id.content_bar_title);
			titleView.setText("一键签到");
			backButton.setOnClickListener(this);
			
			signArea = findViewById(R.id.sign_area);
			signedArea = findViewById(R.id.signed_area);
			signButton = (Button)findViewById(R.id.sign_btn);
			faceImage = (RoundImageView)findViewById(R.id.facepic);
			rewardView = (TextView)findViewById(R.id.text_date);
			dateView = (TextView)findViewById(R.id.text_date1);			
			nameView = (TextView)findViewById(R.id.username);
			boxImage = (ImageView)findViewById(R.id.img_signbox);
			
			// Stays hidden until signListener reports a successful sign-in.
			signedArea.setVisibility(View.GONE);
			loadUserInfo();
			SimpleDateFormat sDateFormat    =   new SimpleDateFormat("yyyy/MM/dd");    
			String date = sDateFormat.format(new java.util.Date()); 
			// The date is set before issign, so it shows even when the status reply is not 1011.
			dateView.setText(date);
			signParams.put("uid", userId);
			signParams.put("scode", sessionCode);
			// The issign reply decides the box image and button state, and whether the button
			// becomes tappable.
			User.issign(signParams, signStatusListener);
		}		
	}
}
