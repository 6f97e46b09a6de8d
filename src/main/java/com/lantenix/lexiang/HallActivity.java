/*
 * onCreate sets the layout, stores the static instance, asks for storage permission, builds the
 * tabs and checks for an app update. initTabs builds one tab per index of three parallel arrays
 * (icon, label, content class). It then redirects tab 1 to the wallet activity and lays a raised
 * centre button over the bar, which selects tab 2. A tab-change listener recolours that button.
 * onKeyDown turns Back into a two-press exit.
 */
package com.lantenix.lexiang;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.util.AppUpdater;
import com.lantenix.lexiang.util.SystemUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The hall of a logged-in user, the twin of GuestHallActivity: five tabs (home, wallet, the centre
 * publish button, the web shop and "我"). The tab indicators carry a red dot `tab_point` that the
 * home fragment shows on the wallet (1) and "我" (4) tabs.
 */
public class HallActivity extends FragmentActivity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this activity, so a
     * finishing older hall cannot null out a newer one.
     */
    private static HallActivity instance;

    /**
     * Index i here, in main_tab_name and in fragments describes the same tab, so the three arrays
     * must keep the same length and order; index 2 is the centre tab with an empty label.
     */
    private int[] imageButton = {
        R.drawable.main_tab_item_home, R.drawable.main_tab_item_task, R.drawable.main_tab_item_pub,
        R.drawable.main_tab_item_news, R.drawable.main_tab_item_user
    };

    private String[] main_tab_name = { "首页", "钱包", "", "夺宝", "我" };

    private Class[] fragments = {
        FragmentHome.class, MyRichesActivity.class, FragmentPublish.class, FragmentWebView.class,
        FragmentUserTest.class
    };

    private FragmentTabHost tabHost;
    private LayoutInflater inflater;

    private TextView centerTitleView;
    private ImageView publishButton;
    private boolean exitPressed = false;

    public static HallActivity getInstance() {
        return instance;
    }

    public FragmentTabHost getMainTabHost() {
        return tabHost;
    }

    /**
     * Every icon except the centre one (index 2) is forced to 23dp high; the centre icon keeps the
     * height from tab_item_view.
     */
    private View createTabView(int index) {
        View view = this.inflater.inflate(R.layout.tab_item_view, null);

        ImageView tabIcon = (ImageView) view.findViewById(R.id.imageview);
        tabIcon.setImageResource(this.imageButton[index]);
        if (index != 2) {
            ViewGroup.LayoutParams iconParams = tabIcon.getLayoutParams();
            iconParams.height = SystemUtils.dpToPx(tabIcon.getContext(), 23f);
            tabIcon.setLayoutParams(iconParams);
        }
        TextView tabTitle = (TextView) view.findViewById(R.id.textview);
        tabTitle.setText(this.main_tab_name[index]);
        return view;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobclickAgent.enableEncrypt(true);

        setContentView(R.layout.activity_hall);
        instance = this;
        GuestHallActivity.requestStoragePermission(this);
        initTabs();
        AppUpdater update = new AppUpdater(this, false);
        update.checkUpdate();
    }

    /**
     * Sets the same red look that the tab-change listener applies for "tab2", so the button is red
     * even if tab 2 was already current and no change event fires.
     */
    private void selectCenterTab() {
        publishButton.setImageResource(R.drawable.fabu);
        centerTitleView.setTextColor(Color.parseColor("#C9363C"));
        tabHost.setCurrentTab(2);
    }

    private void initTabs() {
        this.inflater = LayoutInflater.from(this);
        this.tabHost = ((FragmentTabHost) findViewById(R.id.tabhost));
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // Tags run "tab0" to "tab4"; the tab-change listener relies on tab 2's tag being "tab2".
        for (int i = 0; i < this.fragments.length; i++) {
            TabHost.TabSpec tabSpec = this.tabHost.newTabSpec("tab" + String.valueOf(i));
            tabSpec.setIndicator(createTabView(i));
            tabHost.addTab(tabSpec, this.fragments[i], null);
            this.tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.main_tab_item_bg);
        }
        // MyRichesActivity is an Activity, not a fragment: its tab opens the wallet screen
        this.tabHost.getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(HallActivity.this, MyRichesActivity.class));
            }
        });

        ViewGroup mainLayout = (ViewGroup) this.findViewById(R.id.hall_mainview);
        View centerView = this.inflater.inflate(R.layout.item_center_tab, mainLayout, false);
        // -2 is WRAP_CONTENT and gravity 1 is Gravity.CENTER_HORIZONTAL; the -80dp top margin
        // pulls the button up over the tab bar.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.topMargin = SystemUtils.dpToPx(this, -80.0F);
        layoutParams.gravity = 1;

        this.publishButton = ((ImageView) centerView.findViewById(R.id.item_btn_publish));
        this.centerTitleView = ((TextView) centerView.findViewById(R.id.item_center_text));
        View.OnClickListener centerClick = new View.OnClickListener() {
            public void onClick(View v) {
                selectCenterTab();
            }
        };
        this.publishButton.setOnClickListener(centerClick);
        this.centerTitleView.setOnClickListener(centerClick);
        mainLayout.addView(centerView, layoutParams);

        // Tab 2 shows the fabu image and red text; every other tab shows fabu2 and grey.
        this.tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabId) {
                if ("tab2".equals(tabId)) {
                    publishButton.setImageResource(R.drawable.fabu);
                    centerTitleView.setTextColor(Color.parseColor("#C9363C"));
                } else {
                    publishButton.setImageResource(R.drawable.fabu2);
                    centerTitleView.setTextColor(Color.parseColor("#666666"));
                }
            }
        });
    }

    /**
     * The first Back sets exitPressed and starts a 2000 ms timer that clears it; a second Back
     * inside that window finishes the hall. Returning true consumes the key, so the first press
     * does not close the activity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!this.exitPressed) {
                this.exitPressed = true;
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                final Timer exitTimer = new Timer();
                exitTimer.schedule(new TimerTask() {
                    public void run() {
                        HallActivity.this.exitPressed = false;
                        exitTimer.cancel();
                    }
                }, 2000L);
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
