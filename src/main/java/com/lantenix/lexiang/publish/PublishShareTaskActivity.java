/*
 * Runs a form screen where a logged-in user composes a share task and publishes it: title,
 * description, up to three tags, start and end dates, a reward per share, a share count, an
 * optional link, task pictures and example pictures. onCreate checks the login map and either
 * redirects and finishes, or wires the views, builds both popups, and requests the tag list and
 * the coin balance. Submitting runs validateForm, uploads the example pictures, then the task
 * pictures, and only then calls submitTask, which posts every field. Pictures live in the static
 * lists Bimp.tempSelectBitmap and BitmapUtils.imageItems, which the grid adapters also read.
 * pickSource records which grid opened a picker, so onActivityResult refreshes the matching
 * adapter.
 */
package com.lantenix.lexiang.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.lantenix.lexiang.commonlib.netconn.HttpHelper.HttpStatusListener;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.lantenix.lexiang.commonlib.ui.AlbumActivity;
import com.lantenix.lexiang.commonlib.ui.GalleryActivity;
import com.lantenix.lexiang.commonlib.util.Bimp;
import com.lantenix.lexiang.commonlib.util.PublicWay;
import com.lantenix.lexiang.commonlib.util.UploadPictureTask;
import com.lantenix.lexiang.commonlib.util.UploadPictureTask.OnTaskListener;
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
 * Handles the submit button, the notice view and the back bar through one onClick that switches on
 * the view id; the other views get their own anonymous listeners.
 */
public class PublishShareTaskActivity extends Activity implements OnClickListener{
	private GridView imageGrid;
	private ImgGridAdapter imageAdapter;
	private PopupWindow photoPopup = null;
	private PopupWindow tagPopup = null;
	private LinearLayout photoPopupLayout;
	private LinearLayout tagPopupLayout;
	private FlowLayout tagsLayout;
	/**
	 * Both URL lists are reset to empty on every submit and replaced by the upload callbacks;
	 * submitTask joins them into comma-separated strings.
	 */
	private List<String> pictureUrls;
	private List<String> exampleUrls;
	/**
	 * userId and securityCode come from the login map in onCreate and go out as uid and scode with
	 * every request. They must be set before initTagPopup runs, because that method fires a
	 * request.
	 */
	private String userId;
	private String securityCode;
	private LoadingDialog2 loadingDialog;
	private Button submitButton;
	private View agreementView;
	/**
	 * Raw map keyed and valued by tag name, capped at three entries by the chip click handler. Its
	 * iteration order decides the order of names in tagName.
	 */
	private HashMap selectedTags = new HashMap(); 
	private Context context;
	private GridView exampleGrid;
	private PublishedImageAdapter exampleAdapter;
	private View rootView;
	private View backView;
	private TextView tagTitleView;
	private TextView popupTitleView;
	private EditText beginTimeEdit;
	private EditText endTimeEdit;
	private EditText taskTitleEdit;
	private EditText taskInfoEdit;
	private EditText shareCountEdit;
	private EditText taskPriceEdit;
	private EditText totalPriceEdit;
	private EditText shareLinkEdit;
	/**
	 * Stays empty until the tag list reply arrives; each entry becomes one chip.
	 */
	private String[] tagNames = {};
	/**
	 * Space-separated names of the chosen tags. It starts from the intent extra and is rebuilt
	 * after every chip click with a leading space, e.g. " a b". It is "" again only when no tag is
	 * selected.
	 */
	private String tagName = "";
	/**
	 * validateForm captures these; submitTask reads the date fields again into its own locals.
	 */
	private String beginTime,endTime;
	/**
	 * Bounds both date pickers to the range from this year to six years later.
	 */
	private int currentYear;
	/**
	 * "example" when the example grid opened the picker and "" for the task-picture grid. The
	 * album button and onActivityResult branch on it.
	 */
	private String pickSource = "";
	private String taskType = "1";
	/**
	 * Stays 0 until the balance reply arrives, and is reset to 0 on a nonzero reply code. Because
	 * validation forces the total cost to be at least 1, any submit made while the balance is 0
	 * fails the balance check.
	 */
	private float balance = 0;
	private TextView titleView;
	/**
	 * Attached to both the price field and the share-count field, so editing either one recomputes
	 * the total.
	 */
	private TextWatcher priceWatcher = new TextWatcher() { 
		        
		         public void afterTextChanged(Editable arg0) { 
		        	 try {
		        		 // An empty field counts as 0. For example, price 5 and count 20 give 100,
		        		 // while "" and 20 give 0. Text that is not an integer, such as "1.5",
		        		 // throws and the total field is cleared.
		        		 int price = Integer.valueOf(taskPriceEdit.getText().toString().equals("")? "0":taskPriceEdit.getText().toString());
		        		 int totalNumber = Integer.valueOf(shareCountEdit.getText().toString().equals("")?"0":shareCountEdit.getText().toString());
		        		 totalPriceEdit.setText(String.valueOf(totalNumber*price));
		        	 } catch (NumberFormatException e) {
		        		 totalPriceEdit.setText("");
		        	 }
		         } 
		         
		         public void beforeTextChanged(CharSequence arg0, int arg1, 
		           int arg2, int arg3) { 
		         } 
		         
		         public void onTextChanged(CharSequence arg0, int arg1, 
		           int arg2, int arg3) { 
		        	 Log.d("TAG", "[TextWatcher][onTextChanged]"+arg0);
		         } 
    };
	/**
	 * Fills tagNames from the reply and adds the chips. tagsLayout and popupTitleView must already
	 * exist, which holds because initTagPopup finds them before sending this request.
	 */
	HttpStatusListener tagListListener = new HttpStatusListener(){
		@Override
		public void success(String response) {
			System.out.println(response);
			try {
				JSONObject jObject = new JSONObject(response);
				int code = jObject.getInt("code");
				if(code == 0 && jObject.has("items")){
					// The items value is read back as a string and parsed again as an array of
					// objects, each carrying a tagname field.
					String tagnames = jObject.getString("items");
					Log.e("favor", tagnames);
					JSONArray jsonArray = new JSONArray(tagnames);
					// An empty array leaves tagNames unchanged and adds no chips.
					if(jsonArray.length()>0){
						tagNames = new String[jsonArray.length()];
						for(int i=0;i<jsonArray.length();i++){
							JSONObject tag = jsonArray.getJSONObject(i);
							tagNames[i] = tag.getString("tagname");
						}
						Log.e("favor", String.valueOf(tagNames.length));
						addTagViews();
					}
					
				}else{
					// A nonzero code shows the server's msg; JSON errors are only printed.
					Toast.makeText(context, jObject.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void failed(String error) {
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Parses the coin balance into the balance field; a failed request only logs, so balance keeps
	 * its current value.
	 */
	HttpStatusListener balanceListener = new HttpStatusListener(){
		@Override
		public void success(String response) {
			System.out.println(response);
			try {
				JSONObject jObject = new JSONObject(response);
				// When items is present the response text is swapped for the items string, which
				// is then parsed as the inner object.
				if(jObject.has("items")){
					response = jObject.getString("items");
				}
				int code = jObject.getInt("code");
				if(code != 0){
					balance = 0;return;
				}
				JSONObject subJObject = new JSONObject(response);
				String balanceCount = "0";
				if(subJObject.has("balance")){
					balanceCount = subJObject.getString("balance");
					// The string "null" or an empty string counts as 0. For example,
					// {"code":0,"items":{"balance":"12.5"}} sets balance to 12.5.
					if(balanceCount.equals("null") || balanceCount.equals("")){
						balanceCount = "0";
					}
				}
				balance = Float.valueOf(balanceCount);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void failed(String error) {
			Log.e("task", error);
		}
	};
	/**
	 * Hands RESULT_OK and the message under "msg" back to whichever activity started this one for
	 * a result, then closes the screen.
	 */
	private void returnResultAndFinish(String result){
		Intent i = new Intent();
        i.putExtra("msg", result); 
        this.setResult(RESULT_OK, i);
        finish();
	}
	/**
	 * Shown once in onCreate and again each time the agreement view is tapped.
	 */
	private void showNoticeDialog(){
		TipsDialog noticeDialog = new TipsDialog(this.context);
		noticeDialog.setBodyText("事件发起须知\n" +
				"用户须对任何通过曝光提交的资料真实性负责，不得虚构事实或者隐瞒真相，蓄意实施违法犯罪行为，严重关涉法律责任的，曝光将主动移交相关资料至公安机关立案。\n" +
				"禁止发起的事件：\n" +
				"1、禁止发起违反中华人民共和国法律法规和社会良俗的事件。\n" +
				"2、禁止发起涉及政治敏感、宗教和民族问题的事件。\n" +
				"3、其它曝光认为应当禁止发起的事件，如无意义内容、有恶意的广告嫌疑等。\n" +
				"若用户发起上述类型的事件，管理员有权进行删除；多次违反的用户，管理员有权对其封号。\n");
		noticeDialog.setButtonText("知道了");
		noticeDialog.show();
		noticeDialog.setFullWidth(this);
	}
	/**
	 * Builds the tag chooser popup and then requests the full tag list. The chips are added later,
	 * when tagListListener receives the reply.
	 */
	private void initTagPopup(){
		tagPopup = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.tags_popupwindows, null);
        tagPopupLayout = (LinearLayout) view.findViewById(R.id.tag_popup);
        tagsLayout = (FlowLayout) view.findViewById(R.id.tags_layout);
        popupTitleView = (TextView) view.findViewById(R.id.pop_tagtitle);
        tagPopup.setWidth(LayoutParams.MATCH_PARENT);
        tagPopup.setHeight(LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        tagPopup.setBackgroundDrawable(dw);
        tagPopup.setFocusable(true);
        tagPopup.setOutsideTouchable(true);//设置点击外部
        tagPopup.setContentView(view);
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.tag_parent);
        Button cancel = (Button) view.findViewById(R.id.tag_popupwindows_cancel);
        // Tapping the dimmed area around the panel dismisses the popup without copying the
        // selection into the title view.
        parent.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	tagPopup.dismiss();
            	tagPopupLayout.clearAnimation();
            }
        });
        // The empty listener makes the panel clickable, so taps inside it are consumed there and
        // do not reach the parent's dismiss handler.
        tagPopupLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// This button is the only path that copies the current tagName, leading space
            	// included, into the visible tag field before dismissing.
            	tagTitleView.setText(tagName);
            	tagPopup.dismiss();
            	tagPopupLayout.clearAnimation();
            }
        });
        Map<String,Object> params = new HashMap<String,Object>();
		params.put("uid", userId);
		params.put("scode", securityCode);
		Task.getTagAllList(params,tagListListener);
	}
	private void goBack(){
		this.finish();
	}
	/**
	 * Checks run in a fixed order, and the first failure shows a toast and returns false. The
	 * order is title, tag, both dates, reward, share count, balance, link format, and at least one
	 * task picture. As a side effect, it stores the two dates in the fields.
	 */
	private boolean validateForm(){
		if(taskTitleEdit.getText().toString().equals("")){
			Toast.makeText(context, "请填写标题", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(tagName.equals("")){
			Toast.makeText(context, "请选择标签", Toast.LENGTH_SHORT).show();
			return false;
		}
		beginTime = beginTimeEdit.getText().toString();
		endTime = endTimeEdit.getText().toString();
		if(beginTime.equals("") || endTime.equals("")){
			Toast.makeText(context, "请填写截止时间", Toast.LENGTH_SHORT).show();
			return false;
		}
		String shareCount = shareCountEdit.getText().toString();
		String taskPrice = taskPriceEdit.getText().toString();
		if(taskPrice.equals("0") || taskPrice.equals("")){
			Toast.makeText(context, "请填写曝光币/转发的奖励", Toast.LENGTH_SHORT).show();
			return false;
		}
		// Text such as "00" or "-3" gets past the literal checks above and is rejected here after
		// parsing.
		if(Integer.valueOf(taskPrice) <= 0){
			Toast.makeText(context, "曝光币/转发必须是大于0的整数", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(taskPrice.lastIndexOf(".")>=0){
			Toast.makeText(context, "曝光币/转发必须是正整数", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(shareCount.equals("0") || shareCount.equals("")){
			Toast.makeText(context, "请填写转发总数", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(Integer.valueOf(shareCount) <= 0){
			Toast.makeText(context, "转发总数必须是大于0的整数", Toast.LENGTH_SHORT).show();
			return false;
		}
		// The cost is count × price; for example, 20 shares at 5 each gives 100, which is compared
		// with the float balance.
		Integer total = Integer.valueOf(shareCount)*Integer.valueOf(taskPrice);
		if(balance < total){
			Toast.makeText(context, "您的曝光币数不够，不能发布转发任务", Toast.LENGTH_SHORT).show();
			return false;
		}
		String link = shareLinkEdit.getText().toString();
		// An empty link is allowed; only a non-empty link has to pass SystemUtils.isValidUrl.
		if(!link.equals("") && !SystemUtils.isValidUrl(link)){
			Toast.makeText(context, "请填写正确格式的分享链接", Toast.LENGTH_SHORT).show();
			return false;
		}
		// Only task pictures are required; the example list may be empty.
		if (Bimp.tempSelectBitmap.size() <= 0) {
			Toast.makeText(context, "请选择任务素材图片", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	/**
	 * Called only from the upload callbacks, after pictureUrls and exampleUrls hold the uploaded
	 * addresses. It rereads every field and posts the task.
	 */
	private void submitTask(){
		String taskName = taskTitleEdit.getText().toString();
		String beginTime = beginTimeEdit.getText().toString();
		String endTime = endTimeEdit.getText().toString();
		String taskSharelink = shareLinkEdit.getText().toString();
		String taskInfo = taskInfoEdit.getText().toString();
		String taskTags = tagName;
		
		Integer orgPrice = 0;
		Integer taskOrgCount = 0;
		Integer shareOrgCount = 0;
		
		Integer taskPrice = Integer.valueOf(taskPriceEdit.getText().toString());
		Integer shareTotal = Integer.valueOf(shareCountEdit.getText().toString());
		Integer totalCost = Integer.valueOf(totalPriceEdit.getText().toString());
		
		// Joins the list with commas, so ["a","b","c"] becomes "a,b,c" and an empty list becomes
		// "".
		String pictureUrlList = "";
		for(int i=0;i<pictureUrls.size();i++){
			if(i==0){
				pictureUrlList = pictureUrls.get(i);
			}else{
				pictureUrlList += ","+pictureUrls.get(i);
			}
		}
		String exampleUrlList = "";
		for(int i=0;i<exampleUrls.size();i++){
			if(i==0){
				exampleUrlList = exampleUrls.get(i);
			}else{
				exampleUrlList += ","+exampleUrls.get(i);
			}
		}
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("uid", this.userId);
		params.put("scode", this.securityCode);
		params.put("task_name", taskName);
		params.put("task_type", taskType);
		// The share channel is fixed at "1", and the same link text is sent under both task_media
		// and task_share_link.
		params.put("task_sharechannel", "1");
		params.put("task_info", taskInfo);
		params.put("task_starttime", beginTime);
		params.put("task_endtime", endTime);
		params.put("task_price", String.valueOf(taskPrice));
		params.put("task_sharecount",String.valueOf(shareTotal));
		params.put("task_media", taskSharelink);
		params.put("task_share_link", taskSharelink);
		params.put("task_picture", pictureUrlList);
		params.put("task_example", exampleUrlList);
		params.put("task_tags", taskTags);
		// Both outcomes dismiss the loading dialog. On code 0, both static picture lists are
		// recycled and cleared and the screen finishes with a result. Any other code shows the
		// server message and leaves the form and pictures in place for another try.
		Task.publishtask(params,new HttpStatusListener(){
			@Override
			public void success(String response) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				try {
					JSONObject jObject = new JSONObject(response);
					if(jObject.has("items")){
						response = jObject.getString("items");
					}
					if(jObject.getInt("code") != 0){
						Log.e("publish err", jObject.getString("msg"));
						Toast.makeText(PublishShareTaskActivity.this, jObject.getString("msg"), Toast.LENGTH_SHORT).show();
					}else{
						Bimp.tmpBitmapRecycle();
						Bimp.tempSelectBitmap.clear();
						BitmapUtils.recycleImages();
						BitmapUtils.imageItems.clear();
						returnResultAndFinish("发布成功");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Logs the items string when the reply has one, and the raw reply otherwise.
				Log.d("publish", response);
			}
			@Override
			public void failed(String error) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				Toast.makeText(PublishShareTaskActivity.this, error, Toast.LENGTH_SHORT).show();
				Log.d("publish", error);
			}});
	}
	/**
	 * Adds one chip for each name currently in tagNames.
	 */
	public void addTagViews(){
		for(String tagname : tagNames){
			addTagView(tagname);
		}
	}
	/**
	 * Builds one tag chip. The view id doubles as the selection flag: 0 means selected, -1 means
	 * not. A chip starts selected when its name occurs as a space-separated entry of tagName, which is how a
	 * tag passed in through the intent is preselected.
	 */
	public void addTagView(String tagname){
		TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.tv, tagsLayout, false);;
		tv.setText(tagname);
		if((" "+tagName+" ").contains(" "+tagname+" ")){
			tv.setId(0);
			tv.setTextColor(0xffffffff);
			tv.setBackgroundResource(R.drawable.bg);
			selectedTags.put(tagname, tagname);
			popupTitleView.setText("选择标签（"+String.valueOf(selectedTags.size())+"/3）");
		}else{
			tv.setId(-1);
			tv.setTextColor(0xffc0c0c0);
			tv.setBackgroundResource(R.drawable.round_transparent);
		}
		tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The view id holds the chip's state: -1 means unselected and 0 means selected.
				int id = v.getId();
				TextView linearLayout = (TextView) v;
				String text = (String) linearLayout.getText();
				if(id == -1){
					// A fourth selection is refused with a toast, and the chip's state does not
					// change.
					if(selectedTags.size() < 3){
						linearLayout.setId(0);
						linearLayout.setTextColor(0xffffffff);
						linearLayout.setBackgroundResource(R.drawable.bg);
						selectedTags.put(text, text);
						popupTitleView.setText("选择标签（"+String.valueOf(selectedTags.size())+"/3）");
					}else{
						Toast.makeText(context, "只能选择3个标签", Toast.LENGTH_SHORT).show();
					}
				}else{
					linearLayout.setId(-1);
					linearLayout.setTextColor(0xffc0c0c0);
					linearLayout.setBackgroundResource(R.drawable.round_transparent);
					selectedTags.remove(text);
					popupTitleView.setText("选择标签（"+String.valueOf(selectedTags.size())+"/3）");
				}
				// tagName is rebuilt from the map after every toggle, so it always matches the
				// highlighted chips. Selecting a and b gives " a b" or " b a", depending on
				// HashMap order.
				Iterator iter = selectedTags.entrySet().iterator();
				tagName = "";
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					tagName += " "+(String) entry.getValue();
				}
			}
		});
		tagsLayout.addView(tv);
	}
	
	/**
	 * Uses request code 1. Because no output location is passed, the camera app returns its
	 * picture as the "data" extra that onActivityResult reads.
	 */
	public void openCamera() {
		Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(cameraintent, 1);
	}
	/**
	 * Builds the camera/album popup that both grids share, then sets up the example grid and the
	 * task-picture grid. Each grid sets pickSource before opening the popup or a viewer.
	 */
	public void initMediaPickers(){
		photoPopup = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        photoPopupLayout = (LinearLayout) view.findViewById(R.id.ll_popup);
        photoPopup.setWidth(LayoutParams.MATCH_PARENT);
        photoPopup.setHeight(LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        photoPopup.setBackgroundDrawable(dw);
        photoPopup.setFocusable(true);
        photoPopup.setOutsideTouchable(true);//设置点击外部
        photoPopup.setContentView(view);
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        parent.setOnClickListener(new OnClickListener() {
            @SuppressWarnings("deprecation")
			public void onClick(View v) {
            	photoPopup.dismiss();
            	photoPopupLayout.clearAnimation();
            }
        });
        bt1.setOnClickListener(new OnClickListener() {
            @SuppressWarnings("deprecation")
			public void onClick(View v) {
                openCamera();
                photoPopup.dismiss();
                photoPopupLayout.clearAnimation();
            }
        });
        bt2.setOnClickListener(new OnClickListener() {
            @SuppressWarnings("deprecation")
			public void onClick(View v) {
            	
            	// Both album screens use request code 2. Only the target class differs, chosen by
            	// the grid that opened the popup.
            	if(pickSource.equals("example")){
            		Intent intent = new Intent(PublishShareTaskActivity.this, Album1Activity.class);
                    startActivityForResult(intent,2);
            	}else{
            		Intent intent = new Intent(PublishShareTaskActivity.this, AlbumActivity.class);
                    startActivityForResult(intent,2);
            	}
                overridePendingTransition(R.anim.activity_translate_in,
						R.anim.activity_translate_out);
                photoPopup.dismiss();
                photoPopupLayout.clearAnimation();
            }
        });
        bt3.setOnClickListener(new OnClickListener() {
            @SuppressWarnings("deprecation")
			public void onClick(View v) {
            	photoPopup.dismiss();
            	photoPopupLayout.clearAnimation();
            }
        });
        exampleGrid = (GridView) findViewById(R.id.examplepiclist);
        exampleGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        exampleAdapter = new PublishedImageAdapter(this);
        ActivityStack.maxSize = 8;
        exampleAdapter.refreshItems();
        exampleGrid.setAdapter(exampleAdapter);
        exampleGrid.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position,
                    long id) {
            	pickSource = "example";
            	// A position equal to the list size is handled as the add cell: the keyboard is
            	// hidden and the picker popup slides up. Any smaller position opens the viewer at
            	// that index.
            	if (position == BitmapUtils.imageItems.size()) {
            		/* 验证键盘是否弹出，如果键盘显示就先隐藏键盘 */
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            		Log.i("ddddddd", "----------");
            		photoPopupLayout.startAnimation(AnimationUtils.loadAnimation(PublishShareTaskActivity.this,
							R.anim.activity_translate_in));
                    photoPopup.showAtLocation(rootView,
                            Gravity.BOTTOM, 0, 0); 
                } else {
					Intent intent = new Intent(PublishShareTaskActivity.this, Gallery1Activity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					intent.putExtra("type", "example");
					// Request code 2 with type "example" makes onActivityResult refresh the
					// example grid when the viewer returns RESULT_OK.
					startActivityForResult(intent,2);
                }
            }
        });
        imageGrid = (GridView) findViewById(R.id.noScrollgridview);
        imageGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        imageAdapter = new ImgGridAdapter(this);
        PublicWay.num = 8;
        imageAdapter.update();
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position,
                    long id) {
            	pickSource = "";
            	// Same add-cell test as the example grid, but against Bimp.tempSelectBitmap, with
            	// pickSource cleared so results go to the task grid.
            	if (position == Bimp.tempSelectBitmap.size()) {
            		/* 验证键盘是否弹出，如果键盘显示就先隐藏键盘 */
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            		Log.i("ddddddd", "----------");
            		photoPopupLayout.startAnimation(AnimationUtils.loadAnimation(PublishShareTaskActivity.this,
							R.anim.activity_translate_in));
                    photoPopup.showAtLocation(rootView,
                            Gravity.BOTTOM, 0, 0); 
                } else {
					Intent intent = new Intent(PublishShareTaskActivity.this, GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					intent.putExtra("type", "");
					startActivityForResult(intent,2);
                }
            }
        });
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1 is a camera capture and code 2 is an album or viewer return; other codes are
		// ignored.
		switch (requestCode) {
		case 1:
			if(pickSource.equals("example")){
				// A photo is added only while the list has fewer than 9 items, so with 9 already
				// present the capture is dropped. The file name is the current millisecond time,
				// and the bitmap is held in a SoftReference next to its saved path.
				if (BitmapUtils.imageItems.size()<9 && resultCode == RESULT_OK) {
		            String fileName = String.valueOf(System.currentTimeMillis()); 
		            Bitmap bm = (Bitmap) data.getExtras().get("data"); 
		            String path = BitmapSaver.saveBitmap(bm, fileName);
		            ImageItem imageItem = new ImageItem();
		            imageItem.setImagePath(path);
		            imageItem.setBitmap(new SoftReference<>(bm));
		            BitmapUtils.imageItems.add(imageItem);
		            exampleAdapter.refreshItems();
				}
				// Breaking inside the branch keeps an example capture from also being added to the
				// task pictures below.
				break;
			}
			if (Bimp.tempSelectBitmap.size()<9 && resultCode == RESULT_OK) {  
                String fileName = String.valueOf(System.currentTimeMillis());   
                Bitmap bm = (Bitmap) data.getExtras().get("data");   
                String path = BitmapSaver.saveBitmap(bm, fileName);
                ImageItem imageItem = new ImageItem();
                imageItem.setImagePath(path);
                imageItem.setBitmap(new SoftReference<>(bm));

                Bimp.tempSelectBitmap.add(imageItem);
                imageAdapter.update();
			}
			break;
		case 2:
			// Only the adapter matching pickSource is refreshed; the lists themselves are not
			// changed here.
			if(resultCode == RESULT_OK){
				if(pickSource.equals("example")){
					exampleAdapter.refreshItems();
				}else{
					imageAdapter.update();
				}
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn_submit:
			if(validateForm()){
				// The dialog is shown only if it is not already visible, so a second tap does not
				// show it twice.
				if (loadingDialog != null && (!loadingDialog.isShowing())) {
					loadingDialog.setFullWidth(this);
					loadingDialog.show();
				}
				// Snapshots the file paths of both static lists. actualImages is final so the
				// nested callbacks can read it.
				final List<String> actualImages = new ArrayList<String>();
				List<String> tempImages = new ArrayList<String>();
				ArrayList<ImageItem> publishImages = Bimp.tempSelectBitmap;
				ArrayList<ImageItem> examplePics = BitmapUtils.imageItems;
				for(int i=0;i<publishImages.size();i++){
					actualImages.add(publishImages.get(i).getImagePath());
				}
				for(int i=0;i<examplePics.size();i++){
					tempImages.add(examplePics.get(i).getImagePath());
				}
				// Resetting both URL lists here means a retry does not keep addresses from an
				// earlier attempt.
				pictureUrls = new ArrayList<String>();
				exampleUrls = new ArrayList<String>();
				// Uploads run in a chain: examples first, task pictures inside that callback, and
				// submitTask last. A failure at either stage dismisses the dialog and shows a
				// toast, and nothing further is sent.
				UploadPictureTask task1 = new UploadPictureTask(this, new OnTaskListener() {
					
					@Override
					public void onSuccess(Object object) {
						// The shared lists are recycled and emptied only once the task is published,
						// so a refused publish can be submitted again.
						exampleUrls = (List<String>) object;
						Log.e("upload pic",String.valueOf(exampleUrls.size()));
						if(actualImages.size()>0){
							UploadPictureTask task = new UploadPictureTask(PublishShareTaskActivity.this, new OnTaskListener() {
								
								@Override
								public void onSuccess(Object object) {
									pictureUrls = (List<String>) object;
									Log.e("upload pic",String.valueOf(pictureUrls.size()));
									submitTask();
								}
								
								@Override
								public void onFailed() {
									if (loadingDialog != null) {
										loadingDialog.dismiss();
									}
									Toast.makeText(PublishShareTaskActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
									
								}
							});
							task.execute(actualImages);
						}else{
							// With no task pictures, the example bitmaps are recycled and that
							// list is cleared before submitting.
							BitmapUtils.recycleImages();
							BitmapUtils.imageItems.clear();
							submitTask();
						}
					}
					
					@Override
					public void onFailed() {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						Toast.makeText(PublishShareTaskActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
						
					}
				});
				task1.execute(tempImages);
			}
			break;
		case R.id.checkbox_task:
			showNoticeDialog();
			break;
		case R.id.content_bar_back:
			goBack();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = getLayoutInflater().inflate(R.layout.activity_publish_share_task,null);
		setContentView(rootView);
		
		Intent intent = getIntent();
		// A missing extra becomes "", so later equals checks never see null.
		tagName = intent.getStringExtra("tagname");
		if(tagName == null){
			tagName = "";
		}
		
		Map<String, Object> user = toolsActivity.validatelogin();
		// A "login" key means the user is not logged in and goes to the login screen. An mtype of
		// "0" goes to identity selection. Both branches finish this screen, and the form is never
		// set up.
		if (user.containsKey("login")) {
			startActivity((new Intent(PublishShareTaskActivity.this,LoginActivityNew.class)));
			finish();
		}else{
			if (user.get("mtype").toString().equals("0")) {
				startActivity((new Intent(PublishShareTaskActivity.this,IdentitySelection.class)));
				finish();
			}else{
				userId = user.get("uid").toString();
				securityCode = user.get("scode").toString();
				context = this;
				titleView = (TextView) findViewById(R.id.content_bar_title);
				loadingDialog = new LoadingDialog2(context);
				backView = findViewById(R.id.content_bar_back);
				backView.setOnClickListener(this);
				tagTitleView = (TextView) findViewById(R.id.input_tagtitle);
				// Preselected tag from the intent; the popup chips pick it up through the
				// entry test in addTagView.
				if(tagName!=null && !tagName.equals("")){
					tagTitleView.setText(tagName);
				}
				tagTitleView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						/* 验证键盘是否弹出，如果键盘显示就先隐藏键盘 */
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						tagPopupLayout.startAnimation(AnimationUtils.loadAnimation(PublishShareTaskActivity.this,
								R.anim.activity_translate_in));
						tagPopup.showAtLocation(rootView,
								Gravity.BOTTOM, 0, 0); 
					}
				});
				agreementView = findViewById(R.id.checkbox_task);
				taskTitleEdit = (EditText) findViewById(R.id.input_tasktitle);
				taskInfoEdit = (EditText) findViewById(R.id.input_taskinfo);
				shareCountEdit = (EditText) findViewById(R.id.input_tasklimit);
				taskPriceEdit = (EditText) findViewById(R.id.input_taskprice);
				shareLinkEdit = (EditText) findViewById(R.id.input_tasksharelink);
				totalPriceEdit = (EditText) findViewById(R.id.input_tasktotalprice);
				beginTimeEdit = (EditText) findViewById(R.id.input_begintime);
				endTimeEdit = (EditText) findViewById(R.id.input_endtime);
				// The date fields cannot take focus, so no keyboard opens. A tap instead opens the
				// date picker, seeded with the field's current text.
				beginTimeEdit.setFocusable(false);
				endTimeEdit.setFocusable(false);
				submitButton = (Button) findViewById(R.id.submit_btn_submit);
				submitButton.setOnClickListener(this);
				agreementView.setOnClickListener(this);
				Calendar c = Calendar.getInstance();
				currentYear = c.get(Calendar.YEAR);
				beginTimeEdit.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						String endDate = beginTimeEdit.getText().toString();
						AlertView alertView=  new AlertView("请选择日期",PublishShareTaskActivity.this,currentYear,currentYear + 6,endDate,
								new DateSelectListener() {
									@Override
									public void onDateSelected(String date) {
										beginTimeEdit.setText(date);
									}
								});
						alertView.show();
					}
				});
				endTimeEdit.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						String endDate = endTimeEdit.getText().toString();
						AlertView alertView=  new AlertView("请选择日期",PublishShareTaskActivity.this,currentYear,currentYear + 6,endDate,
								new DateSelectListener() {
									@Override
									public void onDateSelected(String date) {
										endTimeEdit.setText(date);
									}
								});
						alertView.show();
					}
				});
				titleView.setText("转发任务");
				// The same watcher on both fields keeps the total in step with whichever field
				// changes.
				taskPriceEdit.addTextChangedListener(priceWatcher);
				shareCountEdit.addTextChangedListener(priceWatcher);
				// initTagPopup runs after userId and securityCode are set, because it sends the
				// tag request right away. The balance request follows.
				initMediaPickers();
				initTagPopup();
				showNoticeDialog();
				Map<String,Object> params = new HashMap<String,Object>();
				params.put("uid", userId);
				params.put("scode", securityCode);
				Task.getmoney(params,balanceListener);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			}
		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Bimp.tmpBitmapRecycle();
		Bimp.tempSelectBitmap.clear();
		BitmapUtils.imageItems.clear();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
		imageAdapter = null;
		photoPopup = null;

		tagPopup = null;
		tagListListener = null;
		priceWatcher = null;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			goBack();
		}
		return false;
	}
}
