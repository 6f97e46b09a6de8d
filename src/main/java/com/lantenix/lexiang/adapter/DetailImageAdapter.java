/*
 * Binds a list of image URL strings to grid cells. Each cell is inflated from a layout and filled
 * asynchronously through the shared Universal Image Loader instance. The mode chosen with
 * setDisplayMode is read at bind time: it picks between loading a suffixed URL into a fixed square
 * cell and stretching the plain URL into a fixed-height cell. Changing the mode affects only cells
 * bound afterwards.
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

import com.lantenix.lexiang.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

public class DetailImageAdapter extends BaseAdapter{

	/**
	 * 图片显示模式 1表示缩略图  2 表示 原图
	 */
	private int displayMode=1;
	
	Context context;
	/**
	 * 图片地址列表
	 */
	List<String> urls ;
	
	private ImageLoader imageLoader ;
	private DisplayImageOptions displayOptions;
	
	public DetailImageAdapter(Context context, GridView gridView,
			List<String> urls) {
		this.urls=urls;
		this.context=context;
		imageLoader = ImageLoader.getInstance();
		 // Decodes as RGB_565 and scales exactly to the view. The same placeholder drawable is
		 // shown while loading, for an empty URI and on failure, and images are cached on disk but
		 // not in memory.
		 displayOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnLoading(R.drawable.plugin_camera_no_pictures)
				.showImageForEmptyUri(R.drawable.plugin_camera_no_pictures)
				.showImageOnFail(R.drawable.plugin_camera_no_pictures)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}


	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View fl;
		fl = LayoutInflater.from(context).inflate(R.layout.grid_detail_img_item,null);
		fl.setTag(String.valueOf(position) + "img");
		ImageView imageView = (ImageView) fl.findViewById(R.id.imageview);
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		String url = urls.get(position);
		float density = context.getResources().getDisplayMetrics().density;
		if(displayMode==1){
			// Mode 1 loads the URL with a fixed suffix appended and fixes both sides at 60dp,
			// cropped to fill; at density 2.0 that is 120 by 120 pixels.
			url += "-docsthumb";
			params.height = (int) (60*density);
			params.width = (int) (60*density);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(params);
		}else {
			// Any other mode sets only the height to 60dp, keeps the layout's width and stretches
			// the image to fit both.
			params.height = (int) (60*density);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(params);
		}
		
		imageLoader.displayImage(url, imageView, displayOptions);
		return fl;
	}
    
}
