/*
 * Main screen for guests: a FragmentTabHost with five tabs built from parallel arrays, plus a
 * raised center button over the tab bar that selects tab 2. onCreate sends an anonymous user-info
 * request with uid "-1", registers a "finish" broadcast receiver, asks for storage permission,
 * builds the tabs and checks for app updates. The static instance lets LoginActivityNew finish
 * this screen after a login. Exiting by the back key takes two presses within two seconds.
 */
package com.lantenix.lexiang;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.User;
import com.lantenix.lexiang.util.AppUpdater;
import com.lantenix.lexiang.util.SystemUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class GuestHallActivity extends FragmentActivity {

    /**
     * Both permissions are requested together with request code 1.
     */
    private static String[] PERMISSIONS_STORAGE = {
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this activity. A
     * newer instance is therefore not cleared by an older one being destroyed.
     */
    public static GuestHallActivity instance;

    /**
     * imageButton, main_tab_name and fragments are indexed by the same tab position, so they must
     * keep the same length and order.
     */
    private int[] imageButton = {
        R.drawable.main_tab_item_home, R.drawable.main_tab_item_task, R.drawable.main_tab_item_pub,
        R.drawable.main_tab_item_news, R.drawable.main_tab_item_user

    };

    /**
     * Index 2 has no label because the raised center view covers that tab.
     */
    private String[] main_tab_name = { "首页", "钱包", "", "夺宝", "我" };

    public static int tabCount = 5;

    private Class[] fragments = {
        GuestFragmentHome.class, MyRichesActivity.class, FragmentPublish.class, FragmentWebView.class,
        FragmentUserTest.class
    };

    private FragmentTabHost tabHost;
    private LayoutInflater inflater;

    private TextView centerTitleView;
    private ImageView publishButton;
    private boolean exitPressed = false;

    public static void requestStoragePermission(Activity activity) {
        //判断当前Activity是否已经获得了该权限
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
            //进行权限请求
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,
                1);
        }
    }

    private View createTabView(int index) {
        View view = this.inflater.inflate(R.layout.tab_item_view, null);

        ImageView tabIcon = (ImageView) view.findViewById(R.id.imageview);
        tabIcon.setImageResource(this.imageButton[index]);
        // Every tab icon except the center one (index 2) is forced to 23dp high, so the center
        // icon keeps its layout height.
        if (index != 2) {
            ViewGroup.LayoutParams iconParams = tabIcon.getLayoutParams();
            iconParams.height = SystemUtils.dpToPx(tabIcon.getContext(), 23f);
            tabIcon.setLayoutParams(iconParams);
        }
        TextView tabTitle = (TextView) view.findViewById(R.id.textview);
        tabTitle.setText(this.main_tab_name[index]);
        return view;
    }

    public FragmentTabHost getTabHost() {
        return tabHost;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobclickAgent.enableEncrypt(true);

        // uid "-1" with an empty scode makes an anonymous request tagged with the Umeng channel.
        // Only failure is reported to the user.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", "-1");
        params.put("scode", "");
        params.put("channelid", SystemUtils.getUmengChannel(this));

        User.getUserInfo(params, new HttpHelper.HttpStatusListener() {
            @Override public void failed(String result) {
                Toast.makeText(GuestHallActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override public void success(String result) {
            }
        });

        setContentView(R.layout.activity_hall);
        instance = this;
        // Must stay paired with unregisterReceiver in onDestroy. Unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        registerReceiver(finishReceiver, new IntentFilter("finish"));
        requestStoragePermission(this);
        initTabs();
        AppUpdater update = new AppUpdater(this, false);
        update.checkUpdate();
    }

    private void onCenterButtonClick(View view) {
        // Both the center image and its label select tab 2 and apply the same highlight that
        // onTabChanged applies for "tab2".
        switch (view.getId()) {
            case R.id.item_btn_publish:
                publishButton.setImageResource(R.drawable.fabu);
                centerTitleView.setTextColor(Color.parseColor("#C9363C"));
                tabHost.setCurrentTab(2);
                break;
            case R.id.item_center_text:
                publishButton.setImageResource(R.drawable.fabu);
                centerTitleView.setTextColor(Color.parseColor("#C9363C"));
                tabHost.setCurrentTab(2);
                break;
            default:
        }
    }

    private void initTabs() {
        this.inflater = LayoutInflater.from(this);
        this.tabHost = ((FragmentTabHost) findViewById(R.id.tabhost));
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        int count = this.fragments.length;
        for (int i = 0; i < count; i++) {
            // Tab ids are "tab0" to "tab4", and onTabChanged matches on these strings.
            TabHost.TabSpec tabSpec = this.tabHost.newTabSpec("tab" + String.valueOf(i));
            tabSpec.setIndicator(createTabView(i));
            tabHost.addTab(tabSpec, this.fragments[i], null);
            this.tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.main_tab_item_bg);

        }
        // MyRichesActivity is an Activity, not a fragment: its tab opens the wallet screen
        this.tabHost.getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This listener replaces the TabWidget's own click handling on tab 1, so tapping
                // that tab starts MyRichesActivity instead of switching to it.
                startActivity(new Intent(GuestHallActivity.this, MyRichesActivity.class));
            }
        });

        ViewGroup mainLayout = (ViewGroup) this.findViewById(R.id.hall_mainview);
        View centerView = this.inflater.inflate(R.layout.item_center_tab, mainLayout, false);
        // -2 is WRAP_CONTENT and gravity 1 is CENTER_HORIZONTAL. The -80dp top margin pulls the
        // center view up over the tab bar.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);

        layoutParams.topMargin = SystemUtils.dpToPx(this, -80.0F);
        layoutParams.gravity = 1;

        this.publishButton = ((ImageView) centerView.findViewById(R.id.item_btn_publish));
        this.centerTitleView = ((TextView) centerView.findViewById(R.id.item_center_text));

        this.publishButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GuestHallActivity.this.onCenterButtonClick(v);
            }
        });
        this.centerTitleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GuestHallActivity.this.onCenterButtonClick(v);
            }
        });
        mainLayout.addView(centerView, layoutParams);

        this.tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabId) {
                switch (tabId) {
                    case "tab2":
                        // tab2 gets the "fabu" icon and red text; every other tab resets the
                        // center view to "fabu2" and gray.
                        publishButton.setImageResource(R.drawable.fabu);
                        centerTitleView.setTextColor(Color.parseColor("#C9363C"));
                        return;
                    default:
                        publishButton.setImageResource(R.drawable.fabu2);
                        centerTitleView.setTextColor(Color.parseColor("#666666"));
                }

            }
        });
    }

    private void handleBackPress() {
        if (!this.exitPressed) {
            // The first press only arms the flag. A Timer thread clears it after 2000 ms and
            // cancels itself, so only a second press inside that window calls finish.
            this.exitPressed = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            final Timer exitTimer = new Timer();
            exitTimer.schedule(new TimerTask() {
                public void run() {
                    GuestHallActivity.this.exitPressed = false;
                    exitTimer.cancel();
                }
            },2000L);
        } else {
            finish();
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
        if (instance == this) {
            instance = null;
        }
        this.inflater = null;
        this.tabHost = null;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("KeyEvent", keyCode + "");
        // Key code 4 is KEYCODE_BACK; returning true consumes it so the default back handling does
        // not close the activity. Other keys are reported as unhandled.
        if (keyCode == 4) {
            handleBackPress();
            return true;

        } else {
            return false;
        }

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

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        // LoginActivityNew broadcasts "finish" when back is pressed there, which closes this
        // screen too.
        public void onReceive(Context context, Intent paramAnonymousIntent) {
            if ("finish".equals(paramAnonymousIntent.getAction())) {
                GuestHallActivity.this.finish();
            }
        }
    };
}
