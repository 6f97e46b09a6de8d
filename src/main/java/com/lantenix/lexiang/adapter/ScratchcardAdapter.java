/*
 * Lists scratch cards, with each row showing the card text, a memo, how many people received it,
 * the total amount and a round thumbnail. Each row also has a share button that opens ImageShow
 * for that card, passing the user id and code. Rows reuse convertView but look up their views
 * again on each bind. The share button reads the row position back from its tag, so it opens the
 * card the row currently shows. Thumbnails load through the Activity-bound ImageLoader2 and use a
 * default drawable for empty URLs, failed loads and null results.
 */
package com.lantenix.lexiang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantenix.lexiang.R;
import com.lantenix.lexiang.application.ImageLoader2;
import com.lantenix.lexiang.model.ScratchcardModel;
import com.lantenix.lexiang.ui.CircleImageView;
import com.lantenix.lexiang.ui.ImageShow;

import java.util.List;

public class ScratchcardAdapter extends BaseAdapter {

    private List<ScratchcardModel> models;
    private Context context;
    private LayoutInflater inflater;
    ImageLoader2 imageLoader;
    /**
     * Passed unchanged into each share Intent as "uid"; secureCode goes in the same way as
     * "scode".
     */
    private String userId;
    private String secureCode;
    public ScratchcardAdapter(List<ScratchcardModel> models, Context context,String uid,String ucode) {
        this.models = models;
        this.context = context;
        this.userId = uid;
        this.secureCode = ucode;
        inflater = LayoutInflater.from(this.context);
        // The context must be an Activity, or this cast throws ClassCastException.
        imageLoader = ImageLoader2.getInstance((Activity) this.context);
    }

    /**
     * Replaces the list and redraws the view at once.
     */
    public void setModels(List<ScratchcardModel> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getView still needs a non-null list because it calls
        // models.get directly.
        return models==null?0:models.size();
    }

    @Override
    public Object getItem(int position) {
        return models==null?null:models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 1.
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.scratchcard_items, null);
        }

        // The row tag holds its position and is overwritten on each rebind.
        convertView.setTag(position);

        // A new holder is made on every bind; it only groups the views looked up below and is not
        // stored on the row.
        final ScratchcardViewHolder viewHolder = new ScratchcardViewHolder();
        final ScratchcardModel model = models.get(position);

        viewHolder.picture = (CircleImageView) convertView.findViewById(R.id.bgpic);
        viewHolder.textInfo = (TextView) convertView.findViewById(R.id.textinfo);
        viewHolder.receivedNum=(TextView)convertView.findViewById(R.id.receivednum);
        viewHolder.receivedAmount=(TextView)convertView.findViewById(R.id.receivedamount);
        viewHolder.shareButton = (TextView) convertView.findViewById(R.id.btn_share);
        viewHolder.memo=(TextView)convertView.findViewById(R.id.txtmemo);

        viewHolder.textInfo.setText(model.getScratch_text());
        viewHolder.memo.setText(model.getMemo());
        viewHolder.receivedNum.setText("已领："+String.valueOf(model.getReceived_num())+"人");  //已经领取人数
        viewHolder.receivedAmount.setText("总价：" + String.valueOf(model.getAmount()));

        // The tag is refreshed on each bind, so a recycled button reports the position it shows
        // now rather than the one it was first built for.
        viewHolder.shareButton.setTag(position);
        viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Integer position = (Integer) v.getTag();
                //处理分享操作
                final ScratchcardModel model = models.get(position);
                Intent intent = new Intent(context, ImageShow.class);
                intent.putExtra("cardid", model.getCardid());
                intent.putExtra("uid", userId);
                intent.putExtra("scode", secureCode);
                context.startActivity(intent);
            }
        });


        //处理图片显示
        if (!model.getPicurl().equals("")) {
            // getPicurl must be non-null. The loader is capped at 160 before each request, and the
            // URL gets "-docsthumb" appended; a failed load or null drawable falls back to
            // duihuan_default.
            imageLoader.setMaxSize(160);
            imageLoader.displayImage(viewHolder.picture, model.getPicurl()+"-docsthumb", new ImageLoader2.ImageViewCallback() {
                @Override
                public void onLoadFailed(ImageView aImageView) {
                    aImageView.setImageResource(R.drawable.duihuan_default);
                }

                @Override
                public void onLoadSuccess(ImageView aImageView, Drawable aDrawable) {
                    if (aDrawable != null) {
                        aImageView.setImageDrawable(aDrawable);
                    } else {
                        aImageView.setImageResource(R.drawable.duihuan_default);
                    }
                }
            });
        }else {
            // Setting the default directly keeps a recycled row from still showing the previous
            // card's picture.
            viewHolder.picture.setImageResource(R.drawable.duihuan_default);
        }

        return convertView;
    }

    /**
     * Holds the row's views, filled by findViewById in getView.
     */
    class ScratchcardViewHolder {
        CircleImageView picture;
        TextView textInfo;
        TextView receivedNum;
        TextView receivedAmount;
        TextView shareButton;
        TextView memo;
    }


}
