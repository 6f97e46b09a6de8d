/*
 * Runs the launch screen, which either shows a four-page first-run guide or fetches and shows a
 * splash ad before moving on to HallActivity. An intent extra msgtype of "1" sends the user to
 * MyNewsActivity instead. onCreate checks a local SQLite table, ScrollView, for any row: a row
 * means the last guide page was reached before, so the ad path runs; otherwise the guide path
 * runs. On the ad path, each branch of the ad response handling posts a delayed message to
 * handler, and handler calls loginAndEnter unless jumpPending was set first by skip, ad click or
 * back. loginAndEnter sends a login log when a saved user has a uid, then starts HallActivity and
 * finishes.
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantenix.lexiang.application.ImageLoader2;
import com.lantenix.lexiang.application.MyApplication;
import com.lantenix.lexiang.commonlib.model.UserInfoModel;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.lantenix.lexiang.commonlib.netconn.User;
import com.lantenix.lexiang.model.PhoneInfo;
import com.lantenix.lexiang.util.SkipCountDownTimer;
import com.lantenix.lexiang.util.SystemUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeNewActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener{
	/**
	 * The length of this array, four, sets the number of guide pages and dots, and every page or
	 * dot index check is bounded by it. The layout's R.id.ll must therefore hold at least this
	 * many child dots.
	 */
	private static final int [] guideImages = new int[] {
		R.drawable.newguide1,
		R.drawable.newguide2,
		R.drawable.newguide3,
		R.drawable.newguide4
	};
	
	private RelativeLayout adsLayout;
	private TextView countDownText;
	private ImageView adImageView;
	private SkipCountDownTimer countDownTimer;
	private ViewPager viewPager;
	private int currentDot;
	/**
	 * Set true by skip, ad click and back so that the pending delayed message to handler does
	 * nothing and entry cannot run twice.
	 */
	private Boolean jumpPending = false;
	/**
	 * Cleared in onPause and set at the end of onResume; checkAndEnterHall reads and sets it.
	 */
	public boolean isActive = false;
	private Context context;
	private PhoneInfo phoneInfo;
	private String appId = "YOUR_APP_ID";
	ImageLoader2 imageLoader;
	private String adUrl = "";
	private String adImageUrl = "";
	private String adType = "";
	private String adOs = "";	
	private String adClickMonitorUrl = "";
	/**
	 * Stays empty unless the ad response carries adimpresslogurl, which is parsed as a JSON array
	 * of URLs.
	 */
	private JSONArray impressionLogUrls = new JSONArray();
	/**
	 * Fallback value, overwritten by the installed package's versionCode in sendSetupLog and
	 * loginAndEnter unless that lookup throws NameNotFoundException.
	 */
	private int versionCode = 38;
	private ImageView[] dotViews;
	private TextView enterButton;
	private UserInfoModel userInfo;
	
	private SQLiteDatabase database = null;
	private ArrayList<View> pageViews;
	private ViewListPagerAdapter pagerAdapter;
	
	/**
	 * Out-of-range indexes are ignored; with four images, -1 and 4 both return.
	 */
	private void showPage(int pageIndex) {
		if (pageIndex < 0 || pageIndex >= guideImages.length) {
			return;
		}
		viewPager.setCurrentItem(pageIndex);
	}
	
	/**
	 * Built with the no-argument constructor during activity construction, so messages run on the
	 * main thread. Any message triggers entry: after 2000 ms when no ad is shown, or after 5000 ms
	 * to match the ad countdown.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!jumpPending) {
				loginAndEnter();
			}
		}		
	};
	
	/**
	 * Device fields go into the request only when phoneInfo is non-null; otherwise the request is
	 * still sent with no parameters.
	 */
	private void loadSplashAd() {
		Map<String, String> params = new HashMap<String, String>();
		if (phoneInfo != null) {
			params.put("adtype", "app");
			params.put("os", "android");
			params.put("imei", phoneInfo.getImei());
			params.put("mac", phoneInfo.getMac());
			params.put("android", phoneInfo.getAndroidId());
			params.put("imsi", phoneInfo.getImsi());
			params.put("major", phoneInfo.getMajor());
			params.put("minor", phoneInfo.getMinor());
			params.put("nettype", phoneInfo.getNetworktype());
			params.put("net_operator", phoneInfo.getOperator());
			params.put("width", String.valueOf(phoneInfo.getDevicewidth()));
			params.put("height", String.valueOf(phoneInfo.getDeviceheight()));
			params.put("model" , phoneInfo.getModel());
			params.put("brank" , phoneInfo.getBrand());
		}
		Task.getSplashAdv(params, new HttpHelper.HttpStatusListener() {
			
			@Override
			public void success(String result) {
				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					String msg = object.getString("msg");
					// Any non-zero code, or an empty items string, counts as "no ad" and falls
					// back to the 2-second entry.
					if (code == 0) {
						String apps = object.getString("items");
						if (apps.equals("")) {
							handler.sendEmptyMessageDelayed(0, 2000);
						} else {
							JSONObject adObject = new JSONObject(apps);
							adImageUrl = adObject.getString("imageurl");
							adUrl = adObject.getString("advurl");
							adType = adObject.getString("advtype");
							adOs = adObject.getString("advos");
							// Both optional fields default to "" so later checks can test for
							// emptiness instead of presence.
							adClickMonitorUrl = adObject.has("adclickmonitorurl") ? adObject.getString("adclickmonitorurl") : "";
							String sImpressionLogURls = adObject.has("adimpresslogurl") ? adObject.getString("adimpresslogurl") : "";
							if (!sImpressionLogURls.equals("")) {
								impressionLogUrls = new JSONArray(sImpressionLogURls);
							}
							if (!adImageUrl.equals("")) {
								imageLoader.setMaxSize(1080);
								imageLoader.displayImage(adImageView, adImageUrl, new ImageLoader2.ImageViewCallback() {

									@Override
									public void onLoadFailed(ImageView imageView) {
										handler.sendEmptyMessageDelayed(0, 2000);
									}


									@Override
									public void onLoadSuccess( final ImageView imageView,
											final Drawable drawable) {
										if (drawable != null) {
											// Posting through handler runs the view changes on the
											// main thread. The 5-second countdown with 1-second
											// ticks and the 5000 ms delayed message make entry
											// line up with the countdown's end.
											handler.post(new Runnable() {
												
												@Override
												public void run() {
													countDownText.setVisibility(View.VISIBLE);
													imageView.setImageDrawable(drawable);	
													countDownTimer = new SkipCountDownTimer(
															5 * 1000, 1000, countDownText);
													countDownTimer.start();
													handler.sendEmptyMessageDelayed(0, 5000);
												}
											});
										} else {
											handler.sendEmptyMessageDelayed(0, 2000);
										}
									}
								});
								// Impression URLs are requested once displayImage has been
								// started, without waiting for the image to load.
								if (impressionLogUrls.length() > 0 ) {
									for (int i = 0; i < impressionLogUrls.length(); i++) {
										HttpHelper.OpenUrlGet(impressionLogUrls.get(i).toString());
									}
								}
							} else {
								handler.sendEmptyMessageDelayed(0, 2000);
							}
						}
					} else {
						handler.sendEmptyMessageDelayed(0, 2000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessageDelayed(0, 2000);
				}
			}
			
			@Override
			public void failed(String msg) {
				handler.sendEmptyMessageDelayed(0, 2000);
			}
		});
	}


	@Override
	public void onPageScrollStateChanged(int state) {
				
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}


	@Override
	public void onPageSelected(int position) {
		selectDot(position);
	}
	
	/**
	 * The disabled dot marks the current page. Example: with currentDot 0 and position 2, dot 2 is
	 * disabled, dot 0 is re-enabled, currentDot becomes 2 and the enter button is updated. A
	 * repeat of the current position returns early.
	 */
	private void selectDot(int position) {
		if (position < 0 || position > guideImages.length - 1 || currentDot == position) {
			return;
		}

		dotViews[position].setEnabled(false);
		dotViews[currentDot].setEnabled(true);

		currentDot = position;
		
		updateEnterButton();
	}

	/**
	 * Enters the hall only when isActive is already true; otherwise it only sets the flag.
	 */
	private void checkAndEnterHall() {
		Log.d("test", "this.hasWindowFocus():" + this.hasWindowFocus());
		if (isActive) {
			Intent intent = new Intent(this, HallActivity.class);
			startActivity(intent);
			finish();
		} else {
			isActive = true;
		}
	}
	
	private int touchX, touchY;
	/**
	 * Keeps the latest touch point on the ad image for the jiekua click URL. Returning false
	 * leaves the event unconsumed, so the click listener still fires.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motion) {
			touchX = (int) motion.getX();
			touchY = (int) motion.getY();
			return false;
		}
	};

	//记录手机安装信息的请求
	private void sendSetupLog(){
		// A new machine id is made and saved on each call, which happens only on the guide path.
		final String channelname = SystemUtils.getUmengChannel(context);
		Long timestamp = System.currentTimeMillis();
		int nextInt = new Random().nextInt(1000);
		// The random part is not padded. For example, 1234567890123 and 42 give "123456789012342",
		// so the id length varies.
		String machineid = timestamp+String.valueOf(nextInt);
		SystemUtils.saveMachineId(context, machineid);
		PhoneInfo phoneInfo = SystemUtils.getPhoneInfo(context);
		try {
			PackageManager pm=context.getPackageManager();
			PackageInfo pinfo=pm.getPackageInfo("com.lantenix.lexiang",0);
			versionCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Map<String, String> params=new HashMap<String, String>();
		params.put("mechineid", machineid);
		params.put("channelid", channelname);
		// Without READ_PHONE_STATE (not yet granted on a first run) phoneInfo is null, as in
		// loadSplashAd; the device fields are then left out.
		if (phoneInfo != null) {
			params.put("model", phoneInfo.getModel());
			params.put("imei", phoneInfo.getImei());
		}
		params.put("version", String.valueOf(versionCode));
		// The response is only logged; navigation never waits for it.
		User.addSetupAppLog(params, new HttpHelper.HttpStatusListener() {

			@Override
			public void success(String result) {
				Log.e("Message", result);
			}
			
			@Override
			public void failed(String msg) {
				Log.e("Message", msg);
			}
		});
	}
	private void loginAndEnter(){
		// Without a saved uid, the hall opens at once and no login log is sent.
		if(userInfo == null||userInfo.getuid().equals("")){
			enterHall();
			finish();
			return;
		}
		Log.e("test",userInfo.getface()+"--"+userInfo.getuname()+"--"+userInfo.getuid()+"--"+userInfo.getMtype()+"welcomenew");
		final String channelname = SystemUtils.getUmengChannel(context);
		PhoneInfo phoneInfo = SystemUtils.getPhoneInfo(context);
		try {
			PackageManager pm=context.getPackageManager();
			PackageInfo pinfo=pm.getPackageInfo("com.lantenix.lexiang",0);
			versionCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Map<String, String> params=new HashMap<String, String>();
		params.put("uid", userInfo.getuid());
		params.put("scode", userInfo.getScode());
		params.put("channelid", channelname);
		if (phoneInfo != null) {
			params.put("model", phoneInfo.getModel());
			params.put("imei", phoneInfo.getImei());
		}
		params.put("version", String.valueOf(versionCode));
		// The login log request is fired and HallActivity starts right away, without waiting for
		// this callback.
		User.addloginlog(params, new HttpHelper.HttpStatusListener() {

			@Override
			public void success(String result) {
				Log.e("Message", result);
			}
			
			@Override
			public void failed(String msg) {
				Log.e("Message", msg);
			}
		});
		Intent intent = new Intent(context, HallActivity.class);
		startActivity(intent);
		finish();
	}
	private void enterHall() {
		Intent intent = new Intent(this, HallActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * The adapter wraps an empty list here. showGuide fills the list before setAdapter, and the ad
	 * path never sets an adapter.
	 */
	private void initPager() {
		pageViews = new ArrayList<View>();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new ViewListPagerAdapter(pageViews);
	}

	private void showGuide(){
		viewPager.setVisibility(View.VISIBLE);
		findViewById(R.id.ll).setVisibility(View.VISIBLE);
		findViewById(R.id.welcomebtn).setVisibility(View.VISIBLE);
		// Hides the ad image so that only the pager, dots and welcome button show on the guide
		// path.
		findViewById(R.id.imageView2).setVisibility(View.GONE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < guideImages.length; i++) {
			ImageView pageView = new ImageView(this);
			pageView.setLayoutParams(params);
			pageView.setBackgroundResource(guideImages[i]);	
			pageView.setScaleType(ImageView.ScaleType.FIT_XY);
			pageViews.add(pageView);
		}
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		
		initDots();
	}
	
	
	/**
	 * Uses the first children of R.id.ll as dots. Each dot is tagged with its index, which
	 * onClick's default branch reads to jump pages.
	 */
	private void initDots() {
		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.ll);
		dotViews = new ImageView[guideImages.length];
		for (int i = 0; i < guideImages.length; i++) {
			dotViews[i] = (ImageView) dotLayout.getChildAt(i);
			dotViews[i].setEnabled(true);
			dotViews[i].setOnClickListener(this);
			dotViews[i].setTag(i);
		}

		currentDot = 0;
		dotViews[currentDot].setEnabled(false);
	}

	/**
	 * Reaching the last page, index 3, inserts a 'viewed' row each time. onCreate only tests for a
	 * count above zero, so one row is enough to switch later launches to the ad path.
	 */
	private void updateEnterButton() {
		// 如果当前是最后一页，则显示"进入应用"按钮
		if (currentDot == guideImages.length - 1) {
			enterButton.setVisibility(View.VISIBLE);
			database.execSQL("INSERT INTO ScrollView VALUES ('viewed')");
		} else {
			// 如果当前不是最后一页，则隐藏"进入应用"按钮
			enterButton.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Close errors are only logged. Nulling the field makes repeat calls do nothing.
	 */
	public void closeDatabase() {
		if (database != null) {
			try {
				database.close();
			} catch (Throwable t) {
				android.util.Log.e("DB closed error", "DB closed error");
			}
			database = null;
		}
	}
	
	 /**
	  * Any result, whatever requestCode it carries (the ad opens with 101), leads to the hall,
	  * since the ad browser is the only activity started for a result here.
	  */
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	 {
		 super.onActivityResult(requestCode, resultCode, data);
		 Intent intent = new Intent(this, HallActivity.class);
			startActivity(intent);
			finish();
	 }
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.txtdaojishi:
				jumpPending = true;
				loginAndEnter();
				break;
			case R.id.imageView2:
				// For jiekua ads, ".05" and the Base64 of a JSON string of touch point and slot
				// size are appended to the URL. For example, a touch at (100,200) on a 1080x1920
				// screen encodes {"down_x":100,"down_y":200,"slot_h":1920,"slot_w":1080}.
				if (adOs.equals("jiekua") && !adUrl.equals("") && phoneInfo != null) {
					String transformParam = "{\"down_x\":" + touchX + ",\"down_y\":" + touchY
							+",\"slot_h\":" + phoneInfo.getDeviceheight() + ",\"slot_w\":" + phoneInfo.getDevicewidth() + "}";
					String transformResult = SystemUtils.base64Encode(transformParam);
					adUrl = adUrl + ".05" + transformResult;
				}
				if (!adClickMonitorUrl.equals("")) {
					HttpHelper.OpenUrlGet(adClickMonitorUrl);
				}
				// With no URL, the click monitor has still fired, but jumpPending stays false, so
				// the delayed message still enters the hall.
				if (adUrl == null || adUrl.equals("")) {
					return;
				}
				jumpPending = true;
				Intent intent1 = new Intent("android.intent.action.VIEW",
						Uri.parse(adUrl));
				startActivityForResult(intent1, 101);
				
				break;
			default:
				// Only dots reach this branch; their Integer tags come from initDots.
				int pagerId = (Integer) view.getTag();
				showPage(pagerId);
				// If the page change listener has already moved currentDot to this index, this
				// call returns early.
				selectDot(pagerId);
		}				
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//OpenOrCreate database
		database = openOrCreateDatabase("userdb",0,null);
		database.execSQL("CREATE TABLE IF NOT EXISTS ScrollView(isview varchar)");
		Intent seccondIntent = getIntent();
		String msgtype= seccondIntent.getStringExtra("msgtype");
		
		if(msgtype!=null){
			// The redirect happens before the layout is set, so no views or requests are set up.
			if(msgtype.equals("1")){
				Intent intent = new Intent(this, MyNewsActivity.class);
				startActivity(intent);
				finish();
				return;
			}
		}
		setContentView(R.layout.activity_welcome_new);
		context = this;
		userInfo = MyApplication.getInstance().loadUserInfo();
		SystemUtils.requestPhonePermission(this);
		SystemUtils.requestStoragePermission(this);
		phoneInfo = SystemUtils.getPhoneInfo(context);
		adsLayout = (RelativeLayout) findViewById(R.id.adsRl);
		countDownText = (TextView)findViewById(R.id.txtdaojishi);
		countDownText.setOnClickListener(this);
		adImageView = (ImageView) findViewById(R.id.imageView2);
		adImageView.setOnTouchListener(touchListener);
		adImageView.setOnClickListener(this);
		imageLoader = ImageLoader2.getInstance(this);
		// This timer is created but not started; loadSplashAd replaces and starts a new one once
		// the ad image loads.
		countDownTimer = new SkipCountDownTimer(5 * 1000, 1000, countDownText);
		Cursor cursor = database.rawQuery("SELECT * FROM ScrollView", null);
		initPager();
		// The cursor is closed in both branches before any further work.
		if (cursor.getCount() > 0) {
			cursor.close();
			loadSplashAd();
		} else {
			cursor.close();
			enterButton = (TextView) findViewById(R.id.enter_button);
			enterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					loginAndEnter();
				}
			});
			showGuide();
			sendSetupLog();//记录手机安装信息
		}
	}
	@Override
	protected void onDestroy() {
		viewPager = null;
		super.onDestroy();
		closeDatabase();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// Only the first back press (repeat count 0) acts; it blocks the pending delayed entry and
		// closes the screen without entering the hall.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			jumpPending = true;
			finish();
		}
		return false;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String msgType = intent.getStringExtra("msgtype");
		// Same msgtype redirect as onCreate, for when the activity receives a new intent while it
		// already exists.
		if(msgType != null && msgType.equals("1")){
			Intent intentMyNews = new Intent(this, MyNewsActivity.class);
			startActivity(intentMyNews);
			finish();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		isActive = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// After onPause has cleared the flag, the flag is false here, so the hall is entered only
		// if onResume runs twice without an onPause in between.
		if (isActive) {			
			checkAndEnterHall();
		}
		isActive = true;
	}
}
