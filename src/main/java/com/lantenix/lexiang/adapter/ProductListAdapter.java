package com.lantenix.lexiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantenix.lexiang.R;
import com.lantenix.lexiang.commonlib.adapter.LinearLayoutBaseAdapter;
import com.lantenix.lexiang.model.ProductListModel;

import java.text.DecimalFormat;
import java.util.List;

/**
 * The product rows of ProductListActivity (a MyLinearLayoutForListView), bound like the shop grid
 * (ProductListAdapter2): name, market price, the price after the coupon parsed from the coupon
 * text, sales (in 万 above 10000) and the coupon button. The row's tag and the button's tag are
 * the ProductListModel; the button calls the listener given to setOnItemClickListener.
 */
public class ProductListAdapter extends LinearLayoutBaseAdapter {

	private final Context context;
	private final LayoutInflater inflater;
	private View.OnClickListener itemClickListener;

	public ProductListAdapter(List<ProductListModel> products, Context context) {
		super(context, products);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setOnItemClickListener(View.OnClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public View getView(int position) {
		final ProductListModel product = (ProductListModel) getList().get(position);
		View row = inflater.inflate(R.layout.grid_product_item, null);
		ImageView image = (ImageView) row.findViewById(R.id.imageview);
		TextView name = (TextView) row.findViewById(R.id.item_name);
		TextView price = (TextView) row.findViewById(R.id.item_price);
		TextView realPrice = (TextView) row.findViewById(R.id.item_realprice);
		TextView volume = (TextView) row.findViewById(R.id.item_volume);
		Button button = (Button) row.findViewById(R.id.item_btn);

		String itemName = product.getProductName();
		if (itemName != null && itemName.length() > 24) {
			itemName = itemName.substring(0, 24);
		}
		name.setText(itemName);
		if (product.getImage() != null && !product.getImage().equals("")) {
			Glide.with(context).load(product.getImage()).into(image);
		}
		price.setText("￥ " + product.getMarketPrice());

		String quan = product.getQuan() == null ? "" : product.getQuan();
		String priceStr = "0";
		if (quan.indexOf("减") > 0) {
			priceStr = quan.substring(quan.indexOf("减") + 1).replace("元", "");
		} else if (quan.indexOf("无条件券") > 0) {
			priceStr = quan.substring(0, quan.indexOf("元")).replace("元", "");
		}
		DecimalFormat decimalFormat = new DecimalFormat("##.#");
		try {
			float real = Float.valueOf(product.getMarketPrice()) - Float.valueOf(priceStr);
			realPrice.setText("￥ " + decimalFormat.format(real));
		} catch (NumberFormatException e) {
			realPrice.setText("￥ " + product.getMarketPrice());
		}
		try {
			float count = Float.valueOf(product.getSellCount());
			volume.setText(count > 10000 ? decimalFormat.format(count / 10000) + "万" : product.getSellCount());
		} catch (NumberFormatException e) {
			volume.setText(product.getSellCount());
		}
		button.setText("￥ 券" + priceStr);

		row.setTag(product);
		button.setTag(product);
		if (itemClickListener != null) {
			button.setOnClickListener(itemClickListener);
		}
		return row;
	}
}
