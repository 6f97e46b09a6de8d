/*
 * Shows the images chosen so far, taken from the shared Bimp.tempSelectBitmap list, as grid cells,
 * followed by an "add picture" cell until maxCount images are chosen. getView draws a thumbnail
 * for each chosen image and the add icon in the slot just after the last one. update and loading
 * both store the current cell count in Bimp.max and post message 1 to a Handler, which calls
 * notifyDataSetChanged on the thread the adapter was built on. loading does this from a new
 * background thread.
 */
package com.lantenix.lexiang.commonlib.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lantenix.lexiang.commonlib.R;
import com.lantenix.lexiang.commonlib.util.Bimp;

import java.lang.ref.SoftReference;

public class ImgGridAdapter extends BaseAdapter {
    /**
     * Starts at -1. The adapter only stores and returns this value, and getView never reads it.
     */
    private int selectedPosition = -1;
    private int maxCount = 8;

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getMaxCount() {
        return this.maxCount;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    private boolean shape;

    public boolean isShape() {
        return shape;
    }

    public void setShape(boolean shape) {
        this.shape = shape;
    }

    private LayoutInflater inflater;
    private Context myContext;

    public ImgGridAdapter(Context mycontext) {
        inflater = LayoutInflater.from(mycontext);
        myContext = mycontext;
    }

    public int getCount() {
        // One extra cell is kept for the add button unless the list is full. For example, with
        // maxCount 8, three images give 4 cells and eight images give exactly 8.
        return (Bimp.tempSelectBitmap.size() == maxCount) ? maxCount : Bimp.tempSelectBitmap.size() + 1;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_published_grida,
                    parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView
                    .findViewById(R.id.item_grida_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The slot right after the last chosen image is the add-picture cell.
        if (position == Bimp.tempSelectBitmap.size()) {
            holder.image.setImageBitmap(BitmapFactory.decodeResource(
                    myContext.getResources(),
                    R.drawable.icon_addpic_unfocused));
            if (position == maxCount) {
                holder.image.setVisibility(View.GONE);
            }
        } else {
            SoftReference<Bitmap> softReferenceBitmap = Bimp.tempSelectBitmap.get(position).getBitmap();
            // The soft reference may have been cleared under memory pressure, in which case no
            // bitmap is set for this cell.
            if(softReferenceBitmap.get() != null){
                Bitmap bitmap = Bimp.thumbImage(softReferenceBitmap.get(), 200);
                holder.image.setImageBitmap(bitmap);
            }
        }

        return convertView;
    }

    public class ViewHolder {
        public ImageView image;
    }

    /**
     * Created with no looper argument, so it binds to the looper of the thread that builds the
     * adapter. Only what == 1 triggers a refresh.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on the caller's thread and sets Bimp.max before the refresh message is queued.
     */
    public void update() {
        Bimp.max = getCount();
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
    }

    /**
     * Same work as update, but getCount and the message posting run on a new thread. The redraw
     * still happens on the handler's thread.
     */
    public void loading() {
        new Thread(new Runnable() {
            public void run() {
                Bimp.max = getCount();
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }).start();
    }

}
