/*
 * Shows a four-page swipeable tutorial of guide images after the same login check used by other
 * screens. initViews must run before setupGuidePages: it creates the empty page list and the
 * adapter over that list, and setupGuidePages then fills the list with one full-size ImageView per
 * drawable before it attaches the adapter. Page changes update currentIndex, and the enter button
 * uses it to move ahead one page or, on the last page, close the screen.
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantenix.lexiang.commonlib.activity.toolsActivity;

import java.util.ArrayList;
import java.util.Map;

public class UserTutorialsActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Sets the page order and count; every page bound check below uses this length.
     */
    private static final int[] guideImages = new int[]{
            R.drawable.guide1,
            R.drawable.guide2,
            R.drawable.guide3,
            R.drawable.guide4
    };
    private ViewPager viewPager;
    /**
     * guideAdapter is built over this same list before the list is filled.
     */
    private ArrayList<View> pageViews;
    private ImageView[] dots;
    private int currentIndex;
    private ViewListPagerAdapter guideAdapter;
    private Button enterButton;
    private TextView titleView;
    private String uid,scode;
    private View backButton;

    /**
     * Each image is stretched to fill its page with FIT_XY; the adapter is attached only after all
     * pages are added.
     */
    private void setupGuidePages() {
        int i;
        viewPager.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        for (i = 0; i < UserTutorialsActivity.guideImages.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(mParams);
            iv.setBackgroundResource(UserTutorialsActivity.guideImages[i]);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            this.pageViews.add(iv);
        }
        viewPager.setAdapter(this.guideAdapter);
        viewPager.setOnPageChangeListener(this);
        this.initDots();
    }

    /**
     * Out-of-range pages are ignored, so a jump past the last page does nothing.
     */
    private void goToPage(int page) {
        if (page >= 0 && page < UserTutorialsActivity.guideImages.length)
            viewPager.setCurrentItem(page);
    }

    /**
     * Allocates one slot per guide page and resets the index to the first page.
     */
    private void initDots() {
        this.dots = new ImageView[UserTutorialsActivity.guideImages.length];
        this.currentIndex = 0;
    }

    /**
     * Runs on every page change, so the enter button becomes visible after the first swipe or
     * jump.
     */
    private void setCurrentIndex(int index) {
        this.currentIndex = index;
        this.showEnterButton();
    }

    private void initViews() {
        this.pageViews = new ArrayList<View>();
        this.viewPager = (ViewPager) this.findViewById(R.id.viewpager);
        this.guideAdapter = new ViewListPagerAdapter(this.pageViews);
        this.enterButton = (Button) this.findViewById(R.id.enter_button);
        this.enterButton.setOnClickListener(this);
    }

    private void finishGuide() {
        this.finish();
    }

    private void showEnterButton() {
        this.enterButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.content_bar_back:
                this.finishGuide();
                break;
            case R.id.enter_button:
                // 最后一页时结束引导，否则翻到下一页
                if(this.currentIndex >= UserTutorialsActivity.guideImages.length-1){
                    this.finishGuide();
                }else{
                    this.goToPage(this.currentIndex+1);
                }
                break;
            case R.id.viewpager:
                // The target page comes from the view's tag, which must hold an Integer.
                int page = (Integer) v.getTag();
                this.goToPage(page);
                this.setCurrentIndex(page);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps currentIndex in step with swipes as well as with enter-button jumps.
        this.setCurrentIndex(position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No login opens the login screen and an mtype of "0" opens identity selection; in either
        // case this screen finishes before any layout is set.
        Map<String, Object> usermap = toolsActivity.validatelogin();
        if (usermap.containsKey("login")) {
            startActivity(new Intent(this, LoginActivityNew.class));
            finish();
            return;
        }else {
            if (usermap.get("mtype").toString().equals("0")) {
                startActivity(new Intent(this, IdentitySelection.class));
                finish();
                return;
            }else{
                uid = usermap.get("uid").toString();
                scode = usermap.get("scode").toString();
            }
        }

        this.setContentView(R.layout.activity_user_tutorials);

        titleView = (TextView) findViewById(R.id.content_bar_title);
        titleView.setText("新手教程");
        backButton = findViewById(R.id.content_bar_back);
        backButton.setOnClickListener(this);

        this.initViews();
        this.setupGuidePages();
    }

    @Override
    protected void onDestroy() {
        this.viewPager = null;
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The first back press closes the tutorial; false is returned, so the key event is
        // reported as not handled.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0)
        {
            finishGuide();
        }
        return false;

    }
}
