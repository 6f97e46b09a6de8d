/*
 * Login screen offering phone-and-password login, WeChat authorization, registration, password
 * reset and guest entry. Password login validates input locally and sends it through User.login.
 * loginListener then parses the reply: a non-empty uid is stored in MyApplication and opens
 * HallActivity after finishing any GuestHallActivity.instance, otherwise the server message is
 * shown. The WeChat path here only sends an authorization request. Pressing back broadcasts
 * "finish", which GuestHallActivity answers by closing too.
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lantenix.lexiang.application.MyApplication;
import com.lantenix.lexiang.commonlib.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.model.UserInfoModel;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.User;
import com.lantenix.lexiang.dialog.LoadingDialog2;
import com.lantenix.lexiang.util.SystemUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivityNew extends Activity implements View.OnClickListener {
    private String account;
    private EditText accountInput;
    private Context context;
    private View forgetButton;
    private LoadingDialog2 loadingDialog;
    private View loginButton;
    private String password;
    private EditText passwordInput;
    private View registerButton;
    private View guestButton;
    private UserInfoModel userInfo;
    private View clearButton;

    private View wxLoginButton;
    private IWXAPI wxApi;

    private void registerWxApi() {
        // onCreate calls this last; loginWithWechat uses wxApi without a null check, so this must
        // run before any button can be clicked.
        wxApi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER", true);
        wxApi.registerApp("WECHAT_APP_ID_PLACEHOLDER");
    }

    private void loginWithWechat() {

        // The checks stop at the first failure with a toast: first whether the app is installed,
        // then whether it supports the API.
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(context, "请先安装微信应用", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!wxApi.isWXAppSupportAPI()) {
            Toast.makeText(context, "请先更新微信应用", Toast.LENGTH_SHORT).show();
            return;
        }

        final SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for profile access. The state value is returned with the
        // authorization reply so the reply can be matched to this request.
        req.scope = "snsapi_userinfo";
        req.state = "android_login";
        wxApi.sendReq(req);

    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.emptybtn:
                // Clears only the password field; the account text is kept.
                passwordInput.setText("");
                break;
            case R.id.btn_forget:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
            case R.id.btn_regist:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.btn_login:
                this.account = this.accountInput.getText().toString();
                this.password = this.passwordInput.getText().toString();
                // The account must be "1" followed by exactly ten digits, eleven characters in
                // all. Ten digits, or a leading 2, is rejected.
                if (!Pattern.compile("^1\\d{10}$").matcher(this.account).matches()) {
                    Toast.makeText(getApplicationContext(), "账号格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only a minimum of 6 characters is enforced; there is no upper limit.
                if (this.password.length() < 6) {
                    Toast.makeText(getApplicationContext(), "密码长度不能小于6位", Toast.LENGTH_SHORT).show();
                    return;
                }
                Map localmap = new HashMap();
                localmap.put("mobile", account);
                localmap.put("password", password);
                localmap.put("channel", "app");
                localmap.put("channelid", SystemUtils.getUmengChannel(this.context));
                User.login(localmap, this.loginListener);
                break;
            case R.id.btn_wxlogin:
                this.loginWithWechat();
                break;
            case R.id.btn_guestlogin:
                // Guests go to GuestHallActivity, and login is closed so back does not return
                // here.
                intent = new Intent(this, GuestHallActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.content_bar_back:
                finish();
                break;
            default:
                return;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);
        this.context = this;
        this.loadingDialog = new LoadingDialog2(this.context);
        this.clearButton = findViewById(R.id.emptybtn);
        this.clearButton.setOnClickListener(this);
        this.accountInput = ((EditText) findViewById(R.id.input_useraccount));
        this.passwordInput = ((EditText) findViewById(R.id.input_psw));
        this.loginButton = findViewById(R.id.btn_login);
        this.loginButton.setOnClickListener(this);
        this.guestButton = findViewById(R.id.btn_guestlogin);
        this.guestButton.setOnClickListener(this);
        this.forgetButton = findViewById(R.id.btn_forget);
        this.forgetButton.setOnClickListener(this);

        this.wxLoginButton = findViewById(R.id.btn_wxlogin);
        this.wxLoginButton.setOnClickListener(this);
        this.registerButton = findViewById(R.id.btn_regist);
        this.registerButton.setOnClickListener(this);

        registerWxApi();
    }

    public void onEnterButtnClick(View paramView) {
        startActivity(new Intent(this, HallActivity.class));
        finish();
    }

    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        // Key code 4 is back. The "finish" broadcast is sent through the application context so
        // GuestHallActivity's receiver closes that screen as well. The method returns false for
        // every key.
        if (paramInt == 4) {
            getApplicationContext().sendBroadcast(new Intent("finish"));
            finish();
        }
        return false;
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Receives the login reply; both callbacks hide loadingDialog before anything else.
     */
    HttpHelper.HttpStatusListener loginListener = new HttpHelper.HttpStatusListener() {
        @Override public void failed(String result) {
            loadingDialog.hide();
            Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
        }

        @Override public void success(String result) {
            System.out.println(result);
            loadingDialog.hide();
            // The full body is parsed once for its message, which is shown if login fails.
            MsgAndCode response = MsgAndCode.StringToModel(result);

            try {
                JSONObject json = new JSONObject(result);
                // If the reply wraps the user under "items", only that part is parsed as
                // UserInfoModel. On a JSON error the full body is used.
                if (json.has("items")) {
                    result = json.getString("items");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            userInfo = UserInfoModel.StringToModel(result);

            System.out.println(userInfo.getuid());
            // An empty uid means the login was rejected. On success the guest screen is finished
            // first so it does not stay behind HallActivity. finish only schedules closing, so the
            // startActivity after it still runs.
            if (!userInfo.getuid().equals("")) {
                if (GuestHallActivity.instance != null) {
                    GuestHallActivity.instance.finish();
                }
                MyApplication.getInstance().setUserInfo(userInfo);
                MobclickAgent.onProfileSignIn(userInfo.getuid());
                Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
                finish();
                startActivity(new Intent(LoginActivityNew.this, HallActivity.class));
            } else {
                loadingDialog.hide();
                Toast.makeText(context, response.getmsg(), Toast.LENGTH_SHORT).show();
            }
        }
    };
}
