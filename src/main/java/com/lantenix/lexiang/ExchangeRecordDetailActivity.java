/*
 * Shows the exchange record detail screen's title bar behind the same login check as the other
 * exchange screens. A user who is not logged in goes to login, and a user with mtype "0" goes to
 * identity selection. Both redirects finish this activity. Any other user gets the layout, the
 * "兑换详情" title and a back handler. Leaving by the back bar or the back key only finishes the
 * activity.
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class ExchangeRecordDetailActivity extends Activity implements View.OnClickListener {
    private View backView;
    private TextView titleView; //title

    private String uid;
    private String scode;

    /**
     * Finishes without calling setResult, so a caller that started this screen for a result gets
     * the default canceled result.
     */
    private void goBack(){
        Intent intent = new Intent();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.content_bar_back:
                goBack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //检查是否登录
        Map<String,Object> result = toolsActivity.validatelogin();
        // A "login" key in the result means the user is not logged in. Each redirect finishes this
        // activity so it is not left under the new screen.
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
                setContentView(R.layout.activity_exchange_record_detail);
                backView = findViewById(R.id.content_bar_back);
                backView.setOnClickListener(this);
                titleView = (TextView) findViewById(R.id.content_bar_title);
                titleView.setText("兑换详情");
            }
        }
    }
    /**
     * Reports a network failure with a toast; on success it parses the response, and its empty
     * branch takes no action on the items.
     */
    HttpHelper.HttpStatusListener httpListener=new HttpHelper.HttpStatusListener() {
        @Override
        public void failed(String error) {
            Toast.makeText(ExchangeRecordDetailActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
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
        // Only the first key-down event (repeat count 0) calls goBack, so holding the key does not
        // finish the activity more than once.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            goBack();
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
