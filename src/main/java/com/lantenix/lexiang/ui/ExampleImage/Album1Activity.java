package com.lantenix.lexiang.ui.ExampleImage;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.R;
import com.lantenix.lexiang.adapter.FolderAdapter2;
import com.lantenix.lexiang.commonlib.model.ImageItem;
import com.lantenix.lexiang.commonlib.ui.AlbumActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Example-picture album: the device's picture folders (FolderAdapter2 over bucketList). Tapping a
 * folder opens ShowAll1Photo with its pictures and closes this screen; the pick made there comes
 * back to whoever opened this album (RESULT_OK, pictures in util.BitmapUtils.imageItems).
 */
public class Album1Activity extends Activity implements View.OnClickListener {
    private static final int REQUEST_READ_IMAGES = 1;

    /**
     * The folders shown, filled in onCreate. FolderAdapter2 reads it.
     */
    public static List<ImageBucket> bucketList = new ArrayList<ImageBucket>();

    private FolderAdapter2 folderAdapter;
    private TextView emptyText;

    /**
     * One picture folder: its name, its pictures (newest first) and their number.
     */
    public static class ImageBucket {
        public int count = 0;
        public String bucketName;
        public List<ImageItem> imageList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album1);
        ((TextView) findViewById(R.id.content_bar_title)).setText("选择相册");
        findViewById(R.id.content_bar_back).setOnClickListener(this);
        emptyText = (TextView) findViewById(R.id.album_empty);
        GridView folderGrid = (GridView) findViewById(R.id.album_folders);

        bucketList = new ArrayList<ImageBucket>();
        folderAdapter = new FolderAdapter2(this);
        folderGrid.setAdapter(folderAdapter);

        if (AlbumActivity.hasReadPermission(this)) {
            loadBuckets();
        } else {
            requestPermissions(new String[]{AlbumActivity.readPermission()}, REQUEST_READ_IMAGES);
        }
    }

    private void loadBuckets() {
        List<String> names = new ArrayList<String>();
        List<ImageItem> images = AlbumActivity.queryImages(this, names);
        Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
        for (int i = 0; i < images.size(); i++) {
            String name = names.get(i);
            ImageBucket bucket = buckets.get(name);
            if (bucket == null) {
                bucket = new ImageBucket();
                bucket.bucketName = name;
                bucket.imageList = new ArrayList<ImageItem>();
                buckets.put(name, bucket);
            }
            bucket.imageList.add(images.get(i));
            bucket.count++;
        }
        bucketList = new ArrayList<ImageBucket>(buckets.values());
        emptyText.setVisibility(bucketList.isEmpty() ? View.VISIBLE : View.GONE);
        folderAdapter.notifyDataSetChanged();
    }

    /**
     * FolderAdapter2 opens a folder with startActivityForResult(…, 4) and then finishes this
     * screen. The folder screen is started so that its result goes to whoever opened this album
     * (FLAG_ACTIVITY_FORWARD_RESULT), since this screen is gone by then.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (intent.getComponent() != null
                && ShowAll1Photo.class.getName().equals(intent.getComponent().getClassName())) {
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            super.startActivityForResult(intent, -1);
            return;
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.content_bar_back) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_IMAGES) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadBuckets();
            } else {
                Toast.makeText(this, "没有读取相册的权限", Toast.LENGTH_SHORT).show();
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    }
}
