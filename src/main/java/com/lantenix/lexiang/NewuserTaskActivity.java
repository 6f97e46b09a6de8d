/*
 * Shows a logged-in user's checklist of new-user tasks and marks each task open or done from the
 * user's profile on the server. onCreate first checks the login state. If the user is logged in
 * and has an identity type, it stores the uid and scode, sets up the title bar and calls
 * loadUserInfo. loadUserInfo parses the profile into userInfo and sets each task row's icon and
 * click listener. An open row shows an arrow and sends clicks to onClick, which starts the
 * matching edit, share or web screen. Screens started with request code 20 that return result 1001
 * cause onActivityResult to reload the profile, so the checklist refreshes.
 */
package com.lantenix.lexiang;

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
import com.lantenix.lexiang.commonlib.netconn.User;
import com.lantenix.lexiang.util.SystemUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so every row whose listener is set ends up in the single
 * onClick switch below.
 */
public class NewuserTaskActivity extends Activity implements View.OnClickListener {
    private View backButton;
    private TextView titleView;
    /**
     * Assigned only on the fully logged-in path of onCreate; the network callbacks use it for
     * their toasts.
     */
    private Context context;
    /**
     * Stays null until a response with an "items" field is parsed; onClick reads it to fill the
     * extras it passes on.
     */
    private UserInfoModel userInfo;
    private String userId, userScode;

    private void goBack() {
        finish();
    }

    /**
     * Sends uid, scode and the analytics channel id, then does all its work in the asynchronous
     * callback; the method itself returns before any row changes.
     */
    private void loadUserInfo() {

        Map<String, String> param = new HashMap<String, String>();
        param.put("uid", userId);
        param.put("scode", userScode);
        param.put("channelid", SystemUtils.getUmengChannel(context));
        User.getUserInfo(param, new HttpHelper.HttpStatusListener() {
            @Override
            public void success(String result) {
                System.out.println(result);
                try {
                    JSONObject resultObj = new JSONObject(result);
                    String resultStr = "";
                    // userInfo is replaced only when the response has "items"; otherwise the
                    // previous model, if any, is used again to redraw the rows.
                    if (resultObj.has("items")) {
                        resultStr = resultObj.getString("items");
                        userInfo = UserInfoModel.StringToModel(resultStr);
                        System.out.println(userInfo.getnature());
                    }
                    // If no profile has ever been parsed, the rows keep the icons and listeners
                    // from the layout.
                    if (userInfo == null) {
                        return;
                    }
                    // Both the literal text "null" and an empty string mean the face task is open:
                    // the arrow is shown and the row is clickable. Any other value shows the check
                    // icon and removes the listener so a done task cannot be reopened.
                    if (userInfo.getface().equals("null") || userInfo.getface().equals("")) {
                        ImageView ImageArrow = (ImageView) findViewById(R.id.firstface_img);
                        ImageArrow.setBackgroundResource(R.drawable.skin_icon_arrow_right);
                        findViewById(R.id.userfacearea).setOnClickListener(NewuserTaskActivity.this);
                    } else {
                        ImageView ImageArrow = (ImageView) findViewById(R.id.firstface_img);
                        ImageArrow.setBackgroundResource(R.drawable.checkbox_task);
                        findViewById(R.id.userfacearea).setOnClickListener(null);
                    }
                    // Nature counts as missing when it is the text "null" or the literal JSON
                    // array [""] holding one empty string; for example, ["x"] marks the task done.
                    if (userInfo.getnature().equals("null") || userInfo.getnature().equals("[\"\"]")) {
                        ImageView ImageArrow = (ImageView) findViewById(R.id.firstnatran_img);
                        ImageArrow.setBackgroundResource(R.drawable.skin_icon_arrow_right);
                        findViewById(R.id.uernatorn).setOnClickListener(NewuserTaskActivity.this);
                    } else {
                        ImageView ImageArrow = (ImageView) findViewById(R.id.firstnatran_img);
                        ImageArrow.setBackgroundResource(R.drawable.checkbox_task);
                        findViewById(R.id.uernatorn).setOnClickListener(null);
                    }
                    // Unlike the other rows, finishinfo keeps this activity as its listener in
                    // both branches. Only the icon tells open from done, and the profile screen
                    // stays reachable.
                    if (userInfo.getuname().equals("null") || userInfo.getuname().equals("")) {
                        ImageView ImageArrow = (ImageView) findViewById(R.id.firstinfo_img);
                        ImageArrow.setBackgroundResource(R.drawable.skin_icon_arrow_right);
                        findViewById(R.id.finishinfo).setOnClickListener(NewuserTaskActivity.this);
                    } else {
                        ImageView ImageArrow = (ImageView) findViewById(R.id.firstinfo_img);
                        ImageArrow.setBackgroundResource(R.drawable.checkbox_task);
                        findViewById(R.id.finishinfo).setOnClickListener(NewuserTaskActivity.this);
                    }
                    // Here the test is a boolean and true means the task is still open. For
                    // example, getFirstwx() == true gives the arrow and a clickable row.
                    if (userInfo.getFirstwx()) {
                        ImageView ImageArrow = (ImageView) findViewById(R.id.firstbindwx_img);
                        ImageArrow.setBackgroundResource(R.drawable.skin_icon_arrow_right);
                        findViewById(R.id.userweixin).setOnClickListener(NewuserTaskActivity.this);
                    } else {
                        ImageView ImageArrow = (ImageView) findViewById(R.id.firstbindwx_img);
                        ImageArrow.setBackgroundResource(R.drawable.checkbox_task);
                        findViewById(R.id.userweixin).setOnClickListener(null);
                    }
                    if (userInfo.getFirstwb()) {
                        ImageView ImageArrow = (ImageView) findViewById(R.id.firstbindwb_img);
                        ImageArrow.setBackgroundResource(R.drawable.skin_icon_arrow_right);
                        findViewById(R.id.userweibo).setOnClickListener(NewuserTaskActivity.this);
                    } else {
                        ImageView ImageArrow = (ImageView) findViewById(R.id.firstbindwb_img);
                        ImageArrow.setBackgroundResource(R.drawable.checkbox_task);
                        findViewById(R.id.userweibo).setOnClickListener(null);
                    }
                    // Only an empty string counts as unbound here; unlike the checks above, the
                    // text "null" would mark this task done.
                    if (userInfo.getBindopenid().equals("")) {
                        ImageView ImageArrow = (ImageView) findViewById(R.id.firstskzh_img);
                        ImageArrow.setBackgroundResource(R.drawable.skin_icon_arrow_right);
                        findViewById(R.id.usershoukan).setOnClickListener(NewuserTaskActivity.this);
                    } else {
                        ImageView ImageArrow = (ImageView) findViewById(R.id.firstskzh_img);
                        ImageArrow.setBackgroundResource(R.drawable.checkbox_task);
                        findViewById(R.id.usershoukan).setOnClickListener(null);
                    }
                } catch (
                        JSONException e
                        )

                {
                    // A malformed response, or one missing a required key, ends here and leaves
                    // the rest of the rows as they were.
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(String result) {
                System.out.println(result);
                // On a network failure, userInfo and the rows are left unchanged; only a short
                // toast is shown.
                Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("" + requestCode + resultCode + data);
        if (requestCode == 20 && data != null) {
            String category = data.getStringExtra("category");
            String categoryval = data.getStringExtra("categoryval");
            System.out.println(category + categoryval);
            switch (resultCode) {
                case 1001:
                    // For example, a child screen started from the nature or profile row that
                    // finishes with 1001 re-fetches the profile, so a newly filled field flips its
                    // row to the check icon.
                    loadUserInfo();
                    break;
                default:

                    break;
            }


        }

    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.content_bar_back:
                goBack();
                break;
            case R.id.uernatorn:
                // The current nature is passed as categoryval so the edit screen can start from
                // it. Its result comes back through onActivityResult under code 20.
                intent = new Intent(NewuserTaskActivity.this, ChangeNatureActivity.class);
                intent.putExtra("category", "nature");
                intent.putExtra("categoryval", userInfo.getnature());
                startActivityForResult(intent, 20);

                break;
            case R.id.finishinfo:
                // This case and userfacearea start the same profile screen with the same seven
                // extras. The phone number goes under the key "tele".
                intent = new Intent(context, UserDetailActivity.class);
                intent.putExtra("uname", userInfo.getuname());
                intent.putExtra("sex", userInfo.getsex());
                intent.putExtra("age", userInfo.getage());
                intent.putExtra("nature", userInfo.getnature());
                intent.putExtra("mail", userInfo.getmail());
                intent.putExtra("face", userInfo.getface());
                intent.putExtra("tele", userInfo.gettel());
                startActivityForResult(intent, 20);
                break;
            case R.id.userfacearea:
                intent = new Intent(context, UserDetailActivity.class);
                intent.putExtra("uname", userInfo.getuname());
                intent.putExtra("sex", userInfo.getsex());
                intent.putExtra("age", userInfo.getage());
                intent.putExtra("nature", userInfo.getnature());
                intent.putExtra("mail", userInfo.getmail());
                intent.putExtra("face", userInfo.getface());
                intent.putExtra("tele", userInfo.gettel());
                startActivityForResult(intent, 20);
                break;
            case R.id.userweixin:
                // The two share rows are started with startActivity rather than for a result, so
                // returning from them does not reload the checklist.
                intent = new Intent(context, ShareChannelActivity.class);
                startActivity(intent);
            break;
            case R.id.userweibo:
                intent = new Intent(context, ShareChannelActivity.class);
                startActivity(intent);
            break;
            case R.id.usershoukan:

                // Opens the in-app web view on a page built from the server base URL with this
                // user's uid as a query parameter. The task id and task type are passed empty.
                intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("taskid", "");
                intent.putExtra("tasktype", "");
                intent.putExtra("weburl", HttpHelper.theurlnew + "/Show/bindwxpage?uid=" + userId);
                intent.putExtra("webtitle", "绑定收款账号");
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Map<String, String> userInfo = toolsActivity.validatelogin();
        if (userInfo.containsKey("login")) {
            startActivity(new Intent(this, LoginActivityNew.class));
            finish();
        } else {
            if (userInfo.get("mtype").toString().equals("0")) {
                startActivity(new Intent(this, IdentitySelection.class));
                finish();
            } else {
                userId = userInfo.get("uid").toString();
                userScode = userInfo.get("scode").toString();
                setContentView(R.layout.activity_newuser_task);
                titleView = (TextView) findViewById(R.id.content_bar_title);
                titleView.setText("新手任务");
                // Must be set before loadUserInfo runs, because its failure toast uses this field.
                context = this;
                backButton = findViewById(R.id.content_bar_back);
                backButton.setOnClickListener(this);
                loadUserInfo();
            }
        }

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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            goBack();
            return false;
        } else {
            return false;
        }
    }


    public void onPause() {
        super.onPause();
        // Reports the pause to the analytics agent; it is paired with onResume below.
        MobclickAgent.onPause(this);
    }

    public void onResume() {
        super.onResume();
        // Matches the onPause call so the analytics agent can close each session.
        MobclickAgent.onResume(this);
    }

    /**
     * Handles a bind-status response. A non-zero "code" shows the server's "msg". Otherwise
     * "items" is parsed, or the whole body if that field is absent.
     */
    HttpHelper.HttpStatusListener wxBindListener = new HttpHelper.HttpStatusListener() {

        @Override
        public void failed(String result) {
            Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void success(String result) {
            System.out.println(result);
            try {
                JSONObject resultObj = new JSONObject(result);
                String resultStr = result;
                if (resultObj.has("items"))
                    resultStr = resultObj.getString("items");

                // getInt throws when "code" is missing, and that is caught below, leaving the row
                // unchanged.
                if (resultObj.getInt("code") != 0) {
                    Toast.makeText(NewuserTaskActivity.this, resultObj.getString("msg"), Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject ob = new JSONObject(resultStr);
                    // "wechat" equal to "yes" shows the arrow and a clickable row; a missing key
                    // or any other value shows the check icon and removes the listener.
                    if (ob.has("wechat") && ob.getString("wechat").equals("yes")) {
                        ImageView ImageArrow = (ImageView) findViewById(R.id.firstbindwx_img);
                        ImageArrow.setBackgroundResource(R.drawable.skin_icon_arrow_right);
                        findViewById(R.id.userweixin).setOnClickListener(NewuserTaskActivity.this);
                    } else {
                        ImageView ImageArrow = (ImageView) findViewById(R.id.firstbindwx_img);
                        ImageArrow.setBackgroundResource(R.drawable.checkbox_task);
                        findViewById(R.id.userweixin).setOnClickListener(null);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same flow as wxBindListener, applied to the userweibo row and keyed on "weibo".
     */
    HttpHelper.HttpStatusListener wbBindListener = new HttpHelper.HttpStatusListener() {

        @Override
        public void failed(String result) {
            Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void success(String result) {
            System.out.println(result);
            try {
                JSONObject resultObj = new JSONObject(result);
                String resultStr = result;
                if (resultObj.has("items"))
                    resultStr = resultObj.getString("items");

                if (resultObj.getInt("code") != 0) {
                    Toast.makeText(NewuserTaskActivity.this, resultObj.getString("msg"), Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject ob = new JSONObject(resultStr);
                    // For example, {"weibo":"yes"} shows the arrow, while {"weibo":"no"} or {}
                    // shows the check icon.
                    if (ob.has("weibo") && ob.getString("weibo").equals("yes")) {
                        ImageView ImageArrow = (ImageView) findViewById(R.id.firstbindwb_img);
                        ImageArrow.setBackgroundResource(R.drawable.skin_icon_arrow_right);
                        findViewById(R.id.userweibo).setOnClickListener(NewuserTaskActivity.this);
                    } else {
                        ImageView ImageArrow = (ImageView) findViewById(R.id.firstbindwb_img);
                        ImageArrow.setBackgroundResource(R.drawable.checkbox_task);
                        findViewById(R.id.userweibo).setOnClickListener(null);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
