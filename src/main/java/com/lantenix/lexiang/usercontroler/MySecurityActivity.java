/*
 * Shows the account security screen: phone verification status, e-mail and payout account, plus
 * entries to change the login or payment password. onCreate sends a user with no login to the
 * login screen and one with mtype "0" to identity selection, finishing in both cases; otherwise it
 * keeps uid and scode and initUI fills the views from intent extras. onClick opens sub-screens,
 * three of them for a result with request codes 20, 22 and 23, and onActivityResult updates the
 * shown text and the isMobileChecked and hasPayPwd flags from what they return. Later clicks pass
 * those flags back out as "yes"/"no" extras.
 */
package com.lantenix.lexiang.usercontroler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lantenix.lexiang.ChangePayPwdActivity;
import com.lantenix.lexiang.ChangePwdActivity;
import com.lantenix.lexiang.IdentitySelection;
import com.lantenix.lexiang.LoginActivityNew;
import com.lantenix.lexiang.R;
import com.lantenix.lexiang.ShareChannelActivity;
import com.lantenix.lexiang.UserNormalEditActivity;
import com.lantenix.lexiang.WebViewActivity;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;

import java.util.Map;

public class MySecurityActivity extends Activity implements View.OnClickListener{
    private Context context;
    private View backButton;
    private TextView titleText;
    private String uid;
    private String scode;

    /**
     * Tappable only while the phone is unverified; initUI attaches the listener and a verified
     * result under code 22 removes it.
     */
    private View telArea;
    private TextView telText;

    private View mailArea;
    private TextView mailText;

    private TextView wxaccountText;

    private View bindArea;
    /**
     * Extras missing from the intent become empty strings, which onActivityResult relies on when
     * filling tele from a newly bound mobile.
     */
    private String tele;
    private String mail;
    private String wxaccount;
    /**
     * Held as boxed Booleans but always assigned in initUI before any click can read them.
     */
    private Boolean isMobileChecked;
    private Boolean hasPayPwd;

    /**
     * Must run after setContentView, since it looks up every view and reads the launching intent's
     * extras.
     */
    private void initUI(){
        context = this;

        titleText = (TextView)findViewById(R.id.content_bar_title);
        titleText.setText("安全绑定");
        backButton = findViewById(R.id.content_bar_back);
        backButton.setOnClickListener(this);

        telArea = findViewById(R.id.tele_area);
        telText = (TextView) findViewById(R.id.tele);

        mailArea = findViewById(R.id.mail_area);
        mailArea.setOnClickListener(this);
        mailText = (TextView) findViewById(R.id.mail);

        wxaccountText = (TextView)findViewById(R.id.wxaccount);

        bindArea = findViewById(R.id.bind_area);
        bindArea.setOnClickListener(this);

        Intent intent =getIntent();
        if(intent.hasExtra("tele")){
            tele = intent.getStringExtra("tele");
        } else{
            tele = "";
        }

        if(intent.hasExtra("mail")){
            mail = intent.getStringExtra("mail");
        }else{
            mail = "";
        }
        if(intent.hasExtra("wxaccount")){
            wxaccount = intent.getStringExtra("wxaccount");
        }else{
            wxaccount = "";
        }
        // Only the exact string "yes" turns the flag on; a missing extra or any other value leaves
        // it off.
        String strHasPaypwd = "no";
        if(intent.hasExtra("haspaypwd")){
            strHasPaypwd = intent.getStringExtra("haspaypwd");
        }else{
            strHasPaypwd = "no";
        }

        if(strHasPaypwd.equals("yes")) {
            hasPayPwd = true;
        }else{
            hasPayPwd =false;
        }

        String strCheckmobile = "no";
        if(intent.hasExtra("checkmobile")){
            strCheckmobile = intent.getStringExtra("checkmobile");
        }else{
            strCheckmobile = "no";
        }

        // An unverified phone shows red text and becomes clickable to start binding; a verified
        // one stays inert.
        if(strCheckmobile.equals("yes")){
            isMobileChecked = true;
            telText.setText("已认证");
        }else{
            isMobileChecked = false;
            telArea.setOnClickListener(this);
            telText.setText("未认证");
            telText.setTextColor(Color.parseColor("#ff0000"));
        }

        // The literal text "null" is skipped so the view keeps its layout default rather than
        // showing that word.
        if(!mail.equals("null")) {
            mailText.setText(mail);
        }

        if(!wxaccount.equals("null")) {
            wxaccountText.setText(wxaccount);
        }



        findViewById(R.id.changepwd).setOnClickListener(this);
        findViewById(R.id.changepaypwd).setOnClickListener(this);
        findViewById(R.id.wxaccount_area).setOnClickListener(this);
    }

    private  void back(){
        finish();
    }

    /**
     * Opens the generic edit screen under request code 20; the edited value comes back through
     * onActivityResult keyed by category.
     */
    private void editCategory(String category,String categoryVal){
        Intent intent=new Intent(this,UserNormalEditActivity.class);
        intent.putExtra("category",category);
        intent.putExtra("categoryval",categoryVal);
        startActivityForResult(intent,20);
    }

    //在这里接收UserNormalEditActivity返回的修改结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("" + requestCode + resultCode + data);
        // Code 20 updates a text only when the edit screen returns result code 1001 together with
        // a known category; other result codes change nothing.
        if(requestCode==20) {
            if (data != null) {
                String category = data.getStringExtra("category");
                String categoryVal = data.getStringExtra("categoryval");
                System.out.println(category + categoryVal);
                switch (resultCode){
                    case 1001:
                        switch (category){
                            case "tel":
                                telText.setText(categoryVal);
                                break;
                            case "mail":
                                mailText.setText(categoryVal);
                                break;
                            case "wxaccount":
                                wxaccountText.setText(categoryVal);
                                break;
                            default:
                        }
                        break;
                    default:
                }
            }
        }else if (requestCode==22){
            // Code 22 comes from UserBindMobileActivity and reports whether the mobile is now
            // verified and which number was bound.
            if (data != null) {
                String checkMobile = data.getStringExtra("checkmobile");
                String mobile = data.getStringExtra("mobile");
                // Once verified, the phone row loses its click listener and returns to the normal
                // text color, matching a screen that opened already verified.
                if(checkMobile.equals("yes"))
                {
                    isMobileChecked = true;
                    telText.setText("已认证");
                    telArea.setOnClickListener(null);
                    telText.setTextColor(Color.parseColor("#333333"));
                }
                // A bound mobile fills tele only if no number was known before, so later bind
                // screens receive it as their mobile extra.
                if(tele.equals("") && !mobile.equals("")){
                    tele = mobile;
                }
            }
        }else if (requestCode ==23){
            if (data != null) {
                // Code 23 can only switch hasPayPwd on; a reply other than "yes" keeps the
                // previous value.
                String checkHasPaypwd = data.getStringExtra("haspaypwd");
                if(checkHasPaypwd.equals("yes"))
                {
                    hasPayPwd = true;
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent =null;
        switch (v.getId()) {
            default:
                break;
            case R.id.changepaypwd:
                intent =new Intent(MySecurityActivity.this,ChangePayPwdActivity.class);
                // The payment-password screen gets "yes" or "no" so it can tell whether a password
                // already exists.
                String haspaypwd = "no";
                if(hasPayPwd){
                    haspaypwd = "yes";
                }
                intent.putExtra("haspaypwd",haspaypwd);
                startActivityForResult(intent,23);
                break;
            case R.id.changepwd:
                intent =new Intent(MySecurityActivity.this,ChangePwdActivity.class);
                startActivity(intent);
                break;
            case R.id.wxaccount_area:
                intent = new Intent(context,WebViewActivity.class);
                intent.putExtra("taskid","");
                intent.putExtra("tasktype","");
                // The payout account is bound in a web page whose address carries this user's uid
                // as a query parameter.
                intent.putExtra("weburl", HttpHelper.theurlnew+"/Show/bindwxpage?uid="+uid);
                intent.putExtra("webtitle","绑定收款账号");
                startActivity(intent);
                break;
            case R.id.tele_area:
                // Passes the known number and current verification state; the result returns under
                // request code 22.
                intent = new Intent(MySecurityActivity.this,UserBindMobileActivity.class);
                intent.putExtra("mobile",tele);
                String checkmobile = "no";
                if(isMobileChecked){
                    checkmobile = "yes";
                }
                intent.putExtra("checkmobile",checkmobile);
                startActivityForResult(intent, 22);
                break;
            case R.id.mail_area:
                // Edits start from the text currently shown, which may already reflect an earlier
                // code 20 result.
                editCategory("mail",mailText.getText().toString());
                break;
            case R.id.bind_area:
                intent = new Intent(context,ShareChannelActivity.class);
                startActivity(intent);
                break;
            case R.id.content_bar_back:
                back();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both redirect branches finish this activity, so the security screen is never shown
        // without a valid login and identity.
        Map loginmap = toolsActivity.validatelogin();
        if (loginmap.containsKey("login")) { //未登录
            startActivity(new Intent(MySecurityActivity.this, LoginActivityNew.class));
            finish();
        }else {
            if(loginmap.get("mtype").toString().equals("0")) {
                startActivity(new Intent(MySecurityActivity.this, IdentitySelection.class));
                finish();
            }else {
                uid = loginmap.get("uid").toString();
                scode = loginmap.get("scode").toString();

                // The layout is set only on the signed-in path, so initUI's view lookups run only
                // when uid and scode are known.
                setContentView(R.layout.activity_my_security);
                initUI();

            }
        }
    }

}
