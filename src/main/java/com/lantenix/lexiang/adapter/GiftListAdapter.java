/*
 * Lists gifts with a description, name, worth and round image per row, loading images
 * asynchronously through ImageLoader2. Rows are tagged with their position so the shared callback
 * can find the still-visible row for a finished download in the ListView. The result is skipped
 * when that position has scrolled away or its row has been reused.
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
import com.lantenix.lexiang.model.GiftListModel;
import com.lantenix.lexiang.ui.CircleImageView;

import java.util.List;
import java.util.logging.Handler;

public class GiftListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<GiftListModel> models;
	private ListView listView;
	/**
	 * Both point at the row bound most recently by getView and are overwritten on every bind.
	 */
	private GiftHolder holder;
	private GiftListModel currentModel;
	ImageLoader2 imageLoader;
	ImageLoader2.DrawableCallback imageCallback = new ImageLoader2.DrawableCallback() {

		@Override
		public void onLoadSuccess(Integer position, Drawable drawable) {
			View itemView = listView.findViewWithTag(position);
			if (itemView != null) {
				CircleImageView imgView = (CircleImageView) itemView.findViewById(R.id.img);
				imgView.setImageDrawable(drawable);
			}
		}

		@Override
		public void onLoadFailed(Integer position) {
			GiftListModel model = (GiftListModel) getItem(position);
			View itemView = listView.findViewWithTag(position);
			if (itemView != null) {
				CircleImageView imgView = (CircleImageView) itemView.findViewById(R.id.img);
				// On failure the gift default image replaces the loading placeholder.
				imgView.setImageResource(R.drawable.gift_default);
			}
		}
	};
	private Handler refreshHandler = null;
	private int pageIndex = 0;
	private String sourceTag = "0";
		
	/**
	 * Stores the page index and source tag alongside the list. The list reference is kept as
	 * passed, and a null list shows no rows.
	 */
	public GiftListAdapter(List<GiftListModel> giftListModels,ListView listView,Context context ,int pageIndex,String sourceTag) {
		super();
		this.pageIndex=pageIndex;
		this.models = giftListModels;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.sourceTag=sourceTag;
		this.imageLoader = new ImageLoader2();
		this.listView = listView;
	}
	
	public void setModels(List<GiftListModel> models){
		this.models=models;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return models==null?0:models.size();
	}

	@Override
	public Object getItem(int pos) {
		return models==null?null:models.get(pos);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if(view==null)
		{
			view = inflater.inflate(R.layout.list_gift, null);
		}
		// Retagging recycled rows with the new position stops downloads started for their old
		// position from updating them.
		view.setTag(position);
		holder=new GiftHolder();
		GiftListModel model=models.get(position);
		currentModel=model;
		holder.nameView=(TextView)view.findViewById(R.id.giftname);
		holder.worthView=(TextView)view.findViewById(R.id.giftworth);
		holder.iconView=(CircleImageView)view.findViewById(R.id.img);
		holder.descView=(TextView)view.findViewById(R.id.giftdesc);
		holder.descView.setText(model.getGiftDesc());
		holder.nameView.setText(model.getGiftName());
		holder.worthView.setText(model.getGiftWorth());
		// The placeholder goes in first so a recycled row drops the previous gift's image. An
		// empty URL keeps only the placeholder, and the URL must not be null.
		if(!model.getGiftImage().equals("")){
			holder.iconView.setImageResource(R.drawable.duihuan_default);
			imageLoader.loadDrawableAsync(position,model.getGiftImage(),imageCallback);
		}else{
			holder.iconView.setImageResource(R.drawable.duihuan_default);
		}
		return view;
	}
	
	class GiftHolder{
		TextView nameView;
		TextView worthView;
		CircleImageView iconView;
		TextView descView;
	}
}
