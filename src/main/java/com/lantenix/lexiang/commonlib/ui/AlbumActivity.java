package com.lantenix.lexiang.commonlib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.R;
import com.lantenix.lexiang.commonlib.model.ImageItem;
import com.lantenix.lexiang.commonlib.util.Bimp;
import com.lantenix.lexiang.commonlib.util.BitmapCache;
import com.lantenix.lexiang.commonlib.util.PublicWay;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures of the device's gallery (MediaStore) into Bimp.tempSelectBitmap, at most
 * PublicWay.num in all. Pictures already in the list start checked; pictures in the list that the
 * gallery does not show (camera shots) are kept. "完成" writes the choice into the list and
 * returns RESULT_OK; back leaves the list as it was. Subclasses show other pictures, against
 * another list (target, max) or go back elsewhere (cancel).
 */
public class AlbumActivity extends Activity implements View.OnClickListener {
    private static final int REQUEST_READ_IMAGES = 1;

    private GridView gridView;
    private TextView okButton;
    private TextView emptyText;
    private final List<ImageItem> galleryImages = new ArrayList<ImageItem>();
    private final ArrayList<ImageItem> selected = new ArrayList<ImageItem>();
    private AlbumGridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        ((TextView) findViewById(R.id.content_bar_title)).setText("相册");
        findViewById(R.id.content_bar_back).setOnClickListener(this);
        okButton = (TextView) findViewById(R.id.album_ok);
        okButton.setOnClickListener(this);
        emptyText = (TextView) findViewById(R.id.album_empty);
        gridView = (GridView) findViewById(R.id.album_grid);

        selected.addAll(target());
        adapter = new AlbumGridAdapter(this, galleryImages, selected);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(galleryImages.get(position));
            }
        });
        refreshOkButton();
        showImages();
    }

    /** Fills the grid: the gallery's pictures, once reading them is allowed. */
    protected void showImages() {
        if (hasReadPermission(this)) {
            setImages(queryImages(this, null));
        } else {
            requestPermissions(new String[]{readPermission()}, REQUEST_READ_IMAGES);
        }
    }

    /** The grid's pictures; none shows the empty text. */
    protected void setImages(List<ImageItem> images) {
        galleryImages.clear();
        galleryImages.addAll(images);
        emptyText.setVisibility(galleryImages.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /** The list the choice starts from and is written to. */
    protected List<ImageItem> target() {
        return Bimp.tempSelectBitmap;
    }

    /** The most pictures the choice may hold. */
    protected int max() {
        return PublicWay.num;
    }

    /** Back, and the title bar's back: leaves the list as it was. */
    protected void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void toggle(ImageItem image) {
        int index = indexOfPath(selected, image.getImagePath());
        if (index >= 0) {
            selected.remove(index);
        } else if (selected.size() >= max()) {
            Toast.makeText(this, "最多只能选择" + max() + "张图片", Toast.LENGTH_SHORT).show();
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
        okButton.setText("完成(" + selected.size() + "/" + max() + ")");
    }

    private void finishWithSelection() {
        for (ImageItem item : selected) {
            loadBitmap(item);
        }
        target().clear();
        target().addAll(selected);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.album_ok) {
            finishWithSelection();
        } else if (id == R.id.content_bar_back) {
            cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            cancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_IMAGES) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setImages(queryImages(this, null));
            } else {
                Toast.makeText(this, "没有读取相册的权限", Toast.LENGTH_SHORT).show();
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    }

    // ---- helpers shared with ui.ExampleImage (Album1Activity, ShowAll1Photo, Gallery*) ----

    /**
     * The permission that reading the gallery needs on this device.
     */
    public static String readPermission() {
        return Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES"
                : "android.permission.READ_EXTERNAL_STORAGE";
    }

    public static boolean hasReadPermission(Context context) {
        return Build.VERSION.SDK_INT < 23
                || context.checkSelfPermission(readPermission()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The gallery's pictures, newest first, as ImageItems with imagePath set. When bucketNames is
     * given, the folder name of each picture is added to it at the same index.
     */
    public static List<ImageItem> queryImages(Context context, List<String> bucketNames) {
        List<ImageItem> images = new ArrayList<ImageItem>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path == null || path.equals("")) {
                        continue;
                    }
                    ImageItem item = new ImageItem();
                    item.setImagePath(path);
                    images.add(item);
                    if (bucketNames != null) {
                        String bucket = cursor.getString(1);
                        bucketNames.add(bucket == null ? "" : bucket);
                    }
                }
            }
        } catch (RuntimeException e) {
            Log.e("AlbumActivity", "gallery query failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return images;
    }

    public static int indexOfPath(List<ImageItem> items, String path) {
        for (int i = 0; i < items.size(); i++) {
            String itemPath = items.get(i).getImagePath();
            if (itemPath != null && itemPath.equals(path)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gives the item a bitmap (the grids of the publish screens show it) when it has none yet:
     * the picture decoded at most about 800 pixels on its longer side.
     */
    public static void loadBitmap(ImageItem item) {
        SoftReference<Bitmap> ref = item.getBitmap();
        if (ref == null || ref.get() == null) {
            item.setBitmap(new SoftReference<Bitmap>(decodeFile(item.getImagePath(), 800)));
        }
    }

    /**
     * Decodes the file sampled down by a power of two until its longer side is at most maxSide;
     * null when the file cannot be read.
     */
    public static Bitmap decodeFile(String path, int maxSide) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        int longer = Math.max(opts.outWidth, opts.outHeight);
        while (longer / sample > maxSide) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * Grid cell: the picture (through BitmapCache) and a check that shows whether it is chosen.
     * Used by this screen and by ui.ExampleImage.ShowAll1Photo.
     */
    public static class AlbumGridAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final List<ImageItem> images;
        private final List<ImageItem> chosen;
        private final BitmapCache bitmapCache = new BitmapCache();
        private final BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
            @Override
            public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
                // The cell may show another picture by now; only a matching tag takes the bitmap.
                if (imageView != null && bitmap != null && params != null && params.length > 0
                        && params[0] != null && params[0].equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        };

        public AlbumGridAdapter(Context context, List<ImageItem> images, List<ImageItem> chosen) {
            this.inflater = LayoutInflater.from(context);
            this.images = images;
            this.chosen = chosen;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_album_image, parent, false);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.album_image);
            CheckBox check = (CheckBox) convertView.findViewById(R.id.album_check);
            ImageItem image = images.get(position);
            String path = image.getImagePath();
            if (!path.equals(imageView.getTag())) {
                imageView.setImageDrawable(null);
                imageView.setTag(path);
                bitmapCache.displayBmp(imageView, image.thumbnailPath, path, callback);
            }
            check.setChecked(indexOfPath(chosen, path) >= 0);
            return convertView;
        }
    }
}
