/*
 * Offers advertiser and self-media buttons that lead to PersonalInformation, plus a back button to
 * HallActivity. onCreate first starts PersonalInformation with identify 1 and calls finish. finish
 * only marks the activity to close, so the login check and the selection layout still run
 * afterwards.
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class IdentitySelection extends Activity implements View.OnClickListener {
    private View backView;
    private TextView titleView;
    private Button advertisersButton;
    private Button selfMediaButton;
    private String uid;
    private String scode;

    private void startPersonalInformation(int indetity) {
        Intent intent = new Intent(this, PersonalInformation.class);
        intent.putExtra("identify", 1);
        startActivity(intent);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.content_bar_back:
                // Back returns to HallActivity and closes this screen so it does not stay in the
                // stack.
                startActivity(new Intent(this, HallActivity.class));
                finish();
                break;
            case R.id.b_dvertisers:
                this.startPersonalInformation(2);
                break;
            case R.id.b_selfmedia:
                this.startPersonalInformation(1);
                break;
            default:

        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the session check, so PersonalInformation is started even when the user is
        // then sent to login.
        Intent intent = new Intent(this, PersonalInformation.class);
        intent.putExtra("identify", 1);
        startActivity(intent);
        finish();

        Map map = toolsActivity.validatelogin();
        // A "login" key means there is no valid session; the activity hands off to login and
        // closes.
        if (map.containsKey("login")) {
            startActivity(new Intent(this, LoginActivityNew.class));
            finish();
            return;
        } else {
            this.uid = map.get("uid").toString();
            this.scode = map.get("scode").toString();
            setContentView(R.layout.identity_selection);
            this.titleView = ((TextView) findViewById(R.id.content_bar_title));
            this.titleView.setText("身份选择");
            this.backView = findViewById(R.id.content_bar_back);
            this.backView.setOnClickListener(this);
            this.advertisersButton = ((Button) findViewById(R.id.b_dvertisers));
            this.advertisersButton.setOnClickListener(this);
            this.selfMediaButton = ((Button) findViewById(R.id.b_selfmedia));
            this.selfMediaButton.setOnClickListener(this);
            return;
        }
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
        // onPause and onResume must stay paired for Umeng session tracking.
        MobclickAgent.onPause(this);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }
}
