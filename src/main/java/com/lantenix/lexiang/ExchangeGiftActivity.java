/*
 * Shows the gifts the logged-in user can exchange along with their balance. `onCreate` first
 * checks the session: without a login it opens the login screen, and with an `mtype` of "0" it
 * opens identity selection, finishing in both cases. Otherwise it requests the balance through
 * `balanceListener`, which writes `wealth` and the header. It also calls `loadGifts`, whose
 * Gson-parsed result goes to `handler` to build the list adapter. Tapping a gift opens the detail
 * screen with its fields and the current balance. A 1001 result from there updates the balance,
 * and leaving returns that balance with result code 1001.
 */
package com.lantenix.lexiang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantenix.lexiang.adapter.GiftListAdapter;
import com.lantenix.lexiang.application.MyApplication;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.model.UserInfoModel;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.lantenix.lexiang.database.HistoryDbManager;
import com.lantenix.lexiang.dialog.LoadingDialog2;
import com.lantenix.lexiang.model.GiftListModel;
import com.lantenix.lexiang.ui.MyMarqueeTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeGiftActivity extends Activity implements View.OnClickListener{

    private MsgAndCode response;
    private Context context;
    private GiftListAdapter giftAdapter;
    private ListView giftList;
    private View backButton;
    private TextView titleView,wealthView;
    private LoadingDialog2 loadingDialog;
    private Toast toast;
    private Intent detailIntent;
    /**
     * The balance as text, "0" until the balance request succeeds; it is passed to the adapter and
     * to the detail screen.
     */
    private String wealth ="0";
    private String uid;
    private String scode;
    private UserInfoModel userInfo;
    private boolean hasMore = true;
    private int  mode =2;
	/**
	 * Decides in `loadGifts` whether a reply replaces `gifts` (page 1) or goes into `nextGifts`.
	 */
	private int page = 1;
	private List<GiftListModel> gifts = new ArrayList<GiftListModel>();
	private List<GiftListModel> nextGifts = new ArrayList<GiftListModel>();
    HistoryDbManager giftHelper;
    private String  giftName,giftId,giftType,giftWorth,giftCash,giftImage,giftDesc,giftProcess,giftAttention;//详情页所需参数
    /**
     * Result code 1001 with "wealthval" is the same pair that `onActivityResult` accepts from the
     * detail screen, so the balance flows back the same way.
     */
    private void returnWealth(){
		Intent intent = new Intent();
		System.out.println(wealth + "礼品选择页");
		intent.putExtra("wealthval", wealth);
		setResult(1001, intent);
		finish();
	}
    private MyMarqueeTextView noticeView;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Map<String, String> paramsmap = toolsActivity.validatelogin();
		// The map holds a "login" key when there is no valid session; the screen is then replaced
		// by the login activity.
		if(paramsmap.containsKey("login")){
			Intent intent = new Intent(this,LoginActivityNew.class);
			startActivity(intent);
			finish();
		}else{
			// A member type of "0" routes to identity selection; only other types reach the gift
			// list.
			if(paramsmap.get("mtype").toString().equals("0")){
				Intent intent = new Intent(this,IdentitySelection.class);
				startActivity(intent);
				finish();
			}else{
				this.uid = paramsmap.get("uid").toString();
        		this.scode = paramsmap.get("scode").toString();
        		
				setContentView(R.layout.exchange_gift_list);
				context = this;
				Map<String, String> paramsmapnew = new HashMap<String, String>();
				paramsmapnew.put("uid", uid);
				paramsmapnew.put("scode", scode);
                // The balance request is issued in parallel with the gift request in `initViews`;
                // the two replies may arrive in either order.
                Task.getmoney(paramsmapnew, balanceListener);
				titleView = (TextView) findViewById(R.id.content_bar_title);
				titleView.setText("兑换");
				backButton = findViewById(R.id.content_bar_back);
				backButton.setOnClickListener(this);
				wealthView = (TextView) findViewById(R.id.wealth_view);
				initViews();
			}
			
		}
		
	}
	
	private void initViews() {
		loadingDialog = new LoadingDialog2(context);
		giftHelper = new HistoryDbManager(context);
		page = 1;
		userInfo = MyApplication.getInstance().loadUserInfo();
		context.getPackageManager();
		mode = 2;
		page = 1;
		loadGifts();
		giftList = (ListView) findViewById(R.id.joblist_listviewnew);
		/* add listener */
		giftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				arg0.getAdapter();
				// The position indexes `gifts` directly, which matches the adapter that `handler`
				// builds from that list.
				GiftListModel item = gifts.get(arg2);
				 giftName = item.getGiftName();
				 giftId = item.getGiftId();
				 giftType = item.getGiftType();
				 giftWorth = item.getGiftWorth();
				 giftCash = item.getGiftCash();
				 giftDesc = item.getGiftDesc();
				 giftProcess = item.getGiftProcess();
				 giftAttention = item.getGiftAttention();
				 giftImage = item.getGiftImage();
				
		         detailIntent= new Intent(ExchangeGiftActivity.this,
		        		 ExchangeGiftDetailActivity.class);
		         detailIntent.putExtra("giftname", giftName);
		         detailIntent.putExtra("giftid", giftId);
		         detailIntent.putExtra("gifttype", giftType);
		         detailIntent.putExtra("giftcash", giftCash);
		         detailIntent.putExtra("giftworth", giftWorth);
		         detailIntent.putExtra("wealthval", wealth);
		         detailIntent.putExtra("giftdesc", giftDesc);
		         detailIntent.putExtra("giftprocess", giftProcess);
		         detailIntent.putExtra("giftattention", giftAttention);
		         detailIntent.putExtra("giftimage", giftImage);
		         /*用来更新*/
		         if(toast!=null){
		        	 toast.cancel();
		         }
				// Request code 21; `onActivityResult` switches only on the result code, so 1001
				// from the detail screen updates the balance.
				startActivityForResult(detailIntent, 21);
				
			}
		});

		giftList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires once scrolling stops with the last row visible; if `hasMore` is false, the
				// user is told the bottom has been reached.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					if (!hasMore) {
						Toast.makeText(context.getApplicationContext(),
								"已到底部", Toast.LENGTH_SHORT).show();
					}
					// The page is derived from how many gifts are held, at ten per page: 20 gifts
					// give 20/10+1 = 3, and 7 give 1.
					page = gifts.size() / 10+1;
					if (page > 1) {
					}

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
	}


		HttpHelper.HttpStatusListener balanceListener = new HttpHelper.HttpStatusListener() {
			@Override
			public void failed(String arg0) {
				Log.e("task", arg0);
			}

			@Override
			public void success(String arg0) {
				 System.out.println(arg0);
				 try {
					JSONObject responseObject = new JSONObject(arg0);
					// When `items` exists, `arg0` becomes its text and `balance` is read from it;
					// otherwise the whole reply is reparsed, so `balance` is looked up at the top
					// level.
					if(responseObject.has("items")){
					arg0 = responseObject.getString("items");
					 }
					int code = responseObject.getInt("code");
					if(code==0){
					JSONObject  itemsObject = new JSONObject(arg0);
						// Falls back to "0" when the reply has no `balance` key.
						String balance = "0";
						if(itemsObject.has("balance")){ 
							 balance = itemsObject.getString("balance");
						}
						wealth = balance;
						wealthView.setText(balance);
						
				   }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

	/**
	 * Reads `items.notify` from a code-0 reply and shows it with the prefix "公告: ".
	 */
	HttpHelper.HttpStatusListener noticeListener = new HttpHelper.HttpStatusListener() {
		@Override
		public void failed(String arg0) {
		
		}

		@Override
		public void success(String arg0) {
	
			 try {
				JSONObject responseObject = new JSONObject(arg0);
				int code = responseObject.getInt("code");
				if(code==0 && responseObject.has("items")){
					arg0 = responseObject.getString("items");
					JSONObject  itemsObject = new JSONObject(arg0);
					if( itemsObject.has("notify")){
						 String notify = itemsObject.getString("notify");
						 noticeView.setText("公告: " + notify);
					}
			   }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
};
	
	private void loadGifts() {
		
		// Shown only if not already visible, so repeated loads do not stack dialogs.
		if (loadingDialog!=null&&!loadingDialog.isShowing()) {
			loadingDialog.show();
		}

		Map<String, String> paramsmap = new HashMap<String, String>();
		paramsmap.put("uid", uid);
        paramsmap.put("scode", scode);
		// The first page resets `hasMore` and replaces `gifts` entirely.
		if (page == 1) {
			hasMore = true;
			Task.getGiftList(paramsmap, new HttpHelper.HttpStatusListener() {

				@Override
				public void failed(String err) {
					if (loadingDialog!=null) {
						loadingDialog.hide();
					}
					Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void success(String responseVal) {
					Log.e("gift",responseVal);
					if (loadingDialog!=null) {
						loadingDialog.hide();
					}
					response = MsgAndCode.StringToModel(responseVal);
					int resCode = response.getcode();
					if (resCode == 0) {
						Gson gson = new Gson();
						try {
							// Gson turns the `items` JSON array into `GiftListModel` objects,
							// replacing the list the click handler indexes.
							gifts = gson.fromJson(
									response.getitems(),
									new TypeToken<List<GiftListModel>>() {
									}.getType());
							Log.e("DEBUG", ""+gifts.size());
							handler.sendEmptyMessage(0);
						
							
						} catch (Exception e) {
							if (loadingDialog!=null) {
								loadingDialog.hide();
							}
							// On a parse failure the list becomes empty, so the handler still
							// builds an empty adapter and shows the no-data toast.
							gifts = new ArrayList<GiftListModel>();
							handler.sendEmptyMessage(0);
						}
					} else {
						Toast.makeText(context, response.getmsg(), Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			Task.getGiftList(paramsmap, new HttpHelper.HttpStatusListener() {
				@Override
				public void failed(String err) {
					if (loadingDialog!=null) {
						loadingDialog.hide();
					}
					Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
				}
				@Override
				public void success(String responseVal) {
					if (loadingDialog!=null) {
						loadingDialog.hide();
					}
					response = MsgAndCode.StringToModel(responseVal);
					int resCode = response.getcode();
					if (resCode == 0) {
						Gson gson = new Gson();
						try {
							nextGifts = gson.fromJson(
									response.getitems(),
									new TypeToken<List<GiftListModel>>() {
									}.getType());
							Log.e("DEBUG", ""+nextGifts.size());
							// Also sends message 0, which rebuilds the adapter from `gifts`;
							// `nextGifts` is not merged on this path.
							handler.sendEmptyMessage(0);

						} catch (Exception e) {
							if (loadingDialog!=null) {
								loadingDialog.hide();
							}
						}
					} else {
						Toast.makeText(context, response.getmsg(), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 1:
				if (giftAdapter == null) {
					gifts.addAll(nextGifts);
					giftAdapter.setModels(gifts);
				} else {
					if (nextGifts.size() < 10) {
						Toast.makeText(context, "没有更多数据",
								Toast.LENGTH_SHORT).show();
						hasMore = false;
					}
				}
				break;
			default:
				// An empty first page produces the "no more data" toast, but an adapter is still
				// set.
				if (gifts.size() == 0) {
					Toast.makeText(context, "没有更多数据",
							Toast.LENGTH_SHORT).show();
				}
				System.out.println(gifts);
				// The adapter receives the `wealth` text current at this moment; a balance that
				// arrives later changes only the header.
				giftAdapter = new GiftListAdapter(gifts,giftList,context,0,wealth);
				giftList.setAdapter(giftAdapter);
				break;
			}
		}
	};
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            case 1001:
                // A missing extra leaves the previous balance in place.
                String result = data.getStringExtra("wealthval");
                if (result != null) {
                    wealth = result;
                    wealthView.setText(wealth);
                }
                break;
            default:
                break;
        }
    }
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.content_bar_back:
			returnWealth();
			break;
		case R.id.exchange_record:
			// Opening the exchange record finishes this screen without setting a result.
			Intent intent = new Intent(this,ExchangeRecordActivity.class);
			startActivity(intent);
			finish();
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check makes a held back key return the balance only once.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			returnWealth();
		}
		return false;
	}
	@Override
	public void onPause() {
		super.onPause();
	    MobclickAgent.onPause(this);	
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onDestroy() {
		// The dialog is dismissed before destruction so that its window is not left attached to a
		// finished activity.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}
}
