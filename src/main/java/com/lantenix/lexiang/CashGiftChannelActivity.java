/*
 * Lets the user pick the account that receives a cash gift and checks the balance before
 * submitting. onCreate reads the gift extras, applies the same login redirects as the other
 * screens and, for valid parameters, calls submitExchange at once with category "zfb".
 * submitExchange compares wealthValue to giftWorth and either shows the insufficient area or opens
 * CashGiftSubmitActivity for result 21. Any 1001 result updates wealthValue and is passed straight
 * back to the caller. updateAccountViews shows the bind notice or the per-account buttons from
 * wxAccount and zfbAccount, which accountListener fills.
 */
package com.lantenix.lexiang;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.UserInfoModel;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CashGiftChannelActivity extends Activity implements View.OnClickListener{

	private Context context;
	private View backView;
	private TextView titleView;
	private String userId=null;
	private String userName;
	private String scode=null;
	private String giftName;
	private String giftId;
	/**
	 * Parsed from the "giftworth" extra as an int; it is compared with the balance and sent back
	 * out as text.
	 */
	private int giftWorth;
	private String giftCash;
	private String giftType;
	private String wealthValue;
	private TextView giftNameView;
	private TextView giftWorthView;
	private View exchangeArea;
	private View unexchangeArea;
	private ImageView weixinButton;
	private ImageView zhifubaoButton;
	private View wxArea;
	private View zfbArea;
	/**
	 * category and categoryValue are set from the tapped button, or "zfb" in onCreate, just before
	 * each submitExchange call.
	 */
	private String category;
	private String categoryValue;
	/**
	 * Start as "" so the equals checks in updateAccountViews can run before any account data
	 * arrives.
	 */
	private String wxAccount="";
	private String zfbAccount="";
	private TextView unexchangeNotice;
	
	/**
	 * The payload is unwrapped from "items" when present; if the reply is not JSON, msg is passed
	 * unchanged to UserInfoModel.StringToModel.
	 */
	HttpHelper.HttpStatusListener accountListener=new HttpHelper.HttpStatusListener(){

		@Override
		public void failed(String msg) {
			Toast.makeText(context, "请检查网络",  Toast.LENGTH_SHORT).show();
		}

		@Override
		public void success(String msg) {
			System.out.println(msg);
			try {
				JSONObject jsonObject=new JSONObject(msg);
				if(jsonObject.has("items")){
					msg=jsonObject.getString("items");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UserInfoModel userInfo=UserInfoModel.StringToModel(msg);
			wxAccount=userInfo.getWxaccount();
			zfbAccount=userInfo.getZfbaccount();
			updateAccountViews();
		}
	};
	
	 /**
	  * The literal text "null" is treated as no account. With both empty, the bind notice is shown
	  * and made clickable; otherwise the exchange area appears with one row per bound account.
	  */
	 @TargetApi(23)
	private void updateAccountViews()
	 {
		 if(wxAccount.equals("null"))wxAccount="";
		 if(zfbAccount.equals("null"))zfbAccount="";
		 if(wxAccount.equals("")&&zfbAccount.equals(""))
		 {
			 unexchangeArea.setVisibility(View.VISIBLE);
			 exchangeArea.setVisibility(View.GONE);
			 unexchangeNotice.setText("去绑定提现账户");
			 unexchangeNotice.setOnClickListener(this);
		 }else
		 {
			 unexchangeArea.setVisibility(View.GONE);
			 exchangeArea.setVisibility(View.VISIBLE);
			 // This text sits in the hidden area so that when submitExchange later reveals it for
			 // a low balance, the right message shows. onClick tells the two states apart by this
			 // text.
			 unexchangeNotice.setText("曝光币不足,不可兑换");
			 
			 if(!wxAccount.equals(""))
			 {
				 weixinButton.setVisibility(View.VISIBLE);
				 wxArea.setVisibility(View.VISIBLE);
				 weixinButton.setOnClickListener(this);
				 }
			 else
				 wxArea.setVisibility(View.GONE);	
			 if(!zfbAccount.equals(""))
			 {
	           zhifubaoButton.setVisibility(View.VISIBLE);
	           zfbArea.setVisibility(View.VISIBLE);
	           zhifubaoButton.setOnClickListener(this);
	           }
			 else
              zfbArea.setVisibility(View.GONE);
			 
		 }
	 }
	/**
	 * 向上个界面返回
	 */
	private void returnResult(){
		// ""+wealthValue turns a null balance into the string "null" rather than omitting the
		// extra.
		Intent intent=new Intent();
		System.out.println(wealthValue+"现金兑换渠道选择");
		intent.putExtra("wealthval", ""+wealthValue);
		setResult(1001, intent);
		finish();
	}
	
	//判断是否满足兑换条件(以及结果)
	private void submitExchange()
	{
		Intent intent=new Intent(CashGiftChannelActivity.this,CashGiftSubmitActivity.class);
		 intent.putExtra("giftname", giftName);
	      intent.putExtra("giftid", giftId);
	      intent.putExtra("gifttype", giftType);
	      intent.putExtra("giftworth", giftWorth+"");
	      intent.putExtra("giftcash",giftCash);
	      intent.putExtra("category",category);
	      intent.putExtra("categoryval",categoryValue);
	      intent.putExtra("wealthval", wealthValue+"");
	      
	      System.out.println(wealthValue+"--------"+giftWorth);

	      // wealthValue may come back as "50.00" or "150.0", so it is read as a float. For
	      // example, balance 80 against worth 100 shows the insufficient area instead of
	      // submitting.
	      if(Float.valueOf(wealthValue)<giftWorth)
	      {
	    	  //曝光币不足
	    	  exchangeArea.setVisibility(View.GONE);
	    	  unexchangeArea.setVisibility(View.VISIBLE);
	      }
	      else
	      startActivityForResult(intent, 21);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);  
		// Both CashGiftSubmitActivity and MyAccountActivity are started with request code 21, so a
		// 1001 from either closes this screen and passes the balance upward. A missing "wealthval"
		// keeps the old value.
		if(resultCode == 1001){
			if(data!=null){
				String data_new=data.getStringExtra("wealthval");
				if(data_new!=null){
					wealthValue=data_new;
					}
				}
			returnResult();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
        {
             case R.id.content_bar_back:
                   returnResult();
                   break;
             case R.id.unexchangenotice:
                   // Only the bind text opens the account screen; tapping the insufficient-balance
                   // text does nothing.
                   String notice_str=unexchangeNotice.getText().toString();
                   if(notice_str.contains("绑定"))
                   {
                	   Intent intent=new Intent(CashGiftChannelActivity.this,MyAccountActivity.class);
               		   startActivityForResult(intent, 21);
                   }
                   break;
             case R.id.weixinbtn:
                    // The chosen account string travels to the submit screen as "categoryval".
                    category="wx";
                    categoryValue=wxAccount;
                    submitExchange();
                    break;
             case R.id.zhifubaobtn:
            	   category="zfb";
            	   categoryValue=zfbAccount;
            	   submitExchange();
            	   break;
        }
	}

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
            super.onCreate(savedInstanceState);
         Map login= toolsActivity.validatelogin();
         if(login.containsKey("login")){
            startActivity(new Intent(CashGiftChannelActivity.this, LoginActivityNew.class));
            finish();
         }else{
            if(login.get("mtype").toString().equals("0")){
               startActivity(new Intent(CashGiftChannelActivity.this, IdentitySelection.class));
               finish();
            }else{
               userId=login.get("uid").toString();
               scode=login.get("scode").toString();
               userName=login.get("uname").toString();
               this.setContentView(R.layout.exchange_channel_check);
               context = this;
               Intent intent=getIntent();
               giftName=intent.getStringExtra("giftname");
               giftId=intent.getStringExtra("giftid");
               // Integer.parseInt requires a whole-number string: "100" works, while "100.0"
               // throws NumberFormatException.
               giftWorth=Integer.parseInt(intent.getStringExtra("giftworth"));
               giftCash=intent.getStringExtra("giftcash");
               giftType=intent.getStringExtra("gifttype");
               wealthValue=intent.getStringExtra("wealthval");
               giftNameView=(TextView)findViewById(R.id.giftname);
               giftWorthView=(TextView)findViewById(R.id.giftworth);
               exchangeArea=findViewById(R.id.exchangearea);
               unexchangeArea=findViewById(R.id.unexchangearea);
               weixinButton=(ImageView)findViewById(R.id.weixinbtn);
               zhifubaoButton=(ImageView)findViewById(R.id.zhifubaobtn);
               wxArea=findViewById(R.id.wxarea);
               zfbArea=findViewById(R.id.zfbarea);
               unexchangeNotice=(TextView)findViewById(R.id.unexchangenotice);
               
               titleView = (TextView) findViewById(R.id.content_bar_title);
               titleView.setText("兑换现金");
               backView = findViewById(R.id.content_bar_back);
               backView.setOnClickListener(this);
               
               // The name label shows the cash amount, e.g. giftCash "10" displays as "10元".
               giftNameView.setText(giftCash+"元");
               giftWorthView.setText(giftWorth+"曝光币");
               
              
               
               // With a non-empty name and id and a non-negative worth, the screen advances
               // immediately with the "zfb" channel; otherwise it only shows a parameter-error
               // toast.
               if(!giftName.equals("") && !giftId.equals("") && giftWorth>=0)
               {
            	   category="zfb";
            	   categoryValue=zfbAccount;
            	   submitExchange();
               }else
               {
           	      Toast.makeText(context, "参数错误",  Toast.LENGTH_SHORT).show();
               }
            }
         }
    }

	@Override
    public void onResume()
    {
            super.onResume();
            MobclickAgent.onResume(this);
    }
    @Override
    public void onPause()
    {
            super.onPause();
            MobclickAgent.onPause(this);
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
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles the first back press like the title-bar back button, returning the current
		// balance with 1001.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			returnResult();
		}
		return false;
	}
}
