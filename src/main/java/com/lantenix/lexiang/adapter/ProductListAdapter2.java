/*
 * Feeds a product grid where each cell shows a product's image, its name cut to 24 characters, the
 * market price, a coupon amount parsed from the coupon text, the price after the coupon and the
 * sales volume. getView inflates a new cell on every call and binds it through an xUtils-injected
 * holder. It tags the cell with its model and the coupon button with its position, so one external
 * click listener can find the product. Two ImageLoader2 callbacks either set a fallback icon or
 * show a loaded bitmap in a full-width preview dialog.
 */
package com.lantenix.lexiang.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantenix.lexiang.R;
import com.lantenix.lexiang.application.ImageLoader2;
import com.lantenix.lexiang.dialog.ImagePreviewDialog;
import com.lantenix.lexiang.model.ProductListModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DecimalFormat;
import java.util.List;

public class ProductListAdapter2 extends BaseAdapter {

    /**
     * Must be non-null, since getCount, getItem and getView all call it directly.
     */
    private List<ProductListModel> products;
    private Context context;
    private LayoutInflater inflater;
    ImageLoader2 imageLoader;

    ImagePreviewDialog progressDialog;
    private String extraValueA;
    private String extraValueB;

    public ProductListAdapter2(Context context, List<ProductListModel> products, String extraValueA, String extraValueB) {
        this.products = products;
        this.context = context;
        this.extraValueA = extraValueA;
        this.extraValueB = extraValueB;
        inflater = LayoutInflater.from(this.context);
        // The context must be an Activity, or this cast throws ClassCastException.
        imageLoader = ImageLoader2.getInstance((Activity) this.context);
    }

    private View.OnClickListener itemClickListener;
    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Swaps the list without notifyDataSetChanged, so the caller must notify the adapter to
     * redraw.
     */
    public void setProducts(List<ProductListModel> products) {
        this.products = products;
    }

    @Override
    public int getCount() {
        // Same as products.size(), since a size is never negative.
        return products.size() > 0 ? products.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Gives null only for an empty list; on a non-empty list an out-of-range position throws.
        return products.size() > 0 ? products.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every cell reports id 0, so ids cannot tell cells apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ProductListModel product = products.get(position);
        String itemName = product.getProductName();
        // A fresh cell is inflated on every call and convertView is ignored, so each bind gets its
        // own new holder and nothing from an earlier product carries over.
        convertView = inflater.inflate(R.layout.grid_product_item, null);

        final ProductViewHolder viewHolder = new ProductViewHolder(convertView);
        //处理商品名称
        if (itemName != null && itemName.length() > 24) {
            itemName = itemName.substring(0, 24);
        }

        //处理图片显示
        if (!product.getImage().equals("")) {
            Glide.with(context)
                    .load(product.getImage())
                    .into(viewHolder.image);
        }

        viewHolder.name.setText(itemName);
        viewHolder.price.setText("￥ " + product.getMarketPrice());

        // The coupon text must be non-null, and priceStr stays "0" when neither pattern matches.
        String cookquan = product.getQuan();
        String priceStr = "0";
        // A match at index 0 is not counted because the check is > 0. Example: in "满20减5元" 减 is at
        // index 3, the text after it is "5元", and priceStr becomes "5".
        if ((cookquan.indexOf("减") > 0)) {
            priceStr = cookquan.substring(cookquan.indexOf("减") + 1).replace("元", "");  // 满减券：取“减”之后的金额
        } else if (cookquan.indexOf("无条件券") > 0) {
            priceStr = cookquan.substring(0, cookquan.indexOf("元")).replace("元", "");  // 无条件券：取“元”之前的金额
        }
        //计算现价
        float realprice = Float.valueOf(product.getMarketPrice()) - Float.valueOf(priceStr);
        // Keeps at most one fraction digit, rounding with DecimalFormat's default half-even mode.
        DecimalFormat decimalFormat = new DecimalFormat("##.#");
        viewHolder.realPrice.setText("￥ " + decimalFormat.format(realprice));

        //销量
        float vcount = Float.valueOf(product.getSellCount());
        // Counts above 10000 are shown in units of 万: 25000 gives 2.5 and then "2.5万". Exactly
        // 10000 shows the raw string.
        if (vcount > 10000) {
            viewHolder.volume.setText(decimalFormat.format(vcount / 10000) + "万");
        } else {
            viewHolder.volume.setText(product.getSellCount());
        }

        // Shows the parsed coupon amount, for example "￥ 券5".
        viewHolder.button.setText("￥ 券" + priceStr);

        // The cell carries the model while the button carries its position, so the shared button
        // listener can look up the product with getItem.
        convertView.setTag(product);  //这里绑定的是 model对象
        // Cells are rebuilt on every bind, so a listener set later reaches each cell the next time
        // it is drawn.
        if(itemClickListener!=null) {
            viewHolder.button.setTag(position);
            viewHolder.button.setOnClickListener(itemClickListener);
        }
        return convertView;
    }

    //图标加载回调
    ImageLoader2.ImageViewCallback userIconCallback = new ImageLoader2.ImageViewCallback() {

        @Override
        public void onLoadFailed(ImageView aImageView) {
            aImageView.setImageResource(R.drawable.icon_user_001);
        }

        @Override
        public void onLoadSuccess(ImageView aImageView, Drawable aDrawable) {

            if (aDrawable != null) {
                aImageView.setImageDrawable(aDrawable);
            } else {
                aImageView.setImageResource(R.drawable.icon_user_001);
            }
        }
    };

    ImageLoader2.BitmapCallback bitmapCallback = new ImageLoader2.BitmapCallback() {
        @Override
        public void onLoadFailed(String aPath) {
        }

        @Override
        public void onLoadSuccess(String aPath, Bitmap aBitmap) {
            // The preview dialog is built once, non-cancelable and full width, and is then reused;
            // each later successful load only swaps its bitmap and shows it again.
            if (progressDialog == null) {
                progressDialog = new ImagePreviewDialog(context);
                progressDialog.setCancelable(false);
                progressDialog.setFullWidth((Activity) context);
            }

            progressDialog.setImage(aBitmap);
            progressDialog.show();
        }
    };

    static class ProductViewHolder {
        @ViewInject(R.id.imageview)
        ImageView image;
        @ViewInject(R.id.item_name)
        TextView name;
        @ViewInject(R.id.item_price)
        TextView price;
        @ViewInject(R.id.item_realprice)
        TextView realPrice;
        @ViewInject(R.id.item_volume)
        TextView volume;
        @ViewInject(R.id.item_btn)
        Button button;

        public ProductViewHolder(View convertView) {
            ViewUtils.inject(this, convertView);
        }
    }
}
