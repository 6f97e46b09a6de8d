package com.lantenix.lexiang.ui.ExampleImage;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lantenix.lexiang.R;
import com.lantenix.lexiang.commonlib.model.ImageItem;
import com.lantenix.lexiang.commonlib.ui.AlbumActivity;
import com.lantenix.lexiang.util.ActivityStack;
import com.lantenix.lexiang.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of one folder (photoList, set by FolderAdapter2; extra "folderName"), each with a
 * check. The choice is made against util.BitmapUtils.imageItems, at most ActivityStack.maxSize in
 * all; "完成" writes it there and returns RESULT_OK. Back returns to the folder list.
 */
public class ShowAll1Photo extends AlbumActivity {

    public static ArrayList<ImageItem> photoList = new ArrayList<ImageItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String folderName = getIntent().getStringExtra("folderName");
        ((TextView) findViewById(R.id.content_bar_title)).setText(folderName == null ? "" : folderName);
    }

    @Override
    protected void showImages() {
        setImages(photoList);
    }

    @Override
    protected List<ImageItem> target() {
        return BitmapUtils.imageItems;
    }

    @Override
    protected int max() {
        return ActivityStack.maxSize;
    }

    /**
     * Back to the folder list, which then carries this pick's result on.
     */
    @Override
    protected void cancel() {
        Intent intent = new Intent(this, Album1Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }
}
