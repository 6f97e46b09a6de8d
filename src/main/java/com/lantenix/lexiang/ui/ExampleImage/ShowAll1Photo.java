package com.lantenix.lexiang.ui.ExampleImage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.R;
import com.lantenix.lexiang.commonlib.model.ImageItem;
import com.lantenix.lexiang.commonlib.ui.AlbumActivity;
import com.lantenix.lexiang.util.ActivityStack;
import com.lantenix.lexiang.util.BitmapUtils;

import java.util.ArrayList;

/**
 * The pictures of one folder (photoList, set by FolderAdapter2; extra "folderName"), each with a
 * check. The choice is made against util.BitmapUtils.imageItems, at most ActivityStack.maxSize in
 * all; "完成" writes it there and returns RESULT_OK. Back returns to the folder list.
 */
public class ShowAll1Photo extends Activity implements View.OnClickListener {

    public static ArrayList<ImageItem> photoList = new ArrayList<ImageItem>();

    private final ArrayList<ImageItem> selected = new ArrayList<ImageItem>();
    private AlbumActivity.AlbumGridAdapter adapter;
    private TextView okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        if (photoList == null) {
            photoList = new ArrayList<ImageItem>();
        }
        String folderName = getIntent().getStringExtra("folderName");
        ((TextView) findViewById(R.id.content_bar_title)).setText(folderName == null ? "" : folderName);
        findViewById(R.id.content_bar_back).setOnClickListener(this);
        okButton = (TextView) findViewById(R.id.album_ok);
        okButton.setOnClickListener(this);
        findViewById(R.id.album_empty).setVisibility(photoList.isEmpty() ? View.VISIBLE : View.GONE);

        selected.addAll(BitmapUtils.imageItems);
        GridView gridView = (GridView) findViewById(R.id.album_grid);
        adapter = new AlbumActivity.AlbumGridAdapter(this, photoList, selected);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(photoList.get(position));
            }
        });
        refreshOkButton();
    }

    private void toggle(ImageItem image) {
        int index = AlbumActivity.indexOfPath(selected, image.getImagePath());
        if (index >= 0) {
            selected.remove(index);
        } else if (selected.size() >= ActivityStack.maxSize) {
            Toast.makeText(this, "最多只能选择" + ActivityStack.maxSize + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            ImageItem item = new ImageItem();
            item.setImagePath(image.getImagePath());
            selected.add(item);
        }
        adapter.notifyDataSetChanged();
        refreshOkButton();
    }

    private void refreshOkButton() {
        okButton.setText("完成(" + selected.size() + "/" + ActivityStack.maxSize + ")");
    }

    /**
     * Back to the folder list, which then carries this pick's result on.
     */
    private void backToFolders() {
        Intent intent = new Intent(this, Album1Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.album_ok) {
            for (ImageItem item : selected) {
                AlbumActivity.loadBitmap(item);
            }
            BitmapUtils.imageItems.clear();
            BitmapUtils.imageItems.addAll(selected);
            setResult(RESULT_OK);
            finish();
        } else if (id == R.id.content_bar_back) {
            backToFolders();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            backToFolders();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
