/*
 * Runs a form screen where a logged-in user publishes a film-review task with a title, up to three
 * tags, a date range, a reward per completion, a completion count, an optional share link and at
 * least one example picture. onCreate sends users who are not logged in, or whose login type is
 * "0", to another screen and finishes. Otherwise it wires the views, builds the photo and tag
 * popups, and asks the server for the tag list and the user's balance; both replies arrive through
 * listener fields. The selected pictures live in the static list Bimp.tempSelectBitmap, which the
 * album and gallery screens also use; this screen clears it on destroy and after a successful
 * publish. Submitting runs checkInput, uploads the pictures, and only then calls publishTask,
 * which needs the uploaded URLs in exampleUrls.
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
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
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
import com.lantenix.lexiang.dialog.LoadingDialog2;
import com.lantenix.lexiang.dialog.TipsDialog;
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
import com.lantenix.lexiang.datepicker.AlertView;
import com.lantenix.lexiang.datepicker.DateSelectListener;
import com.lantenix.lexiang.util.BitmapSaver;
import com.lantenix.lexiang.util.SystemUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the back button, the submit button and the agreement checkbox in onClick;
 * other views get their own anonymous listeners.
 */
public class PublishFilmreviewTaskActivity extends Activity implements
		OnClickListener {
	private TextView titleView;
	private Context context;
	private LoadingDialog2 loadingDialog;
	private View backButton;
	private EditText titleEdit;
	private EditText priceEdit;
	private EditText limitEdit;
	private EditText totalPriceEdit;
	private Button submitButton;
	private View rootView;

	/**
	 * Decoded from a drawable each time onCreate runs and held in a static field, so it outlives
	 * this activity instance.
	 */
	public static Bitmap addPicBitmap;
	private GridView imageGrid;// 网格显示缩略图
	private ImgGridAdapter imgAdapter;// 缩略图适配器
	private PopupWindow photoPopup = null;// 自定义PopupWindow 弹出框
	private LinearLayout photoPopupLayout;

	private PopupWindow tagPopup = null;
	private LinearLayout tagPopupLayout;
	private FlowLayout tagFlowLayout;

	/**
	 * Maps each selected tag name to itself, so selecting a name twice keeps one entry; its size
	 * drives the limit of 3 and the counter in the popup title.
	 */
	private HashMap selectedTags = new HashMap();
	/**
	 * Empty until the tag list reply fills it; addTagViews makes one view per entry.
	 */
	private String[] tagNames = new String[] {};
	/**
	 * Space-separated tag names sent as task_tags; empty means no tag is chosen, which checkInput
	 * refuses. After any tag click it is rebuilt with a leading space, e.g. " drama comedy", in
	 * HashMap order rather than click order.
	 */
	private String selectedTagString = "";

	private TextView tagTitleView;
	private TextView popupTagTitle;

	/**
	 * Sent unchanged as task_type with every publish request.
	 */
	private String taskType = "4";
	private EditText shareLinkEdit;
	private View taskCheckbox;

	private EditText beginTimeEdit;
	private EditText endTimeEdit;
	/**
	 * The date pickers offer years from this value through six years later.
	 */
	private int currentYear;
	/**
	 * Stays 0 until the balance reply arrives or when that reply has a non-zero code, so until
	 * then any submit that reaches the balance check is refused.
	 */
	private float balance = 0;

	private String beginTime;
	private String endTime;
	private List<String> exampleUrls;

	private String userId;
	private String sessionCode;

	/**
	 * Shared by the price and limit fields, so a change to either recomputes the total field.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.d("TAG", "[TextWatcher][onTextChanged]" + s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				// An empty field counts as 0: price "20" and limit "5" give a total of 100, and
				// price "20" with an empty limit gives 0. Text that does not parse as an int
				// blanks the total.
				int p = Integer.valueOf(priceEdit.getText().toString()
						.equals("") ? "0" : priceEdit.getText().toString())
						.intValue();
				int l = Integer.valueOf(limitEdit.getText().toString()
						.equals("") ? "0" : limitEdit.getText().toString())
						.intValue();

				totalPriceEdit.setText(String.valueOf(l * p));
			} catch (NumberFormatException e) {
				totalPriceEdit.setText("");
			}
		}
	};
	/**
	 * Expects a reply with "code" and, on success, an "items" string holding a JSON array of
	 * objects with "tagname". Tag views are built only when code is 0 and the array is non-empty;
	 * a non-zero code shows the server's "msg"; bad JSON is only printed.
	 */
	HttpHelper.HttpStatusListener tagListListener = new HttpHelper.HttpStatusListener() {
		public void success(String content) {
			System.out.println(content);
			try {
				JSONObject json = new JSONObject(content);
				if (json.getInt("code") == 0 && json.has("items")) {
					String items = json.getString("items");
					Log.e("favor", items);
					JSONArray tags = new JSONArray(items);
					if (tags.length() > 0) {
						tagNames = new String[tags.length()];
						for (int i = 0; i < tags.length(); i++) {
							JSONObject obj = tags.getJSONObject(i);
							String tagname = obj.getString("tagname");
							tagNames[i] = tagname;
						}

						Log.e("favor", tagNames.length + "");
						addTagViews();
					}
				} else {
					Toast.makeText(PublishFilmreviewTaskActivity.this.context,
							json.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public void failed(String error) {
			Toast.makeText(PublishFilmreviewTaskActivity.this.context, "请检查网络",
					Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * On code 0, "items" (or the whole reply when "items" is missing) is parsed as an object and
	 * its "balance" read; a missing, "null" or empty balance counts as 0, and a non-zero code sets
	 * balance to 0.
	 */
	HttpHelper.HttpStatusListener balanceListener = new HttpHelper.HttpStatusListener() {
		public void success(String content) {
			System.out.println(content);
			try {
				JSONObject json = new JSONObject(content);
				if (json.has("items")) {
					content = json.getString("items");
				}
				if (json.getInt("code") != 0) {
					balance = 0;
				} else {
					json = new JSONObject(content);
					String balanceStr = "0";
					if (json.has("balance")) {
						balanceStr = json.getString("balance");
						if (balanceStr.equals("null")||balanceStr.equals("")) {
							balanceStr = "0";
						}
					}
					balance = Float.valueOf(balanceStr).floatValue();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public void failed(String error) {
			Log.e("task", error);
		}
	};

	/**
	 * Everything after the login check runs only for a logged-in user whose mtype is not "0";
	 * context, the views and the popups are assigned only on that path.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		rootView = getLayoutInflater().inflate(
				R.layout.activity_publish_filereview_task, null);
		setContentView(rootView);

		Intent intent = getIntent();
		// A "tagname" extra preselects those tags once the tag list arrives, and is shown at once
		// in the tag title view.
		selectedTagString = intent.getStringExtra("tagname");
		if (selectedTagString == null) {
			selectedTagString = "";
		}
		PublishFilmreviewTaskActivity.addPicBitmap = BitmapFactory
				.decodeResource(getResources(), R.drawable.icon_addpic_unfocused);

		// A "login" key in the result marks a user who is not logged in; both redirect branches
		// finish this activity so the form never shows.
		Map<String, Object> loginresult = toolsActivity.validatelogin();
		if (loginresult.containsKey("login")) {// 没有登陆
			Intent i = new Intent(PublishFilmreviewTaskActivity.this,
					LoginActivityNew.class);
			startActivity(i);
			finish();
		} else {
			if (loginresult.get("mtype").toString().equals("0")) {
				Intent i = new Intent(PublishFilmreviewTaskActivity.this,
						IdentitySelection.class);
				startActivity(i);
				finish();
			} else {
				userId = loginresult.get("uid").toString();
				sessionCode = loginresult.get("scode").toString();
				context = this;
				titleView = (TextView) findViewById(R.id.content_bar_title);
				loadingDialog = new LoadingDialog2(context);

				backButton = findViewById(R.id.content_bar_back);
				backButton.setOnClickListener(this);

				tagTitleView = (TextView) findViewById(R.id.input_tagtitle);

				if (selectedTagString != null && !selectedTagString.equals("")) {
					tagTitleView.setText(selectedTagString);
				}

				// Hides the keyboard and slides the tag popup in over the root view.
				tagTitleView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						Animation animation = AnimationUtils.loadAnimation(
								PublishFilmreviewTaskActivity.this,
								R.anim.activity_translate_in);
						tagPopupLayout.startAnimation(animation);
						tagPopup.showAtLocation(
								PublishFilmreviewTaskActivity.this.rootView,
								80, 0, 0);
					}
				});

				taskCheckbox = findViewById(R.id.checkbox_task);
				titleEdit = (EditText) findViewById(R.id.input_tasktitle);
				limitEdit = (EditText) findViewById(R.id.input_tasklimit);
				priceEdit = (EditText) findViewById(R.id.input_taskprice);
				shareLinkEdit = (EditText) findViewById(R.id.input_tasksharelink);
				totalPriceEdit = (EditText) findViewById(R.id.input_tasktotalprice);
				beginTimeEdit = (EditText) findViewById(R.id.input_begintime);
				endTimeEdit = (EditText) findViewById(R.id.input_endtime);

				// With focus disabled the date fields cannot be typed into, so their text changes
				// only through the date picker.
				beginTimeEdit.setFocusable(false);
				endTimeEdit.setFocusable(false);

				submitButton = (Button) findViewById(R.id.submit_btn_submit);
				submitButton.setOnClickListener(this);

				taskCheckbox.setOnClickListener(this);

				Calendar calendar = Calendar.getInstance();
				currentYear = calendar.get(Calendar.YEAR);

				beginTimeEdit.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						String timeStr = beginTimeEdit.getText().toString();
						// Passes the field's current text to the picker as its starting value; the
						// chosen date string is written back into the field unchanged.
						new AlertView("请选择日期",
								PublishFilmreviewTaskActivity.this,
								currentYear, currentYear + 6, timeStr,
								new DateSelectListener() {
									public void onDateSelected(String date) {
										beginTimeEdit.setText(date);
									}
								}).show();
					}
				});
				endTimeEdit.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						String timeStr = endTimeEdit.getText().toString();
						new AlertView("请选择日期",
								PublishFilmreviewTaskActivity.this,
								currentYear, currentYear + 6, timeStr,
								new DateSelectListener() {
									public void onDateSelected(String date) {
										endTimeEdit.setText(date);
									}
								}).show();
					}
				});

				titleView.setText("影评任务");

				priceEdit.addTextChangedListener(textWatcher);
				limitEdit.addTextChangedListener(textWatcher);

				// initTagPopup must run before the tag list reply, because addTagView writes into
				// tagFlowLayout and popupTagTitle; the request is sent only at the end of
				// initTagPopup, after both are assigned.
				initPhotoPopup();
				initTagPopup();
				showAgreement();

				// The balance reply updates balance through balanceListener, which checkInput
				// reads at submit time.
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("uid", userId);
				params.put("scode", sessionCode);
				Task.getmoney(params, balanceListener);

				this.getWindow().setSoftInputMode(
						LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			}
		}
	}

	/**
	 * Adds one view per fetched name, in server order, after any views already in the flow layout.
	 */
	public void addTagViews() {

		for (String tag : tagNames) {
			addTagView(tag);
		}

	}

	/**
	 * Each tag view's id doubles as its selection flag: 0 means selected, -1 means not selected.
	 */
	public void addTagView(String tag) {

		TextView view = (TextView) LayoutInflater.from(this).inflate(
				R.layout.tv, tagFlowLayout, false);

		view.setText(tag);

		// A tag starts selected when its name is a space-separated entry of selectedTagString,
		// which comes from the "tagname" extra. Such tags count toward the limit of 3.
		if ((" " + selectedTagString + " ").contains(" " + tag + " ")) {
			view.setId(0);
			view.setTextColor(Color.WHITE);
			view.setBackgroundResource(R.drawable.bg);
			selectedTags.put(tag, tag);
			// Keeps the popup title counter in step with the map, e.g. two preselected tags show
			// 2/3.
			popupTagTitle.setText("选择标签（" + String.valueOf(selectedTags.size())
					+ "/" + 3 + "）");
		} else {
			view.setId(-1);
			view.setTextColor(0xffc0c0c0);
			view.setBackgroundResource(R.drawable.round_transparent);
		}
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the selection flag from the view id set when the view was built or last
				// clicked.
				int selected = v.getId();
				TextView tvv = (TextView) v;
				String tagname = (String) tvv.getText();
				if (selected == -1) {// 未选中状态

					// With three tags already selected, a fourth click only shows a toast and
					// changes nothing.
					if (selectedTags.size() < 3) {
						tvv.setId(0);
						tvv.setTextColor(Color.WHITE);
						tvv.setBackgroundResource(R.drawable.bg);
						selectedTags.put(tagname, tagname);
						popupTagTitle.setText("选择标签（"
								+ selectedTags.size() + "/" + 3 + "）");
					} else {
						Toast.makeText(context, "只能选择3个标签",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					tvv.setId(-1);
					tvv.setTextColor(0xffc0c0c0);
					tvv.setBackgroundResource(R.drawable.round_transparent);

					selectedTags.remove(tagname);
					popupTagTitle.setText("选择标签（" + selectedTags.size() + "/"
							+ 3 + "）");
				}

				// Rebuilds selectedTagString from scratch after each toggle, so deselecting a tag
				// also drops it from the string.
				Iterator iter = selectedTags.entrySet().iterator();
				selectedTagString = "";
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					Object val = entry.getValue();

					selectedTagString += " " + (String) val;

				}
			}
		});
		tagFlowLayout.addView(view);
	}

	/**
	 * 照相获取图片
	 */
	public void openCamera() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(openCameraIntent,
				1);
	}

	/**
	 * Builds the photo source popup (camera, album, cancel) and sets up the picture grid that
	 * opens it.
	 */
	public void initPhotoPopup() {

		photoPopup = new PopupWindow(this);
		View photoView = getLayoutInflater().inflate(
				R.layout.item_popupwindows, null);
		photoPopupLayout = (LinearLayout) photoView.findViewById(R.id.ll_popup);

		photoPopup.setWidth(LayoutParams.MATCH_PARENT);
		photoPopup.setHeight(LayoutParams.WRAP_CONTENT);

		ColorDrawable dw = new ColorDrawable(0xb0000000);
		photoPopup.setBackgroundDrawable(dw);

		photoPopup.setFocusable(true);
		photoPopup.setOutsideTouchable(true);
		photoPopup.setContentView(photoView);
		RelativeLayout parent = (RelativeLayout) photoView
				.findViewById(R.id.parent);
		Button bt1 = (Button) photoView
				.findViewById(R.id.item_popupwindows_camera);

		Button bt2 = (Button) photoView
				.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) photoView
				.findViewById(R.id.item_popupwindows_cancel);
		// A tap on the popup's outer layout dismisses it, as the cancel button does.
		parent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				photoPopup.dismiss();
				photoPopupLayout.clearAnimation();
			}
		});
		bt1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openCamera();
				photoPopup.dismiss();
				photoPopupLayout.clearAnimation();
			}
		});
		bt2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The album uses request code 2; on return the grid is refreshed from the shared
				// picture list.
				Intent intent = new Intent(PublishFilmreviewTaskActivity.this,
						AlbumActivity.class);
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.activity_translate_in,
						R.anim.activity_translate_out);
				photoPopup.dismiss();
				photoPopupLayout.clearAnimation();

			}
		});
		bt3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				photoPopup.dismiss();
				photoPopupLayout.clearAnimation();
			}
		});

		imageGrid = (GridView) super.findViewById(R.id.noScrollgridview);
		imageGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		imgAdapter = new ImgGridAdapter(this);
		PublicWay.num = 8;
		// Loads the grid from Bimp.tempSelectBitmap, which may still hold pictures left by other
		// screens.
		imgAdapter.update();
		imageGrid.setAdapter(imgAdapter);
		imageGrid
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adpter, View view,
							int position, long id) {

						// A position equal to the picture count is the cell after the last
						// picture: with 2 pictures, position 2 opens the source popup and
						// positions 0 and 1 open the gallery.
						if (position == Bimp.tempSelectBitmap.size()) {// 点击加号

							InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
							Log.i("ddddddd", "----------");
							Animation animation = AnimationUtils.loadAnimation(PublishFilmreviewTaskActivity.this, R.anim.activity_translate_in);
							photoPopupLayout.startAnimation(animation);
							
							photoPopup.showAtLocation(
									PublishFilmreviewTaskActivity.this.rootView,
									80, 0, 0);

						} else {// 放大图片
							// Opens the gallery at the tapped index with request code 2, so
							// pictures removed there show up after the refresh.
							Intent intent = new Intent(
									PublishFilmreviewTaskActivity.this,
									GalleryActivity.class);
							intent.putExtra("position", "1");
							intent.putExtra("ID", position);
							startActivityForResult(intent, 2);
						}
					}
				});

	}

	/**
	 * Any request code other than 1 or 2 is ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Request 1 is the camera. A photo is added only while fewer than 9
			// pictures are held.
			if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {

				String fileName;
				// Names the saved file after the current time in milliseconds, which keeps
				// separate shots apart.
				fileName = String.valueOf(System.currentTimeMillis());
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				// The saved path is what the submit step later uploads; the bitmap itself is held
				// only through a SoftReference.
				String path = BitmapSaver.saveBitmap(bm, fileName);

				ImageItem takePhoto = new ImageItem();
				takePhoto.setImagePath(path);
				takePhoto.setBitmap(new SoftReference<Bitmap>(bm));
				Bimp.tempSelectBitmap.add(takePhoto);
				imgAdapter.update();
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				// Refreshes on OK only; the album and gallery edit the shared list themselves.
				imgAdapter.update();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Bimp.tmpBitmapRecycle();
		Bimp.tempSelectBitmap.clear();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
		imgAdapter = null;
		photoPopup = null;
		tagPopup = null;
		tagListListener = null;
		textWatcher = null;
	}

	/**
	 * Shown on every successful onCreate and again whenever the agreement checkbox is clicked.
	 */
	private void showAgreement() {
		TipsDialog dialog = new TipsDialog(context);
		dialog.setBodyText("事件发起须知\n"
				+ "用户须对任何通过曝光提交的资料真实性负责，不得虚构事实或者隐瞒真相，蓄意实施违法犯罪行为，严重关涉法律责任的，曝光将主动移交相关资料至公安机关立案。\n"
				+ "禁止发起的事件：\n"
				+ "1、禁止发起违反中华人民共和国法律法规和社会良俗的事件。\n"
				+ "2、禁止发起涉及政治敏感、宗教和民族问题的事件。\n"
				+ "3、其它曝光认为应当禁止发起的事件，如无意义内容、有恶意的广告嫌疑等。\n"
				+ "若用户发起上述类型的事件，管理员有权进行删除；多次违反的用户，管理员有权对其封号。\n");
		dialog.setButtonText("知道了");
		dialog.show();
		// Applied after show(), which comes first here.
		dialog.setFullWidth(this);
	}

	/**
	 * Returns RESULT_OK with the message in the "msg" extra; exitPage finishes without setting a
	 * result.
	 */
	private void  finishWithResult(String result){
		Intent intent = new Intent();
		intent.putExtra("msg", result);
		setResult(RESULT_OK, intent);
		finish();
	}
	private void exitPage() {
		finish();
	}

	/**
	 * Checks fields in a fixed order and stops at the first failure with a toast, returning true
	 * only when all pass: title, tags, both dates, price, count, balance, share link, then
	 * pictures. It also stores the date texts in beginTime and endTime.
	 */
	private boolean checkInput() {
		boolean ret = false;
		if (titleEdit.getText().toString().equals("")) {
			Toast.makeText(context, "请填写标题", Toast.LENGTH_SHORT).show();

		} else if (selectedTagString.equals("")) {
			Toast.makeText(context, "请选择标签", Toast.LENGTH_SHORT).show();

		}

		else {

			beginTime = beginTimeEdit.getText().toString();
			endTime = endTimeEdit.getText().toString();

			if (beginTime.equals("") || endTime.equals("")) {
				Toast.makeText(PublishFilmreviewTaskActivity.this.context,
						"请填写截止时间", Toast.LENGTH_SHORT).show();
			} else {
				String limitStr = limitEdit.getText().toString();
				String priceStr = priceEdit.getText().toString();

				// The price must be a positive multiple of 10: "15" fails at the modulo check,
				// "-10" at the sign check, and "30" passes.
				if (priceStr.equals("0") || priceStr.equals("")) {
					Toast.makeText(PublishFilmreviewTaskActivity.this.context,
							"请填写曝光币/次的奖励", Toast.LENGTH_SHORT).show();

				} else if (Integer.valueOf(priceStr).intValue() <= 0) {
					Toast.makeText(PublishFilmreviewTaskActivity.this.context,
							"曝光币/次必须是大于等于10的倍数", Toast.LENGTH_SHORT).show();
				} else if (Integer.valueOf(priceStr).intValue() % 10 != 0) {
					Toast.makeText(PublishFilmreviewTaskActivity.this.context,
							"曝光币/次必须是大于等于10的倍数", Toast.LENGTH_SHORT).show();
				} else if (limitStr.equals("0") || limitStr.equals("")) {
					Toast.makeText(PublishFilmreviewTaskActivity.this.context,
							"请填写任务人数", Toast.LENGTH_SHORT).show();
				} else if (Integer.valueOf(limitStr).intValue() <= 0) {
					Toast.makeText(PublishFilmreviewTaskActivity.this.context,
							"任务人数必须是大于0的整数", Toast.LENGTH_SHORT).show();
				} else {

					// The total must not exceed the balance: count 5 × price 20 = 100 is refused
					// with a balance of 80 and accepted with 100.
					Integer total = Integer.valueOf(limitStr).intValue()
							* Integer.valueOf(priceStr).intValue();

					if (this.balance < total) {
						Toast.makeText(PublishFilmreviewTaskActivity.this.context,
								"您的曝光币数不够，不能发布任务", Toast.LENGTH_SHORT).show();
					} else {
							String shareLink = shareLinkEdit.getText()
									.toString();

							// The share link may be left empty; only non-empty text is checked as
							// a URL.
							if (!shareLink.equals("")
									&& !SystemUtils.isValidUrl(shareLink)) {
								Toast.makeText(
										PublishFilmreviewTaskActivity.this.context,
										"请填写正确格式的分享链接", Toast.LENGTH_SHORT)
										.show();
							} else {
								// At least one picture is required, because the publish request is
								// sent only after a picture upload succeeds.
								if (Bimp.tempSelectBitmap.size() > 0) {
									ret = true;
								} else {
									Toast.makeText(context, "请选择上传的示例图片",
											Toast.LENGTH_SHORT).show();
								}
							}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Must run after the upload has filled exampleUrls; it rereads the form fields rather than
	 * relying on checkInput's copies.
	 */
	private void publishTask() {
		String title = titleEdit.getText().toString();
		String beginTimeStr = beginTimeEdit.getText().toString();
		String endTimeStr = endTimeEdit.getText().toString();
		String shareLink = shareLinkEdit.getText().toString();

		String tags = selectedTagString;
		Integer priceStr = Integer.valueOf(0);
		Integer brushCountStr = Integer.valueOf(0);
		Integer readCountStr = Integer.valueOf(0);
		Integer priceEditStr = Integer.valueOf(priceEdit.getText().toString());
		Integer limitEdittr = Integer.valueOf(limitEdit.getText().toString());
		Integer totalPriceEditStr = Integer.valueOf(totalPriceEdit.getText()
				.toString());

		String picStr = "";
		String exampleStr = "";
		// Joins the uploaded URLs with commas: ["u1", "u2"] becomes "u1,u2", and an empty list
		// gives "".
		for (int i = 0; i < exampleUrls.size(); i++) {
			if (i == 0) {
				exampleStr = exampleUrls.get(i);
			} else {
				exampleStr = exampleStr + "," + exampleUrls.get(i);
			}
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", userId);
		params.put("scode", sessionCode);
		params.put("task_name", title);
		params.put("task_type", taskType);
		params.put("task_sharechannel", "1"); // 默认填写1
		params.put("task_info", ""); // 默认填写
		params.put("task_starttime", beginTimeStr);
		params.put("task_endtime", endTimeStr);
		params.put("task_price", String.valueOf(priceEditStr));
		params.put("task_sharecount", String.valueOf(limitEdittr));
		// The same share link is sent under two keys, task_media and task_share_link.
		params.put("task_media", shareLink);
		params.put("task_share_link", shareLink);
		params.put("task_example", exampleStr);
		params.put("task_picture", picStr);
		params.put("task_tags", tags);

		// Both outcomes dismiss the loading dialog. On code 0 the pictures are cleared and the
		// activity finishes with a message; on any other code the server's "msg" is shown and the
		// form stays filled for another try.
		Task.publishtask(params, new HttpHelper.HttpStatusListener() {
			public void success(String content) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				String msg = content;
				try {
					JSONObject json = new JSONObject(content);
					if (json.has("items")) {
						msg = json.getString("items");
					} else {
						msg = content;
					}

					if (json.getInt("code") != 0) {
						Log.e("publish err", json.getString("msg"));
						Toast.makeText(
								PublishFilmreviewTaskActivity.this,
								json.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					} else {
						Bimp.tmpBitmapRecycle();
						Bimp.tempSelectBitmap.clear();
						finishWithResult("发布成功");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.d("publish", msg);
			}

			public void failed(String error) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				Toast.makeText(PublishFilmreviewTaskActivity.this, error,
						Toast.LENGTH_SHORT).show();
				Log.d("publish", error);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkbox_task:
			showAgreement();
			break;
		case R.id.submit_btn_submit:

			// The loading dialog is shown only when it is not already up, and stays up until the
			// upload fails or the publish reply arrives.
			if (checkInput()) {
				if ((loadingDialog != null) && (!loadingDialog.isShowing())) {
					loadingDialog.setFullWidth(this);
					loadingDialog.show();
				}

				List<String> picturePaths = new ArrayList<String>();

				// Picture paths are collected in list order, so the uploaded URLs follow the grid
				// order.
				ArrayList<ImageItem> selectedImages = Bimp.tempSelectBitmap;

				for (int i = 0; i < selectedImages.size(); i++) {
					String p = selectedImages.get(i)
							.getImagePath();
					picturePaths.add(p);
				}

				// Reset before each upload so URLs from an earlier attempt are not sent again.
				exampleUrls = new ArrayList<String>();

				UploadPictureTask uploadPictureTask = new UploadPictureTask(
						this, new UploadPictureTask.OnTaskListener() {

							@Override
							public void onSuccess(Object obj) {
								List<String> result = (List<String>) obj;
								exampleUrls = result;
								// The pictures are kept until the server accepts the task, so the
								// form can be submitted again after a rejection.
								Log.e("upload pic", String.valueOf(exampleUrls
										.size()));
								publishTask();
							}

							@Override
							public void onFailed() {
								if (loadingDialog != null) {
									loadingDialog.dismiss();
								}
								Toast.makeText(PublishFilmreviewTaskActivity.this,
										"请检查网络", Toast.LENGTH_SHORT).show();
							}
						});
				// The task takes one list of paths; onSuccess receives the matching list of
				// uploaded URLs.
				uploadPictureTask.execute(new List[] { picturePaths });
			}
			break;
		case R.id.content_bar_back:
			exitPage();
			break;
		default:
			break;
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For key code 4 on its first, non-repeated press, this finishes without a result; false
		// is returned in every case.
		if (keyCode == 4 && event.getRepeatCount() == 0) {
			exitPage();
		}
		return false;
	}

	/**
	 * Builds the tag popup and then requests the full tag list, whose reply fills the popup's flow
	 * layout.
	 */
	private void initTagPopup() {
		tagPopup = new PopupWindow(this);
		View photoView = getLayoutInflater().inflate(
				R.layout.tags_popupwindows, null);
		tagPopupLayout = (LinearLayout) photoView.findViewById(R.id.tag_popup);

		tagFlowLayout = (FlowLayout) photoView.findViewById(R.id.tags_layout);
		popupTagTitle = (TextView) photoView.findViewById(R.id.pop_tagtitle);
		tagPopup.setWidth(LayoutParams.MATCH_PARENT);
		tagPopup.setHeight(LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(-1342177280);
		tagPopup.setBackgroundDrawable(dw);

		tagPopup.setFocusable(true);
		tagPopup.setOutsideTouchable(true);
		tagPopup.setContentView(photoView);
		RelativeLayout parent = (RelativeLayout) photoView
				.findViewById(R.id.tag_parent);

		Button bt3 = (Button) photoView
				.findViewById(R.id.tag_popupwindows_cancel);
		parent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tagPopup.dismiss();
				tagPopupLayout.clearAnimation();
			}
		});

		// A click listener makes the panel clickable, so taps on it do nothing here, unlike taps
		// on the outer layout, which dismiss the popup.
		tagPopupLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// This button confirms the choice: it copies the current selection into the tag title
		// before closing. Closing by tapping the outer layout keeps the selection but leaves the
		// title unchanged.
		bt3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tagTitleView.setText(selectedTagString);
				tagPopup.dismiss();
				tagPopupLayout.clearAnimation();
			}
		});

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", userId);
		params.put("scode", sessionCode);

		// Sent only after tagFlowLayout and popupTagTitle are assigned, since the reply's
		// addTagView calls write into both.
		Task.getTagAllList(params, tagListListener);

	}
}
