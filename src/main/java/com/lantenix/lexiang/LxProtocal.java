package com.lantenix.lexiang;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * The user agreement that RegisterActivity opens from its agreement link: a title bar with back
 * and the agreement text (string lx_protocal_text).
 */
public class LxProtocal extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lx_protocal);
        ((TextView) findViewById(R.id.content_bar_title)).setText("用户协议");
        findViewById(R.id.content_bar_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.content_bar_back) {
            finish();
        }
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
