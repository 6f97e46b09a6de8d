package com.lantenix.lexiang.ui.ExampleImage;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lantenix.lexiang.R;
import com.lantenix.lexiang.commonlib.ui.GalleryActivity;
import com.lantenix.lexiang.commonlib.zoom.ViewPagerFixed;
import com.lantenix.lexiang.util.BitmapUtils;

/**
 * Full-size preview of the example pictures (util.BitmapUtils.imageItems), opened at extra "ID"
 * (int). "删除" removes the shown picture; leaving returns RESULT_OK so that the caller refreshes
 * its example grid. The list empty, the preview closes by itself.
 */
public class Gallery1Activity extends Activity implements View.OnClickListener {

    private ViewPagerFixed pager;
    private TextView titleText;
    private GalleryActivity.PreviewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        titleText = (TextView) findViewById(R.id.content_bar_title);
        findViewById(R.id.content_bar_back).setOnClickListener(this);
        findViewById(R.id.gallery_del).setOnClickListener(this);
        findViewById(R.id.gallery_ok).setOnClickListener(this);
        pager = (ViewPagerFixed) findViewById(R.id.gallery_pager);

        adapter = new GalleryActivity.PreviewAdapter(BitmapUtils.imageItems);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshTitle();
            }
        });
        int start = getIntent().getIntExtra("ID", 0);
        if (start >= 0 && start < BitmapUtils.imageItems.size()) {
            pager.setCurrentItem(start, false);
        }
        refreshTitle();
        setResult(RESULT_OK);
        if (BitmapUtils.imageItems.isEmpty()) {
            finish();
        }
    }

    private void refreshTitle() {
        int count = BitmapUtils.imageItems.size();
        titleText.setText(count == 0 ? "0/0" : (pager.getCurrentItem() + 1) + "/" + count);
    }

    private void deleteCurrent() {
        if (BitmapUtils.imageItems.isEmpty()) {
            return;
        }
        int index = pager.getCurrentItem();
        BitmapUtils.imageItems.remove(index);
        if (BitmapUtils.imageItems.isEmpty()) {
            finish();
            return;
        }
        pager.setAdapter(adapter);
        pager.setCurrentItem(Math.min(index, BitmapUtils.imageItems.size() - 1), false);
        refreshTitle();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gallery_del) {
            deleteCurrent();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
