/*
 * Lets a signed-in media user build and publish a video task: title, up to three tags, coins per
 * share, share count, start and end dates, video link, share link, optional in-video ad and
 * example pictures. onCreate checks the login, binds the form, builds the picture and tag popups,
 * requests the tag list and the coin balance, and shows the notice dialog. Selected pictures live
 * in the shared static Bimp.tempSelectBitmap list, which the camera result, album and gallery
 * screens feed and the grid adapter draws. On submit, validateInput checks the fields in a fixed
 * order, the pictures are uploaded, and only then does publishTask send the form with the returned
 * picture paths; a server code of 0 clears the shared pictures and finishes with a message.
 */
package com.lantenix.lexiang.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.FlowLayout;
import com.lantenix.lexiang.IdentitySelection;
import com.lantenix.lexiang.LoginActivityNew;
import com.lantenix.lexiang.R;
import com.lantenix.lexiang.datepicker.AlertView;
import com.lantenix.lexiang.datepicker.DateSelectListener;
import com.lantenix.lexiang.dialog.LoadingDialog2;
import com.lantenix.lexiang.dialog.TipsDialog;
import com.lantenix.lexiang.dialog.VideoAdvDialog;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.adapter.ImgGridAdapter;
import com.lantenix.lexiang.commonlib.model.ImageItem;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.lantenix.lexiang.commonlib.ui.AlbumActivity;
import com.lantenix.lexiang.commonlib.ui.GalleryActivity;
import com.lantenix.lexiang.commonlib.util.Bimp;
import com.lantenix.lexiang.commonlib.util.PublicWay;
import com.lantenix.lexiang.commonlib.util.UploadPictureTask;
import com.lantenix.lexiang.util.BitmapSaver;
import com.lantenix.lexiang.util.SystemUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the back bar, submit button, notice checkbox and ad label in onClick; every
 * other view gets its own anonymous listener.
 */
public class PublishMovieTaskActivity extends Activity implements
		View.OnClickListener {

	private View backView;
	/**
	 * Shows whether ad settings exist; tapping it opens the ad dialog.
	 */
	private TextView advLabel;
	private Button submitButton;
	private GridView imageGridView;
	private ImgGridAdapter imageAdapter;
	private EditText titleInput;
	private EditText limitInput;
	private EditText priceInput;
	private EditText mediaLinkInput;
	private EditText shareLinkInput;
	private EditText totalPriceInput;
	private TextView titleView;
	private EditText beginTimeInput;
	private EditText endTimeInput;
	private TextView tagTitleText;
	/**
	 * Decoded from the add-picture drawable on every onCreate; it is public and static, so it is
	 * not tied to one instance.
	 */
	public static Bitmap addPicBitmap;
	private int currentYear;

	private PopupWindow cameraPopup = null;
	private PopupWindow tagPopup = null;
	private LinearLayout cameraPopupLayout;
	private LinearLayout tagPopupLayout;
	private View rootView;
	private FlowLayout tagsLayout;
	/**
	 * Raw map from each chosen tag name to itself; its size drives the n/3 counter and the
	 * three-tag cap in addTag.
	 */
	private HashMap selectedTags = new HashMap();
	private TextView popupTagTitle;
	/**
	 * Filled by tagListListener from the server reply; it starts empty, so showAllTags adds
	 * nothing before that reply.
	 */
	private String[] allTags = new String[] {};
	private Context context;
	/**
	 * Space-joined chosen tag names, each with a leading space, e.g. " food travel"; seeded from
	 * the "tagname" extra, read by validateInput and publishTask.
	 */
	private String selectedTagsText = "";
	private String userId;
	private String sessionCode;
	private LoadingDialog2 loadingDialog;
	/**
	 * Sent unchanged as task_type in every publish request.
	 */
	private String taskType = "5";
	/**
	 * Tapping it shows the notice dialog again.
	 */
	private View taskCheckBox;
	/**
	 * Coin balance set by balanceListener; it stays 0 until that reply arrives, and while it is 0
	 * validateInput rejects any positive total.
	 */
	private float balance = 0;
	/**
	 * Ad settings returned by VideoAdvDialog; while null, publishTask sends no adv_ fields.
	 */
	private Map<String, String> advParams = null;
	/**
	 * Server paths of the uploaded example pictures, set by the upload task's onSuccess before
	 * publishTask joins them.
	 */
	private List<String> examplePaths;
	private String beginTime;
	private String endTime;

	/**
	 * Returns RESULT_OK to the caller with the text under the "msg" extra, then closes the screen.
	 */
	private void finishWithResult(String msg) {
		Intent i = new Intent();
		i.putExtra("msg", msg);
		setResult(RESULT_OK, i);
		this.finish();
	}

	/**
	 * Shown once from onCreate and again on each tap of the notice checkbox; each call builds a
	 * new dialog.
	 */
	private void showNoticeDialog() {
		TipsDialog dialog = new TipsDialog(context);

		dialog.setBodyText("事件发起须知\n" +
				"用户须对任何通过曝光提交的资料真实性负责，不得虚构事实或者隐瞒真相，蓄意实施违法犯罪行为，严重关涉法律责任的，曝光将主动移交相关资料至公安机关立案。\n" +
				"禁止发起的事件：\n" +
				"1、禁止发起违反中华人民共和国法律法规和社会良俗的事件。\n" +
				"2、禁止发起涉及政治敏感、宗教和民族问题的事件。\n" +
				"3、其它曝光认为应当禁止发起的事件，如无意义内容、有恶意的广告嫌疑等。\n" +
				"若用户发起上述类型的事件，管理员有权进行删除；多次违反的用户，管理员有权对其封号。\n");

		dialog.setButtonText("知道了");
		dialog.show();
		dialog.setFullWidth(this);
	}

	/**
	 * Builds the tag popup and then requests the full tag list; tagsLayout and popupTagTitle are
	 * bound before the request is sent, because the success path of tagListListener fills them
	 * through addTag.
	 */
	private void initTagPopup() {
		tagPopup = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.tags_popupwindows,
				null);
		tagPopupLayout = (LinearLayout) view.findViewById(R.id.tag_popup);
		tagsLayout = (FlowLayout) view.findViewById(R.id.tags_layout);
		popupTagTitle = (TextView) view.findViewById(R.id.pop_tagtitle);
		tagPopup.setWidth(LayoutParams.MATCH_PARENT);
		tagPopup.setHeight(LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		tagPopup.setBackgroundDrawable(dw);
		tagPopup.setFocusable(true);
		tagPopup.setOutsideTouchable(true);
		tagPopup.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view
				.findViewById(R.id.tag_parent);
		Button bt3 = (Button) view.findViewById(R.id.tag_popupwindows_cancel);
		// Tapping the dimmed area dismisses without copying the choice to the label;
		// selectedTagsText was already updated by the tag clicks, so validation and publishing
		// still use the new choice.
		parent.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				tagPopup.dismiss();
				tagPopupLayout.clearAnimation();
			}
		});
		tagPopupLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 拦截点击，避免传到外层而关闭弹窗
			}
		});
		// Despite its cancel id, this button commits the choice by showing selectedTagsText on the
		// label.
		bt3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				tagTitleText.setText(selectedTagsText);
				tagPopup.dismiss();
				tagPopupLayout.clearAnimation();
			}
		});
		// Carries the uid and scode session pair, as every request from this screen does.
		Map params = new HashMap();
		params.put("uid", userId);
		params.put("scode", sessionCode);
		Task.getTagAllList(params, tagListListener);
	}

	private void closeActivity() {
		this.finish();
	}

	/**
	 * Checks the form and toasts only the first problem, returning true when every check passes.
	 * The order is title, tags, both dates, price, share count, balance, video link and at least
	 * one selected picture.
	 */
	private boolean validateInput() {
		boolean isOk = false;
		
		if(titleInput.getText().toString().equals("")) {
			Toast.makeText(context, "请填写标题", Toast.LENGTH_SHORT).show();
		} else if (selectedTagsText.equals("")) {
			Toast.makeText(context, "请选择标签", Toast.LENGTH_SHORT).show();
		} else {

			// The date texts are stored in fields here, even when a later check fails.
			beginTime = beginTimeInput.getText().toString();
			endTime = endTimeInput.getText().toString();

			if (beginTime.equals("") || endTime.equals("")) {
				Toast.makeText(context, "请填写截止时间", Toast.LENGTH_SHORT).show();
			} else {
				String limit = limitInput.getText().toString();
				String price = priceInput.getText().toString();
				String tmplink;

				// A blank or literal "0" price is reported as missing before any parsing.
				if (price.equals("0") || price.equals("")) {
					Toast.makeText(context, "请填写曝光币/次的奖励", Toast.LENGTH_SHORT)
							.show();

				} else {
					Integer tmpprice = Integer.valueOf(price);
					if (tmpprice <= 0) {
						Toast.makeText(context, "曝光币/次必须大于0",
								Toast.LENGTH_SHORT).show();

					} else if (price.lastIndexOf(".") > 0) {
						Toast.makeText(context, "曝光币/次必须是正整数",
								Toast.LENGTH_SHORT).show();

					} else if (limit.equals("0") || limit.equals("")) {
						Toast.makeText(context, "请填写任务人数", Toast.LENGTH_SHORT)
								.show();

					} else if (Integer.valueOf(limit) <= 0) {
						Toast.makeText(context, "任务人数必须是大于0的整数",
								Toast.LENGTH_SHORT).show();

					} else {

						// Total cost is share count times reward, e.g. 10 shares at 5 coins gives
						// 50, which must not exceed balance.
						Integer tmpTotalPrice = Integer.valueOf(limit)
								* Integer.valueOf(price);

						if (balance < tmpTotalPrice) {
							Toast.makeText(context, "您的曝光币数不够，不能发布任务",
									Toast.LENGTH_SHORT).show();

						} else {
							tmplink = mediaLinkInput.getText().toString();
							if (tmplink.equals("")) {
								Toast.makeText(context, "请填写视频地址",
										Toast.LENGTH_SHORT).show();

							} else if (!SystemUtils.isValidUrl(tmplink)) {
								Toast.makeText(context, "请填写正确格式的视频地址(MP4格式)",
										Toast.LENGTH_SHORT).show();

							} else if (Bimp.tempSelectBitmap.size() <= 0) {

								// Pictures are counted in the shared Bimp list, so those added by
								// the camera or the album screen both count.
								Toast.makeText(context, "请选择上传的示例图片",
										Toast.LENGTH_SHORT).show();

							} else {
								isOk = true;
							}
						}
					}
				}
			}
		}
		
		return isOk;
	}

	/**
	 * Builds the publish request from the current inputs and the uploaded picture paths, so it
	 * must run only after examplePaths is set. The share channel is fixed to "1", and task_info
	 * and task_picture are sent empty.
	 */
	private void publishTask() {
		String title = titleInput.getText().toString();
		String begin_time = beginTimeInput.getText().toString();
		String end_time = endTimeInput.getText().toString();
		String sharelink = shareLinkInput.getText().toString();
		String medialink = mediaLinkInput.getText().toString();
		String tags = selectedTagsText;

		Integer windowCount = 0;
		Integer duration = 0;
		Integer timerType = 0;

		Integer price = Integer.valueOf(priceInput.getText().toString());
		Integer limit = Integer.valueOf(limitInput.getText().toString());
		Integer totalPrice = Integer.valueOf(totalPriceInput.getText()
				.toString());

		// Joins paths with commas and no trailing comma, e.g. [a.jpg, b.jpg] gives "a.jpg,b.jpg";
		// an empty list gives "".
		String picturelist = "";
		for (int i = 0; i < this.examplePaths.size(); i++) {
			if (i == 0) {
				picturelist = this.examplePaths.get(i);
			} else {
				picturelist += "," + this.examplePaths.get(i);
			}
		}


		Map params2 = new HashMap();
		params2.put("uid", userId);
		params2.put("scode", sessionCode);
		params2.put("task_name", title);
		params2.put("task_type", taskType);
		params2.put("task_sharechannel", "1");
		params2.put("task_info", "");
		params2.put("task_starttime", begin_time);
		params2.put("task_endtime", end_time);
		// Price and count are parsed again from the inputs that validateInput accepted.
		params2.put("task_price", String.valueOf(price));
		params2.put("task_sharecount", String.valueOf(limit));
		params2.put("task_media", medialink);
		params2.put("task_share_link", sharelink);
		params2.put("task_example", picturelist);
		params2.put("task_picture", "");
		params2.put("task_tags", tags);
		// The four ad fields are sent only after the ad dialog returned settings.
		if (advParams != null) {
			params2.put("adv_second", advParams.get("second"));
			params2.put("adv_text", advParams.get("text"));
			params2.put("adv_imglink", advParams.get("imgurl"));
			params2.put("adv_advlink", advParams.get("advlink"));
		}

		Task.publishtask(params2, new HttpHelper.HttpStatusListener() {
			@Override
			public void failed(String msg) {
				// On a transport failure the dialog closes and the message is toasted; the
				// pictures stay selected, so submit can be tried again.
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				Toast.makeText(PublishMovieTaskActivity.this, msg, Toast.LENGTH_SHORT).show();
				Log.d("publish", msg);
			}

			@Override
			public void success(String msg) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				String item = msg;

				try {
					JSONObject tasks = new JSONObject(msg);
					// When present, items replaces the raw body, but only for the log line at the
					// end.
					if (tasks.has("items")) {
						item = tasks.getString("items");
					}
					// Code 0 means published: the shared pictures are recycled and cleared before
					// finishing so a later screen starts empty; any other code shows the server's
					// msg and keeps the form open.
					if (tasks.getInt("code") == 0) {
						Bimp.tmpBitmapRecycle();
						Bimp.tempSelectBitmap.clear();
						finishWithResult("发布成功");
					} else {
						Log.e("publish err", tasks.getString("msg"));
						Toast.makeText(PublishMovieTaskActivity.this, tasks.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.d("publish", item);
			}
		});
	}

	/**
	 * Registered on both the price and the share-count inputs, so editing either one recomputes
	 * the total.
	 */
	private TextWatcher priceWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1,
				int i2) {
			Log.d("TAG", "[TextWatcher][onTextChanged]" + charSequence);
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1,
				int i2) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Blank fields count as 0, e.g. price "20" with count "" shows 0; text that does not
			// parse as an int leaves the total blank.
			String strPrice = priceInput.getText().toString();
			if (strPrice.equals("")) {
				strPrice = "0";
			}

			String strLimit = limitInput.getText().toString();
			if (strLimit.equals("")) {
				strLimit = "0";
			}
			try {
				Integer price = Integer.valueOf(strPrice);
				Integer limit = Integer.valueOf(strLimit);
				Integer totalPrice = price * limit;

				totalPriceInput.setText(String.valueOf(totalPrice));
			} catch (NumberFormatException e) {
				totalPriceInput.setText("");
			}
		}
	};

	/**
	 * Handles the reply to the tag list request made in initTagPopup; a non-zero code toasts the
	 * server msg.
	 */
	HttpHelper.HttpStatusListener tagListListener = new HttpHelper.HttpStatusListener() {
		@Override
		public void failed(String msg) {
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void success(String data) {
			System.out.println(data);
			try {
				JSONObject tags = new JSONObject(data);
				if (tags.getInt("code") == 0 && tags.has("items")) {
					String tmp = tags.getString("items");
					Log.e("favor", tmp);
					// items is itself a JSON array string, so it is parsed a second time; an empty
					// array leaves allTags and the popup unchanged.
					JSONArray tagarray = new JSONArray(tmp);
					if (tagarray.length() > 0) {
						allTags = new String[tagarray.length()];
						for (int i = 0; i < tagarray.length(); i++) {
							JSONObject arr = tagarray.getJSONObject(i);
							allTags[i] = arr.getString("tagname");
						}
						Log.e("favor", "" + allTags.length);

						// Appends one view per name; tagsLayout is not cleared first.
						showAllTags();
					}
				} else {
					Toast.makeText(context, tags.getString("msg"),
							Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Handles the reply to the getmoney request sent from onCreate; its result gates publishing in
	 * validateInput.
	 */
	HttpHelper.HttpStatusListener balanceListener = new HttpHelper.HttpStatusListener() {
		@Override
		public void failed(String msg) {
			Log.e("task", msg);
		}

		@Override
		public void success(String data) {
			System.out.println(data);
			try {
				JSONObject profile = new JSONObject(data);
				String item = data;

				if (profile.has("items")) {
					item = profile.getString("items");
				}
				// A non-zero code resets balance to 0; on code 0 the items string is parsed as the
				// profile object.
				if (profile.getInt("code") != 0) {
					balance = 0;
				} else {
					profile = new JSONObject(item);
					String bal = "0";
					if (profile.has("balance")) {
						bal = profile.getString("balance");
						// A missing, "null" or empty balance reads as 0, e.g. "12.5" gives 12.5
						// and "null" gives 0.
						if (bal.equals("null") || bal.equals("")) {
							bal = "0";
						}
					}
					balance = Float.valueOf(bal);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Adds every name in allTags to the popup, in server order.
	 */
	public void showAllTags() {
		for (final String mItemText : allTags) {
			addTag(mItemText);
		}
	}

	/**
	 * 添加标签
	 * 
	 * @param mItemText
	 *            标签内容
	 */
	public void addTag(final String mItemText) {
		TextView view = (TextView) LayoutInflater.from(this).inflate(
				R.layout.tv, tagsLayout, false);
		view.setText(mItemText);
		// A tag is pre-selected when its name is a space-separated entry of selectedTagsText.
		if ((" " + selectedTagsText + " ").contains(" " + mItemText + " ")) {
			// The view id doubles as the selection flag, 0 for chosen and -1 for not, and the
			// click handler reads it back. For example, with " food travel" the padded text
			// contains " food " but not " foo ", so only whole names match; pre-selected tags also
			// enter selectedTags and the counter.
			view.setId(0);
			view.setTextColor(0xffffffff);
			view.setBackgroundResource(R.drawable.bg);

			selectedTags.put(mItemText, mItemText);
			popupTagTitle.setText("选择标签（" + String.valueOf(selectedTags.size())
					+ "/3）");
		} else {
			view.setId(-1);
			view.setTextColor(0xffc0c0c0);
			view.setBackgroundResource(R.drawable.round_transparent);
		}

		view.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {

				int id = view.getId();
				TextView tv = (TextView) view;
				String itemText = (String) tv.getText();
				if (id == -1) {
					// Choice is capped at three; a fourth click only shows a toast and leaves the
					// view unchosen.
					if (selectedTags.size() < 3) {
						tv.setId(0);
						tv.setTextColor(0xffffffff);
						tv.setBackgroundResource(R.drawable.bg);
						selectedTags.put(itemText, itemText);
						popupTagTitle.setText("选择标签（"
								+ String.valueOf(selectedTags.size()) + "/3）");
					} else {
						Toast.makeText(context, "只能选择3个标签",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					tv.setId(-1);
					tv.setTextColor(0xffc0c0c0);
					tv.setBackgroundResource(R.drawable.round_transparent);
					selectedTags.remove(itemText);
					popupTagTitle.setText("选择标签（"
							+ String.valueOf(selectedTags.size()) + "/3）");
				}
				// The text is rebuilt from the map after every click, so names follow HashMap
				// iteration order, not click order, and an empty choice gives "".
				Set s = selectedTags.entrySet();

				Iterator iterator = s.iterator();
				Map.Entry me;
				selectedTagsText = "";
				while (iterator.hasNext()) {
					me = (Map.Entry) iterator.next();
					selectedTagsText = selectedTagsText + " "
							+ (String) me.getValue();
				}
			}
		});

		tagsLayout.addView(view);
	}

	/*
	 * 拍照
	 */
	public void openCamera() {
		// 调用照相机
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// Request code 1 routes the result to the camera branch of onActivityResult; no output
		// file is given, so only the thumbnail returned in the "data" extra is used.
		startActivityForResult(intent, 1);
	}

	/*
	 * 初始化图片选择的pop
	 */
	public void initImagePopup() {
		// Builds the picture source popup with camera, album and cancel, then wires the picture
		// grid to the shared Bimp list.
		cameraPopup = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
				null);
		cameraPopupLayout = (LinearLayout) view.findViewById(R.id.ll_popup);
		cameraPopup.setWidth(LayoutParams.MATCH_PARENT);
		cameraPopup.setHeight(LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		cameraPopup.setBackgroundDrawable(dw);
		cameraPopup.setFocusable(true);
		cameraPopup.setOutsideTouchable(true);
		cameraPopup.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		parent.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				cameraPopup.dismiss();
				cameraPopupLayout.clearAnimation();
			}
		});

		bt1.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				openCamera();
				cameraPopup.dismiss();
				cameraPopupLayout.clearAnimation();
			}
		});

		bt2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(PublishMovieTaskActivity.this,
						AlbumActivity.class);
				// Album picks return under request code 2, which only refreshes the grid from the
				// shared list.
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.activity_translate_in,
						R.anim.activity_translate_out);
				cameraPopup.dismiss();
				cameraPopupLayout.clearAnimation();
			}
		});
		bt3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				cameraPopup.dismiss();
				cameraPopupLayout.clearAnimation();
			}
		});

		imageGridView = (GridView) findViewById(R.id.noScrollgridview);
		imageGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		imageAdapter = new ImgGridAdapter(this);
		PublicWay.num = 1;
		// The adapter draws from Bimp.tempSelectBitmap, so it must be updated after every change
		// to that list.
		imageAdapter.update();
		imageGridView.setAdapter(imageAdapter);
		imageGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// A position equal to the number of selected pictures is the cell after
						// the last picture, so it opens the source popup; the keyboard is hidden
						// first.
						if (position == Bimp.tempSelectBitmap.size()) {

							((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
									.hideSoftInputFromWindow(
											PublishMovieTaskActivity.this.rootView
													.getWindowToken(), 0);
							Log.i("ddddddd", "----------");

							cameraPopupLayout.startAnimation(AnimationUtils
									.loadAnimation(
											PublishMovieTaskActivity.this,
											R.anim.activity_translate_in));
							cameraPopup.showAtLocation(
									PublishMovieTaskActivity.this.rootView,
									Gravity.BOTTOM, 0, 0);
						} else {
							// Tapping a picture opens the gallery at that index; its result
							// returns under request code 2 and refreshes the grid.
							Intent intent = new Intent(
									PublishMovieTaskActivity.this,
									GalleryActivity.class);
							intent.putExtra("position", "1");
							intent.putExtra("ID", position);
							startActivityForResult(intent, 2);
						}
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Request code 1 is the camera. Once nine images are
			// selected, further photos are dropped without a message.
			if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {
				// The timestamp is only a base name; the path returned by BitmapSaver is what the
				// item stores. The bitmap is held through a SoftReference, so it can be reclaimed
				// while the path remains.
				String fileName = String.valueOf(System.currentTimeMillis());
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				// 保存到文件
				fileName = BitmapSaver.saveBitmapToGallery(bm, fileName);

				ImageItem takePhoto = new ImageItem();
				takePhoto.setImagePath(fileName);
				takePhoto.setBitmap(new SoftReference<Bitmap>(bm));
				Bimp.tempSelectBitmap.add(takePhoto);

				imageAdapter.update();
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				imageAdapter.update();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.content_bar_back:
			closeActivity();
			break;
		case R.id.submit_btn_submit:
			if (validateInput()) {
				// 上传图片集合
				if(loadingDialog != null && !loadingDialog.isShowing()) {
					// The loading dialog stays up through upload and publish; the failure paths
					// and the publish reply dismiss it.
					loadingDialog.setFullWidth(this);
					loadingDialog.show();
				}

				// Paths are copied from the shared list in display order, and examplePaths is
				// reset so no earlier upload is carried into this request.
				final List<String> imgPaths = new ArrayList<String>();
				ArrayList<ImageItem> imgItems = Bimp.tempSelectBitmap;
				for (int i = 0; i < imgItems.size(); i++) {
					ImageItem imgItem = imgItems.get(i);
					String imgPath = imgItem.getImagePath();
					imgPaths.add(imgPath);
				}
				examplePaths = new ArrayList<String>();

				UploadPictureTask task = new UploadPictureTask(this,
						new UploadPictureTask.OnTaskListener() {
							// A failed upload leaves the form and the selected pictures untouched.
							public void onFailed() {
								if (loadingDialog != null) {
									loadingDialog.dismiss();
								}
								Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
							}

							// Order matters here. examplePaths must hold the uploaded paths before
							// publishTask joins them. The shared selection is cleared only after a
							// successful publish, so a rejected publish can be retried.
							public void onSuccess(Object o) {
								examplePaths = (List) o;

								Log.e("upload pic",
										String.valueOf(examplePaths.size()));

								publishTask();
							}
						});
				task.execute(imgPaths);
			}
			break;
		case R.id.checkbox_task:
			showNoticeDialog();
			break;
		case R.id.lbl_vedioadv:
			// The dialog receives the current advParams; a null result clears the ad and resets
			// the label text and color.
			VideoAdvDialog videoAdvDialog = new VideoAdvDialog(context,
					new VideoAdvDialog.Callback() {

						@Override
						public void onSubmit(Map<String, String> params) {
							advParams = params;
							if (advParams != null) {
								advLabel.setText("已填写弹出广告");
								advLabel.setTextColor(Color.parseColor("#ff6633"));
							} else {
								advLabel.setText("选择在视频中插入广告");
								advLabel.setTextColor(Color.parseColor("#006699"));
							}
						}
					}, advParams);
			videoAdvDialog.show();
			videoAdvDialog.setFullSize(this);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		rootView = getLayoutInflater().inflate(
				R.layout.activity_publish_movie_task, null);
		setContentView(rootView);

		// May be null when the caller sends no tag; it seeds the tag label, the screen title and
		// the pre-selected tags.
		selectedTagsText = getIntent().getStringExtra("tagname");

		addPicBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addpic_unfocused);

		// 检查登录
		Map userInfo = toolsActivity.validatelogin();
		// validatelogin reports a missing or failed login through a "login" key; both redirect
		// branches finish without binding the form, so no other field is set.
		if (userInfo.containsKey("login")) {
			// 没有登录或者登录失败，到登录页面
			Intent actlogin = new Intent(this, LoginActivityNew.class);
			startActivity(actlogin);
			finish();
		} else {
			if (userInfo.get("mtype").toString().equals("0")) {
				// 非媒体，到身份选择页面
				Intent actmidentity = new Intent(this, IdentitySelection.class);
				startActivity(actmidentity);
				finish();
			} else {
				// uid and scode are sent with every request from this screen.
				userId = userInfo.get("uid").toString();
				sessionCode = userInfo.get("scode").toString();

				context = this;
				titleView = (TextView) findViewById(R.id.content_bar_title);
				loadingDialog = new LoadingDialog2(context);
				// 返回
				backView = findViewById(R.id.content_bar_back);
				backView.setOnClickListener(this);

				tagTitleText = (TextView) findViewById(R.id.input_tagtitle);
				if (selectedTagsText != null && !selectedTagsText.equals("")) {
					tagTitleText.setText(selectedTagsText);
				}
				tagTitleText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(v.getWindowToken(), 0);

						tagPopupLayout
								.startAnimation(AnimationUtils
										.loadAnimation(
												PublishMovieTaskActivity.this,
												R.anim.activity_translate_in));
						tagPopup.showAtLocation(
								PublishMovieTaskActivity.this.rootView,
								Gravity.BOTTOM, 0, 0);

					}
				});
				taskCheckBox = findViewById(R.id.checkbox_task);

				// 标题
				titleInput = (EditText) findViewById(R.id.input_tasktitle);
				// 人数
				limitInput = (EditText) findViewById(R.id.input_tasklimit);
				// 价格
				priceInput = (EditText) findViewById(R.id.input_taskprice);
				// 任务视频地址
				mediaLinkInput = (EditText) findViewById(R.id.input_taskmedialink);

				// 分享地址
				shareLinkInput = (EditText) findViewById(R.id.input_tasksharelink);

				totalPriceInput = (EditText) findViewById(R.id.input_tasktotalprice);

				beginTimeInput = (EditText) findViewById(R.id.input_begintime);
				endTimeInput = (EditText) findViewById(R.id.input_endtime);

				// The date inputs are not focusable, so taps reach the click listeners that open
				// the date picker rather than the keyboard.
				beginTimeInput.setFocusable(false);
				endTimeInput.setFocusable(false);

				advLabel = (TextView)findViewById(R.id.lbl_vedioadv);
				advLabel.setOnClickListener(this);

				// 提交
				submitButton = (Button) findViewById(R.id.submit_btn_submit);
				submitButton.setOnClickListener(this);
				taskCheckBox.setOnClickListener(this);

				Calendar calendar=Calendar.getInstance();
				currentYear = calendar.get(Calendar.YEAR);

				beginTimeInput.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(v.getWindowToken(), 0);

						String current = beginTimeInput.getText().toString();
						// The picker offers this year through six years ahead and opens at the
						// field's current text.
						new AlertView("请选择日期", PublishMovieTaskActivity.this, currentYear, currentYear+6, current, new DateSelectListener() {
							@Override
							public void onDateSelected(String text) {
								beginTimeInput.setText(text);
							}
						}).show();
					}
				});
				endTimeInput.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(v.getWindowToken(), 0);

						String current = endTimeInput.getText().toString();
						new AlertView("请选择日期", PublishMovieTaskActivity.this, currentYear, currentYear+6, current, new DateSelectListener() {
							@Override
							public void onDateSelected(String text) {
								endTimeInput.setText(text);
							}
						}).show();
					}
				});

				// Shows the tag passed in, or empty text when the extra was absent.
				titleView.setText(selectedTagsText);

				priceInput.addTextChangedListener(priceWatcher);
				limitInput.addTextChangedListener(priceWatcher);

				// 初始化图片选择对话框
				initImagePopup();

				// 初始化标签选择对话框
				initTagPopup();

				// Runs after both popups are built; the balance request follows, and its result
				// arrives later through balanceListener.
				showNoticeDialog();

				Map params = new HashMap();
				params.put("uid", userId);
				params.put("scode", sessionCode);
				Task.getmoney(params, balanceListener);

				// 默认隐藏软键盘
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared static picture list so a later publish screen starts empty, then drops
		// references to the dialog, adapter, popups and listeners.
		Bimp.tmpBitmapRecycle();
		Bimp.tempSelectBitmap.clear();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
		imageAdapter = null;
		cameraPopup = null;
		tagPopup = null;
		tagListListener = null;
		priceWatcher = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the screen; returning false reports every key, back
		// included, as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.closeActivity();
		}
		return false;
	}

}
