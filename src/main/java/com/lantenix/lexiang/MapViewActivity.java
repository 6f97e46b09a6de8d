/*
 * Shows a map screen for signed-in members. It sends guests to login and members whose mtype is
 * "0" to IdentitySelection, finishing itself in both cases. The MapView's pause, resume and
 * destroy are forwarded from the activity's own callbacks.
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MapView;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;

import java.util.Map;

public class MapViewActivity extends Activity implements View.OnClickListener {

    private View backButton;

    private MapView mapView;
    private Context context;
    private String uid;
    private String scode;

    private void closeActivity() {
        finish();
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.content_bar_back:
            closeActivity();
            break;
        default:

        }
    }

    public void onCreate(Bundle savedInstanceState) {
        // The map SDK is initialized before the layout is inflated, because the MapView in
        // activity_mapview needs it ready when it is created.
        SDKInitializer.initialize(getApplicationContext());
        super.onCreate(savedInstanceState);

        Map map = toolsActivity.validatelogin();

        // Without a "login" key the session is valid; mtype "0" still redirects before any layout
        // is set.
        if (!map.containsKey("login")) {
            if (map.get("mtype").toString().equals("0")) {
                startActivity(new Intent(this, IdentitySelection.class));
                finish();
                return;
            } else {
                this.context = this;
                this.uid = map.get("uid").toString();
                this.scode = map.get("scode").toString();
                setContentView(R.layout.activity_mapview);
                this.backButton = findViewById(R.id.content_bar_back);
                this.backButton.setOnClickListener(this);
                this.mapView = ((MapView) findViewById(R.id.bmapView));
                return;
            }
        } else {
            startActivity(new Intent(this, LoginActivityNew.class));
            finish();
            return;
        }

    }

    protected void onDestroy() {
        super.onDestroy();
        // The map view is never created when onCreate redirects and finishes early
        if (this.mapView != null) {
            this.mapView.onDestroy();
        }
    }

    protected void onPause() {
        // Forwards the activity's pause so the MapView can pause its rendering; onResume resumes
        // it the same way.
        super.onPause();
        this.mapView.onPause();
    }

    protected void onResume() {
        super.onResume();
        this.mapView.onResume();
    }
}
