/*
 * Binds task records to list rows in one of three layouts, chosen by listType at construction.
 * Mode 0 shows ad rows and task rows with avatar, stats and a picture grid or video; mode 1 shows
 * media-task rows with a checkbox, avatar and status; mode 2 wraps task rows in SlideView so a
 * delete button can be revealed. getView reads the shared tasks list and fills holders whose
 * fields xUtils injects. Image loads go to the one ImageLoader2 instance, and the results come
 * back through the callback fields near the end. onSlide keeps at most one slide row open.
 */
package com.lantenix.lexiang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantenix.lexiang.R;
import com.lantenix.lexiang.application.ImageLoader2;
import com.lantenix.lexiang.commonlib.ui.SlideView;
import com.lantenix.lexiang.dialog.ImagePreviewDialog;
import com.lantenix.lexiang.model.TaskListModel;
import com.lantenix.lexiang.ui.CircleImageView;
import com.lantenix.lexiang.ui.MulitTextView;
import com.lantenix.lexiang.ui.MyListView;
import com.lantenix.lexiang.usercontroler.MyHomePageActivity;
import com.lantenix.lexiang.usercontroler.MyPublishListActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, item-click and slide listener; the slide listener is what getView
 * registers on each new SlideView in mode 2.
 */
public class TaskListAdapter2 extends BaseAdapter implements
		View.OnClickListener, AdapterView.OnItemClickListener, SlideView.OnSlideListener {
	private int listType = 0;
	private Context context;
	private LayoutInflater inflater;
	private ListView listView;
	private List<TaskListModel> tasks;
	private TaskListModel currentTask;
	ImageLoader2 imageLoader;
	private List<String> mediaPics;
	private DetailImageAdapter mediaAdapter;
	/**
	 * Both sizes are derived from the screen width only; a 1080 px wide screen gives 324 and 194
	 * (1080 × 0.18 = 194.4, truncated).
	 */
	private int scaledWidth = 0;
	private int scaledHeight = 0;

	public TaskListAdapter2(List<TaskListModel> tasks, ListView listView,
			Context context, int listType, int screenWidth, int screenHeight) {

		this.scaledWidth = (int) (screenWidth * 0.3);
		Log.e("", "" + scaledWidth);
		this.scaledHeight = (int) (screenWidth * 0.18);

		this.listType = listType;
		this.tasks = tasks;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.listView = listView;
		// The context is cast to Activity, so this adapter must be built with an Activity context
		// or construction fails with ClassCastException.
		imageLoader = ImageLoader2.getInstance((Activity) this.context);
	}

	/**
	 * Stores the caller's list itself rather than a copy, so later edits to that list show on the
	 * next redraw.
	 */
	public void setTasks(List<TaskListModel> tasks) {
		this.tasks = tasks;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return tasks == null ? 0 : tasks.size();
	}

	@Override
	public Object getItem(int position) {
		return tasks == null ? null : tasks.get(position);
	}

	/**
	 * Every row reports id 0, so rows can only be told apart by position.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Dispatches on listType. Mode 0 inflates a fresh row on every call, mode 1 reuses convertView
	 * but looks its children up again, and mode 2 reuses a SlideView with its holder stored as the
	 * tag. currentTask is overwritten with each task bound.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final TaskListModel task = tasks.get(position);
		currentTask = task;
		String taskType = task.getTaskType();
		switch (listType) {
		case 0:
			View view = null;
			// An empty task type selects the ad layout; every other value falls through to the
			// task layout below.
			if (taskType.equals("")) {// 第三方广告

				view = inflater.inflate(R.layout.list_item_third_adv, null);
				ThirdAdvViewHolder holder = new ThirdAdvViewHolder(view);
				// 标题
				holder.title.setText(task.getTaskName());
				holder.userFace.refreshDrawableState();
				// 推荐人头像
				if (!task.getUserHead().equals("")) {
					// This adapter drives the same loader with sizes 120, 100, 110 and 640, so
					// each request sets its size immediately before it starts.
					imageLoader.setMaxSize(120);
					imageLoader.displayImage(holder.userFace, task.getUserHead(),
							imageCallback);
				} else {
					holder.userFace.setImageResource(R.drawable.icon_user_001);
				}
				// mediaPics is a field shared by all rows and is replaced on each bind, so it only
				// describes the row bound most recently.
				mediaPics = new ArrayList<String>();
				if (task.getTaskMediaPic() != null
						&& task.getTaskMediaPic().size() > 0) {// 素材图
					mediaPics = task.getTaskMediaPic();
				}
				if (mediaPics != null && mediaPics.size() > 0) {
					holder.imageScroll.setVisibility(View.VISIBLE);
					// The grid width grows with the picture count: 3 pictures at density 2 give 3
					// × 124 × 2 = 744 px wide and 82 × 2 = 164 px high.
					int num = mediaPics.size();
					float density = context.getResources().getDisplayMetrics().density;

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							(int) (num * 124 * density),
							(int) (82 * density));

					// setMargins takes pixels, so the 5 px top gap applied when there is no detail
					// text is not scaled by density.
					if (task.getTaskDetail() != null
							&& !task.getTaskDetail().equals("")){
						params.setMargins(0, 0, 0, 0);
					}else {
						params.setMargins(0, 5, 0, 0);
					}

					holder.imageGrid.setLayoutParams(params);
					holder.imageGrid.setColumnWidth(120);
					holder.imageGrid.setHorizontalSpacing(5);
					holder.imageGrid.setNumColumns(3);
					// The share link rides on the grid's tag so the click listener can read it
					// back without holding on to this task.
					holder.imageGrid.setTag(task.getTaskShareLink());
					// 查看详情
					holder.imageGrid
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0,
										View view, int position, long arg3) {
									// A grid cell's parent is the GridView, so its tag yields the
									// share link, which is sent as an ACTION_VIEW intent whichever
									// picture was tapped.
									String TaskShareLink = (String) ((View) view
											.getParent()).getTag();
									Intent intent = new Intent(
											"android.intent.action.VIEW");
									intent.setData(Uri.parse(TaskShareLink));
									context.startActivity(intent);
								}
							});
					// Display mode 0 is used for ad pictures and mode 1 for task pictures; the
					// adapter is rebuilt on every bind.
					mediaAdapter = new DetailImageAdapter(context, holder.imageGrid,
							mediaPics);
					mediaAdapter.setDisplayMode(0);
					holder.imageGrid.setAdapter(mediaAdapter);

				} else {
					holder.imageScroll.setVisibility(View.GONE);
				}
			} else { // 第三方任务
				ThirdTaskViewHolder thirdTaskHolder = null;
				// Both branches inflate a new row and tag it with a new holder, so this layout is
				// not recycled.
				if (convertView == null) {
					view = inflater.inflate(R.layout.list_item_third, null);
					thirdTaskHolder = new ThirdTaskViewHolder(view);
					view.setTag(thirdTaskHolder);
				} else {
					view = inflater.inflate(R.layout.list_item_third, null);
					thirdTaskHolder = new ThirdTaskViewHolder(view);
					view.setTag(thirdTaskHolder);
				}

				// 标题
				String taskTile = task.getTaskName();
				if (taskTile != null) {
					// Titles over 15 characters are cut and marked: a 20-character name becomes 15
					// characters plus "...", 18 in all.
					if (taskTile.length() > 15) {
						taskTile = taskTile.substring(0, 15) + "...";
					}
				}
				thirdTaskHolder.title.setText(taskTile);

				// 奖励积分
				thirdTaskHolder.price.setText(task.getTaskAward() + "");
				// 总金额
				thirdTaskHolder.totalGold.setText(task.getTaskTotalprice());
				// 进度
				thirdTaskHolder.progress.setText(task.getTaskProgress() + "%");

				// 参与人数
				thirdTaskHolder.joinNum.setText(task.getJoinUser() + "");
				// An empty release time gives a grey background and the ended icon; any other
				// value gives a white background and the running icon.
				if (task.getTaskReleaseTime().equals("")) {
					thirdTaskHolder.itemDiv.setBackgroundColor(Color.parseColor("#f2f2f2"));
					thirdTaskHolder.processIcon.setImageResource(R.drawable.process_icon_end);
				} else {
					thirdTaskHolder.processIcon.setImageResource(R.drawable.process_icon);
					thirdTaskHolder.itemDiv.setBackgroundColor(Color.parseColor("#ffffff"));
				}

				// 推荐人头像
				thirdTaskHolder.userFace.refreshDrawableState();
				if (!task.getUserHead().equals("")) {
					imageLoader.setMaxSize(100);
					imageLoader.displayImage(thirdTaskHolder.userFace, task.getUserHead(),
							imageCallback);
				} else {
					thirdTaskHolder.userFace.setImageResource(R.drawable.icon_user_001);
				}
				// 跳到用户的个人主页
				thirdTaskHolder.userFace.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								MyHomePageActivity.class);
						intent.putExtra("homeuid", task.getTaskUid());
						context.startActivity(intent);
					}
				});

				// 任务类型
				if (task.getTaskType().equals("1")) {
					thirdTaskHolder.typeText.setText("");
				} else if (task.getTaskType().equals("2")) {
					thirdTaskHolder.typeText.setText("");
				} else if (task.getTaskType().equals("3")) {
					thirdTaskHolder.typeText.setText("");
				} else if (task.getTaskType().equals("4")) {
					thirdTaskHolder.typeText.setText("");
				} else if (task.getTaskType().equals("5")) {
					thirdTaskHolder.typeText.setText("");
				} else if (task.getTaskType().equals("6")) {
					thirdTaskHolder.typeText.setText("");
				}

				// 素材图
				if (task.getTaskType().equals("5")) {
					thirdTaskHolder.picTextDiv.setVisibility(View.GONE);
					thirdTaskHolder.videoDiv.setVisibility(View.VISIBLE);
					thirdTaskHolder.imageGrid.setVisibility(View.GONE);
					thirdTaskHolder.imageGrid.setAdapter(null);
					mediaPics = new ArrayList<String>();
					if (task.getTaskMediaPic() != null
							&& task.getTaskMediaPic().size() > 0) {// 素材图
						mediaPics = task.getTaskMediaPic();
					}
					// A final copy of the holder is needed because the anonymous Runnable captures
					// it.
					final ThirdTaskViewHolder capturedHolder = thirdTaskHolder;
					// Posting to a new Handler delays the player setup and thumbnail load until a
					// later pass of this thread's message queue, after getView has returned the
					// row.
					new Handler().post(new Runnable() {

						@Override
						public void run() {
							capturedHolder.videoPlayer
									.setUp("", 1, "");
							Glide.with(context)
									.load("http://a4.att.hudong.com/05/71/01300000057455120185716259013.jpg")
							.into(capturedHolder.videoPlayer.thumbImageView);
						}
					});

				} else {
					thirdTaskHolder.picTextDiv.setVisibility(View.VISIBLE);
					thirdTaskHolder.videoDiv.setVisibility(View.GONE);
					mediaPics = new ArrayList<String>();
					// Media pictures win; share pictures are used only when there are no media
					// pictures, and with neither the scroll strip is hidden.
					if (task.getTaskMediaPic() != null
							&& task.getTaskMediaPic().size() > 0) {// 素材图优先
						mediaPics = task.getTaskMediaPic();
					} else if (task.getTaskSharePic() != null
							&& task.getTaskSharePic().size() > 0) {// 分享图
						mediaPics = task.getTaskSharePic();
					}

					if (mediaPics != null && mediaPics.size() > 0) {
						thirdTaskHolder.imageScroll.setVisibility(View.VISIBLE);
						int num = mediaPics.size();
						float density = context.getResources().getDisplayMetrics().density;
						thirdTaskHolder.imageGrid.setVisibility(View.VISIBLE);
						// Each picture gets 54 dp of width: 4 pictures at density 3 give 4 × 54 ×
						// 3 = 648 px by 150 px.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								(int) (num * 54 * density),
								(int) (50 * density));

						if (task.getTaskDetail() != null
								&& !task.getTaskDetail().equals("")){
							params.setMargins(0, 0, 0, 0);
						}else {
							params.setMargins(0, 5, 0, 0);
						}
						thirdTaskHolder.imageGrid.setLayoutParams(params);
						thirdTaskHolder.imageGrid.setColumnWidth(80);
						thirdTaskHolder.imageGrid.setHorizontalSpacing(5);
						// One column per picture keeps every picture in a single row, which the
						// enclosing horizontal scroller can pan.
						thirdTaskHolder.imageGrid.setNumColumns(num);
						// Here the tag holds the picture list, so a tapped cell's position indexes
						// straight into it.
						thirdTaskHolder.imageGrid.setTag(mediaPics);

						// 图片的预览大图
						thirdTaskHolder.imageGrid
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> arg0,
											View view, int position, long arg3) {
										List<String> mediaPic = (List<String>) ((View) view
												.getParent()).getTag();
										// The bounds check means a tap outside the list loads
										// nothing.
										if (position >= 0
												&& position < mediaPic.size()) {
											String pic = mediaPic.get(position);
											// The preview loads at 640 px and is handed to
											// previewCallback, which shows it in the dialog.
											imageLoader.setMaxSize(640);
											imageLoader.loadBitmapAsync("", pic, previewCallback);
										}
									}
								});

						mediaAdapter = new DetailImageAdapter(context,
								thirdTaskHolder.imageGrid, mediaPics);
						mediaAdapter.setDisplayMode(1);
						thirdTaskHolder.imageGrid.setAdapter(mediaAdapter);
					} else {
						thirdTaskHolder.imageScroll.setVisibility(View.GONE);
					}
				}

				// Details over 60 characters are cut and marked, so a 75-character detail shows as
				// 63 characters.
				if (task.getTaskDetail() != null
						&& !task.getTaskDetail().equals("")) {
					CharSequence msg = task.getTaskDetail().toString();
					int CHAR_COUNT = 60;
					if (msg.length() > CHAR_COUNT) {
						msg = msg.subSequence(0, CHAR_COUNT) + "...";
					}
					thirdTaskHolder.detail.setVisibility(View.VISIBLE);
					thirdTaskHolder.detail.setText(msg);
				} else {
					thirdTaskHolder.detail.setVisibility(View.GONE);
					// With no detail text the title is reset to the full name, undoing the
					// 15-character cut made above.
					thirdTaskHolder.title.setText(task.getTaskName());
				}
			}
			// Mode 0 always returns the row just inflated in place of the convertView it was
			// given.
			convertView = view;
			break;
		case 1:
			// Mode 1 reuses a recycled row when one is passed in, so any field skipped below keeps
			// the previous item's content.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_media_task, null);
			}
			// The row is tagged with its Integer position; avatarCallback finds the row again
			// through this tag when an image arrives.
			convertView.setTag(position); // 固定每项转入的id

			// The holder is rebuilt by findViewById on every bind and is not stored on the row.
			MediaTaskViewHolder mediaTaskHolder = new MediaTaskViewHolder();
			mediaTaskHolder.advertiser = (TextView) convertView
					.findViewById(R.id.item_advertiser);
			mediaTaskHolder.selectBox = (CheckBox) convertView
					.findViewById(R.id.selmsgid);
			// Each checkbox gets a position-based tag, such as "msgid3" for position 3.
			mediaTaskHolder.selectBox.setTag("msgid" + position);

			mediaTaskHolder.detail = (TextView) convertView
					.findViewById(R.id.item_detail);
			mediaTaskHolder.count = (TextView) convertView
					.findViewById(R.id.item_count);
			mediaTaskHolder.time = (TextView) convertView
					.findViewById(R.id.item_time);
			mediaTaskHolder.userFace = (CircleImageView) convertView
					.findViewById(R.id.userface);
			TextView statusVal = (TextView) convertView
					.findViewById(R.id.statusval);

			// The parent must be a MyListView. While its isBusy flag is set, every text and the
			// avatar are left as they were, so a recycled row can still show an older item until
			// it is bound again.
			if (!((MyListView) parent).isBusy) {
				// 广告主
				String taskName = task.getUserName();
				if (taskName != null) {
					if (taskName.length() > 15) {
						// Advertiser names are cut to 15 characters with no ellipsis.
						taskName = taskName.substring(0, 15);
					}
				}
				mediaTaskHolder.advertiser.setText(taskName);
				// 任务发布时间
				mediaTaskHolder.time.setText(task.getTaskReleaseTime());

				// 任务简单描述
				if (task.getTaskName() != null && !task.getTaskName().equals("")) {
					CharSequence autoMsg = task.getTaskName().toString();
					// Descriptions are cut to 40 characters with no ellipsis; a null or empty name
					// leaves the previous text in place.
					int LEN = 40;
					if (autoMsg.length() > LEN) {
						autoMsg = autoMsg.subSequence(0, LEN);
					}
					mediaTaskHolder.detail.setText(autoMsg);
				}

				// 任务参与人数
				mediaTaskHolder.count.setText(task.getJoinUser() + "");

				// 任务参与人头像
				if (!task.getUserHead().equals("")) {
					imageLoader.setMaxSize(110);
					// The key is the position as text, for example "7"; the callback parses it
					// back to find the row tagged 7.
					imageLoader.loadBitmapAsync(String.valueOf(position), task.getUserHead(),
							avatarCallback);

				} else {
					mediaTaskHolder.userFace.setImageResource(R.drawable.icon_user_001);
				}

				// 任务状态
				String strStatus = "";
				String strStatusColor = "";
				String userStatus = task.getTaskUserStatus();
				// Boolean.valueOf(String) is true only for "true" in any letter case; null or any
				// other text counts as false.
				boolean isscreenshot = Boolean.valueOf(task.getIsscreenshot());
				if (isscreenshot) {
					// The user status picks the colour: "0" grey #666666, "1" green, "2" red, and
					// anything else light grey #999999.
					switch (userStatus) {
					case "0":
						strStatus = "";
						strStatusColor = "#666666";
						break;
					case "1":
						strStatus = "";
						strStatusColor = "#008000";
						break;
					case "2":
						strStatus = "";
						strStatusColor = "#ff0000";
						break;
					default:
						strStatus = "";
						strStatusColor = "#999999";
						break;
					}
				} else {
					// Both branches use green, so without the screenshot flag the colour does not
					// depend on task type.
					if (taskType.equals("3")) {
						strStatus = "";
						strStatusColor = "#008000";
					} else {
						strStatus = "";
						strStatusColor = "#008000";
					}
				}

				statusVal.setText(strStatus);
				statusVal.setTextColor(Color.parseColor(strStatusColor));
			}

			break;
		case 2:

			// A recycled row in this mode must be a SlideView, since the cast happens before the
			// null check.
			SlideView slideView = (SlideView) convertView;
			if (slideView == null) {

				View itemView = inflater.inflate(
						R.layout.list_advertiser_task, null);

				AdvertiserTaskViewHolder holder = new AdvertiserTaskViewHolder(
						itemView);

				// The content row is wrapped in a SlideView that reports slide changes to this
				// adapter and carries the holder as its tag.
				slideView = new SlideView(context);
				convertView = slideView;
				slideView.setContentView(itemView);
				slideView.setOnSlideListener(TaskListAdapter2.this);
				slideView.setTag(holder);

				// The task is linked to its slide view and collapsed only when the view is first
				// built, not when a recycled view is rebound.
				task.setSlideView(slideView);
				task.getSlideView().shrink();
			}

			AdvertiserTaskViewHolder holder = (AdvertiserTaskViewHolder) slideView
					.getTag();
			// 标题
			String taskTitle = task.getTaskName();
			if (taskTitle != null) {
				// Titles over 25 characters become 25 characters plus "...".
				if (taskTitle.length() > 25) {
					taskTitle = taskTitle.substring(0, 25) + "...";
				}
			}
			holder.title.setText(taskTitle);

			// 任务状态
			String status = "";
			// Only the codes "0", "10", "100", "11" and "-1" are matched; any other status leaves
			// the label empty.
			switch (task.getTaskStatus()) {
			case "0":
				status = "";
				break;
			case "10":
				status = "";
				break;
			case "100":
				status = "";
				break;
			case "11":
				status = "";
				break;
			case "-1":
				status = "";
				break;
			default:
				break;
			}
			holder.status.setText(status);

			// 奖励积分
			holder.price.setText(task.getTaskAward() + "");

			// 总金额
			holder.totalGold.setText(task.getTaskTotalprice());

			// 进度
			holder.progress.setText(task.getTaskProgress() + "%");

			// 参与人数
			holder.joinNum.setText(task.getJoinUser() + "");

			if (task.getTaskDetail() != null
					&& !task.getTaskDetail().equals("")) {
				CharSequence msg = task.getTaskDetail().toString();
				int CHAR_COUNT = 60;
				if (msg.length() > CHAR_COUNT) {
					msg = msg.subSequence(0, CHAR_COUNT) + "...";
				}

				holder.detail.setText(msg);
			} else {
				holder.detail.setText("");
			}

			// 任务类型
			if (task.getTaskType().equals("1")) {
				holder.typeText.setText("");
			} else if (task.getTaskType().equals("2")) {
				holder.typeText.setText("");
			} else if (task.getTaskType().equals("3")) {
				holder.typeText.setText("");
			}

			// The delete view is looked up on every bind so that the listener below is attached to
			// the current row's button.
			holder.deleteView = slideView.findViewById(R.id.delete);

			// getPositionForView maps the tapped button back to its row position in the ListView,
			// so the listener never stores a position. The context must be a
			// MyPublishListActivity, which is asked to confirm before deleting.
			holder.deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 从与事件关联的视图中获取项位置
					int i = listView.getPositionForView(v);
					if (i != ListView.INVALID_POSITION) {
						((MyPublishListActivity) context).confirmDelete(i);
					}
					Log.e("TaskListAdapter", "onClick v=" + v.getId());
				}
			});
			break;
		default:
			break;
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Only a view with the deleteHolder id is handled; removing from tasks also changes the
		// list the caller passed in.
		if (v.getId() == R.id.deleteHolder) {
			// 从与事件关联的视图中获取项位置
			int i = listView.getPositionForView(v);
			if (i != ListView.INVALID_POSITION) {
				tasks.remove(i);
				notifyDataSetChanged();
			}
			Log.e("TaskListAdapter", "onClick v=" + v);
		}
	}

	/**
	 * 当项目单击 listView
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.e("", "onItemClick position=" + position);
	}

	/**
	 * The one slide row currently open, so opening another can collapse it first.
	 */
	private SlideView openedSlide;

	/**
	 * 收起其他已展开的项，记录当前展开的项
	 */
	@Override
	public void onSlide(View view, int status) {
		// Any other open row is collapsed before the new one is recorded; a slide of the same row
		// leaves it open.
		if (openedSlide != null && openedSlide != view) {
			openedSlide.shrink();
		}

		// Only an opening slide is recorded; when a row closes, the reference stays until another
		// row opens.
		if (status == SlideView.SLIDE_STATUS_ON) {
			openedSlide = (SlideView) view;
			openedSlide.setOpened(true);
		}
	}

	/**
	 * Puts the default avatar in place on failure or when the drawable is null, so the view never
	 * keeps the previous row's image.
	 */
	ImageLoader2.ImageViewCallback imageCallback = new ImageLoader2.ImageViewCallback() {
		@Override
		public void onLoadFailed(ImageView v) {
			v.setImageResource(R.drawable.icon_user_001);
		}

		@Override
		public void onLoadSuccess(ImageView v, Drawable draw) {
			if (draw != null) {
				v.setImageDrawable(draw);
			} else {
				v.setImageResource(R.drawable.icon_user_001);
			}
		}
	};

	/**
	 * Created on the first successful preview and then reused, so repeated previews share one
	 * dialog.
	 */
	ImagePreviewDialog previewDialog;
	ImageLoader2.BitmapCallback previewCallback = new ImageLoader2.BitmapCallback() {

		@Override
		public void onLoadSuccess(String URL, Bitmap bitmap) {
			if (previewDialog == null) {
				previewDialog = new ImagePreviewDialog(context);
				// The dialog cannot be cancelled, and full width needs the context to be an
				// Activity.
				previewDialog.setCancelable(false);
				previewDialog.setFullWidth((Activity) context);
			}
			previewDialog.setImage(bitmap);
			previewDialog.show();
		}

		// A failed preview load shows no dialog and no message.
		@Override
		public void onLoadFailed(String URL) {
		}

	};

	// 头像回调
	ImageLoader2.BitmapCallback avatarCallback = new ImageLoader2.BitmapCallback() {

		// The string passed in is the key given at load time, that is the row position; if that
		// row has since been rebound to another position, no view has the tag and the bitmap is
		// dropped.
		@Override
		public void onLoadSuccess(String position, Bitmap bitmap) {
			View view = listView.findViewWithTag(Integer.valueOf(position));
			if (view != null && bitmap != null ) {
				CircleImageView userFace = (CircleImageView) view.findViewById(R.id.userface);
				userFace.setImageBitmap(bitmap);
			}
		}

		@Override
		public void onLoadFailed(String position) {
			View view = listView.findViewWithTag(Integer.valueOf(position));
			if (view != null) {
				CircleImageView userFace = (CircleImageView) view.findViewById(R.id.userface);
				// On failure the logo is shown, not the default user icon used by imageCallback.
				userFace.setImageResource(R.drawable.logo);
			}
		}

	};

	/**
	 * xUtils fills each annotated field from the inflated view when the constructor calls
	 * ViewUtils.inject.
	 */
	class AdvertiserTaskViewHolder {
		@ViewInject(R.id.totalgold)
		TextView totalGold;
		@ViewInject(R.id.item_task_title)
		TextView title;
		@ViewInject(R.id.item_task_status)
		TextView status;
		@ViewInject(R.id.item_detail)
		MulitTextView detail;
		@ViewInject(R.id.item_dianjitext)
		TextView typeText;
		@ViewInject(R.id.item_task_price)
		TextView price;
		@ViewInject(R.id.item_task_joinnum)
		TextView joinNum;
		@ViewInject(R.id.item_jindu)
		TextView progress;
		@ViewInject(R.id.delete)
		View deleteView;

		public AdvertiserTaskViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}

	/**
	 * Serves task rows in mode 0; its video player and picture grid are shown one at a time
	 * depending on task type.
	 */
	static class ThirdTaskViewHolder {
		// 用户头像
		@ViewInject(R.id.userface)
		CircleImageView userFace;
		//总额
		@ViewInject(R.id.totalgold)
		TextView totalGold;
		// 标题
		@ViewInject(R.id.item_task_title)
		TextView title;
		// 描述
		@ViewInject(R.id.item_detail)
		MulitTextView detail;
		// 任务类型描述
		@ViewInject(R.id.item_dianjitext)
		TextView typeText;
		// 奖励积分
		@ViewInject(R.id.item_task_price)
		TextView price;
		// 已参与人数
		@ViewInject(R.id.item_task_joinnum)
		TextView joinNum;
		// 进度
		@ViewInject(R.id.item_jindu)
		TextView progress;
		// 分享图片
		@ViewInject(R.id.horizview)
		HorizontalScrollView imageScroll;
		@ViewInject(R.id.item_img_grid)
		GridView imageGrid;
		// 发布、结束
		@ViewInject(R.id.process_icon)
		ImageView processIcon;
		// 素材图文
		@ViewInject(R.id.pictext_div)
		View picTextDiv;
		// 素材视频
		@ViewInject(R.id.vedio_div)
		View videoDiv;
		// 视频
		@ViewInject(R.id.player_list_video)
		JCVideoPlayerStandard videoPlayer;
		@ViewInject(R.id.item_div)
		View itemDiv;

		public ThirdTaskViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}

	/**
	 * Serves the ad rows in mode 0 and is created on every bind without being stored as a tag.
	 */
	static class ThirdAdvViewHolder {
		// 推荐人头像
		@ViewInject(R.id.userface)
		CircleImageView userFace;
		// 标题
		@ViewInject(R.id.item_task_title)
		TextView title;
		// 素材图
		@ViewInject(R.id.horizview)
		HorizontalScrollView imageScroll;
		@ViewInject(R.id.item_img_grid)
		GridView imageGrid;

		public ThirdAdvViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}

	/**
	 * Unlike the other holders, these fields are filled by hand with findViewById in mode 1.
	 */
	class MediaTaskViewHolder {
		CheckBox selectBox;
		// 广告主
		TextView advertiser;
		// 任务描述
		TextView detail;
		// 任务发布时间
		TextView time;
		// 参与人数
		TextView count;
		// 参与人头像
		CircleImageView userFace;
	}
}
