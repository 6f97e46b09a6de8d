/*
 * Builds the screen for publishing a paid click task and sends it to the server. On create, the
 * activity checks the login state, then reads the user's coin balance and the list of available
 * tags over HTTP. The user adds pictures and example images to two grids, picks up to three tags
 * in a popup, and fills in the title, dates, price and click count. Submitting validates the
 * input, uploads the example images and then the pictures, and passes the returned URLs to
 * publishTask. A successful publish clears the shared static image lists and finishes with a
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class PublishClickTaskActivity extends Activity implements
		OnClickListener {
	/**
	 * totalPriceInput is filled only by priceWatcher, which sets it to the price times the click
	 * count.
	 */
	private EditText titleInput, infoInput, limitInput, priceInput, shareLinkInput, totalPriceInput, beginTimeInput, endTimeInput;
	
	/**
	 * beginTime and endTime are copied from their inputs inside validateInput; uid and scode come
	 * from the login check in onCreate and are sent with every request.
	 */
	private String beginTime, endTime, scode, uid;

	private int currentYear;
	private Context context;
	private GridView picGrid, exampleGrid;
	private PopupWindow cameraPopup,tagPopup;
	private ImgGridAdapter picAdapter;
	private PublishedImageAdapter exampleAdapter;
	public static Bitmap addPicBitmap;
	private LinearLayout cameraPopupLayout,tagPopupLayout;
	private FlowLayout tagsLayout;
	private TextView tagCountText, tagView;
    /**
     * Maps each selected tag name to itself. Clicks keep it at three entries or fewer, and
     * tagsString is rebuilt from its values after every click.
     */
    private HashMap selectedTags = new HashMap();  
	/**
	 * Starts empty and is replaced with the server's tag names when tagListener gets a non-empty
	 * list.
	 */
	private String[] tagNames = new String[0];
	private String tagsString = "";
	/**
	 * Filled with the URLs that the upload tasks return. Both lists are reset to empty before each
	 * submit, so a skipped upload leaves an empty list.
	 */
	private List<String> pictureUrls, exampleUrls;

	private View backView, noticeCheckbox, rootView;
	private LoadingDialog2 loadingDialog;
	private TextView titleBar;
	private Button submitButton;
	
	/**
	 * Set to "example" when the example grid is tapped and to "" when the picture grid is tapped.
	 * The shared camera popup and onActivityResult use it to decide which list and adapter get the
	 * new image.
	 */
	private String sourceType = "";
	/**
	 * Sent unchanged as task_type in publishTask.
	 */
	private String taskType = "3";
	/**
	 * Stays 0 until balanceListener succeeds, so validateInput rejects any paid task until the
	 * balance has arrived.
	 */
	private float balance = 0;
	
	/**
	 * Attached to both the price and the click-count inputs, so editing either one recomputes the
	 * total.
	 */
	private TextWatcher priceWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Log.d("TAG", "[TextWatcher][onTextChanged]"+s);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		// Reads both fields on every change and treats an empty field as 0. For example, price "5"
		// and limit "20" give "100". Input that is not an integer, such as "1.5", throws
		// NumberFormatException, and the total is cleared.
		@Override
		public void afterTextChanged(Editable s) {
			
			try {
				int price = Integer.valueOf(priceInput.getText().toString().equals("") ? "0" : priceInput.getText().toString());
				int limit = Integer.valueOf(limitInput.getText().toString().equals("") ? "0" : limitInput.getText().toString());
				totalPriceInput.setText(String.valueOf(price * limit));
			} catch (NumberFormatException e) {
				totalPriceInput.setText("");
			}
		}
	};
	
	 /**
	  * Handles the tag list response. On code 0 with a non-empty "items" array, it replaces
	  * tagNames with each entry's "tagname" and adds views for them. Any other code shows the
	  * server's "msg".
	  */
	 HttpHelper.HttpStatusListener tagListener = new HttpHelper.HttpStatusListener() {
			@Override
			public void success(String result) {
				System.out.println(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if(code== 0 && jsonObject.has("items")){
						String itemsValue =jsonObject.getString("items");
						Log.e("favor",itemsValue);
						JSONArray results = new JSONArray(itemsValue);
						// An empty array leaves tagNames and the popup unchanged.
						if(results.length()>0){
							tagNames = new String[results.length()];
							for (int i = 0; i < results.length(); i++) {
								JSONObject tag= results.getJSONObject(i);
								tagNames[i] = tag.getString("tagname");
							}
							Log.e("favor",String.valueOf(tagNames.length));
							refreshTagViews();
						}
						
					}else{
						Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void failed(String err) {
				Toast.makeText(context, "请检查网络",
						Toast.LENGTH_SHORT).show();
			}

		};
		
		/**
		 * Parses the "items" string as an object and reads "balance" from it. A missing, "null" or
		 * empty value counts as 0, and a non-zero code sets the balance to 0. A failed request
		 * only logs, leaving the balance unchanged.
		 */
		HttpHelper.HttpStatusListener balanceListener = new HttpHelper.HttpStatusListener(){

			@Override
			public void failed(String result) {
				Log.e("task",result);
			}

			@Override
			public void success(String result) {
				System.out.println(result);
				
				try {
					JSONObject jsonResult = new JSONObject(result);

					// result is replaced by the inner "items" text here, and that text is parsed
					// as the balance object in the success branch below.
					if (jsonResult.has("items")) {
						result = jsonResult.getString("items");
					}
					int code = jsonResult.getInt("code");
					String msg;
					if(code != 0){
						balance = 0;
					} else {
						jsonResult = new JSONObject(result);
						if (jsonResult.has("balance")) {
							msg = jsonResult.getString("balance");
							if(msg.equals("null") || msg.equals("")){
								msg = "0";
							}
						} else {
							msg = "0";
						}
						balance = Float.valueOf(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		};
		
		/**
		 * Returns RESULT_OK to the caller with the message in the "msg" extra, then closes the
		 * activity.
		 */
		private void finishWithResult(String msg) {
			Intent data = new Intent();
			data.putExtra("msg", msg);
			PublishClickTaskActivity.this.setResult(RESULT_OK, data);
			finish();
		}
	
	/**
	 * Shows the rules for starting an event. It is called when the screen opens and again whenever
	 * the notice checkbox is tapped.
	 */
	private void showNoticeDialog() {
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
		// Full width is applied after show().
		dialog.setFullWidth(PublishClickTaskActivity.this);
	}
	
	/**
	 * Builds the tag popup, then requests all tags. tagsLayout and tagCountText must be assigned
	 * before the request, because tagListener adds views to them. It also relies on uid and scode
	 * already being set by onCreate.
	 */
	private void initTagPopup(){
		tagPopup = new PopupWindow(PublishClickTaskActivity.this);
		View view = getLayoutInflater().inflate(R.layout.tags_popupwindows,null);
		tagPopupLayout = (LinearLayout) view.findViewById(R.id.tag_popup);
		tagsLayout = (FlowLayout) view.findViewById(R.id.tags_layout);
		tagCountText = (TextView) view.findViewById(R.id.pop_tagtitle);
		tagPopup.setWidth(LayoutParams.MATCH_PARENT);
		tagPopup.setHeight(LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		tagPopup.setBackgroundDrawable(dw);
		tagPopup.setFocusable(true);
		tagPopup.setOutsideTouchable(true);
		tagPopup.setContentView(view);
	
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.tag_parent);
		Button hideBtn = (Button) view.findViewById(R.id.tag_popupwindows_cancel);
		// Tapping the dimmed area outside the panel closes the popup without copying the selection
		// into tagView.
		parent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tagPopup.dismiss();
				tagPopupLayout.clearAnimation();
			}
		});
		// This empty handler consumes taps on the panel itself, so they do not reach the parent's
		// dismiss handler.
		tagPopupLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				return;
			}
		});
		// The hide button is the path that shows the current tagsString in tagView before closing.
		hideBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tagView.setText(tagsString);
				tagPopup.dismiss();
				tagPopupLayout.clearAnimation();
			}
		});
		Map params = new HashMap();
		params.put("uid", uid);
		params.put("scode", scode);
		Task.getTagAllList(params, tagListener);
	}
	/**
	 * Also reached from the back key through onKeyDown.
	 */
	private void goBack() {
		finish();
	}
	
	/**
	 * Checks the fields in a fixed order: title, tags, both dates, price, click count, balance,
	 * then the optional share link. It stops at the first failure with a toast.
	 */
	private boolean validateInput() {
		if(titleInput.getText().toString().equals("")) {
			Toast.makeText(context, "请填写标题", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (tagsString.equals("")) {
			Toast.makeText(context, "请选择标签", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		beginTime = beginTimeInput.getText().toString();
		endTime = endTimeInput.getText().toString();
		
		if(beginTime.equals("") || endTime.equals("")) {
			Toast.makeText(context, "请填写截止时间", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		String limit = limitInput.getText().toString();
		String price = priceInput.getText().toString();
		// "00" passes this first test, but Integer.valueOf gives 0, so the next branch rejects it.
		// A value such as "1.5" reaches the third branch.
		if(price.equals("0") || price.equals("")){
			Toast.makeText(context, "请填写曝光币/点击的奖励", Toast.LENGTH_SHORT).show();
			return false;
		} else if(price.lastIndexOf(".") < 0 && Integer.valueOf(price) <=0){
			Toast.makeText(context, "曝光币/点击必须是大于0的正整数", Toast.LENGTH_SHORT).show();
			return false;
		} else if(price.lastIndexOf(".") >= 0) {
			Toast.makeText(context, "曝光币/点击必须是正整数", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		// "-2" passes the first test and is rejected by the second.
		if(limit.equals("0") || limit.equals("")){
			Toast.makeText(context, "请填写点击总数", Toast.LENGTH_SHORT).show();
			return false;
		} else if(Integer.valueOf(limit) <=0){
			Toast.makeText(context, "点击总数必须是大于0的整数", Toast.LENGTH_SHORT).show();
			return false;
		}
		// The cost is the click count times the price. For example, 20 clicks at 5 cost 100, so a
		// balance of 80 is refused.
		Integer costBlance = Integer.valueOf(limit) * Integer.valueOf(price);
		if(balance < costBlance){
			Toast.makeText(context, "您的曝光币数不够，不能发布任务", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		// An empty link is allowed; a non-empty one must pass SystemUtils.isValidUrl.
		String shareLink = shareLinkInput.getText().toString();
		if(!shareLink.equals("") && !SystemUtils.isValidUrl(shareLink)){
			Toast.makeText(context, "请填写正确格式的分享链接", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	/**
	 * Sends the form and the uploaded URLs to the server. It is called only from the upload
	 * callbacks in onClick, after pictureUrls and exampleUrls have been set.
	 */
	private void publishTask() {
		String titleText = titleInput.getText().toString();
		String beginTimeText = beginTimeInput.getText().toString();
		String endTimeText = endTimeInput.getText().toString();
		// limitText holds the share link text, which is sent below as both task_media and
		// task_share_link.
		String limitText = shareLinkInput.getText().toString();
		String infoText = infoInput.getText().toString();
		String tagText = tagsString;
		Integer termCount = Integer.valueOf(0);
		Integer shareCount = Integer.valueOf(0);
		Integer originCount = Integer.valueOf(0);
		Integer taskPrice = Integer.valueOf(priceInput.getText().toString());
		Integer taskSharecount = Integer.valueOf(limitInput.getText().toString());
		Integer taskTotalprice = Integer.valueOf(totalPriceInput.getText().toString());
		
		// Joins the URLs with commas and no trailing separator, so ["a","b"] becomes "a,b" and an
		// empty list gives "".
		String pictures = "";
		for (int i = 0; i < pictureUrls.size(); i++) {
			if(i == 0){
				pictures = pictureUrls.get(i);
			} else 
				pictures += "," + pictureUrls.get(i);
		}
		String examples = "";
		for (int i = 0; i < exampleUrls.size(); i++) {
			if(i == 0){
				examples = exampleUrls.get(i);
			} else 
				examples += "," + exampleUrls.get(i);
		}
	
        Map params = new HashMap();  
        params.put("uid", uid);
        params.put("scode", scode);
        params.put("task_name", titleText);  
        params.put("task_type", taskType);
        params.put("task_sharechannel", "1"); 
        params.put("task_info", infoText); 
        params.put("task_starttime", beginTimeText); 
        params.put("task_endtime", endTimeText); 
        params.put("task_price", String.valueOf(taskPrice)); 
        params.put("task_sharecount", String.valueOf(taskSharecount));
		params.put("task_media", limitText);
		params.put("task_share_link", limitText);
		params.put("task_picture", pictures);
		params.put("task_example", examples); // 以逗号隔开
		params.put("task_tags", tagText); 
  
        // The loading dialog opened in onClick is dismissed on both success and failure.
        Task.publishtask(params, new HttpHelper.HttpStatusListener() {

 			@Override
 			public void success(String result) {
 				if (loadingDialog != null) {
 					loadingDialog.dismiss();
 				}
 				try {
 					JSONObject jsonResult = new JSONObject(result);
 					if (jsonResult.has("items")) {
 						result = jsonResult.getString("items");
 					}
 					int code = jsonResult.getInt("code");
 					if (code != 0) {
 						Log.e("publish err", jsonResult.getString("msg"));
 						Toast.makeText(PublishClickTaskActivity.this, jsonResult.getString("msg"), Toast.LENGTH_SHORT).show();
 					} else {
 						// Only a code-0 response releases the shared image lists and closes the
 						// screen; an error code keeps the form so it can be resubmitted.
 						BitmapUtils.recycleImages();
 						BitmapUtils.imageItems.clear();
 						Bimp.tmpBitmapRecycle();
 						Bimp.tempSelectBitmap.clear();
 						finishWithResult("发布成功");
 					}
 				} catch (JSONException e) {
 					e.printStackTrace();
 				}
 				Log.d("publish",result);
 			}
 			
 			@Override
 			public void failed(String err) {
 				if (loadingDialog != null) {
 					loadingDialog.dismiss();
 				}
 				Toast.makeText(PublishClickTaskActivity.this, err, Toast.LENGTH_SHORT).show();
 				Log.d("publish",err);
 			}

 		});
	}
	
	/**
	 * Adds one view per name without removing existing views.
	 */
	public void refreshTagViews() {
		for (String str : tagNames) {
			addTagView(str);

		}
	}
	
	/**
	 * The view id marks selection state: 0 means selected and -1 means not selected. A tag starts
	 * selected when its name occurs as a whole word in tagsString, which may come from the launching intent.
	 */
	public void addTagView(String str){
		LayoutInflater inflater = LayoutInflater.from(this);
		TextView view = (TextView)inflater.inflate(R.layout.tv, tagsLayout, false);
		view.setText(str);
		if((" " + tagsString + " ").contains(" " + str + " ")){
			view.setId(0);
			view.setTextColor(0xFFFFFFFF);
			view.setBackgroundResource(R.drawable.bg);
			selectedTags.put(str, str);
			tagCountText.setText("选择标签（"+String.valueOf(selectedTags.size())+"/3）");
		} else {
			view.setId(-1);
			view.setTextColor(0xFFc0c0c0);
			view.setBackgroundResource(R.drawable.round_transparent);
		}
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				TextView view = (TextView)v;
				String tag = (String) view.getText();
				if (id == -1) {
					// A fourth tag is refused with a toast, leaving the view unselected.
					if(selectedTags.size() < 3){
						view.setId(0);
						view.setTextColor(0xFFFFFFFF);
						view.setBackgroundResource(R.drawable.bg);
						selectedTags.put(tag, tag);
						tagCountText.setText("选择标签（"+selectedTags.size()+"/3）");
					} else {
						Toast.makeText(context, "只能选择3个标签", Toast.LENGTH_SHORT).show();
					}
				} else {
					view.setId(-1);
					view.setTextColor(0xFFc0c0c0);
					view.setBackgroundResource(R.drawable.round_transparent);
					selectedTags.remove(tag);
					tagCountText.setText("选择标签（"+selectedTags.size()+"/3）");
				}
				// Rebuilds tagsString with a leading space before each name in HashMap order. For
				// example, selecting "a" and "b" can give " a b". This string is what
				// validateInput checks and publishTask sends.
				Iterator iter = selectedTags.entrySet().iterator(); 
				tagsString = "";
				while (iter.hasNext()) {  
				    Map.Entry entry = (Map.Entry) iter.next();  
				    tagsString += " " + (String) entry.getValue();  
				} 
			}

		});
		tagsLayout.addView(view);
	}

	/**
	 * Request code 1 marks a camera result in onActivityResult.
	 */
	public void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Sets up the camera/album popup that both grids share, then the example grid backed by
	 * BitmapUtils.imageItems and the picture grid backed by Bimp.tempSelectBitmap. It must run
	 * after setContentView, because it looks up both grids in the layout.
	 */
	public void initPicGrids() {
		// 初始化PopupWindow
		cameraPopup = new PopupWindow(PublishClickTaskActivity.this);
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
		View camera = view
				.findViewById(R.id.item_popupwindows_camera);
		View photo = view
				.findViewById(R.id.item_popupwindows_Photo);
		View cancel = view
				.findViewById(R.id.item_popupwindows_cancel);
		parent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cameraPopup.dismiss();
				cameraPopupLayout.clearAnimation();
			}
		});
		camera.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				openCamera();
			
				cameraPopup.dismiss();
				cameraPopupLayout.clearAnimation();
			}
		});
		photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// sourceType, set by whichever grid was tapped, decides which album activity
				// opens; both use request code 2.
				if (sourceType.equals("example")) {
					Intent intent = new Intent(PublishClickTaskActivity.this,Album1Activity.class);
					startActivityForResult(intent, 2);
				} else {
					Intent intent = new Intent(PublishClickTaskActivity.this,AlbumActivity.class);
					startActivityForResult(intent, 2);
				}
				
				overridePendingTransition(R.anim.activity_translate_in,
						R.anim.activity_translate_out);
				
				cameraPopup.dismiss();
				cameraPopupLayout.clearAnimation();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				cameraPopup.dismiss();
				cameraPopupLayout.clearAnimation();
			}
		});
		
		
		exampleGrid = (GridView) findViewById(R.id.examplepiclist);
		exampleGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

		exampleAdapter = new PublishedImageAdapter(this);
		ActivityStack.maxSize = 8;
		exampleAdapter.refreshItems();

		exampleGrid.setAdapter(exampleAdapter);
		exampleGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int position,
					long id) {
				sourceType = "example";
				// A position equal to the list size, one past the last image, opens the popup. Any
				// other position opens that image in Gallery1Activity.
				if (position == BitmapUtils.imageItems.size()) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow( //带输入法隐藏
							rootView.getWindowToken(), 0);
					Log.i("ddddddd", "----------");
					cameraPopupLayout
							.startAnimation(AnimationUtils.loadAnimation(
									PublishClickTaskActivity.this,
									R.anim.activity_translate_in));
					cameraPopup.showAtLocation(rootView, Gravity.BOTTOM, 0,
							0);
				} else {
					Intent intent = new Intent(PublishClickTaskActivity.this,
							Gallery1Activity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					intent.putExtra("type", "example");
					startActivityForResult(intent, 2);
				}
			}
		});

		picGrid = (GridView) findViewById(R.id.noScrollgridview);
		picGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		picAdapter = new ImgGridAdapter(this);
		PublicWay.num = 8;
		picAdapter.update();
		picGrid.setAdapter(picAdapter);
		picGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int position,
					long id) {
				sourceType = "";
				// The same rule as the example grid, but against Bimp.tempSelectBitmap and
				// GalleryActivity.
				if (position == Bimp.tempSelectBitmap.size()) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow( //带输入法隐藏
				      rootView.getWindowToken(), 0);
					Log.i("ddddddd", "----------");
					cameraPopupLayout
							.startAnimation(AnimationUtils.loadAnimation(
									PublishClickTaskActivity.this,
									R.anim.activity_translate_in));
					cameraPopup.showAtLocation(rootView, Gravity.BOTTOM, 0,
							0);
				} else {
					Intent intent = new Intent(PublishClickTaskActivity.this,
							GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					startActivityForResult(intent, 2);
				}
			}
		});
	}

	/**
	 * Request 1 saves the camera thumbnail to a file named by the current time in milliseconds. It
	 * then adds it to the list chosen by sourceType, but only while that list holds fewer than 9
	 * items. Request 2 only reloads the adapter for that list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (sourceType.equals("example")) {
				if (BitmapUtils.imageItems.size() < 9) {
					if (resultCode == RESULT_OK) {
						String imageId = String.valueOf(System
								.currentTimeMillis());
						// Reads the thumbnail Bitmap that the capture intent returns in the "data"
						// extra; a SoftReference to it is kept alongside the saved path.
						Bundle extras = data.getExtras();
						Bitmap photo = (Bitmap) extras.get("data");
						String imagePath = BitmapSaver.saveBitmap(photo,
								imageId);

						ImageItem takePhoto = new ImageItem();
						takePhoto.setImagePath(imagePath);
						takePhoto.setBitmap(new SoftReference<Bitmap>(photo));
						BitmapUtils.imageItems.add(takePhoto);
						exampleAdapter.refreshItems();
					}
				}
			} else {
				if (Bimp.tempSelectBitmap.size() < 9) {
					if (resultCode == RESULT_OK) {
						String imageId = String.valueOf(System
								.currentTimeMillis());
						Bundle extras = data.getExtras();
						Bitmap photo = (Bitmap) extras.get("data");
						String imagePath = BitmapSaver.saveBitmap(photo,
								imageId);
						ImageItem takePhoto = new ImageItem();
						takePhoto.setImagePath(imagePath);
						takePhoto.setBitmap(new SoftReference<Bitmap>(photo));
						Bimp.tempSelectBitmap.add(takePhoto);
						picAdapter.update();
					}
				}
			}

			break;
		case 2:
			if (resultCode == RESULT_OK) {
				if (sourceType.equals("example")) {
					exampleAdapter.refreshItems();
				} else {
					picAdapter.update();
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Handles the back view, the submit button and the notice checkbox; all three are registered
	 * in onCreate.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.content_bar_back:
			goBack();
			break;
		case R.id.submit_btn_submit:
			if(validateInput()){
				if (loadingDialog!=null&&!loadingDialog.isShowing()) {
					loadingDialog.setFullWidth(this);
		     		loadingDialog.show();
		     	}
				// Paths are copied before uploading, because the shared lists are cleared once
				// the task is published.
				final List<String> picPaths = new ArrayList<String>();
				final List<String> examplePaths = new ArrayList<String>();
				ArrayList<ImageItem> picList = Bimp.tempSelectBitmap;
				ArrayList<ImageItem> exampleList = BitmapUtils.imageItems;
				for (int i = 0; i < picList.size(); i++) {
					picPaths.add(picList.get(i).getImagePath());
				}
				for (int i = 0; i < exampleList.size(); i++) {
					examplePaths.add(exampleList.get(i).getImagePath());
				}
				
				// Both lists are reset here, so publishTask sends empty strings for any upload
				// that does not run.
				pictureUrls = new ArrayList<String>();
				exampleUrls = new ArrayList<String>();

				// The uploads are chained: the example images go first, then the pictures start
				// from the first task's success callback. If there are no pictures, publishTask
				// runs directly. A failure at either step dismisses the dialog and does not
				// publish.
				new UploadPictureTask(this, new UploadPictureTask.OnTaskListener() {
					@Override
					public void onSuccess(Object object) {
						exampleUrls = (List<String>)object;
						Log.e("upload pic", String.valueOf(exampleUrls.size()));
						if(picPaths.size()>0) {
							new UploadPictureTask(PublishClickTaskActivity.this, new UploadPictureTask.OnTaskListener() {

								@Override
								public void onSuccess(Object object) {
									pictureUrls = (List<String>)object;
									Log.e("upload pic", String.valueOf(pictureUrls.size()));
									publishTask();
								}

								@Override
								public void onFailed() {
									if (loadingDialog != null) {
										loadingDialog.dismiss();
									}
									Toast.makeText(PublishClickTaskActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
									
								}
								
							 }).execute(picPaths);
						} else {
							publishTask();
						}
					}

					@Override
					public void onFailed() {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						Toast.makeText(PublishClickTaskActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();

					}
					
				 }).execute(examplePaths);
				
			}
			break;
		case R.id.checkbox_task:
			showNoticeDialog();
			break;
		}

	}

	/**
	 * Returns to a login or identity screen and finishes when the login check fails. Otherwise it
	 * wires the form, builds both popups, shows the notice and requests the balance.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// tagsString may be preset by the launching intent; addTagView uses it to preselect
		// matching tags.
		tagsString = intent.getStringExtra("tagname");
		addPicBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.icon_addpic_unfocused);
		// A "login" key means the user is not logged in. An "mtype" of "0" sends the user to
		// identity selection instead.
		Map validateMap = toolsActivity.validatelogin();
		if(validateMap.containsKey("login")){
			Intent loginIntent = new Intent(this, LoginActivityNew.class);
		    startActivity(loginIntent);
		    finish();
		} else if(validateMap.get("mtype").toString().equals("0")){
			Intent idIntent = new Intent(this, IdentitySelection.class);
		    startActivity(idIntent);
		    finish();
		} else {
			
			uid = validateMap.get("uid").toString();
			scode = validateMap.get("scode").toString();
			context = this;
			// rootView is kept because the popups are shown at the bottom of it and the keyboard
			// is hidden through its window token.
			rootView = getLayoutInflater().inflate(R.layout.activity_publish_click_task, null);
			setContentView(rootView);
			titleBar = (TextView)findViewById(R.id.content_bar_title);
			loadingDialog = new LoadingDialog2(context);
			backView = findViewById(R.id.content_bar_back);
			backView.setOnClickListener(this);
			
			tagView = (TextView)findViewById(R.id.input_tagtitle);
			if(tagsString != null && !tagsString.equals("")){
				tagView.setText(tagsString);
			}
			tagView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow( //带输入法隐藏
							v.getWindowToken(), 0);
					tagPopupLayout
							.startAnimation(AnimationUtils.loadAnimation(
									PublishClickTaskActivity.this,
									R.anim.activity_translate_in));
					tagPopup.showAtLocation(rootView, Gravity.BOTTOM, 0,
							0);
				}
			});
			
			noticeCheckbox = findViewById(R.id.checkbox_task);
			titleInput = (EditText)findViewById(R.id.input_tasktitle);
			infoInput = (EditText)findViewById(R.id.input_taskinfo);
			limitInput = (EditText)findViewById(R.id.input_tasklimit);
			priceInput = (EditText)findViewById(R.id.input_taskprice);
			shareLinkInput = (EditText)findViewById(R.id.input_tasksharelink);
			totalPriceInput = (EditText)findViewById(R.id.input_tasktotalprice);
			beginTimeInput = (EditText)findViewById(R.id.input_begintime);
			endTimeInput = (EditText)findViewById(R.id.input_endtime);
			// The date fields are not focusable, so tapping them opens the date picker instead of
			// the keyboard.
			beginTimeInput.setFocusable(false);
			endTimeInput.setFocusable(false);
			submitButton = (Button)findViewById(R.id.submit_btn_submit);
			submitButton.setOnClickListener(this);
			noticeCheckbox.setOnClickListener(this);
			
			Calendar calendar = Calendar.getInstance(); 
			currentYear = calendar.get(Calendar.YEAR) ;
			
			beginTimeInput.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(
							v.getWindowToken(), 0);
					String selectedDate = beginTimeInput.getText().toString();
					// The picker starts from the field's current text and offers the current year
					// through six years later. For example, in a year Y it offers Y to Y+6.
					AlertView alertView = new AlertView("请选择日期", PublishClickTaskActivity.this, currentYear, currentYear + 6, selectedDate, new DateSelectListener() {
						
						@Override
						public void onDateSelected(String date) {
							beginTimeInput.setText(date);
							
						}
					});
					alertView.show();
				}
			});
			
			endTimeInput.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							v.getWindowToken(), 0);
					String selectedDate = endTimeInput.getText().toString();
					AlertView alertView = new AlertView("请选择日期", PublishClickTaskActivity.this, currentYear, currentYear + 6, selectedDate, new DateSelectListener() {
						
						@Override
						public void onDateSelected(String date) {
							endTimeInput.setText(date);
							
						}
					});
					alertView.show();
				}
			});
			
			titleBar.setText(tagsString);
			priceInput.addTextChangedListener(priceWatcher);
			limitInput.addTextChangedListener(priceWatcher);
			// initTagPopup runs after uid and scode are set, because it sends them with the tag
			// request.
			initPicGrids();
			initTagPopup();
			showNoticeDialog();
			
			Map params = new HashMap();
			params.put("uid", uid);
			params.put("scode", scode);
			Task.getmoney(params, balanceListener);
			
			getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
	}
	/**
	 * Releases the bitmaps held in Bimp's temporary list, clears that list and dismisses the
	 * loading dialog. It also drops the references that the callbacks and popups hold.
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
		picAdapter = null;
		cameraPopup = null;
		tagPopup = null;
		tagListener =null;
		priceWatcher = null;
	}
	
	/**
	 * Only the first back press, with a repeat count of 0, closes the screen. Every key event
	 * returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 捕捉返回事件按钮
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
		}
		return false;
	}
}
