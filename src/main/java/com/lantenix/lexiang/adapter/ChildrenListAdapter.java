/*
 * Binds a list of ChildInfoModel entries to children_list_item rows, each showing an avatar, name,
 * sex text and add time. setModels swaps the held list and asks the list to redraw. Rows reuse a
 * static view holder stored in the row tag. Avatars load asynchronously through the shared
 * ImageLoader, cached on disk but not in memory.
 */
package com.lantenix.lexiang.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lantenix.lexiang.R;
import com.lantenix.lexiang.model.ChildInfoModel;
import com.lantenix.lexiang.ui.CircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

public class ChildrenListAdapter extends BaseAdapter {

	private List<ChildInfoModel> models;
	private LayoutInflater inflater;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private ListView listView;
	
	
	public ChildrenListAdapter(List<ChildInfoModel> models,
			ListView listView, Context context) {
		super();
		this.context = context;
		this.models = models;
		this.listView = listView;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// With cacheInMemory(false), decoded avatars stay out of the memory cache, so a row
		// scrolled back into view reloads its image through the disk cache.
		displayOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnLoading(R.drawable.plugin_camera_no_pictures)
				.showImageForEmptyUri(R.drawable.plugin_camera_no_pictures)
				.showImageOnFail(R.drawable.plugin_camera_no_pictures)
				.cacheInMemory(false).cacheOnDisk(true)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	public void setModels(List<ChildInfoModel> models){
		this.models = models;
        this.notifyDataSetChanged();
	}
	
	public int getCount() {
			
		// A null list counts as empty, so getView, which indexes models directly, is not reached.
		return models == null ? 0	:	models.size(); 
	}

	
	public Object getItem(int position) {
			
		return models == null ? null	:	models.get(position);
	}

	
	public long getItemId(int position) {
			
		return 0;
	}

	
	public View getView(final int pos, View paramView, ViewGroup paramViewGroup) {
		
		final ChildInfoModel model = models.get(pos) ;
		ChildrenListViewHolder ch;
		// Holder and row are created together. A recycled view must carry a ChildrenListViewHolder
		// tag for the cast to hold.
		if(paramView == null) {
			paramView = inflater.inflate(R.layout.children_list_item, null);
			 ch = new ChildrenListViewHolder(paramView);
			 paramView.setTag(ch);
		}else {
			ch = (ChildrenListViewHolder) paramView.getTag();
		}
		Log.e("ChildrenIncome", "list1长度"+models.size()+","+pos);
		//头像
		if(model.getFace() != null &&!model.getFace().equals("")) {
			imageLoader.displayImage(
					model.getFace(), ch.face, displayOptions);
		} else {
			imageLoader.cancelDisplayTask(ch.face);
			ch.face.setImageResource(R.drawable.icon_user_001);
		}
		
        ch.uname.setText(model.getUname());
		ch.sex.setText(model.getSex());
		ch.addtime.setText(model.getR_addtime());

		return paramView;
	}
	
	static class ChildrenListViewHolder{

		/**
		 * ViewUtils.inject looks up each annotated id inside view, so the layout must contain all
		 * four ids.
		 */
		public ChildrenListViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
		
		@ViewInject(R.id.childface)
		CircleImageView face;
		@ViewInject(R.id.childuname)
		TextView uname;
		@ViewInject(R.id.childsex)
		TextView sex;
		@ViewInject(R.id.addtime)
		TextView addtime;
	}

}
