/*
 * Binds a list of exchange records to the rows of a ListView, filling each row with the gift name,
 * id, coin value, status text, time and a picture. getView tags each row with its position and
 * asks SyncImageLoader for the picture under that same position. The shared listener later looks
 * the row up by tag in the ListView given to the constructor and sets the drawable, or a fallback
 * on error. setData swaps in a new list and redraws.
 */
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
import com.lantenix.lexiang.model.ExchangeListModel;
import com.lantenix.lexiang.ui.CircleImageView;

import java.util.List;

public class ExchangeRecordListAdapter extends BaseAdapter {
	private int displaytemplete;
	private LayoutInflater inflater;
	private List<ExchangeListModel> list;
	private Context context;
	private int wealthval=0;
	private ViewHolder localViewHolder1;
	private ExchangeListModel localThirdListModel1;
	SyncImageLoader syncImageLoader;
	private ListView mListView;
	/**
	 * listView has to be the list this adapter feeds, because image callbacks search it for rows
	 * by their position tag.
	 */
	public ExchangeRecordListAdapter(List<ExchangeListModel> list,ListView listView, Context context){
		this.displaytemplete = displaytemplete;
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
		syncImageLoader = new SyncImageLoader();
		mListView = listView;
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows rather than an exception.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot distinguish rows.
		return 0;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
			if (convertView == null)  // if it's not recycled, initialize some attributes
	        {
	          view = inflater.inflate(R.layout.exchangelist, null);
	        }
	        else {
	        	 view = convertView;
	        }
	        // A recycled view takes its new position as its tag, so a late image for its old
	        // position no longer finds it and is dropped.
	        view.setTag(position);
	        // The tag holds the position rather than the holder, so the child lookups below are
	        // repeated on every bind.
	        ViewHolder holder = new ViewHolder();
	        ExchangeListModel c = list.get(position);
	        holder.giftname = (TextView) view.findViewById(R.id.giftname);
	        holder.giftid = (TextView) view.findViewById(R.id.giftid);
	        holder.giftworth = (TextView) view.findViewById(R.id.giftworth);
	        holder.giftimage = (CircleImageView) view.findViewById(R.id.img);
	        holder.status = (TextView)view.findViewById(R.id.status_ch);
	        holder.ctime = (TextView)view.findViewById(R.id.ctime);
	        holder.status.setText(c.getStatus_ch());
	        holder.ctime.setText(c.getCtime());
	        holder.giftname.setText(c.getGiftname());
	        holder.giftid.setText(c.getGiftid());
	        holder.giftworth.setText(c.getCoin());
	        // getGiftImage must not return null; an empty string skips loading and shows the
	        // default drawable at once.
	        if(!c.getGiftImage().equals("")){
	        	syncImageLoader.loadImage(position, c.getGiftImage(), imageLoadListener);
	        }else{
	        	holder.giftimage.setImageResource(R.drawable.duihuan_default);
	        }
		return view;
	}

	class ViewHolder {
		TextView giftname;
		TextView giftworth;
		TextView giftid;
		CircleImageView giftimage;
		TextView status;
		TextView ctime;
	}
	
	public void setData(List<ExchangeListModel> list){
		this.list = list;
		// notifyDataSetChanged makes the ListView call getView again for the visible rows.
		this.notifyDataSetChanged();
	}
	SyncImageLoader.OnImageLoadListener imageLoadListener =new SyncImageLoader.OnImageLoadListener() {
		@Override
		public void onImageLoad(Integer t, Drawable drawable) {
			// The result is null when the row has scrolled away or been rebound to another
			// position, and then nothing is drawn.
			View view = mListView.findViewWithTag(t);
			if(view!=null){
				ImageView iv = (CircleImageView) view.findViewById(R.id.img);
				iv.setImageDrawable(drawable);
			}
		}
		
		@Override
		public void onError(Integer t) {
			ExchangeListModel item = (ExchangeListModel)(getItem(t));
			View view = mListView.findViewWithTag(t);
			if(view!=null){
				CircleImageView iv = (CircleImageView) view.findViewById(R.id.img);
				// Load failures show gift_default, while an empty image address shows
				// duihuan_default.
				iv.setImageResource(R.drawable.gift_default);
			}
		}
	};
	
}
