/*
 * Shows an about screen with a version-check button, first sending the user to a login or
 * identity-selection screen when the login check requires it. On a normal start it also gathers
 * device details into a parameter map and sends them with Task.GetJiekuAdv, only logging whatever
 * comes back.
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.lantenix.lexiang.model.PhoneInfo;
import com.lantenix.lexiang.util.SystemUtils;
import com.lantenix.lexiang.util.AppUpdater;
import com.nostra13.universalimageloader.utils.L;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class AboutMeActivity extends Activity implements View.OnClickListener
{
	private Button checkVersionButton;
	private TextView titleText;
	private View backButton;

	private String uid;// 用户id
	private String scode;// 操作码

	private Context context;

	private void closeActivity()
	{
		finish();// 关闭activity
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.content_bar_back:
			closeActivity();

			break;
		case R.id.checkVersion:
			new AppUpdater(context,true).checkUpdate();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The map returned by validatelogin decides the route. A "login" key sends the user to log
		// in, an mtype of "0" sends them to identity selection, and only otherwise is the layout
		// set up; both redirects finish this activity.
		Map map = toolsActivity.validatelogin();
		if (map.containsKey("login"))
		{
			startActivity(new Intent(this, LoginActivityNew.class));
			finish();
		}
		else
		{
			if (map.get("mtype").toString().equals("0"))
			{
				startActivity(new Intent(this, IdentitySelection.class));
				finish();
			}
			else
			{
				// context must be set here, before SystemUtils.getPhoneInfo and the click handler
				// use it.
				context = this;

				uid = map.get("uid").toString();
				scode = map.get("scode").toString();

				setContentView(R.layout.activity_about_me);

				backButton = findViewById(R.id.content_bar_back);
				backButton.setOnClickListener(this);
				checkVersionButton=(Button)findViewById(R.id.checkVersion);
				checkVersionButton.setOnClickListener(this);
				titleText = (TextView) findViewById(R.id.content_bar_title);
				titleText.setText("关于我们");
				
	           	 PhoneInfo pi = SystemUtils.getPhoneInfo(context);
	      		 HashMap<String, String> params = new HashMap<String, String>();
	  			 params.put("adtype", "app");
	  			 params.put("os", "android");
	  			 params.put("imei", pi.getImei());
	  		     params.put("mac", pi.getMac());
	  		     params.put("android", pi.getAndroidId());
	  		     params.put("imsi", pi.getImsi());
			     params.put("major", pi.getMajor());
			     params.put("minor", pi.getMinor());
			     params.put("nettype", pi.getNetworktype());
			     params.put("net_operator", pi.getOperator());
			     // Screen sizes are converted with String.valueOf because the parameter map holds
			     // only strings.
			     params.put("width",String.valueOf(pi.getDevicewidth()));
			     params.put("height", String.valueOf(pi.getDeviceheight()));
	  			
				Task.GetJiekuAdv(params, new HttpHelper.HttpStatusListener()
				{

					@Override
					public void success(String data)
					{
						// Both outcomes are only logged; nothing on screen depends on the reply.
						L.e("Jieku", data);
					}

					@Override
					public void failed(String data)
					{
						L.e("Jieku", data);

					}
				});
				
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first event of a held back key closes the activity, and returning false leaves
		// the key reported as not handled.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
			closeActivity();// 关闭activity
		return false;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Kept paired with the MobclickAgent.onResume call in onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onStart()
	{
		super.onStart();

	}

	@Override
	public void onStop()
	{
		super.onStop();

	}



}
