/*
 * onCreate redirects a guest to login and otherwise keeps uid, scode and the chosen identity.
 * submit checks the nickname and sex and posts them with the identity as mtype, with the button
 * disabled until either callback fires. On success the stored user is updated and enterHall runs.
 * The title-bar back and the hardware Back both call enterHall, which finishes this screen so it
 * does not remain under the hall.
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.application.MyApplication;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.User;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The new user's profile, opened after registration (RegisterActivity) and from
 * IdentitySelection with the int extra "identify" (the chosen identity, sent as mtype). The
 * nickname and sex are saved with /user/info/set (uid, scode, uname, sex, mtype); on success the
 * stored user takes the new name and mtype and the hall opens. Back leaves for the hall, as
 * IdentitySelection's back does.
 */
public class PersonalInformation extends Activity implements View.OnClickListener {
    private String uid, scode;
    private int identify;
    private EditText unameInput;
    private RadioGroup sexGroup;
    private View submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map uinfo = toolsActivity.validatelogin();
        if (uinfo.containsKey("login")) {
            startActivity(new Intent(this, LoginActivityNew.class));
            finish();
            return;
        }
        uid = uinfo.get("uid").toString();
        scode = uinfo.get("scode").toString();
        // A missing "identify" extra counts as 1.
        identify = getIntent().getIntExtra("identify", 1);

        setContentView(R.layout.activity_personal_information);
        ((TextView) findViewById(R.id.content_bar_title)).setText("完善资料");
        findViewById(R.id.content_bar_back).setOnClickListener(this);
        unameInput = (EditText) findViewById(R.id.info_uname);
        sexGroup = (RadioGroup) findViewById(R.id.info_sex);
        submitButton = findViewById(R.id.info_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.content_bar_back:
                enterHall();
                break;
            case R.id.info_submit:
                submit();
                break;
        }
    }

    private void submit() {
        final String uname = unameInput.getText().toString().trim();
        // The same nickname rules as UserNormalEditActivity.
        if (uname.equals("")) {
            Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // length() counts UTF-16 units, so a Chinese character counts as one toward the 15.
        if (uname.length() > 15) {
            Toast.makeText(this, "昵称应15字以内", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only CJK characters in U+4E00 to U+9FA5, ASCII letters, digits and underscore pass:
        // "小明_01" is accepted, while "Tom Lee" fails on the space.
        if (!Pattern.compile("^[\\u4e00-\\u9fa5_a-zA-Z0-9]+$").matcher(uname).matches()) {
            Toast.makeText(this, "昵称只能由字母、数字和中文组成", Toast.LENGTH_SHORT).show();
            return;
        }
        int checked = sexGroup.getCheckedRadioButtonId();
        // -1 means no radio button is checked.
        if (checked == -1) {
            Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
            return;
        }
        final String mtype = String.valueOf(identify);
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("scode", scode);
        params.put("uname", uname);
        // Any checked id other than the male button is sent as female.
        params.put("sex", checked == R.id.info_sex_male ? "男" : "女");
        params.put("mtype", mtype);
        // Disabled during the request and re-enabled in both callbacks.
        submitButton.setEnabled(false);
        User.updateUserInfo(params, new HttpHelper.HttpStatusListener() {
            @Override
            public void success(String result) {
                submitButton.setEnabled(true);
                MsgAndCode msgAndCode = MsgAndCode.StringToModel(result);
                if (msgAndCode.getcode() != 0) {
                    Toast.makeText(PersonalInformation.this, msgAndCode.getmsg(), Toast.LENGTH_SHORT).show();
                } else {
                    // Updates the stored user so later reads see the new name and mtype.
                    MyApplication.getInstance().saveUserInfo(uid, mtype, "", uname);
                    Toast.makeText(PersonalInformation.this, "资料已保存", Toast.LENGTH_SHORT).show();
                    enterHall();
                }
            }

            @Override
            public void failed(String msg) {
                submitButton.setEnabled(true);
                Toast.makeText(PersonalInformation.this, "请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void enterHall() {
        startActivity(new Intent(this, HallActivity.class));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a press counts, so holding Back does not start the hall
        // repeatedly.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            enterHall();
            return true;
        }
        return super.onKeyDown(keyCode, event);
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
}
