package com.lantenix.lexiang.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantenix.lexiang.R;
import com.lantenix.lexiang.application.SyncImageLoader;
import com.lantenix.lexiang.model.NewsModel;
import com.lantenix.lexiang.ui.CircleImageView;

import java.util.List;

public class NewsListAdapter extends BaseAdapter {

    /**
     * Image results come back keyed by list position. getView tags each row with its position, so
     * a result reaches only a row still showing that position. If the row has scrolled away or
     * been reused for another position, the result is dropped.
     */
    SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
        @Override
        public void onImageLoad(Integer t, Drawable drawable) {
            View view = mListView.findViewWithTag(t);
            if (view != null) {
                CircleImageView iv = (CircleImageView) view
                        .findViewById(R.id.face);
                iv.setImageDrawable(drawable);
            }
        }

        // If the avatar fails to load, the row falls back to the logo.
        @Override
        public void onError(Integer t) {
            NewsModel model = (NewsModel) getItem(t);
            View view = mListView.findViewWithTag(t);
            if (view != null) {
                CircleImageView iv = (CircleImageView) view
                        .findViewById(R.id.face);
                iv.setImageResource(R.drawable.logo);
            }
        }

    };
    private List<NewsModel> list;
    private Context context;
    private LayoutInflater inflater;
    private ListView mListView;
    private int displaytemplete = 0;
    SyncImageLoader syncImageLoader;

    public NewsListAdapter(List<NewsModel> list, ListView listview,
                           Context context, int displaytemplete) {
        this.list = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.mListView = listview;
        syncImageLoader = new SyncImageLoader();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * No holder is cached, so the child views are looked up again on every call.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NewsModel model = list.get(position);
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_media_news, null);
        }
        // The tag must be the position, because the image callbacks find the row with
        // findViewWithTag(position).
        convertView.setTag(position);
        holder.face = (CircleImageView) convertView
                .findViewById(R.id.face);
        holder.weidu = (ImageView) convertView
                .findViewById(R.id.weidu);
        holder.time = (TextView) convertView
                .findViewById(R.id.time);
        holder.sender = (TextView) convertView
                .findViewById(R.id.sender);
        holder.content = (TextView) convertView
                .findViewById(R.id.content);

        // The sender name takes priority and the user id is the fallback. Every field is compared
        // with equals, so none may be null.
        if (!model.getFrom_name().equals("")) {
            holder.sender.setText(model.getFrom_name());
        }else if (!model.getFrom_user_id().equals("")){
            holder.sender.setText(model.getFrom_user_id());
        }

        if (!model.getSend_time().equals("")) {
            holder.time.setText(model.getSend_time());
        }

        if (!model.getContent().equals("")) {
            String msg_content = model.getContent();
            holder.content.setText(msg_content);
        }

        // The avatar arrives later through imageLoadListener. With no picture URL the logo is
        // shown at once.
        if (!model.getPic().equals("")) {
            syncImageLoader.loadImage(position, model.getPic(),
                    imageLoadListener);
        } else {
            holder.face.setImageResource(R.drawable.logo);
        }

        // status "0" marks an unread message
        if (model.getStatus().equals("0")) {
            holder.weidu.setVisibility(View.VISIBLE);
        } else {
            holder.weidu.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Limits image loading to the rows on screen. The last visible position can pass the data
     * range, so it is clamped. For example, with 20 rows and a last visible position of 21, the
     * range is 0 to 19. The range is set before unlock(), so it is in place when loading resumes.
     */
    public void loadImage() {
        int start = mListView.getFirstVisiblePosition();
        int end = mListView.getLastVisiblePosition();
        if (end >= getCount()) {
            end = getCount() - 1;
        }
        syncImageLoader.setLoadLimit(start, end);
        syncImageLoader.unlock();
    }

    /**
     * Swaps the list and redraws. A null list shows as empty.
     */
    public void setData(List<NewsModel> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    class ViewHolder {
        CircleImageView face;
        ImageView weidu;
        TextView time;
        TextView sender;
        TextView content;
    }
}
