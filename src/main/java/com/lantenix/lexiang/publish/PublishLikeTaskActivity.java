/*
 * Runs the screen for publishing a "like" task (task type "6"), from filling the form through
 * image upload to the publish request. Once login and identity checks pass, onCreate wires the
 * inputs and builds two popups, one for choosing images and one for tags, and it requests both the
 * tag list and the account balance. Task pictures live in the static Bimp.tempSelectBitmap list
 * and example images in BitmapUtils.imageItems; the pickSource field decides which list a camera
 * or album result goes to. On submit, validateInput checks the form, and the example images and
 * then the task pictures are uploaded. publishTask sends the returned URLs and finishes with a
 * result message.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lantenix.lexiang.adapter.PublishedImageAdapter;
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
import com.lantenix.lexiang.dialog.LoadingDialog2;
import com.lantenix.lexiang.dialog.TipsDialog;
import com.lantenix.lexiang.ui.ExampleImage.Album1Activity;
import com.lantenix.lexiang.ui.ExampleImage.Gallery1Activity;
import com.lantenix.lexiang.util.ActivityStack;
import com.lantenix.lexiang.util.BitmapSaver;
import com.lantenix.lexiang.util.BitmapUtils;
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
 * Listens for clicks on the back bar, the rules checkbox and the submit button. Most other views
 * get their own anonymous listeners.
 */
public class PublishLikeTaskActivity extends Activity implements View.OnClickListener {

	private String uid;
	private String scode;

	private EditText priceInput;
	private EditText taskTitleInput;
	private EditText beginTimeInput;
	private EditText endTimeInput;
	private EditText totalPriceInput;
	private EditText shareLinkInput;
	private EditText limitInput;

	private TextView tagTitleView;
	private TextView tagPopupTitle;
	private TextView titleView;

	private ImgGridAdapter imageAdapter;
	private PublishedImageAdapter exampleAdapter;

	private Button submitButton;
	private GridView imageGrid;
	private GridView exampleGrid;

	private LoadingDialog2 loadingDialog;

	/**
	 * 自定义的弹出框类
	 */
	private PopupWindow itemPopup = null;
	private PopupWindow tagPopup = null;

	private View rootView;
	private View taskCheckbox;
	private View backView;

	private String beginTime;
	private String endTime;

	private LinearLayout itemPopupLayout;
	private LinearLayout tagPopupLayout;

	private FlowLayout tagsFlowLayout;

	private int currentYear;

	/**
	 * Holds the currently selected tag names, each stored as both key and value. Its size enforces
	 * the limit of three tags.
	 */
	private HashMap selectedTagMap = new HashMap();
	/**
	 * Filled from the tag list response. It stays empty if that response has no items, so no tag
	 * views are created.
	 */
	private String[] tagNames = new String[0];
	/**
	 * Space-joined tag names, built with a leading space (for example " A B"). This exact string
	 * is shown in tagTitleView and sent as task_tags.
	 */
	private String selectedTags = "";
	/**
	 * Set to "example" by the example grid and to "" by the picture grid. Camera and album results
	 * are routed to a list by this value.
	 */
	private String pickSource = "";
	private String taskType = "6";
	/**
	 * Account balance from the getmoney request. It stays 0 until a successful response arrives,
	 * so validation rejects any positive total before then.
	 */
	private float balance = 0;
	private Context context;

	/**
	 * Filled by the upload callbacks just before publishTask reads them.
	 */
	private List<String> pictureUrls;
	private List<String> exampleUrls;

	/**
	 * Decoded once in onCreate and kept in a public static field.
	 */
	public static Bitmap addPicBitmap;

	/**
	 * ==============初始化Tag Items================
	 */
	public void addAllTagViews() {
		// Adds one view per name in order. It runs after each successful tag list response and
		// appends to whatever tagsFlowLayout already holds.
		for (String tagname : tagNames){
			addTagView(tagname);
		}
	}
	/**
	 * Inflates one tag chip into tagsFlowLayout, pre-selects it if its name is in selectedTags,
	 * and attaches the toggle handler. tagsFlowLayout and tagPopupTitle must already be set, which
	 * initTagPopup does before it requests the tags.
	 */
	public void addTagView(String content) {
		View view = LayoutInflater.from(this).inflate(R.layout.tv, tagsFlowLayout, false);
		TextView tv = (TextView) view;
		tv.setText(content);
		// Pre-selection is a whole-name match against the space-joined selectedTags string passed
		// in the intent. A view's id doubles as its state: 0 means selected and -1 means
		// unselected.
		if((" " + selectedTags + " ").contains(" " + content + " ")) {
			tv.setId(0);
			tv.setTextColor(0xffffffff);
			tv.setBackgroundResource(R.drawable.bg);
			selectedTagMap.put(content,content);
			tagPopupTitle.setText("选择标签（" + String.valueOf(selectedTagMap.size())+"/3）");
		}
		else {
			tv.setId(-1);
			tv.setTextColor(0xffc0c0c0);
			tv.setBackgroundResource(R.drawable.round_transparent);
		}
		// Toggles the tapped chip. An unselected chip (id -1) is selected only while fewer than
		// three are chosen; otherwise a toast is shown. A selected chip is always deselected.
		// selectedTags is then rebuilt from the map.
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int removed = v.getId();
				TextView child = (TextView) v;
				// The text is cast straight to String; tv.setText was given a String.
				String content = (String) child.getText();
				if(removed == -1) {
					if(selectedTagMap.size()<3) {
						child.setId(0);
						child.setTextColor(0xffffffff);
						child.setBackgroundResource(R.drawable.bg);
						selectedTagMap.put(content,content);
						tagPopupTitle.setText("选择标签（" + String.valueOf(selectedTagMap.size())+"/3）");
					}
					else {
						Toast.makeText(context, "只能选择3个标签", Toast.LENGTH_SHORT).show();
					}

				}
				else {
					child.setId(-1);
					child.setTextColor(0xffc0c0c0);
					child.setBackgroundResource(R.drawable.round_transparent);
					selectedTagMap.remove(content);
					tagPopupTitle.setText("选择标签（" + String.valueOf(selectedTagMap.size())+"/3）");
				}
				// Rebuilds the string from scratch on every tap, so it always matches the map.
				// Selecting "A" and then "B" yields " A B" or " B A", in the map's iteration
				// order.
				Iterator it = selectedTagMap.entrySet().iterator();
				selectedTags = "";
				while (it.hasNext()) {
					HashMap.Entry entry = (HashMap.Entry) it.next();
					String tagname = (String) entry.getValue();
					selectedTags +=  " " + tagname;
				}
			}
		});
		tagsFlowLayout.addView(view);
	}

	/**
	 * HttpStatusListener
	 */

	HttpHelper.HttpStatusListener tagListListener = new HttpHelper.HttpStatusListener() {
		@Override
		public void failed(String arg) {
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void success(String arg) {
			System.out.println(arg);
			JSONArray jsonArrayItems;
			try {
				JSONObject jsonObject = new JSONObject(arg);
				if (jsonObject.getInt("code") != 0 || !jsonObject.has("items")) {
					Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
				} else {
					String orderDatestr = jsonObject.getString("items");
					Log.e("favor", orderDatestr);
					jsonArrayItems = new JSONArray(orderDatestr);
					// An empty items array leaves tagNames and the popup unchanged.
					if (jsonArrayItems.length() > 0) {
						tagNames = new String[jsonArrayItems.length()];
						for (int index = 0; index < jsonArrayItems.length(); index++) {
							JSONObject json = jsonArrayItems.getJSONObject(index);
							tagNames[index] = json.getString("tagname");
						}
						Log.e("favor", String.valueOf(tagNames.length));
						addAllTagViews();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Sets balance from the reply. A non-zero code gives 0. A "balance" value of "null" or "" also
	 * gives 0, and a missing field gives 0. On a JSONException the previous balance is kept.
	 */
	HttpHelper.HttpStatusListener balanceListener = new HttpHelper.HttpStatusListener() {
		@Override
		public void failed(String arg) {
			Log.e("task", arg);
		}

		@Override
		public void success(String arg) {
			System.out.println(arg);
			JSONObject jsonObject;
			String itemsStr;
			try {
				jsonObject = new JSONObject(arg);
				// Falls back to the whole reply when there is no "items" wrapper; it is then
				// parsed again as the object holding "balance".
				itemsStr = jsonObject.has("items") ? jsonObject.getString("items") : arg;
				if (jsonObject.getInt("code") != 0) {
					balance = 0;
				} else {
					JSONObject json = new JSONObject(itemsStr);
					if (json.has("balance")) {
						String tmp = json.getString("balance");
						balance = Float.valueOf(tmp.equals("null") || tmp.equals("") ? "0":tmp);
					}
					else {
						balance = Float.valueOf("0");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 *  Private Methods:
	 */
	private void finishWithMessage(String message) {
		Intent intent = new Intent();
		intent.putExtra("msg", message);
		this.setResult(RESULT_OK, intent);
		this.finish();
	}
	/**
	 * Shows the publishing rules once during setup and again each time the rules checkbox is
	 * tapped. setFullWidth is called after show().
	 */
	private void showRulesDialog() {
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
	private void exitPage() {
		finish();
	}
	/**
	 * Runs the checks in order and stops at the first failure with a toast and false. Title, tags
	 * and both dates must be non-empty. Price must be a positive multiple of 10: "25" fails since
	 * 25 % 10 = 5, while "30" passes. The limit must be positive. It also stores the date texts
	 * into beginTime and endTime.
	 */
	private boolean validateInput() {
		if(taskTitleInput.getText().toString().equals("")) {
			Toast.makeText(context,"请填写标题",Toast.LENGTH_SHORT).show();
			return false;
		}
		if(selectedTags.equals("")) {
			Toast.makeText(context,"请选择标签", Toast.LENGTH_SHORT).show();
			return false;
		}
		beginTime = beginTimeInput.getText().toString();
		endTime = endTimeInput.getText().toString();
		if(beginTime.equals("") || endTime.equals("")){
			Toast.makeText(context,"请填写截止时间",Toast.LENGTH_SHORT).show();
			return false;
		}
		String limit = limitInput.getText().toString();
		String price = priceInput.getText().toString();
		if(price.equals("0") || price.equals("")) {
			Toast.makeText(context,"请填写曝光币/次的奖励",Toast.LENGTH_SHORT).show();
			return false;
		}
		if(Integer.valueOf(price) <= 0){
			Toast.makeText(context,"曝光币/次必须是大于等于10的倍数",Toast.LENGTH_SHORT).show();
			return false;
		}
		else if(Integer.valueOf(price) % 10 != 0) {
			Toast.makeText(context,"曝光币/次必须是大于等于10的倍数",Toast.LENGTH_SHORT).show();
			return false;
		}
		if(limit.equals("0") || limit.equals("")) {
			Toast.makeText(context,"请填写点击总数",Toast.LENGTH_SHORT).show();
			return false;
		}
		if((Integer.valueOf(limit) <= 0)){
			Toast.makeText(context,"任务人数必须是大于0的整数",Toast.LENGTH_SHORT).show();
			return false;
		}
		// The total cost must not exceed the balance. With price 10 and limit 50 the total is 500,
		// so a balance of 480 is rejected and 500 passes.
		Integer total = (Integer.valueOf(limit)*Integer.valueOf(price));
		if(balance < total) {
			Toast.makeText(context,"您的曝光币数不够，不能发布任务",Toast.LENGTH_SHORT).show();
			return false;
		}

		// The share link is optional; it is checked with SystemUtils.isValidUrl only when
		// something is entered.
		String shareLinkContent = shareLinkInput.getText().toString();
		if(!shareLinkContent.equals("")) {
			if(!SystemUtils.isValidUrl(shareLinkContent)) {
				Toast.makeText(context,"请填写正确格式的分享链接",Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		// At least one task picture and one example image are required, read from the two static
		// lists.
		if(Bimp.tempSelectBitmap.size()<=0) {
			Toast.makeText(context, "请选择任务素材图片", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(BitmapUtils.imageItems.size()<=0) {
			Toast.makeText(context, "请选择上传示例图片", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	/**
	 * Builds the publish parameters from the form and the uploaded URLs, and posts them through
	 * Task.publishtask. Call it only after the upload callbacks have set pictureUrls and
	 * exampleUrls.
	 */
	private void publishTask() {
		String tasktitle = taskTitleInput.getText().toString();
		String taskbegintime = beginTimeInput.getText().toString();
		String taskexpiretime = endTimeInput.getText().toString();
		String sharelink = shareLinkInput.getText().toString();

		String task_tags = selectedTags;

		Integer task_cashnum = 0;
		Integer task_onorder = 0;
		Integer task_sendcount = 0;
		Integer task_every_price = Integer.valueOf(priceInput.getText().toString());
		Integer task_sharecount = Integer.valueOf(limitInput.getText().toString());
		String picurl = "";
		// Joins the URLs with commas and no trailing separator: ["a", "b"] gives "a,b", and an
		// empty list gives "".
		for(int i = 0;i < pictureUrls.size(); i++){
			if(i == 0){
				picurl = pictureUrls.get(i);
			}
			else{
				picurl += "," + pictureUrls.get(i);
			}
		}
		String exampleurl = "";
		for(int i = 0;i < exampleUrls.size(); i++){
			if(i == 0){
				exampleurl = exampleUrls.get(i);
			}
			else{
				exampleurl += "," + exampleUrls.get(i);
			}
		}

		Integer task_total_price = Integer.valueOf(totalPriceInput.getText().toString());

		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("scode",scode);
		params.put("task_name",tasktitle);
		params.put("task_type", taskType);
		// The share link is sent under both task_media and task_share_link. The share channel is
		// fixed at "1" and task_info is always empty.
		params.put("task_sharechannel", "1");
		params.put("task_info","");
		params.put("task_starttime",taskbegintime);
		params.put("task_endtime",taskexpiretime);
		params.put("task_price",String.valueOf(task_every_price));
		params.put("task_sharecount",String.valueOf(task_sharecount));
		params.put("task_media",sharelink);
		params.put("task_share_link",sharelink);
		params.put("task_picture",picurl);
		params.put("task_example",exampleurl);
		params.put("task_tags", task_tags);
		Task.publishtask(params,new HttpHelper.HttpStatusListener() {
			@Override
			public void failed(String arg) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				Toast.makeText(PublishLikeTaskActivity.this, arg, Toast.LENGTH_SHORT).show();
				Log.d("publish", arg);
			}

			@Override
			public void success(String arg) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				String itemsStr = arg;
				try {
					JSONObject jsonObject = new JSONObject(arg);
					itemsStr = jsonObject.has("items") ? jsonObject.getString("items") : arg;
					if (jsonObject.getInt("code") != 0) {
						Log.e("publish err", jsonObject.getString("msg"));
						Toast.makeText(PublishLikeTaskActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					} else {
						BitmapUtils.recycleImages();
						BitmapUtils.imageItems.clear();
						Bimp.tmpBitmapRecycle();
						Bimp.tempSelectBitmap.clear();
						finishWithMessage("发布成功");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.d("publish", itemsStr);
			}
		});
	}
	/**
	 * Keeps totalPriceInput equal to limit times price each time either input changes. An empty
	 * field counts as 0, so price 20 and limit 5 show "100", and price 20 with an empty limit
	 * shows "0". Text that does not parse clears the total.
	 */
	private TextWatcher totalPriceWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Log.d("TAG", "[TextWatcher][onTextChanged]" + s);
		}
		@Override
		public void afterTextChanged(Editable s) {
			try {
				int price = Integer.valueOf(priceInput.getText().toString().equals("")?"0":priceInput.getText().toString());
				int limit = Integer.valueOf(limitInput.getText().toString().equals("")?"0":limitInput.getText().toString());
				totalPriceInput.setText(String.valueOf(limit * price));
			} catch (NumberFormatException e) {
				totalPriceInput.setText("");
			}
		}
	};
	/**
	 * Request code 2 comes back from the album and gallery screens, and only the adapter matching
	 * pickSource is refreshed. Request code 1 comes from the camera. The thumbnail in the "data"
	 * extra is saved to a file named by the current time in milliseconds, wrapped in an ImageItem
	 * and appended to the list chosen by pickSource.
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 2:
				if (resultCode == RESULT_OK) {
					if (pickSource.equals("example")) {
						exampleAdapter.refreshItems();
					} else {
						imageAdapter.update();
					}
				}
				break;
			case 1: {
				if (pickSource.equals("example")) {
					// A photo is added only while the target list holds fewer than 9 items and the
					// result is RESULT_OK. Since the check is evaluated before data is read, a
					// cancelled capture skips the block.
					if (BitmapUtils.imageItems.size() < 9 && resultCode == RESULT_OK) {
						String fileName = String.valueOf(System.currentTimeMillis());
						Bitmap bm = (Bitmap) data.getExtras().get("data");
						String tmpPath = BitmapSaver.saveBitmap(bm,fileName);

						ImageItem takePhoto = new ImageItem();
						takePhoto.setImagePath(tmpPath);
						takePhoto.setBitmap(new SoftReference<Bitmap>(bm));
						BitmapUtils.imageItems.add(takePhoto);
						exampleAdapter.refreshItems();
					}
					break;
				}
				else {
					if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {
						String fileName = String.valueOf(System.currentTimeMillis());
						Bitmap bm = (Bitmap) data.getExtras().get("data");
						String tmpPath = BitmapSaver.saveBitmap(bm,fileName);

						ImageItem takePhoto = new ImageItem();
						takePhoto.setImagePath(tmpPath);
						takePhoto.setBitmap(new SoftReference<Bitmap>(bm));

						Bimp.tempSelectBitmap.add(takePhoto);
						imageAdapter.update();
					}
					break;
				}
			}
		}
	}
	/**
	 * 调用相机来获取图片
	 */
	public void openCamera() {
		Intent imageCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(imageCaptureIntent,1 );
	}

	/**
	 * 照片选择Popup
	 */
	public void initGridViews() {
		itemPopup = new PopupWindow(this);

		View view = this.getLayoutInflater().inflate(
				R.layout.item_popupwindows, null);
		itemPopupLayout = (LinearLayout) view.findViewById(R.id.ll_popup);

		itemPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		itemPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// 176 << 24 is 0xB0000000, which draws black at alpha 176 behind the popup.
		int alpha = 176;//透明度
		ColorDrawable dw = new ColorDrawable(alpha << 24);
		itemPopup.setBackgroundDrawable(dw);
		itemPopup.setFocusable(true);
		itemPopup.setOutsideTouchable(true);
		itemPopup.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view
				.findViewById(R.id.parent);
		Button bt1 = (Button) view
				.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		// Taps on the popup's root (outside the button panel) close it, like the cancel button
		// does.
		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				itemPopup.dismiss();
				itemPopupLayout.clearAnimation();
			}
		});
		bt1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openCamera();
				itemPopup.dismiss();
				itemPopupLayout.clearAnimation();
			}
		});
		// The album choice depends on pickSource. Album1Activity feeds example images and
		// AlbumActivity feeds task pictures. Both use request code 2.
		bt2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(pickSource.equals("example")) {
					Intent intent = new Intent(PublishLikeTaskActivity.this,
							Album1Activity.class);
					startActivityForResult(intent, 2);
				}
				else {
					Intent intent = new Intent(PublishLikeTaskActivity.this,
							AlbumActivity.class);
					startActivityForResult(intent, 2);
				}
				overridePendingTransition(R.anim.activity_translate_in,
						R.anim.activity_translate_out);
				itemPopup.dismiss();
				itemPopupLayout.clearAnimation();
			}
		});
		bt3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				itemPopup.dismiss();
				itemPopupLayout.clearAnimation();
			}
		});

		exampleGrid = (GridView) findViewById(R.id.examplepiclist);
		exampleGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		exampleAdapter = new PublishedImageAdapter(this);
		// This static is set before the first refreshItems of the example adapter.
		ActivityStack.maxSize = 8;
		exampleAdapter.refreshItems();
		exampleGrid.setAdapter(exampleAdapter);

		exampleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
									int position, long id) {
				pickSource = "example";
				// The cell at position == list size is the trailing add cell, which opens the
				// source popup. Any lower position opens the existing image in Gallery1Activity,
				// tagged as an example.
				if (position == BitmapUtils.imageItems.size()) {
					InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
					manager.hideSoftInputFromWindow(rootView
							.getWindowToken(), 0);

					Log.i("ddddddd", "----------");
					itemPopupLayout.startAnimation(AnimationUtils.loadAnimation(PublishLikeTaskActivity.this,
							R.anim.activity_translate_in));
					itemPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

				} else {
					Intent intent = new Intent(PublishLikeTaskActivity.this,
							Gallery1Activity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					intent.putExtra("type", "example");
					startActivityForResult(intent, 2);
				}
			}
		});

		imageGrid = (GridView) findViewById(R.id.noScrollgridview);
		imageGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		imageAdapter = new ImgGridAdapter(this);
		// This static is set before the first update of the picture adapter.
		PublicWay.num = 8;
		imageAdapter.update();
		imageGrid.setAdapter(imageAdapter);
		imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
									int position, long id) {
				pickSource = "";
				// Same rule as the example grid, checked against Bimp.tempSelectBitmap. An
				// existing picture opens in GalleryActivity.
				if (position == Bimp.tempSelectBitmap.size()) {
					InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
					manager.hideSoftInputFromWindow(rootView
							.getWindowToken(), 0);

					Log.i("ddddddd", "----------");
					itemPopupLayout.startAnimation(AnimationUtils.loadAnimation(PublishLikeTaskActivity.this,
							R.anim.activity_translate_in));
					itemPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

				} else {
					Intent intent = new Intent(PublishLikeTaskActivity.this,
							GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					startActivityForResult(intent, 2);
				}
			}
		});
	}
	/**
	 * Builds the tag popup and then requests the full tag list. tagsFlowLayout and tagPopupTitle
	 * are assigned before the request, because tagListListener adds chips through addTagView once
	 * the reply arrives.
	 */
	private void initTagPopup() {
		tagPopup = new PopupWindow(this);

		View view = this.getLayoutInflater().inflate(
				R.layout.tags_popupwindows, null);
		tagPopupLayout = (LinearLayout) view.findViewById(R.id.tag_popup);
		tagsFlowLayout = (FlowLayout) view.findViewById(R.id.tags_layout);
		tagPopupTitle = (TextView) view.findViewById(R.id.pop_tagtitle);

		tagPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		tagPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		int alpha = 176;//透明度
		ColorDrawable dw = new ColorDrawable(alpha << 24);
		tagPopup.setBackgroundDrawable(dw);
		tagPopup.setFocusable(true);
		tagPopup.setOutsideTouchable(true);
		tagPopup.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view
				.findViewById(R.id.tag_parent);
		Button click = (Button) view
				.findViewById(R.id.tag_popupwindows_cancel);
		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tagPopup.dismiss();
				tagPopupLayout.clearAnimation();
			}
		});
		// Gives the inner panel its own listener so that taps on it are consumed there and do not
		// close the popup through the parent's listener.
		tagPopupLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				return;
			}
		});
		// The confirm button copies selectedTags, with its leading space, into the visible tag
		// field and closes the popup.
		click.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tagTitleView.setText(selectedTags);
				tagPopup.dismiss();
				tagPopupLayout.clearAnimation();
			}
		});
		Map<String,String> params = new HashMap<String,String>();
		params.put("uid", uid);
		params.put("scode", scode);
		Task.getTagAllList(params,tagListListener);
	}

	/**
	 * Override Methods:
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = getLayoutInflater().inflate(R.layout.activity_publish_like_task, null);
		setContentView(rootView);

		// Get Intent Params
		selectedTags = getIntent().getStringExtra("tagname");
		if (selectedTags == null) {
			selectedTags = "";
		}

		addPicBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_addpic_unfocused);

		Map loginParams = toolsActivity.validatelogin();
		if (loginParams.containsKey("login")) {
			startActivity(new Intent(this, LoginActivityNew.class));
			finish();
		} else {
			if (loginParams.get("mtype").toString().equals("0")) {
				//选择身份
				startActivity(new Intent(this, IdentitySelection.class));
				finish();
			} else {
				uid = loginParams.get("uid").toString();
				scode = loginParams.get("scode").toString();
				context = PublishLikeTaskActivity.this;

				titleView = (TextView) findViewById(R.id.content_bar_title);

				loadingDialog = new LoadingDialog2(context);

				backView = findViewById(R.id.content_bar_back);
				backView.setOnClickListener(this);
				tagTitleView = (TextView) findViewById(R.id.input_tagtitle);
				if (selectedTags != null && !selectedTags.equals("")) {
					tagTitleView.setText(selectedTags);
				}
				tagTitleView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
						manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
						tagPopupLayout.startAnimation(AnimationUtils.loadAnimation(PublishLikeTaskActivity.this,
								R.anim.activity_translate_in));
						tagPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
					}
				});
				taskCheckbox = findViewById(R.id.checkbox_task);
				taskTitleInput = (EditText) findViewById(R.id.input_tasktitle);
				limitInput = (EditText) findViewById(R.id.input_tasklimit);
				priceInput = (EditText) findViewById(R.id.input_taskprice);
				shareLinkInput = (EditText) findViewById(R.id.input_tasksharelink);
				totalPriceInput = (EditText) findViewById(R.id.input_tasktotalprice);
				beginTimeInput = (EditText) findViewById(R.id.input_begintime);
				endTimeInput = (EditText) findViewById(R.id.input_endtime);
				// Making the date fields non-focusable keeps the keyboard from opening; a tap goes
				// to the click handler, which shows the date picker instead.
				beginTimeInput.setFocusable(false);
				endTimeInput.setFocusable(false);
				submitButton = (Button) findViewById(R.id.submit_btn_submit);
				submitButton.setOnClickListener(this);
				taskCheckbox.setOnClickListener(this);

				// Field 1 is Calendar.YEAR. The date pickers offer the current year through six
				// years later.
				currentYear = Calendar.getInstance().get(1);

				beginTimeInput.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
						manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
						String origin = beginTimeInput.getText().toString();
						AlertView alertView = new AlertView(
								"请选择日期",
								PublishLikeTaskActivity.this,
								currentYear,
								currentYear + 6,
								origin,
								new DateSelectListener() {
									@Override
									public void onDateSelected(String dateDesc) {
										beginTimeInput.setText(dateDesc);
									}
								});
						alertView.show();
					}
				});
				endTimeInput.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
						manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
						String origin = endTimeInput.getText().toString();
						AlertView alertView = new AlertView(
								"请选择日期",
								PublishLikeTaskActivity.this,
								currentYear,
								currentYear + 6,
								origin,
								new DateSelectListener() {
									@Override
									public void onDateSelected(String dateDesc) {
										endTimeInput.setText(dateDesc);
									}
								});
						alertView.show();
					}
				});
				titleView.setText("集赞任务");

				// Both inputs share one watcher, because the total depends on both values.
				priceInput.addTextChangedListener(totalPriceWatcher);
				limitInput.addTextChangedListener(totalPriceWatcher);

				// initGridViews and initTagPopup must run after every field they use is assigned,
				// including rootView, tagTitleView and context.
				initGridViews();
				initTagPopup();
				showRulesDialog();

				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				params.put("scode", scode);
				// 获取余额
				Task.getmoney(params, balanceListener);

				// Keeps the soft keyboard closed when the screen opens.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			}
		}
	}
	/**
	 * Recycles and clears the static task picture list and dismisses the loading dialog. It then
	 * drops references to the adapter, popups, tag listener and watcher.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Bimp.tmpBitmapRecycle();
		Bimp.tempSelectBitmap.clear();

		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
		imageAdapter = null;
		itemPopup = null;
		tagPopup = null;
		tagListListener = null;
		totalPriceWatcher = null;
	}

	/**
	 * The first back press (repeat count 0) closes the screen. The method returns false for every
	 * key, the back key included.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitPage();
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.content_bar_back: {
				exitPage();
				break;
			}
			case R.id.checkbox_task: {
				showRulesDialog();
				break;
			}
			// Uploads run in a fixed chain: example images first, then task pictures, and the task
			// is published only after both succeed. The paths are copied into local lists first
			// because the shared static lists are recycled and cleared once the task is
			// published.
			case R.id.submit_btn_submit: {
				if(validateInput()) {
					// Shows the loading dialog only if it is not already showing. Every failure
					// path and the publish reply dismiss it again.
					if(loadingDialog != null && !loadingDialog.isShowing()) {
						loadingDialog.setFullWidth(this);
						loadingDialog.show();
					}
					final List<String> images = new ArrayList<String>();
					final List<String> exampleImages = new ArrayList<String>();

					// These are the shared static lists themselves; only their paths are copied
					// below.
					final ArrayList<ImageItem> selectPics = Bimp.tempSelectBitmap;
					final ArrayList<ImageItem> exampleItems = BitmapUtils.imageItems;
					for (int i = 0; i < selectPics.size(); i++) {
						images.add(selectPics.get(i).getImagePath());
					}
					for (int i = 0; i < exampleItems.size(); i++) {
						exampleImages.add(exampleItems.get(i).getImagePath());
					}
					pictureUrls = new ArrayList<String>();
					exampleUrls = new ArrayList<String>();

					UploadPictureTask examplePictureTask = new UploadPictureTask(PublishLikeTaskActivity.this, new UploadPictureTask.OnTaskListener() {
						@Override
						public void onSuccess(Object result) {
							// Replaces the empty exampleUrls with the list from the upload;
							// pictureUrls is filled the same way by the nested task.
							exampleUrls = (List<String>)result;

							Log.e("upload pic", String.valueOf(exampleUrls.size()));
							// With no task pictures it publishes right away; otherwise the picture
							// upload runs first and publishes on success.
							if(images.size() > 0) {
								UploadPictureTask pictureTask = new UploadPictureTask(PublishLikeTaskActivity.this, new UploadPictureTask.OnTaskListener() {
									@Override
									public void onSuccess(Object result) {
										pictureUrls = (List<String>) result;

										Log.e("upload pic", String.valueOf(pictureUrls.size()));
										publishTask();
									}

									@Override
									public void onFailed() {
										if (loadingDialog != null) {
											loadingDialog.dismiss();
										}
										Toast.makeText(PublishLikeTaskActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
									}
								});
								pictureTask.execute(images);
							} else {
								publishTask();
							}
						}

						// A failed example upload dismisses the dialog and shows a toast. The
						// picture upload never starts and nothing is published.
						@Override
						public void onFailed() {
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}
							Toast.makeText(PublishLikeTaskActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
						}
					});
					examplePictureTask.execute(exampleImages);
				}
				break;
			}
			// Clicks from any other view are ignored.
			default:
				return;
		}
	}

}
