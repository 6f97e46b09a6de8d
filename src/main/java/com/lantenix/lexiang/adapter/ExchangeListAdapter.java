/*
 * Shows exchange records in a list, one row per model with status, time, gift name, id and coin
 * value, plus a round gift image downloaded asynchronously. Each bound row is tagged with its
 * position. When a download finishes, the callback looks that tag up in the ListView and updates
 * the image only if a row with that position is still present; otherwise the result is dropped.
 */
package com.lantenix.lexiang.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lantenix.lexiang.R;
import com.lantenix.lexiang.application.ImageLoader2;
import com.lantenix.lexiang.model.ExchangeListModel;
import com.lantenix.lexiang.ui.CircleImageView;

import java.util.List;
import java.util.logging.Handler;

public class ExchangeListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<ExchangeListModel> models;
	private ListView listView;
	private Handler refreshHandler = null;
	private int pageIndex = 0;
	private String sourceTag = "0";
	ImageLoader2 imageLoader;
	/**
	 * One callback serves every row. The Integer position it receives is the same value set as the
	 * row tag, so findViewWithTag matches it by equality.
	 */
	ImageLoader2.DrawableCallback imageCallback = new ImageLoader2.DrawableCallback() {

		@Override
		public void onLoadSuccess(Integer position, Drawable drawable) {
			View itemView = listView.findViewWithTag(position);
			if (itemView != null) {
				CircleImageView imgView = (CircleImageView) itemView
						.findViewById(R.id.img);
				imgView.setImageDrawable(drawable);
			}
		}

		@Override
		public void onLoadFailed(Integer position) {
			ExchangeListModel model = (ExchangeListModel) getItem(position);
			View itemView = listView.findViewWithTag(position);
			if (itemView != null) {
				CircleImageView imgView = (CircleImageView) itemView
						.findViewById(R.id.img);
				// A failed download leaves the default gift image in place of the loading
				// placeholder.
				imgView.setImageResource(R.drawable.gift_default);
			}
		}
	};

	public ExchangeListAdapter(List<ExchangeListModel> models,
			ListView listView, Context context) {
		super();
		this.models = models;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = new ImageLoader2();
		this.listView = listView;
	}

	/**
	 * Keeps the passed list reference and redraws. A null list gives an empty list view through
	 * getCount.
	 */
	public void setModels(List<ExchangeListModel> models) {
		this.models = models;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return models == null ? 0 : models.size();
	}

	@Override
	public Object getItem(int pos) {
		return models == null ? null : models.get(pos);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		if (view == null) {
			view = inflater.inflate(R.layout.exchangelist, null);
		}
		// Retagging on every bind, including recycled rows, stops a download started for the row's
		// old position from landing in it.
		view.setTag(position);
		ExchangeHolder holder = new ExchangeHolder();
		ExchangeListModel model = this.models.get(position);
		holder.giftNameView = (TextView) view.findViewById(R.id.giftname);
		holder.giftIdView = (TextView) view.findViewById(R.id.giftid);
		holder.giftWorthView = (TextView) view.findViewById(R.id.giftworth);
		holder.iconView = (CircleImageView) view.findViewById(R.id.img);
		holder.statusView = (TextView) view.findViewById(R.id.status_ch);
		holder.timeView = (TextView) view.findViewById(R.id.ctime);

		holder.statusView.setText(model.getStatus_ch());
		holder.timeView.setText(model.getCtime());
		holder.giftNameView.setText(model.getGiftname());
		holder.giftIdView.setText(model.getGiftid());
		holder.giftWorthView.setText(model.getCoin());

		// The placeholder is set before the load so a recycled row never keeps the previous gift's
		// image. An empty URL skips the download, and the URL must not be null.
		if (!model.getGiftImage().equals("")) {
			holder.iconView.setImageResource(R.drawable.duihuan_default);
			imageLoader.loadDrawableAsync(position, model.getGiftImage(), imageCallback);
		} else {
			holder.iconView.setImageResource(R.drawable.duihuan_default);
		}
		return view;
	}

	class ExchangeHolder {
		TextView giftNameView;
		TextView giftIdView;
		TextView giftWorthView;
		CircleImageView iconView;
		TextView statusView;
		TextView timeView;
	}

}
