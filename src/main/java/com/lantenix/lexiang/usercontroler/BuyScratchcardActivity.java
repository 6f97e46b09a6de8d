/*
 * Screen where a logged-in user builds and pays for a scratch card from a slogan, one picture and
 * a price option. onCreate checks the login result, binds the views and calls loadOptions, whose
 * two server replies are posted to the handler as messages 101 (fill the picture pile) and 102
 * (fill the price spinner). The picture comes either from a server picture shown in the pile or
 * from an album picture kept in Bimp.tempSelectBitmap, and isBack and selectedPicPath record which
 * source is in use. On submit, an album picture is uploaded first; then submitScratchcardOrder
 * posts the order and passes the returned prepay fields to the WeChat SDK.
 */
package com.lantenix.lexiang.usercontroler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lantenix.lexiang.IdentitySelection;
import com.lantenix.lexiang.LoginActivityNew;
import com.lantenix.lexiang.PayResluteActivity;
import com.lantenix.lexiang.R;
import com.lantenix.lexiang.pay.PayResult;
import com.lantenix.lexiang.dialog.LoadingDialog2;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.ImageItem;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.lantenix.lexiang.commonlib.ui.AlbumActivity;
import com.lantenix.lexiang.commonlib.util.Bimp;
import com.lantenix.lexiang.commonlib.util.PublicWay;
import com.lantenix.lexiang.commonlib.util.UploadPictureTask;
import com.lantenix.lexiang.util.BitmapSaver;
import com.stone.pile.libs.PileLayout;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  BuyScratchcardActivity  extends Activity implements View.OnClickListener {

	private Context context;
	private LoadingDialog2 loadingDialog;

	private IWXAPI wxApi;

	private TextView backView;
    private TextView titleView;
	
	private EditText questionEdit;
	
	private TextView priceView;
	
	private View submitButton;

	private TextView tipsView;

	private Spinner optionSpinner;
	
	private PileLayout pileLayout;

	// 图片数据
	private List<String> picPaths = new ArrayList<String>();
	/**
	 * Path of the server picture currently shown in the pile; checkInput and onClick treat "" as
	 * no server picture chosen.
	 */
	private String selectedPicPath = "";

	private List<String> descList = new ArrayList<String>();
	private List<Integer> priceList = new ArrayList<Integer>();
	private List<Integer> limitList = new ArrayList<Integer>();
	/**
	 * Sent as total_fee and limit unless a spinner selection replaces them; the price is shown
	 * divided by 100.
	 */
	private Integer price = 5;
	private Integer limit = 30;

	/**
	 * Picture URLs for the order, joined with commas into the picurl parameter.
	 */
	private List<String> picUrls = new ArrayList<String>();


	/**
	 * Cached in each pile item's tag so bindView looks up the ImageView only once per view.
	 */
	class PileItemHolder{
		ImageView imageView;
	}
	
	private String uid;
	private String scode;
	
	/**
	 * Last pile tile the user tapped; onActivityResult draws the picked bitmap into its first
	 * child.
	 */
	private View pendingView = null;
	
	// "1" when a picture from the server list is chosen, "0" for an own picture
	private String isBack = "0";

	/**
	 * Checks the trimmed slogan first, then requires an album picture or a server path; only the
	 * first missing item gets a toast.
	 */
	private boolean checkInput(){
		String question = questionEdit.getText().toString().trim();
		
		if(question.equals("")){
			Toast.makeText(context, "请填写宣传语", Toast.LENGTH_SHORT).show();
		}else{
			if(Bimp.tempSelectBitmap.size() == 0 && selectedPicPath.equals("")){
				Toast.makeText(context, "请选择一张刮刮卡宣传图", Toast.LENGTH_SHORT).show();
			}else{
				return true;
			}
		}
		return false;
	}

	private void submitScratchcardOrder(){
		String body = questionEdit.getText().toString();

		// Example: ["a", "b"] becomes "a,b"; an empty list gives "".
		String picUrlStr = "";
		for(int i=0; i<picUrls.size(); i++){
			if(i == 0){
				picUrlStr = picUrls.get(i);
			}else {
				picUrlStr += "," + picUrls.get(i);
			}
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("scode", scode);
		params.put("title", body);
		params.put("limit", limit.toString());
		params.put("total_fee", price.toString());
		params.put("picurl", picUrlStr);
		params.put("isback", isBack);

		Task.buyscratchcard(params, new HttpHelper.HttpStatusListener() {
			@Override
			public void failed(String msg) {
				loadingDialog.dismiss();
				// Re-enabled here because the upload path disables the button before calling this
				// method.
				submitButton.setEnabled(true);
				Toast.makeText(BuyScratchcardActivity.this, msg, Toast.LENGTH_SHORT).show();
				Log.d("BuyScratcard", msg);
			}

			@Override
			public void success(String response) {
				loadingDialog.dismiss();
				String jsonObjString=response;
				try {
					JSONObject jsonObject = new JSONObject(response);

					// Payment fields are read from "items" when present, otherwise from the whole
					// response string.
					if(jsonObject.has("items")){
						jsonObjString = jsonObject.getString("items");
					}

					if(jsonObject.getInt("code")==0) {
						//清空选择的图片
						Bimp.tmpBitmapRecycle();
						Bimp.tempSelectBitmap.clear();

						if(wxApi != null) {
							PayReq req = new PayReq();
							JSONObject payJson = new JSONObject(jsonObjString);

							req.appId			= "YOUR_WECHAT_APP_ID";
							// A missing key stops filling the remaining fields, but the request is
							// still sent with what was set.
							try {
								req.partnerId		= payJson.getString("mch_id");
								req.prepayId		= payJson.getString("prepay_id");
								req.nonceStr		= payJson.getString("nonce_str");
								req.timeStamp		= payJson.getString("timestamp");
								req.packageValue	= payJson.getString("package");
								req.sign			= payJson.getString("sign");
							} catch (JSONException e) {
								e.printStackTrace();
							}

							wxApi.sendReq(req);

							Log.d("BuyScratchcard", "发起微信支付申请");
						}
					}else{
						// A nonzero code leaves the order unplaced, so the button is re-enabled
						// and the server message is shown.
						submitButton.setEnabled(true);
						Log.e("BuyScratchcard err", jsonObject.getString("msg"));
						Toast.makeText(BuyScratchcardActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.d("BuyScratchcard", jsonObjString);
			}
		});
	}

	/**
	 * Both requests send empty params; each reply appends to the lists and then posts a handler
	 * message to build its widget.
	 */
	private void loadOptions(){
		final HashMap<String, String> params = new HashMap<String, String>();

		Task.getscratchpiclist(params, new HttpHelper.HttpStatusListener() {
			@Override
			public void failed(String msg) {
				Toast.makeText(BuyScratchcardActivity.this, msg, Toast.LENGTH_SHORT).show();
			}

            @Override
            public void success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    String items = jsonObject.getString("items");
                    if (code == 0) {
                        JSONArray jsonArray = new JSONArray(items);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String picPath = jsonArray.getString(i);
                            // The pile adapter treats the last entry of this list as the
                            // add-picture tile.
                            picPaths.add(picPath);
                        }
						// The adapter is set inside handleMessage instead of in this callback.
						handler.sendEmptyMessage(101);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

		Task.getscratchmoneylist(params, new HttpHelper.HttpStatusListener() {
			@Override
			public void failed(String msg) {
				Toast.makeText(BuyScratchcardActivity.this, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void success(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					String items = jsonObject.getString("items");
					if (code == 0) {
						JSONArray jsonArray = new JSONArray(items);
						for (int i = 0; i < jsonArray.length(); i++) {
							descList.add(jsonArray.getJSONObject(i).getString("desc"));
							priceList.add(jsonArray.getJSONObject(i).getInt("price"));
							// The three lists share an index, so one spinner position picks the
							// description, price and limit together.
							limitList.add(jsonArray.getJSONObject(i).getInt("limit"));
						}
						handler.sendEmptyMessage(102);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
	        switch (msg.what) {
	            case 1:

					// msg.obj must be a Map<String, String>.
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					payResult.getResultInfo();// 同步返回需要验证的信息

					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						Intent intent = new Intent(BuyScratchcardActivity.this, PayResluteActivity.class);
						intent.putExtra("cztype","支付宝");
						// Integer division, e.g. price 500 gives "5".
						intent.putExtra("czmoney", String.valueOf(price / 100));
						intent.putExtra("czresult", "success");
						startActivityForResult(intent, 10);
						Toast.makeText(BuyScratchcardActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(BuyScratchcardActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					}
					break;
	        	case 101:{
					pileLayout.setAdapter(new PileLayout.Adapter() {

						@Override
						public int getItemCount() {
							return picPaths.size();
						}

						@Override
						public int getLayoutId() {
							return R.layout.item_layout;
						}

						@Override
						public void onItemClick(View view, int position) {
							// Only the last tile opens the album; other taps do nothing.
							if(position == picPaths.size()-1) {
								pendingView = view;
								tipsView.setVisibility(View.INVISIBLE);
								openAlbum();
							}
						}

						@Override
						public void displaying(int position) {
							// Whichever tile is showing becomes the selection, the add tile
							// included; a later album result resets these fields.
							selectedPicPath = picPaths.get(position);
							isBack = "1";
							tipsView.setVisibility(View.VISIBLE);
						}

						@Override
						public void bindView(View view, int position) {
							PileItemHolder holder = (PileItemHolder) view.getTag();
							if(holder == null){
								holder = new PileItemHolder();
								holder.imageView = (ImageView) view.findViewById(R.id.imageView);

								view.setTag(holder);
							}

							// Positions before the last load their URL through Glide, and the last
							// always shows the add icon.
							if(position < picPaths.size()-1){
								Glide.with(BuyScratchcardActivity.this).load(picPaths.get(position)).into(holder.imageView);

							}else{
								holder.imageView.setImageResource(R.drawable.icon_addpic_unfocused);
							}
						}
					});

	        	}
	        	break;
	        	case 102:{
					// Spinner positions follow descList, and the selection listener reads
					// priceList and limitList at the same index.
					ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,
							descList);

					spinnerAdapter.setDropDownViewResource(R.layout.custom_spiner_text_item);

					optionSpinner.setAdapter(spinnerAdapter);
				}
				break;
	        }
	    }
    };

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// The bitmap comes from the "data" extra; it is added only while fewer than two
			// pictures are held.
			if (Bimp.tempSelectBitmap.size() < 2 && resultCode == RESULT_OK) {
				String fileName = String.valueOf(System.currentTimeMillis());
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				String path = BitmapSaver.saveBitmap(bm, fileName);

				ImageItem takePhoto = new ImageItem();
				takePhoto.setImagePath(path);
				takePhoto.setBitmap(new SoftReference<Bitmap>(bm));
				Bimp.tempSelectBitmap.add(takePhoto);

				if(pendingView != null){
					// Assumes the tapped tile is a ViewGroup whose first child is the ImageView.
					ImageView imageView = (ImageView) ((ViewGroup)pendingView).getChildAt(0);
					imageView.setImageBitmap(bm);
				}
			}
			
			// Runs whatever the result code is, so returning from this request always drops any
			// server-picture choice.
			isBack = "0";
			selectedPicPath = "";
			
			break;

		case 2:
			// Shows the first picture in Bimp.tempSelectBitmap and switches the source to an own
			// picture.
			if (resultCode == RESULT_OK && Bimp.tempSelectBitmap.size() > 0) {
				ImageItem item = Bimp.tempSelectBitmap.get(0);
				if(pendingView != null){
					ImageView imageView = (ImageView) ((ViewGroup)pendingView).getChildAt(0);
					// The bitmap is held through a SoftReference, so get() returns null if it has
					// been collected.
					imageView.setImageBitmap(item.getBitmap().get());
				}
				
				isBack = "0";
				selectedPicPath = "";
			}
			break;
			
		default:
			// Any other request code, such as 10 from the pay result screen, is routed by its
			// result code: 1001 shows the success dialog and 1 shows a failure toast.
			if(resultCode == 1001){
				showSuccessDialog();
			}
			
			if(resultCode == 1){
				Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT)
				.show();
			}
			break;
		}
	}
	
	public void openAlbum(){
		Intent intent = new Intent(this, AlbumActivity.class);
        startActivityForResult(intent, 2);
	}
	
	
	/**
	 * Confirming the dialog also closes this activity.
	 */
	public void showSuccessDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.Msgdialog);
		builder.setTitle("购买刮刮卡");
		builder.setMessage("购买成功,请到“我的刮刮卡”中分享查看");
		
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		
		builder.create().show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Map<String, String> validateinfo = toolsActivity
				.validatelogin();

		// If the login key is present or mtype is "0", another screen is started and this one sets
		// no content view.
		if (validateinfo.containsKey("login")) {
			Intent it = new Intent(this, LoginActivityNew.class);
			startActivity(it);
		} else {
			if (validateinfo.get("mtype").toString().equals("0")) {
				Intent it = new Intent(this, IdentitySelection.class);
				startActivity(it);
			} else {
				context = this;
				loadingDialog = new LoadingDialog2(this);
				
				wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
				
				uid = validateinfo.get("uid").toString();
				scode = validateinfo.get("scode").toString();
				
				setContentView(R.layout.activity_buy_scratchcard);
				
				backView = (TextView) findViewById(R.id.content_bar_back);
				backView.setOnClickListener(this);
				
				titleView = (TextView) findViewById(R.id.content_bar_title);
				titleView.setText("生成刮刮卡");
				
				questionEdit = (EditText) findViewById(R.id.question);
				
				priceView = (TextView) findViewById(R.id.text_price);
				
				submitButton = findViewById(R.id.card_btn_submit);
				submitButton.setOnClickListener(this);

				tipsView = (TextView) findViewById(R.id.textTips);

				optionSpinner = (Spinner) findViewById(R.id.titletext);
				
				pileLayout = (PileLayout) findViewById(R.id.pileLayout);

				PublicWay.num = 1;
				
				optionSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
											   int position, long id) {
						// Example: a price of 1500 shows "15 元".
						price = priceList.get(position);
						limit = limitList.get(position);
						priceView.setText(String.valueOf(price/100) + " 元");
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

				// Called last because the handler's 101 and 102 cases use pileLayout and
				// optionSpinner, which are bound above.
				loadOptions();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		loadingDialog = null;
		
		// The picture selection is static, so it is cleared here; otherwise the next visit would
		// start with this one's picks.
		Bimp.tmpBitmapRecycle();
		Bimp.tempSelectBitmap.clear();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.card_btn_submit:
			if(checkInput()){
				// Shows the dialog only if it is not already showing, so repeated taps do not
				// stack it.
				if(loadingDialog != null && !loadingDialog.isShowing()){
					loadingDialog.setFullWidth(this);
					loadingDialog.show();
				}
				
				// An album picture is uploaded first, and its returned URLs replace picUrls before
				// the order is sent.
				if(selectedPicPath.equals("") && Bimp.tempSelectBitmap.size() > 0){
					List<String> selectedPaths = new ArrayList<String>();
					
					ArrayList<ImageItem> selectedImages = Bimp.tempSelectBitmap;
					for(int i=0; i<selectedImages.size(); i++){
						ImageItem item = selectedImages.get(i);
						selectedPaths.add(item.getImagePath());
					}
					
					picUrls = new ArrayList<String>();
					
					UploadPictureTask task = new UploadPictureTask(this,new UploadPictureTask.OnTaskListener() {
						
						@Override
						public void onSuccess(Object response) {
							// The upload result is cast to a list of URL strings.
							picUrls = (List<String>) response;
							
							Log.e("upload pic", String.valueOf(picUrls.size()));
							
							submitButton.setEnabled(false);
							submitScratchcardOrder();
						}
						
						@Override
						public void onFailed() {
							// On failure the button is left as it was and no order is sent.
							loadingDialog.dismiss();
							Toast.makeText(context, "图片上传失败", Toast.LENGTH_SHORT).show();
						}
					});
					
					task.execute(selectedPaths);
				}else{
					// A server picture needs no upload: its path is sent as the single picurl.
					picUrls.clear();
					picUrls.add(selectedPicPath);

					submitScratchcardOrder();
				}
			}
			
			break;
		case R.id.content_bar_back:
			finish();
			break;
		}
	}
}
