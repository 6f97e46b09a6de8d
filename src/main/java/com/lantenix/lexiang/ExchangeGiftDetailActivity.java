/*
 * Shows one gift's details, passed in through the launching intent, and lets a logged-in user go
 * on to redeem it. onCreate checks login first, and only a logged-in user whose mtype is not "0"
 * gets the layout, the gift extras and the image load. The submit button routes to one of three
 * redemption screens by gift type and name, passing the gift extras plus the current wealth value.
 * onActivityResult takes back an updated wealth value under result code 1001. Leaving by the back
 * bar or the back key returns that value to this screen's caller with the same code 1001, so the
 * wealth value flows through this screen in both directions.
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.application.ImageLoader2;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.ui.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class ExchangeGiftDetailActivity extends Activity implements View.OnClickListener {
    private View backView;
    private TextView titleView; //title

    private String uid;
    private String scode;

    private TextView nameView;
    private TextView worthView;
    private TextView descView;
    private TextView attentionView;
    private TextView processView;
    private CircleImageView imageView;
    private Button submitButton; //立即兑换

    private String giftName; //礼物名称
    private String giftId ; //礼物id
    private String giftWorth ; //礼物价值
    private String giftCash; //礼物需要人命币
    private String giftType; //礼物类型
    private String wealthValue; //身家值
    private String giftProcess ; //兑换流程
    private String giftDesc ; //礼物描述
    private String giftImage ;
    private String giftAttention ;

    private Intent intent;


    /**
     * Ends each sentence at a Chinese full stop with a line break and makes the text end with
     * exactly one full stop. A trailing "。" is cut first so the appended one does not double:
     * "A。B。" becomes "A。B", then "A。\nB。". Empty input is returned unchanged.
     */
    private String formatText(String origin){
        if(!origin.equals("")){
            // Holds the last character of origin, not the first.
            String firstText = origin.substring(origin.length()-1);
            if(firstText.equals("。")){
                origin = origin.substring(0,origin.length()-1);
            }
            origin = origin.replace("。","。\n")+"。";
        }
        return origin;
    }
    /**
     * Hands the possibly updated wealth value back to the caller under result code 1001, the same
     * code this screen accepts from the redemption screens in onActivityResult.
     */
    private void finishWithResult(){
        Intent intent = new Intent();
        intent.putExtra("wealthval",wealthValue);
        setResult(1001,intent);
        finish();
    }
    //打开兑换礼物渠道
    public void openGiftChannel(){
        /*
          根据不同的礼物打开不同的兑换礼物渠道
          微信兑换, 其他兑换

          */
        if(giftType.equals("2")){
            // Type "2" splits by name: a name containing "微信" goes to WechatGiftActivity, and
            // every other type-2 gift goes to MaterialGiftActivity. Type "1" goes to the cash
            // channel.
            if(giftName.indexOf("微信")>=0){
                intent = new Intent(ExchangeGiftDetailActivity.this, WechatGiftActivity.class);
            }else{
                intent = new Intent(ExchangeGiftDetailActivity.this, MaterialGiftActivity.class);
            }
        }else if(giftType.equals("1")){
            intent = new Intent(ExchangeGiftDetailActivity.this, CashGiftChannelActivity.class);
        }else{
            // Any other type value shows an error toast and starts no screen.
            Toast.makeText(ExchangeGiftDetailActivity.this,"礼物信息有误,请联系客服解决",Toast.LENGTH_SHORT).show();
            return;
        }
        // Uses the same extra keys this screen reads in onCreate, and adds the current wealth
        // value so the next screen sees any change returned earlier.
        intent.putExtra("giftname",giftName);
        intent.putExtra("giftid",giftId);
        intent.putExtra("gifttype",giftType);
        intent.putExtra("giftcash",giftCash);
        intent.putExtra("giftworth",giftWorth);
        intent.putExtra("wealthval",wealthValue);
        // onActivityResult does not check request code 21; only the result code decides whether
        // the wealth value is taken.
        startActivityForResult(intent,21);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("gift","" + resultCode);
        // Only result code 1001 carries a new wealth value, and a missing extra leaves the stored
        // value as it is.
        if(resultCode==1001){
            String wealthVal = data.getStringExtra("wealthval");
            if(wealthVal!=null){
                this.wealthValue = wealthVal;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.content_bar_back:
                finishWithResult();
                break;
            case R.id.submit :
                openGiftChannel();
                break;
            default:
                break;
        }
    }
    /**
     * Created in onCreate, and only on the logged-in path, where it fetches the gift image once.
     */
    ImageLoader2 imageLoader ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //检查是否登录
        Map<String,Object> result = toolsActivity.validatelogin();
        // A "login" key in the result means the user is not logged in, and mtype "0" sends the
        // user to identity selection. Each redirect finishes this activity so the gift screen is
        // not left under it.
        if (result.containsKey("login")) {
            Intent intentlogin = new Intent(this, LoginActivityNew.class);
            startActivity(intentlogin);
            finish();
        } else {
            if (result.get("mtype").toString().equals("0")) {
                Intent intentlogin = new Intent(this, IdentitySelection.class);
                startActivity(intentlogin);
                finish();
            } else {
                uid = result.get("uid").toString();
                scode = result.get("scode").toString();
                imageLoader = new ImageLoader2();
                setContentView(R.layout.activity_exchange_gift_detail);
                Intent intent = getIntent();

                //获取礼物信息
                giftName = intent.getStringExtra("giftname");
                giftId = intent.getStringExtra("giftid");
                giftWorth = intent.getStringExtra("giftworth");
                giftCash = intent.getStringExtra("giftcash");
                giftType = intent.getStringExtra("gifttype");
                // This is the value finishWithResult returns later, unless onActivityResult has
                // replaced it.
                wealthValue = intent.getStringExtra("wealthval");
                giftProcess = intent.getStringExtra("giftprocess");
                giftAttention = intent.getStringExtra("giftattention");
                giftDesc = intent.getStringExtra("giftdesc");
                giftImage = intent.getStringExtra("giftimage");
                backView = findViewById(R.id.content_bar_back);
                backView.setOnClickListener(this);
                titleView = (TextView) findViewById(R.id.content_bar_title);
                titleView.setText("礼物详情");
                //显示礼物信息
                nameView = (TextView) findViewById(R.id.giftname);
                worthView = (TextView) findViewById(R.id.giftworth);
                descView = (TextView) findViewById(R.id.giftdesc);
                attentionView = (TextView) findViewById(R.id.giftattention);
                imageView = (CircleImageView) findViewById(R.id.img);
                processView = (TextView) findViewById(R.id.giftprocess);
                nameView.setText(giftName);
                // The "" prefix turns a null extra into the text "null" instead of passing null to
                // setText.
                worthView.setText("" + giftWorth);
                descView.setText(formatText(giftDesc));
                processView.setText(formatText(giftProcess));
                attentionView.setText(formatText(giftAttention));
                // An empty image URL shows duihuan_default at once, while a failed load falls back
                // to a different picture, gift_default, in imageCallback.
                if(!giftImage.equals("")){
                    // Flag 1 is passed through to the callback, which ignores it.
                    imageLoader.loadDrawableAsync(1,giftImage,imageCallback);
                }else{
                    imageView.setImageResource(R.drawable.duihuan_default);
                }
                submitButton = (Button) findViewById(R.id.submit);
                submitButton.setOnClickListener(this);

            }
        }
    }
    /**
     * Both callbacks write to imageView, which onCreate assigns before the load starts.
     */
    ImageLoader2.DrawableCallback imageCallback = new ImageLoader2.DrawableCallback() {
        @Override
        public void onLoadFailed(Integer flag) {
            imageView.setImageResource(R.drawable.gift_default);
        }
        @Override
        public void onLoadSuccess(Integer flag, Drawable drawable) {
            imageView.setImageDrawable(drawable);
        }
    };
    /**
     * Reports a network failure with a toast; on success it parses the response, and its empty
     * branch takes no action on the items.
     */
    HttpHelper.HttpStatusListener httpListener=new HttpHelper.HttpStatusListener() {
        @Override
        public void failed(String error) {
            //加载数据失败
            Toast.makeText(ExchangeGiftDetailActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void success(String dataStr) {
            MsgAndCode mc = MsgAndCode.StringToModel(dataStr);
            String message = mc.getitems();
            if (!message.equals("")) {

            }
        }

    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down event (repeat count 0) returns the result, so holding the key
        // does not finish the screen again.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finishWithResult();
        }
        return false;
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics agent records the time this screen is
        // in the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    public void onStop() {
        super.onStop();
    }
}
