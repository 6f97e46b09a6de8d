/*
 * Shows a feed of posts, each row wrapped in a swipeable SlideView that also holds a delete
 * button. getView binds a DocumentListModel into a recycled holder and wires the clicks. The
 * avatar opens the poster's home page, and the like and follow buttons post to the server through
 * sendGood and follow. Delete hands the row's list position to the hosting MyPublishListActivity.
 * onSlide closes the previously opened row whenever another row slides open, and the context must
 * be an Activity when the adapter is built.
 */
package com.lantenix.lexiang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.R;
import com.lantenix.lexiang.application.ImageLoader2;
import com.lantenix.lexiang.commonlib.netconn.Document;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.ui.SlideView;
import com.lantenix.lexiang.model.DocumentListModel;
import com.lantenix.lexiang.usercontroler.MyHomePageActivity;
import com.lantenix.lexiang.usercontroler.MyPublishListActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentListAdapter extends BaseAdapter implements
		SlideView.OnSlideListener {

	private List<DocumentListModel> documents;
	private LayoutInflater inflater;
	private Context context;
	ImageLoader2 helper;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	// 当前打开的Item对应的View
	private SlideView openedSlide;
	private String uid;
	private String scode;
	private ListView listView;

	public DocumentListAdapter(List<DocumentListModel> documents,
			ListView listView, Context context, String uid, String scode) {
		super();
		this.documents = documents;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.uid = uid;
		this.scode = scode;
		this.listView = listView;
		helper = ImageLoader2.getInstance((Activity) this.context);
		imageLoader = ImageLoader.getInstance();
		// resetViewBeforeLoading clears a recycled ImageView before the new image arrives.
		// IN_SAMPLE_POWER_OF_2 decodes at a power-of-two subsample.
		displayOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.resetViewBeforeLoading(true)
				.showImageOnLoading(R.drawable.plugin_camera_no_pictures)
				.showImageForEmptyUri(R.drawable.plugin_camera_no_pictures)
				.showImageOnFail(R.drawable.plugin_camera_no_pictures)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * 赞
	 */
	private void sendGood(final View view, final int p) {
		// p is the position bound when the row was last drawn. getView sets a new listener on each
		// bind, so p matches the row shown.
		final DocumentListModel d = documents.get(p);
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("scode", scode);
		map.put("docid", d.getDocid());
		// view is the clicked like button, so the icon and count views found later by findViewById
		// are searched only inside it and must be its descendants.
		Document.sendgoodpost(map, new HttpHelper.HttpStatusListener() {

			@Override
			public void success(String body) {
				try {
					JSONObject json = new JSONObject(body);
					int code = json.getInt("code");
					int status = json.getInt("status");
					String msg = json.getString("msg");
					// Only code 0 updates the row and its model. Status 0 marks it liked and adds
					// one to the count; status 1 unmarks it and takes one off. For example, a
					// stored "5" shows 6 or 4. Any other status leaves the icon unchanged and
					// shows the stored count.
					if (code == 0) {
						int sums = Integer.valueOf(d.getLikednum());
						switch (status) {
						case 0:
							((ImageView) view.findViewById(R.id.icon_goodnum))
									.setImageResource(R.drawable.doc_goodnum_actived);
							sums += 1;
							d.setIsclickgood("true");
							break;
						case 1:
							((ImageView) view.findViewById(R.id.icon_goodnum))
									.setImageResource(R.drawable.doc_goodnum);
							sums -= 1;
							d.setIsclickgood("false");
							break;
						}
						d.setLikednum(String.valueOf(sums));

						((TextView) view.findViewById(R.id.doc_goodnum))
								.setText("推（" + String.valueOf(sums) + "）");
					}
					// msg is shown for every parsed reply, including ones with a nonzero code.
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT)
							.show();
				}

			}

			@Override
			public void failed(String errorMessage) {
				Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * 关注
	 */
	private void follow(final View view, String touid) {
		// view is hidden only after a reply with code 0. A missing msg or
		// code throws JSONException and leaves the button visible.
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("scode", scode);
		map.put("touid", touid);
		// touid is the poster's uid, passed from the follow button's listener.
		Document.add_follow(map, new HttpHelper.HttpStatusListener() {

			@Override
			public void success(String body) {
				try {
					JSONObject json = new JSONObject(body);

					String msg = json.getString("msg");
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					if (json.getInt("code") == 0) {
						view.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT)
							.show();
				}

			}

			@Override
			public void failed(String errorMessage) {
				Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	public void setDocuments(List<DocumentListModel> documents) {
		this.documents = documents;
		this.notifyDataSetChanged();
	}

	public int getCount() {

		return documents == null ? 0 : documents.size();
	}

	public Object getItem(int position) {

		return documents == null ? null : documents.get(position);
	}

	public long getItemId(int position) {

		return 1;
	}

	public View getView(final int pos, View paramView, ViewGroup paramViewGroup) {

		final DocumentListModel d = documents.get(pos);
		
		// When given, convertView is a SlideView this method returned earlier, so the cast holds
		// and its tag carries the holder.
		SlideView slideView = (SlideView)paramView; 
		
		DocumentListViewHolder ch;
		if (null == slideView) {
			paramView = inflater.inflate(R.layout.document_list_grida, null);
			ch = new DocumentListViewHolder(paramView);
            
            // The inflated content goes inside a new SlideView, which becomes the row view, and
            // the adapter listens for its slide events.
            slideView = new SlideView(context);
            slideView.setContentView(paramView);
            slideView.setOnSlideListener(this);
            slideView.setTag(ch);
            // The model keeps its SlideView, which starts closed. This happens only when a new row
            // is created, not when a recycled one is rebound.
            d.setSlideView(slideView);
            
            d.getSlideView().shrink();
		} else {
			ch = (DocumentListViewHolder) slideView.getTag();
		}

		Log.e("Message", "list1长度" + documents.size() + "," + pos);
		// 头像
		ch.userFace.refreshDrawableState();
		if (d.getFace() != null && !d.getFace().equals("")) {
			// Both the avatar and the post picture load from the stored URL with -docsthumb
			// appended.
			imageLoader.displayImage(d.getFace()+"-docsthumb", ch.userFace,
					displayOptions);
		} else {
			// Cancelling any pending load keeps an earlier row's avatar from landing on this
			// recycled view after the default icon is set.
			imageLoader.cancelDisplayTask(ch.userFace);
			ch.userFace.setImageResource(R.drawable.icon_user_001);
		}
		ch.userFace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						MyHomePageActivity.class);
				intent.putExtra("homeuid", d.getUid());
				context.startActivity(intent);
			}
		});
		// 用户名
		String name = d.getUname();
		// Names over 10 characters are cut to their first 10, so a 12-character name shows 10. A
		// null name passes through.
		if (name != null && name.length() > 10) {
			name = name.substring(0, 10);
		}
		ch.userName.setText(name);

		// 发表时间
		ch.sendTime.setText(d.getUsersendtime());

		// 性别
		if (d.getSex() != null && d.getSex().equals("女")) {
			// Only the exact value 女 selects the female icon. Null or any other value shows the
			// male one.
			ch.sexIcon.setImageResource(R.drawable.doc_sex_female);
		} else {
			ch.sexIcon.setImageResource(R.drawable.doc_sex_male);
		}

		// 关注按钮
		if (d.getEachother() != null && d.getEachother().equals("true")) {
			ch.followButton.setVisibility(View.GONE);
		} else if (d.getEachother() == null) {
			ch.followButton.setVisibility(View.GONE);
		} else {
			// Reached only for a non-null value other than "true". The button is shown, and a
			// click follows this row's poster.
			ch.followButton.setVisibility(View.VISIBLE);
			ch.followButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					follow(view, d.getUid());
				}
			});
		}

		// 年龄
		ch.age.setText(d.getAge());

		// 交友状态图标
		ch.stateIcon.setVisibility(View.GONE);

		// 距离
		if (d.getJuli() != null && !d.getJuli().equals("隐藏")) {
			// Non-hidden distances are parsed as a double and printed with two decimals and at
			// least one integer digit, so "3.14159" shows 3.14km and "0.5" shows 0.50km. A value
			// that is not a number throws NumberFormatException.
			DecimalFormat decimalFormat = new DecimalFormat("######0.00");
			String juli = decimalFormat.format(Double.valueOf(d.getJuli()));
			ch.distance.setText(juli + "km");
		} else {
			ch.distance.setText("隐藏");
		}

		// 信息内容
		ch.content.setText(d.getContent());

		// 评论数
		ch.replyNum.setText("评论（" + d.getCommentnum() + "）");

		// 推
		ch.goodNum.setText("推（" + d.getLikednum() + "）");
		if (d.getIsclickgood() != null && d.getIsclickgood().equals("true")) {
			ch.goodIcon.setImageResource(R.drawable.doc_goodnum_actived);
		} else {
			ch.goodIcon.setImageResource(R.drawable.doc_goodnum);
		}
		// 赞按钮
		ch.goodButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				sendGood(view, pos);
			}
		});

		// 删除按钮
		ch.deleteButton = slideView.findViewById(R.id.delete);
		ch.deleteButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The position is read from the list at click time rather than taken from pos.
				// INVALID_POSITION, for a view not in the list, skips the delete. The context must
				// be a MyPublishListActivity here.
				int whichItem = listView.getPositionForView(v);
				if (whichItem != AdapterView.INVALID_POSITION) {
					((MyPublishListActivity) context)
							.confirmDelete(whichItem);
				}
				Log.e("DocListAdapter", "onClick v=" + v.getId());
			}
		});
		
		// 消息系列图片
		if (d.getDocpic() != null && !d.getDocpic().equals("")) {
			// Visibility is set on both branches because the view may be recycled from a row with
			// or without a picture.
			ch.picture.setVisibility(View.VISIBLE);
			imageLoader.displayImage(d.getDocpic()+"-docsthumb", ch.picture,
					this.displayOptions);
		} else {
			ch.picture.setVisibility(View.GONE);
		}

		return slideView;
	}

	@Override
	public void onSlide(View view, int status) {
		// Sliding any other row closes the one recorded as open.
		if (openedSlide != null && openedSlide != view) {
			openedSlide.shrink();
		}

		if (status == SlideView.SLIDE_STATUS_ON) {
			// openedSlide is replaced only on SLIDE_STATUS_ON. Other statuses leave the last
			// opened row recorded.
			openedSlide = (SlideView) view;
			openedSlide.setOpened(true);
		}
	}

	static class DocumentListViewHolder {

		public DocumentListViewHolder(View view) {
			ViewUtils.inject(this, view);
		}

		@ViewInject(R.id.doc_userface)
		ImageView userFace;
		@ViewInject(R.id.doc_username)
		TextView userName;
		@ViewInject(R.id.doc_sendtime)
		TextView sendTime;
		@ViewInject(R.id.doc_user_sex)
		ImageView sexIcon;
		@ViewInject(R.id.doc_user_age)
		TextView age;
		@ViewInject(R.id.followbtn)
		Button followButton;
		@ViewInject(R.id.doc_user_state)
		ImageView stateIcon;
		@ViewInject(R.id.doc_user_juli)
		TextView distance;
		@ViewInject(R.id.doc_content)
		TextView content;
		@ViewInject(R.id.item_grida_image)
		ImageView picture;
		@ViewInject(R.id.doc_replynum)
		TextView replyNum;
		@ViewInject(R.id.doc_goodnum)
		TextView goodNum;
		@ViewInject(R.id.icon_goodnum)
		ImageView goodIcon;
		@ViewInject(R.id.btn_sendgoodpost)
		View goodButton;
		@ViewInject(R.id.delete)
		View deleteButton;
	}

}
