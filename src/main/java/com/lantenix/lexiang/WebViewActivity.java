/*
 * onCreate reads the extras through extra(), which turns a missing one into "". With no URL but a
 * task id it builds the report address, then configures the WebView and loads the URL if there is
 * one. The title-bar back and the hardware Back both go through goBackOrFinish, which steps back
 * through page history before closing. onDestroy destroys the WebView before the activity's own
 * teardown.
 */
package com.lantenix.lexiang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lantenix.lexiang.application.MyApplication;
import com.lantenix.lexiang.commonlib.model.UserInfoModel;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * A title bar with back and the title, and a WebView loading a page. Extras: "weburl" (the page),
 * "webtitle" (the title; missing means blank), "taskid" and "tasktype". The task screens'
 * reportClick sends a task id with no URL: the page is then the task's data report on the
 * server, "/Show/report/{taskid}", with the stored user's uid and scode.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends Activity implements View.OnClickListener {
    private WebView webView;

    /**
     * Mapping null to "" lets onCreate test extras with equals("") without null checks.
     */
    private static String extra(Intent intent, String name) {
        String value = intent.getStringExtra(name);
        return value == null ? "" : value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        Intent intent = getIntent();
        String taskId = extra(intent, "taskid");
        String taskType = extra(intent, "tasktype");
        String webUrl = extra(intent, "weburl");
        String webTitle = extra(intent, "webtitle");
        // An explicit "weburl" wins. Example: taskid "57" with no weburl gives theurlnew +
        // "/Show/report/57?uid=…&scode=…&tasktype=…", with the ids of the stored user.
        if (webUrl.equals("") && !taskId.equals("")) {
            UserInfoModel user = MyApplication.getInstance().loadUserInfo();
            webUrl = HttpHelper.theurlnew + "/Show/report/" + taskId + "?uid=" + user.getuid()
                    + "&scode=" + user.getScode() + "&tasktype=" + taskType;
            // The "数据详情" default applies only to the report case; otherwise a missing title stays
            // blank.
            if (webTitle.equals("")) {
                webTitle = "数据详情";
            }
        }

        ((TextView) findViewById(R.id.content_bar_title)).setText(webTitle);
        findViewById(R.id.content_bar_back).setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are on for every page this screen loads.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web pages stay in this view; other schemes (app links) go to the app that
                // handles them.
                String scheme = Uri.parse(url).getScheme();
                // Returning false lets the WebView load http and https itself.
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    return false;
                }
                // When no app handles the link, the exception is logged; returning true still
                // keeps the WebView from loading it.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        // With no URL the view stays blank.
        if (!webUrl.equals("")) {
            webView.loadUrl(webUrl);
        }
    }

    private void goBackOrFinish() {
        // The null check covers calls after onDestroy has cleared the field.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.content_bar_back) {
            goBackOrFinish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goBackOrFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Destroyed and nulled before super.onDestroy so that goBackOrFinish cannot touch it
        // afterwards.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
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
