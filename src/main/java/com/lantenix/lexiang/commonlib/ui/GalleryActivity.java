/*
 * Shows the pictures of one shared list full-size, one per page of a ViewPagerFixed, and lets the
 * user delete them. The list that pictures() returns is kept, not copied, so a delete changes it
 * for the caller too. onCreate builds the pager, jumps to the extra "ID" page and sets RESULT_OK
 * once, so every way out reports a change. deleteCurrent removes the shown item and re-sets the
 * adapter so that the pages are built again from the shorter list.
 */
package com.lantenix.lexiang.commonlib.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantenix.lexiang.R;
import com.lantenix.lexiang.commonlib.model.ImageItem;
import com.lantenix.lexiang.commonlib.util.Bimp;
import com.lantenix.lexiang.commonlib.zoom.ViewPagerFixed;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * Full-size preview of the pictures in Bimp.tempSelectBitmap, opened at extra "ID" (int). "删除"
 * removes the shown picture from the list; leaving (back or "完成") returns RESULT_OK so that the
 * caller refreshes its grid. The list empty, the preview closes by itself.
 */
public class GalleryActivity extends Activity implements View.OnClickListener {

    private ViewPagerFixed pager;
    private TextView titleText;
    private PreviewAdapter adapter;
    private List<ImageItem> items;

    /** The pictures this preview shows and deletes from. */
    protected List<ImageItem> pictures() {
        return Bimp.tempSelectBitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        titleText = (TextView) findViewById(R.id.content_bar_title);
        findViewById(R.id.content_bar_back).setOnClickListener(this);
        findViewById(R.id.gallery_del).setOnClickListener(this);
        findViewById(R.id.gallery_ok).setOnClickListener(this);
        pager = (ViewPagerFixed) findViewById(R.id.gallery_pager);

        // Holds the list object itself, so a removal here also empties the caller's list.
        items = pictures();
        adapter = new PreviewAdapter(items);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshTitle();
            }
        });
        // A missing or out-of-range "ID" leaves the pager on its first page.
        int start = getIntent().getIntExtra("ID", 0);
        if (start >= 0 && start < items.size()) {
            pager.setCurrentItem(start, false);
        }
        refreshTitle();
        // Set once here, so back, the title bar's back and "完成" all return RESULT_OK without
        // setting it again.
        setResult(RESULT_OK);
        // With nothing to show, the screen closes straight away.
        if (items.isEmpty()) {
            finish();
        }
    }

    private void refreshTitle() {
        int count = items.size();
        // Pages count from 1 in the title, so page 0 of 3 reads "1/3".
        titleText.setText(count == 0 ? "0/0" : (pager.getCurrentItem() + 1) + "/" + count);
    }

    private void deleteCurrent() {
        if (items.isEmpty()) {
            return;
        }
        int index = pager.getCurrentItem();
        items.remove(index);
        if (items.isEmpty()) {
            finish();
            return;
        }
        // Setting the same adapter again drops the built pages; getItemPosition's POSITION_NONE
        // has the same effect on any later data change.
        pager.setAdapter(adapter);
        // Stays at the same index, or the new last one: deleting page 2 of 3 leaves 2 items and
        // shows index 1.
        pager.setCurrentItem(Math.min(index, items.size() - 1), false);
        refreshTitle();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gallery_del) {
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

    /**
     * One ImageView a page, showing the item's own bitmap or, when that is gone, the file.
     */
    static class PreviewAdapter extends PagerAdapter {
        /**
         * The list the activity shares, so getCount follows its deletions.
         */
        private final List<ImageItem> items;

        public PreviewAdapter(List<ImageItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setBackgroundColor(0xff000000);
            ImageItem item = items.get(position);
            SoftReference<Bitmap> ref = item.getBitmap();
            Bitmap bitmap = ref != null ? ref.get() : null;
            // The soft reference may have been cleared or the bitmap recycled; the file is then
            // decoded again, at most about 1280 pixels on its longer side.
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = AlbumActivity.decodeFile(item.getImagePath(), 1280);
            }
            imageView.setImageBitmap(bitmap);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
