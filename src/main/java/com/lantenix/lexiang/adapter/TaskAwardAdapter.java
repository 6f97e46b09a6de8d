/*
 * Fills a ListView with a user's task awards and lets the user claim unclaimed ones. getView binds
 * each row through a TaskViewHolder; for a row whose status is "0" and whose id is not in
 * claimedIds, it wires the button to showConfirmDialog, whose confirm button calls takeAward.
 * takeAward sends uid, scode and the award id through User.TakeMyAward. On success it records the
 * id in claimedIds and restyles the tapped button, and getView later checks claimedIds so a
 * redrawn or recycled row keeps the claimed look.
 */
package com.lantenix.lexiang.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.lantenix.lexiang.R;
import com.lantenix.lexiang.application.ImageLoader2;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.User;
import com.lantenix.lexiang.model.UserTaskAwardModel;
import com.lantenix.lexiang.ui.CircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskAwardAdapter extends BaseAdapter {
	/**
	 * 所属的Listview
	 */
	private ListView listView;

	/**
	 * 任务数据集合
	 */
	private List<UserTaskAwardModel> awards;

	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 布局填充器
	 */
	private LayoutInflater inflater;

	/**
	 * 当前处理的任务
	 */
	private UserTaskAwardModel currentAward;

	/**
	 * Shared loader from ImageLoader2.getInstance; getView sets its max size before each avatar
	 * request.
	 */
	private ImageLoader2 imageLoader;

	/**
	 * 用户ID
	 * */
	private String uid;

	/**
	 * Session code sent together with uid in every claim request.
	 */
	private String scode;
	/**
	 * Dialog animation used by showConfirmDialog, fixed to Flipv in the constructor.
	 */
	private Effectstype effect;

	/**
	 * Ids of awards claimed through this adapter
	 */
	private Set<String> claimedIds = new HashSet<String>();

	/**
	 * 构造函数
	 * 
	 * @param awards
	 *            任务数据集合
	 * @param listView
	 *            所属的Listview
	 * @param context
	 *            上下文
	 */
	public TaskAwardAdapter(List<UserTaskAwardModel> awards, ListView listView,
			Context context, String uid, String scode) {
		this.awards = awards;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.listView = listView;
		this.uid = uid;
		this.scode = scode;
		effect = Effectstype.Flipv;
		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException here.
		imageLoader = ImageLoader2.getInstance((Activity) context);
	}

	/**
	 * Modal confirm dialog that outside touches cannot cancel; only the confirm button leads to
	 * takeAward, while cancel just dismisses.
	 */
	private void showConfirmDialog(final View view, final String id) {

		final NiftyDialogBuilder dialog = NiftyDialogBuilder
				.getInstance(context);

		dialog.withTitle("获得收益")
				.withMessage("确认获得任务收益？")
				.withIcon(
						context.getResources().getDrawable(
								R.drawable.logo_icon76))
				.isCancelableOnTouchOutside(false).withDuration(700)
				.withEffect(effect).withButton1Text("确定").withButton2Text("取消")
				.setButton1Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The view passed on is the row button, which takeAward restyles once the
						// server answers.
						takeAward(view, id);
						dialog.dismiss();
					}
				}).setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				}).show();

	}

	/**
	 * Claims one award id. The response's "items" string is shown as a toast; a response that is
	 * not JSON or lacks "items" goes to the catch, shows the parse error and leaves the button
	 * unchanged.
	 */
	private void takeAward(final View view, final String id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("scode", scode);
		params.put("id", id);

		User.TakeMyAward(params, new HttpHelper.HttpStatusListener() {

			@Override
			public void success(String response) {
				// 转成JSONObejct对象
				try {
					JSONObject obj_award = new JSONObject(response);
					String str_message = obj_award.getString("items");
					Toast.makeText(context, str_message, Toast.LENGTH_SHORT)
							.show();
					// Needed because the award's status in the data list stays "0"; without this
					// id getView would show the claim button again when the row is redrawn.
					claimedIds.add(id);
					TextView tv = (TextView) view;
					tv.setText("已领取");
					tv.setBackgroundColor(Color.parseColor("#ffffff"));
					tv.setTextColor(Color.parseColor("#008000"));
					// Removing the listener stops a second claim from the same button.
					tv.setOnClickListener(null);
				} catch (JSONException ex) {
					Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void failed(String msg) {
				// On failure the button stays claimable, so the user can try again.
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 设置数据
	 * 
	 * @param awards
	 *            新的数据
	 */
	public void setAwards(List<UserTaskAwardModel> awards) {
		// Replacing the list does not clear claimedIds, so ids claimed earlier still show as
		// claimed if they reappear.
		this.awards = awards;
		notifyDataSetChanged();
	}

	/**
	 * 获得数据项
	 * 
	 * @return int
	 */
	public int getCount() {
		return awards == null ? 0 : awards.size();
	}

	/**
	 * 获得当前对应的数据项
	 * 
	 * @param position
	 *            数据下标
	 * @return 数据项
	 */
	public Object getItem(int position) {
		return awards == null ? null : awards.get(position);
	}

	/**
	 * 获得当前数据项ID
	 * 
	 * @param position
	 *            数据下标
	 * @return 数据项ID
	 */
	public long getItemId(int position) {
		// Every row reports id 0; the award id is carried on the button tag instead.
		return 0;
	}

	/**
	 * 返回每个item
	 * 
	 * @return View
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The field only holds the row currently being bound and is overwritten on each call.
		this.currentAward = awards.get(position);
		TaskViewHolder holder;
		// Rows are inflated once and then recycled; the holder kept in the tag avoids repeating
		// the view lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.user_task_award_item, null);
			holder = new TaskViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (TaskViewHolder) convertView.getTag();
		}
		String str_taskname = currentAward.getTaskname();
		// A null or empty face URL shows the default icon and starts no image load.
		if (currentAward.getFace() == null
				|| currentAward.getFace().equals("")) {
			holder.avatar.setImageResource(R.drawable.icon_user_001);
		} else {
			imageLoader.setMaxSize(110);
			imageLoader.displayImage(holder.avatar, currentAward.getFace(),
					new ImageLoader2.ImageViewCallback() {

						@Override
						public void onLoadSuccess(ImageView imageView,
								Drawable bitmap) {
							if (bitmap != null) {
								imageView.setImageDrawable(bitmap);
							} else {
								imageView.setImageResource(R.drawable.icon_user_001);

							}
						}

						@Override
						public void onLoadFailed(ImageView imageView) {
							imageView.setImageResource(R.drawable.icon_user_001);
						}

					});

		}
		holder.taskName.setText(str_taskname);
		holder.detail.setText(currentAward.getMemo());
		holder.award.setText("获得：" + currentAward.getAward() + "曝光币");
		holder.time.setText("日期：" + currentAward.getAddtime());
		// Example: status "0" and id "12" not yet claimed gives a red "一键领取" button tagged "12";
		// after a successful claim "12" is in claimedIds, so the same row takes the else branch
		// and shows "已领取".
		if (currentAward.getStatus().equals("0")
				&& !claimedIds.contains(currentAward.getId())) {
			holder.submit.setText("一键领取");
			holder.submit.setBackgroundColor(Color.parseColor("#d5313a"));
			holder.submit.setTextColor(Color.parseColor("#ffffff"));
			// The listener reads the id from the clicked view's tag because currentAward will
			// already point at another row by the time of the click.
			holder.submit.setTag(currentAward.getId());
			holder.submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String id = (String) v.getTag();
					showConfirmDialog(v, id);
				}
			});
		} else {
			// A row that cannot be claimed shows the server's status text unless it was claimed
			// here.
			holder.submit.setText(claimedIds.contains(currentAward.getId()) ? "已领取"
					: currentAward.getStatustr());
			holder.submit.setBackgroundColor(Color.parseColor("#ffffff"));
			holder.submit.setTextColor(Color.parseColor("#008000"));
			// A recycled view may still carry the listener from a claimable row, so it has to be
			// cleared.
			holder.submit.setOnClickListener(null);
		}
		return convertView;
	}

	/**
	 * Task ViewHolder xutil绑定
	 */
	static class TaskViewHolder {
		@ViewInject(R.id.userface)
		CircleImageView avatar;

		@ViewInject(R.id.item_taskname)
		TextView taskName;

		@ViewInject(R.id.item_detail)
		TextView detail;

		@ViewInject(R.id.item_award)
		TextView award;

		@ViewInject(R.id.timestr)
		TextView time;

		@ViewInject(R.id.btn_submit)
		TextView submit;

		public TaskViewHolder(View rootView) {
			// xUtils fills each annotated field from the matching view id in the row.
			ViewUtils.inject(this, rootView);
		}
	}
}
