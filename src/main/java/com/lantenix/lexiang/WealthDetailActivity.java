/*
 * Shows the signed-in user's balance and a list of wealth detail records. onCreate checks login
 * through toolsActivity.validatelogin and either redirects and finishes, or stores uid and scode,
 * requests the balance with moneyListener and calls initview. initview resets paging to page 1 and
 * calls getdata. getdata's GetWealthDetail callbacks parse the "items" array with Gson and post
 * message 0 or 1 to handler, which builds or extends the WealthListAdapter. Coming back from the
 * exchange or cash screens either applies the returned balance and reloads the list, or fetches
 * the balance again.
 */
package com.lantenix.lexiang;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.dialog.LoadingDialog;
import com.lantenix.lexiang.adapter.WealthListAdapter;
import com.lantenix.lexiang.application.MyApplication;
import com.lantenix.lexiang.db.HistoryDbCmd;
import com.lantenix.lexiang.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.model.UserInfoModel;
import com.lantenix.lexiang.model.WealthListModel;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的财富页面：显示余额和财富明细列表
 */
public class WealthDetailActivity extends Activity implements View.OnClickListener {
	HistoryDbCmd historyDbCmd;
	private Button exchange_btn;
	private UserInfoModel user;
	private TextView wealth_suffix;
	private View content_bar_back;
	private TextView content_bar_title, content_bar_right;
	private TextView wealth_view, wealth_view2;
	/**
	 * Both the exchange and cash screens use this request code. onActivityResult ignores it and
	 * branches only on the result code.
	 */
	private final int GIFT_CALL = 21;
	private Context context;
	private String wealthval;
	String versioncode;
	private LoadingDialog dialog;
	/**
	 * Set true whenever page 1 is requested, and false once an appended page has fewer than 10
	 * records. While it is false, the scroll listener shows the bottom-reached toast.
	 */
	private boolean isscroll = true;
	private int type = 2;
	/**
	 * Page number starting at 1. getdata replaces the list for page 1 and appends for any other
	 * page.
	 */
	private int pindex = 1;
	private MsgAndCode mcode;
	private String userid, scode;
	private ListView joblist_listview;
	/**
	 * list1 holds every record shown. list2 holds only the latest non-first page until handler
	 * appends it to list1.
	 */
	private List<WealthListModel> list1 = new ArrayList<WealthListModel>();
	private List<WealthListModel> list2 = new ArrayList<WealthListModel>();
	private WealthListAdapter adapter;
	private View accout_area, recharge_area;
	private ImageView imgrecharge;
	private TextView recharge;
	private String uname;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A "login" key in the returned map means no user is signed in. Otherwise the map supplies
		// "mtype", "uid" and "scode".
		Map<String, Object> info = toolsActivity.validatelogin();// 获取信息
		if (info.containsKey("login")) {// 未登录
			Intent intent = new Intent(WealthDetailActivity.this,
					LoginActivityNew.class);
			startActivity(intent);
			finish();
		} else if (info.get("mtype").toString().equals("0")) {// 没有身份
			Intent intent = new Intent(WealthDetailActivity.this,
					IdentitySelection.class);
			startActivity(intent);
			finish();
		} else {
			// 登陆状态
			userid = info.get("uid").toString();
			scode = info.get("scode").toString();

			// The layout is set only in the signed-in branch, so all the view lookups below depend
			// on this step.
			setContentView(R.layout.exchange_detail);
			recharge = (TextView) findViewById(R.id.recharge);
			context = this;

			// 访问 网络
			final Map<String, String> indata = new HashMap<String, String>();
			indata.put("uid", userid);
			indata.put("scode", scode);
			// The balance request is separate from the list request started in initview. Each
			// response updates only its own views.
			Task.getmoney(indata, moneyListener);
			exchange_btn = (Button) findViewById(R.id.exchange_btn);
			wealth_suffix = (TextView) findViewById(R.id.wealth_suffix);
			imgrecharge = (ImageView) findViewById(R.id.imgrecharge);
			wealth_view = (TextView) findViewById(R.id.wealth_view);
			wealth_view2 = (TextView) findViewById(R.id.wealth_view2);
			accout_area = findViewById(R.id.accout_area);
			accout_area.setOnClickListener(this);
			recharge_area = findViewById(R.id.recharge_area);
			recharge_area.setOnClickListener(this);

			content_bar_title = (TextView) findViewById(R.id.content_bar_title);
			content_bar_title.setText("我的财富");

			content_bar_back = findViewById(R.id.content_bar_back);
			content_bar_back.setOnClickListener(this);
			initview();

		}
	}

	/**
	 * 返回键点击事件
	 */
	private void intentback() {
		WealthDetailActivity.this.finish();
	}

	/**
	 * 物理按键返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Checking for a repeat count of 0 makes a held back key finish the activity only
			// once. Returning false leaves the event unhandled, so the framework's default back
			// handling still runs.
			if (event.getRepeatCount() == 0) {
				intentback();
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 1001 means the child screen sent back a balance in "wealthval". When
		// that extra is null the current balance is kept, and the list is reloaded from page 1
		// either way. Any other result code, including a cancel, only requests the balance again.
		if (resultCode == 1001) {
			String wealthval = data.getStringExtra("wealthval");
			if (wealthval != null) {
				this.wealthval = wealthval;
				wealth_view.setText(wealthval);
				wealth_view2.setText(wealthval);
			}
			initview();
		} else {
			// 访问 网络
			final Map<String, String> indata = new HashMap<String, String>();
			indata.put("uid", userid);
			indata.put("scode", scode);
			Task.getmoney(indata, moneyListener);
		}

	}

	/** 点击事件 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.content_bar_back:// 返回
			intentback();
			break;
		case R.id.accout_area:// 兑换
			Intent intent = new Intent(WealthDetailActivity.this,
					ExchangeGiftActivity.class);
			// wealthval is set only by moneyListener or onActivityResult, so it is null if the
			// balance response has not arrived yet.
			intent.putExtra("wealthval", wealthval);
			startActivityForResult(intent, GIFT_CALL);
			break;
		case R.id.recharge_area:// 申请提现
			Intent recharge_intent = new Intent(WealthDetailActivity.this,
					ApplyCashActivity.class);
			recharge_intent.putExtra("wealthval", wealthval);
			startActivityForResult(recharge_intent, GIFT_CALL);
			break;
		}
	}

	/** 初始化控件和类 */
	private void initview() {
		// initview runs again from onActivityResult, so the previous loading dialog is dismissed
		// before a new one replaces it.
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new LoadingDialog(context);
		historyDbCmd = new HistoryDbCmd(context);
		// Resetting pindex to 1 sends getdata down the page-1 branch, which replaces list1 and
		// resets isscroll.
		pindex = 1;
		user = MyApplication.getInstance().loadUserInfo();
		context.getPackageManager();
		type = 2;
		pindex = 1;
		getdata();

		joblist_listview = (ListView) findViewById(R.id.joblist_listviewnew);
		joblist_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:

					// This fires only when scrolling stops with the last row visible.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (!isscroll) {
							Toast.makeText(context.getApplicationContext(),
									"已到底部", Toast.LENGTH_SHORT).show();
						}
						// With a page size of 10, the next page follows from the current count:
						// for example, 25 records give 25/10+1 = 3.
						pindex = list1.size() / 10 + 1;
						System.out.println("" + list1.size() + pindex);
						if (pindex > 1) {

						}
					}
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					break;
				case SCROLL_STATE_FLING:
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});

	}

	/** 进入Activity的网络请求 */
	private void getdata() {
		if (dialog != null) {
			dialog.show();
		}
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", userid);
		param.put("scode", scode);
		// Page 1 replaces list1 (message 0 rebuilds the list). Any other page is stored in list2
		// and message 1 appends it.
		if (pindex == 1) {
			// A fresh first page may have more pages after it, so the bottom-reached state is
			// cleared.
			isscroll = true;
			Task.GetWealthDetail(param, new HttpHelper.HttpStatusListener() {
				@Override
				public void failed(String content) {
					if (dialog != null) {
						dialog.hide();
					}
					Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void success(String content) {
					Log.e("demo", content);

					if (dialog != null) {
						dialog.hide();
					}
					JSONObject json;
					try {
						json = new JSONObject(content);

						int code = json.getInt("code");
						String msg = json.getString("msg");
						String data = json.getString("items");
						System.out.println(data);
						// A non-zero code shows the server's msg and leaves the current list
						// unchanged.
						if (code != 0) {
							Toast.makeText(context, msg, Toast.LENGTH_SHORT)
									.show();
						} else {
							Gson gson = new Gson();
							try {
								// Gson returns a new list object. Message 0 builds a new adapter
								// around it, so the adapter never keeps the old list1 reference.
								list1 = gson.fromJson(
										data,
										new TypeToken<List<WealthListModel>>() {
										}.getType());
								Log.d("DEBUG", "" + list1.size());
								// handler was created with the activity on its constructing
								// thread, so the adapter is built there rather than inside the
								// network callback.
								handler.sendEmptyMessage(0);
							} catch (Exception e) {
								if (dialog != null) {
									dialog.hide();
								}
								e.printStackTrace();
								Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			Task.GetWealthDetail(param, new HttpHelper.HttpStatusListener() {
				@Override
				public void failed(String content) {
					if (dialog != null) {
						dialog.hide();
					}
					Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void success(String content) {
					Log.e("demo", content);

					if (dialog != null) {
						dialog.hide();
					}
					JSONObject json;
					try {
						json = new JSONObject(content);

						int code = json.getInt("code");
						String msg = json.getString("msg");
						String data = json.getString("items");
						System.out.println(data);
						if (code != 0) {
							Toast.makeText(context, msg, Toast.LENGTH_SHORT)
									.show();
						} else {
							Gson gson = new Gson();
							try {
								// Only this page is stored here. Message 1 adds it to list1.
								list2 = gson.fromJson(
										data,
										new TypeToken<List<WealthListModel>>() {
										}.getType());
								Log.d("DEBUG", "" + list2.size());
								handler.sendEmptyMessage(1);
							} catch (Exception e) {
								if (dialog != null) {
									dialog.hide();
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}

	}

	/** 刷新明细列表 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// If no page-1 adapter exists yet, the fetched page is not added to list1. The
				// size check below still runs.
				if (adapter != null) {
					list1.addAll(list2);
					adapter.setData(list1);
				}
				// A page shorter than the page size of 10 is treated as the last one, the same
				// size the pindex calculation uses.
				if (list2.size() < 10) {
					Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT)
							.show();
					isscroll = false;
				}
				break;

			default:
				// An empty first page still gets an adapter, so the list shows as empty rather
				// than keeping old rows.
				if (list1.size() == 0) {
					Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
				}
				System.out.println(list1);
				adapter = new WealthListAdapter(list1, context, 0);
				joblist_listview.setAdapter(adapter);
				break;
			}
		}
	};

	/** 余额请求回调,将获得的余额显示在对应的TextView */
	HttpHelper.HttpStatusListener moneyListener = new HttpHelper.HttpStatusListener() {

		@Override
		public void success(String content) {
			System.out.println(content);
			JSONObject json;
			try {
				json = new JSONObject(content);
				// The balance may come nested under "items" or at the top level. For example,
				// {"code":0,"items":{"balance":"12.5"}} shows 12.5. When "items" is absent, the
				// whole response is parsed again as the balance object.
				if (json.has("items")) {
					content = json.getString("items");
				}
				int code = json.getInt("code");
				if (code == 0) {
					JSONObject jobj = new JSONObject(content);

					String val;
					if (jobj.has("balance")) {
						val = jobj.getString("balance");
					} else {
						// A successful response with no "balance" field is shown as 0.
						val = "0";
					}
					wealthval = val;
					wealth_view.setText(val);
					wealth_view2.setText(val);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void failed(String content) {
			Log.e("task", content);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy so its window does not stay attached to a
		// destroyed activity.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

}
