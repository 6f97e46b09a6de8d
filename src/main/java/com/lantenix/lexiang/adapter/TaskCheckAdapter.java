/*
 * Shows task submissions for checking in a grid. Each cell shows the uploader's id, name and
 * upload time, plus a thumbnail that Universal Image Loader fetches from the task script URL with
 * "-docsthumb" appended. Cells follow the holder pattern: a cell is inflated and injected once,
 * and its holder is kept in the cell's tag for reuse. Tapping a cell's select button flips which
 * of its two indicator images is visible. That selection lives only in the views' visibility, and
 * each indicator is tagged with its position.
 */
package com.lantenix.lexiang.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantenix.lexiang.R;
import com.lantenix.lexiang.model.TaskCheckImageModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

public class TaskCheckAdapter extends BaseAdapter {

    private List<TaskCheckImageModel> items;
    private Context context;
    private LayoutInflater inflater;
    private GridView gridView;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    /**
     * Overwritten with the item being bound at the start of each getView, so it holds the last
     * bound item, not a selected one.
     */
    private TaskCheckImageModel currentItem;

    public TaskCheckAdapter(List<TaskCheckImageModel> items, Context context,GridView gridview) {
        this.items = items;
        this.context = context;
        this.gridView=gridview;
        inflater = LayoutInflater.from(this.context);

        //图片加载
        imageLoader = ImageLoader.getInstance();
        // RGB_565 uses 2 bytes per pixel instead of 4, which halves bitmap memory. One placeholder
        // is shown while loading, for an empty URI and on failure, and results are cached in
        // memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.plugin_camera_no_pictures)
                .showImageForEmptyUri(R.drawable.plugin_camera_no_pictures)
                .showImageOnFail(R.drawable.plugin_camera_no_pictures)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    /**
     * Replaces the list and redraws at once.
     */
    public void setItems(List<TaskCheckImageModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // items must be non-null; there is no guard here.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All cells report id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        currentItem = items.get(position);

        TaskCheckViewHolder viewHolder;
        // Only new cells are inflated and injected. Recycled cells reuse the holder stored in
        // their tag, so that tag must keep holding the holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.task_check_item, null);
            viewHolder = new TaskCheckViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TaskCheckViewHolder) convertView.getTag();
        }

        viewHolder.userIdText.setText(currentItem.getO_uid());
        viewHolder.userNameText.setText(currentItem.getO_uname());
        viewHolder.uploadTimeText.setText(currentItem.getO_task_time());

        // The same "-docsthumb" suffix is appended to every script URL.
        imageLoader.displayImage(currentItem.getO_task_script() + "-docsthumb", viewHolder.taskImage, displayOptions);

        // A new listener replaces the previous one on each bind.
        viewHolder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // findViewById searches v and its descendants, so both indicators must sit inside
                // the btn_selected view for these lookups to find them.
                ImageView selectedImg=(ImageView)v.findViewById(R.id.selected_image);
                ImageView noselectedImg=(ImageView)v.findViewById(R.id.noselect_image);

                // The toggle reads the current visibility and never writes to the model, so a
                // recycled cell keeps whatever visibility it had before.
                if(selectedImg.getVisibility()==View.GONE){
                    selectedImg.setVisibility(View.VISIBLE);
                    noselectedImg.setVisibility(View.GONE);
                }else{
                    selectedImg.setVisibility(View.GONE);
                    noselectedImg.setVisibility(View.VISIBLE);
                }
            }
        });

        // Example: the cell at position 3 gets the tags "chk3" and "nochk3", so its indicators can
        // be found by tag among the grid's cells.
        viewHolder.selectedImage.setTag("chk"+position);  //选择图片id，这里设置唯一标示id
        viewHolder.unselectedImage.setTag("nochk"+position);


        return convertView;
    }

    static class TaskCheckViewHolder {

        @ViewInject(R.id.checktaskimg)
        private ImageView taskImage;

        @ViewInject(R.id.userid)
        private TextView userIdText;

        @ViewInject(R.id.username)
        private TextView userNameText;

        @ViewInject(R.id.uploadtime)
        private TextView uploadTimeText;

        @ViewInject(R.id.btn_selected)
        private View selectButton;

        @ViewInject(R.id.selected_image)
        private ImageView selectedImage;

        @ViewInject(R.id.noselect_image)
        private ImageView unselectedImage;

        public TaskCheckViewHolder(View convertView) {
            ViewUtils.inject(this, convertView);
        }
    }

}
