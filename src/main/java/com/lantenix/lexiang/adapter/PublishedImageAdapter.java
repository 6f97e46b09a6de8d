/*
 * Feeds a grid of picked images held in the static list BitmapUtils.imageItems, followed by an
 * add-picture cell until the list holds eight items. Callers change that shared list and then call
 * refreshItems. It records the cell count in BitmapUtils.count and posts a message so the grid
 * redraws on the handler's thread.
 */
package com.lantenix.lexiang.adapter;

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

import com.lantenix.lexiang.R;
import com.lantenix.lexiang.util.BitmapUtils;

import java.lang.ref.SoftReference;

public class PublishedImageAdapter extends BaseAdapter {
	private int selectedPosition = -1;
	private Context context;
	private LayoutInflater inflater;
	private int maxCount = 8;

	public PublishedImageAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void refreshItems() {
		BitmapUtils.count = getCount();

		Message message = new Message();
		message.what = 1;
		updateHandler.sendMessage(message);
	}

	/**
	 * Built with the no-argument constructor, this handler runs on the Looper of the thread that
	 * created the adapter, so refreshItems can post to it from another thread.
	 */
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				notifyDataSetChanged();
				break;
			default:
				break;
			}
			super.handleMessage(msg);

		}
	};

	@Override
	public int getCount() {
		// With 3 images the grid has 4 cells, index 3 being the add cell; with 8 images it has 8
		// cells and no add cell.
		if (BitmapUtils.imageItems.size() == maxCount) {
			return maxCount;
		}
		return (BitmapUtils.imageItems.size() + 1);
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageHolder holder;
		// Holders are cached in the view tag so recycled cells skip the findViewById lookup.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_published_grida,
					parent, false);
			holder = new ImageHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.item_grida_image);
			convertView.setTag(holder);
		} else {
			holder = (ImageHolder) convertView.getTag();
		}

		// The cell just past the last image is the add-picture button.
		if (position == BitmapUtils.imageItems.size()) {
			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.icon_addpic_unfocused));
			if (position == maxCount) {
				holder.imageView.setVisibility(View.GONE);
			}
		} else {
			

			SoftReference<Bitmap> bmp = BitmapUtils.imageItems.get(position)
					.getBitmap();
			// The soft reference can be cleared under memory pressure; such cells are shown empty.
			Bitmap source = bmp.get();
			if (source != null) {
				// 显示压缩后的缩略图
				Bitmap thBitmap=BitmapUtils.compressBitmap(source, 200);
				holder.imageView.setImageBitmap(thBitmap);
			} else {
				holder.imageView.setImageBitmap(null);
			}
		}

		return convertView;
	}

	public class ImageHolder {
		public ImageView imageView;
	}
}
