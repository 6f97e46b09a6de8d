/*
 * Lists photo albums from the static Album1Activity.bucketList, showing each album's cover
 * thumbnail, name and image count. Covers load through a BitmapCache whose callback draws a bitmap
 * only if the view's tag still names the requested image, which guards recycled rows. Tapping a
 * cover hands that album's image list to ShowAll1Photo through a static field, starts it and
 * finishes the current activity. The bucket list must be filled before the adapter is asked for
 * its count, and the context must be an Activity.
 */
package com.lantenix.lexiang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantenix.lexiang.R;
import com.lantenix.lexiang.commonlib.model.ImageItem;
import com.lantenix.lexiang.commonlib.util.BitmapCache;
import com.lantenix.lexiang.ui.ExampleImage.Album1Activity;
import com.lantenix.lexiang.ui.ExampleImage.ShowAll1Photo;

import java.util.ArrayList;

public class FolderAdapter2 extends BaseAdapter{

	
	private Context context;
	private Intent intent;
	private DisplayMetrics metrics;
	final String tag = getClass().getSimpleName();
	BitmapCache.ImageCallback imageCallback = new BitmapCache.ImageCallback(){

		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap,
				Object... params) {
			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
				// getView tags the view with the image path before requesting it. If the view was
				// since rebound to another album, the tag differs and the late bitmap is dropped.
				if (url != null && url.equals((String) imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				} else {
					Log.e(tag, "callback, bmp not match");
				}
			} else {
				Log.e(tag, "callback, bmp null");
			}
		}
		
	};
	/**
	 * A field rather than a local, overwritten on each getView call.
	 */
	FolderViewHolder holder = null;
	BitmapCache bitmapCache ;
	public FolderAdapter2(Context mcontext){
		bitmapCache = new BitmapCache();
		init(mcontext);
	}
	/**
	 * The context must be an Activity. Its launching intent is saved and handed to each click
	 * listener.
	 */
	public void init(Context c) {
		this.context = c;
		intent = ((Activity) context).getIntent();
		metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
	}
	@Override
	public int getCount() {
		return Album1Activity.bucketList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.plugin_camera_select_folder,
					null);
			holder = new FolderViewHolder();
			holder.backIcon = (ImageView) view
					.findViewById(R.id.file_back);
			holder.image = (ImageView) view
					.findViewById(R.id.file_image);
			holder.chooseIcon = (ImageView) view
					.findViewById(R.id.choose_back);
			holder.nameText = (TextView) view
					.findViewById(R.id.name);
			holder.countText = (TextView) view
					.findViewById(R.id.filenum);
			holder.image.setAdjustViewBounds(true);
			holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setTag(holder);
		} else {
			holder = (FolderViewHolder) view.getTag();
		}
		// Albums with a null imageList keep this marker path and show the placeholder. A non-null
		// list must hold at least one image, since its first entry is the cover.
		String path = "android_hybrid_camera_default";
		if (Album1Activity.bucketList.get(position).imageList != null) {
			path = Album1Activity.bucketList.get(position).imageList.get(0).imagePath;
			holder.nameText.setText(Album1Activity.bucketList
					.get(position).bucketName);
			holder.countText.setText("" + Album1Activity.bucketList.get(position).count);
		}
		if (path.contains("android_hybrid_camera_default")) {
			holder.image
					.setImageResource(R.drawable.plugin_camera_no_pictures);
		} else {
			ImageItem picture = Album1Activity.bucketList.get(position).imageList.get(0) ;
			// The tag is set to imagePath, which the callback compares with its first parameter
			// before drawing.
			holder.image.setTag(picture.imagePath);
			bitmapCache.displayBmp( holder.image, picture.thumbnailPath, picture.imagePath, imageCallback);
		}
		// A new listener is set on every bind, so the captured position matches the album now
		// shown.
		holder.image.setOnClickListener(new FolderClickListener(position, intent, holder.chooseIcon));
		return view;
	}
	
	private class FolderViewHolder {
		public ImageView backIcon;
		public ImageView image;
		public ImageView chooseIcon;
		public TextView nameText;
		public TextView countText;
	}
	
	private class FolderClickListener implements View.OnClickListener {

		private int position;
		private Intent intent;
		private ImageView imageView;
		
		public FolderClickListener(int position, Intent intent,
				ImageView imageView) {
			this.position = position;
			this.intent = intent;
			this.imageView = imageView;
		}

		@Override
		public void onClick(View v) {
			// The static photoList is the channel to ShowAll1Photo and must be set before that
			// activity starts.
			ShowAll1Photo.photoList = (ArrayList) Album1Activity.bucketList.get(position).imageList;
			Intent intent = new Intent();
			intent.putExtra("folderName", Album1Activity.bucketList.get(position).bucketName);
			intent.setClass(context, ShowAll1Photo.class);
			((Activity) context).startActivityForResult(intent,4);
			imageView.setVisibility(View.VISIBLE);
			((Activity) context).finish();
		}
	}

}
