/*
 * Shows the reward-rule table for invite ranks: onCreate checks the login state, shows the current
 * rank from the "rank" extra and calls loadRankHelp. loadRankHelp fetches the rules with an empty
 * parameter map, parses the items into inviteList and signals handler. The handler then adds one
 * row per rule to rankListLayout on the main thread. A failed request or a failed parse changes
 * nothing on screen.
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.User;
import com.lantenix.lexiang.model.InviteHelpModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInviteHelpActivity extends Activity implements View.OnClickListener{
    private Context context;
    private String uid,scode;
    private View backView;
    private TextView titleView;
    /**
     * Stays null until a successful reply is parsed, and is read only by the handler after that.
     */
    private List<InviteHelpModel> inviteList;
    private LinearLayout rankListLayout;
    private String rank;
    private TextView currentRankView;

    /**
     * Any message is handled the same way; an empty list adds no rows, so the layout keeps only
     * what the XML defines.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(inviteList.size()>0){
                populateRankList();
            }
        }
    };

    /**
     * Each rule becomes a horizontal row of four TextViews with weight 1, so the columns share the
     * width equally. Their order is rankinfo, num, shouyi and jiangli. Rows are 60 px tall with 34
     * px above and below, and each is appended after the existing children of rankListLayout.
     */
    private void populateRankList(){
        for(int i=0;i<inviteList.size();i++){
            InviteHelpModel ihm = inviteList.get(i);
            LinearLayout ll_helpitem = new LinearLayout(context);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,60);
            llp.setMargins(0,34,0,34);
            ll_helpitem.setOrientation(LinearLayout.HORIZONTAL);
            ll_helpitem.setGravity(Gravity.CENTER);

            TextView tv_rankinfo = new TextView(context);
            tv_rankinfo.setText(ihm.getRankinfo());
            tv_rankinfo.setGravity(Gravity.CENTER);
            ll_helpitem.addView(tv_rankinfo, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,1));

            TextView tv_num = new TextView(context);
            tv_num.setText(ihm.getNum().toString());
            tv_num.setGravity(Gravity.CENTER);
            ll_helpitem.addView(tv_num,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,1));

            TextView tv_shouyi = new TextView(context);
            tv_shouyi.setText(ihm.getShouyi());
            tv_shouyi.setGravity(Gravity.CENTER);
            ll_helpitem.addView(tv_shouyi,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,1));

            TextView tv_jiangli = new TextView(context);
            tv_jiangli.setText(ihm.getJiangli().toString());
            tv_jiangli.setGravity(Gravity.CENTER);
            ll_helpitem.addView(tv_jiangli, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,1));

            rankListLayout.addView(ll_helpitem,llp);
        }
    }

    private void loadRankHelp(){
        Map<String,String> params = new HashMap<>();
        // The request carries no parameters, and the failed callback ignores the error, leaving
        // the table empty.
        User.getRankHelp(params,new HttpHelper.HttpStatusListener() {
            @Override
            public void failed(String err) {
            }

            @Override
            public void success(String result) {
                try {
                    JSONObject resultObj = new JSONObject(result);
                    if(resultObj.has("items")){
                        resultObj.getString("items");
                    }
                    int code = resultObj.getInt("code");
                    // A reply without items throws JSONException here, which is caught below and
                    // only printed.
                    String items = resultObj.getString("items");
                    if(code!=0){
                        // A non-zero code shows the server's msg and adds no rows.
                        Toast.makeText(UserInviteHelpActivity.this,resultObj.getString("msg"),Toast.LENGTH_SHORT).show();
                        return;
                    }else{
                        Gson gson = new Gson();
                        try {
                           // A parse failure is swallowed, so no message is sent and inviteList
                           // keeps its previous value.
                           inviteList = gson.fromJson(items, new TypeToken<List<InviteHelpModel>>() {}.getType());
                            handler.sendEmptyMessage(0);
                        }catch (Exception e){ }

                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void closePage(){
        this.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.content_bar_back:
                closePage();
                break;
        }
    }


    /**
     * When validatelogin reports no login, this opens the login screen and finishes at once.
     * Otherwise it builds the page and starts the load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Map<String,Object> uinfo = toolsActivity.validatelogin();
        uid = uinfo.get("uid").toString();
        scode = uinfo.get("scode").toString();
        if(uinfo.containsKey("login")){
            startActivity(new Intent(UserInviteHelpActivity.this,LoginActivityNew.class));
            finish();
        }else{
            context=UserInviteHelpActivity.this;
            setContentView(R.layout.activity_user_invite_help);
            rank = getIntent().getStringExtra("rank");
            backView = findViewById(R.id.content_bar_back);
            backView.setOnClickListener(this);
            titleView = (TextView) findViewById(R.id.content_bar_title);
            titleView.setText("奖励规则");
            rankListLayout = (LinearLayout) findViewById(R.id.ll_helpitem);
            currentRankView = (TextView) findViewById(R.id.curruserrank);
            // The rank extra is shown with an "LV" prefix; for example, a rank of "3" is shown as
            // "LV3".
            currentRankView.setText("LV"+rank);
            loadRankHelp();
        }

    }
}
