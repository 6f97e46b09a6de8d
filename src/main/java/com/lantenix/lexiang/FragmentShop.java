/*
 * Shows a pull-to-refresh shop page with a slideshow, category shortcuts, a search box and a grid
 * of products fetched page by page through Shop.getAllList. Requests run asynchronously, and their
 * listeners post codes 0, 1 or 2 to dataHandler. That handler rebuilds the adapter for a first
 * page, appends a later page, or reports that nothing more came back. The shared fields products,
 * moreProducts, pageNumber and canLoadMore tie the scroll listener, the loader and the handler
 * together. On start the fragment also asks for the message count and the sign status, which
 * toggle badge dots on tabs of the hosting HallActivity.
 */
package com.lantenix.lexiang;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lantenix.lexiang.adapter.ProductListAdapter2;
import com.lantenix.lexiang.application.MyApplication;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.model.UserInfoModel;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.Shop;
import com.lantenix.lexiang.commonlib.netconn.User;
import com.lantenix.lexiang.database.HistoryDbManager;
import com.lantenix.lexiang.dialog.LoadingDialog2;
import com.lantenix.lexiang.model.ProductListModel;
import com.lantenix.lexiang.ui.MyScrollGridView;
import com.lantenix.lexiang.ui.MyScrollView;
import com.lantenix.lexiang.ui.PullDownScrollView;
import com.lantenix.lexiang.ui.RefreshHeaderView;
import com.lantenix.lexiang.ui.SlideShowView;
import com.lantenix.lexiang.util.ACache;
import com.lantenix.lexiang.util.PackageChecker;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentShop extends Fragment implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, PullDownScrollView.RefreshListener {
	private MyScrollView homeScrollView;
	private Context context;
	private MyScrollGridView productGrid;
	private PullDownScrollView refreshView;
	private LoadingDialog2 loadingDialog;
	private ProductListAdapter2 productAdapter; // 全部商品
	HistoryDbManager localStore;// 本地数据库
	/**
	 * Filled from the syscount, taskcount and replycount entries of the message count reply.
	 */
	private int sysCount;
	private int taskCount;
	private int replyCount;
	/**
	 * Page number sent as the page parameter; it is reset to 1 on create and on refresh, and the
	 * scroll listener recomputes it from the list size.
	 */
	private int pageNumber = 1;
	/**
	 * Current grid content; a page-1 result replaces it, and later pages are appended from
	 * moreProducts.
	 */
	private List<ProductListModel> products = new ArrayList<ProductListModel>();
	private List<ProductListModel> moreProducts = new ArrayList<ProductListModel>();
	/**
	 * Stops a second bottom-of-scroll load from starting while one is pending; the scroll listener
	 * clears it, and the result, failure and parse-error paths set it back.
	 */
	private boolean canLoadMore = true;
	private Boolean needSign = true;
	private View rootView;
	private ImageView searchButton;
	private EditText searchText;
	private SlideShowView slideShowView;
	private String userId = "";
	private String sessionCode = "";
	private LinearLayout tagLayout;
	/**
	 * Sent as cid with every product request; the category shortcuts open ProductListActivity
	 * instead of changing it.
	 */
	private String categoryId = "0";
	private ACache dataCache;
	/**
	 * While true, fresh data is not pushed into the grid: page 1 builds an adapter without
	 * attaching it, and later pages are appended to products without notifying.
	 */
	private Boolean isRefreshing = false;
	private int pageSize = 3;
	private int scrollY = 0;
	/**
	 * Cache reads in loadProducts also require this flag; it starts false, and onCreateView sets
	 * it false when the login map has a login key.
	 */
	private boolean useCache = false;

	private void initViews(View view) {
		tagLayout = (LinearLayout) view.findViewById(R.id.taglinear);
		loadingDialog = new LoadingDialog2(context);
		localStore = new HistoryDbManager(context);

		context.getPackageManager();

		// 查找控件
		refreshView = (PullDownScrollView) view.findViewById(R.id.refresh_root);
		homeScrollView = (MyScrollView) view.findViewById(R.id.home_scroll);
		homeScrollView.smoothScrollTo(0, 0);
		// 设置下拉刷新的listener
		refreshView.setRefreshListener(this);
		// 设置下拉刷新的样式
		refreshView.setPullDownElastic(new RefreshHeaderView(context));

		// 各种listener监听器
		slideShowView = (SlideShowView) view.findViewById(R.id.slideshowView);
		slideShowView.setUid(userId);
		slideShowView.setScode(sessionCode);
		searchButton = (ImageView) view.findViewById(R.id.searchbth);
		searchText = (EditText) view.findViewById(R.id.search_text);
		searchButton.setOnClickListener(this);
		view.findViewById(R.id.nvzhuang_lbl).setOnClickListener(this);
		view.findViewById(R.id.nanzhuang_lbl).setOnClickListener(this);
		view.findViewById(R.id.jiaju_lbl).setOnClickListener(this);
		view.findViewById(R.id.meizhuang_lbl).setOnClickListener(this);
		view.findViewById(R.id.meishi_lbl).setOnClickListener(this);
		view.findViewById(R.id.shuma_lbl).setOnClickListener(this);
		view.findViewById(R.id.neiyi_lbl).setOnClickListener(this);
		view.findViewById(R.id.xiebao_lbl).setOnClickListener(this);
		view.findViewById(R.id.muying_lbl).setOnClickListener(this);
		view.findViewById(R.id.qita_lbl).setOnClickListener(this);

		// 设置数据
		productGrid = (MyScrollGridView) view.findViewById(R.id.joblist_listview);
		pageNumber = 1;
		// The first load is posted rather than run inline, so it starts only after the rest of
		// this setup, including the grid listeners, has finished.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				loadProducts(pageNumber);// 适配器绑定数据
			}
		});

		productGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// The position indexes products directly; only items with a non-empty coupon URL
				// open it, in a viewer chosen by the system.
				ProductListModel p = products.get(position);
				if (!p.getCouponClickurl().equals("")) {
					Intent goUrl = new Intent(Intent.ACTION_VIEW);
					goUrl.setData(Uri.parse(p.getCouponClickurl()));
					startActivity(goUrl);
				}
			}

		});

		// 监听home_scroll的滚动情况
		homeScrollView.setOnTouchListener(new View.OnTouchListener() {
			// Scroll offset seen at the previous check, together with a private what code that
			// marks polling messages.
			private int lastScrollY = 0;
			private int scrollMessage = -9983761;

			Handler scrollHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					MyScrollView homeScroll = (MyScrollView) msg.obj;
					// Polls until scrolling settles: each message compares the current scrollY
					// with the last reading and reschedules itself 1 ms later while they differ.
					// It only logs once two readings match.
					if (msg.what == scrollMessage) {
						if (lastScrollY == homeScroll.getScrollY()) {
							// 当前滚动距离没有改变，说明滚动已停止。
							Log.e("Tag", "last Y:" + lastScrollY + "  scroll:"
									+ homeScroll.getScrollY());
						} else {

							// 再次发送滚动监听Message，直到Y已停止变化，说明停止滚动
							scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(scrollMessage,
									homeScroll), 1);
							// 更新lasty到当前Y值
							lastScrollY = homeScroll.getScrollY();
						}
					}
				}

			};

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				int y = (int) event.getRawY();
				switch (action) {
				// Both touching down and lifting the finger start the poll after 5 ms.
				case MotionEvent.ACTION_DOWN:
					scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(
							scrollMessage, v), 5);
					break;

				case MotionEvent.ACTION_UP:
					scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(
							scrollMessage, v), 5);
					break;
				default:
					break;
				}
				// Returning false leaves the event to the scroll view, so normal scrolling still
				// happens.
				return false;
			}
		});

		homeScrollView.setScrollChangedListener(new MyScrollView.ScrollChangedListener() {

			@Override
			public void onScrollChanged(int y) {
				int screenHeight = homeScrollView.getHeight();
				int scrollViewMeasuredHeight = homeScrollView.getChildAt(0)
						.getMeasuredHeight();
				scrollY = y;
				int totalScrollHeight = scrollY + screenHeight;
				// Bottom test: visible height plus scroll offset reaching the content height. For
				// example, an 800 px view scrolled to 1200 over 2000 px of content gives 2000 >=
				// 2000, so a load may start.
				if (totalScrollHeight >= scrollViewMeasuredHeight) {
					if (canLoadMore) {
						canLoadMore = false;
						// The next page is derived from the list size divided by ten. With 25
						// items, ds is 2.5, i is 2 and the remainder 0.5, so pageNumber becomes 4.
						// With 20 items the remainder is 0, so pageNumber becomes 3.
						float ds = (float) products.size() / 10;
						int i = products.size() / 10;
						float dss = ds - i;
						if (dss > 0) {
							pageNumber = i + 2;
						} else {
							pageNumber = i + 1;
						}
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								// The argument 1 only keeps the cache path off; the page actually
								// sent is the pageNumber set above.
								loadProducts(1);
							}
						});
					}
				}
			}
		});
	}

	/*
	 * 处理GridView的第一页数据
	 */
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d("Message", msg.toString());
			// The default branch handles what 0, the first page; Java still matches cases 1 and 2
			// even though default is written first.
			switch (msg.what) {
			default:
				Log.d("Message", "首次调用");
				// An empty page 1 shows the toast, but an empty adapter is still built below.
				if (products.size() == 0) {

					// 没有更多数据
					Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
				}

				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.hide();
				}
				if (productGrid != null) {

					// A new adapter is built around the current products list on every first-page
					// result, replacing any earlier one.
					productAdapter = new ProductListAdapter2(context, products,
							userId, sessionCode);
					productAdapter.setItemClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The clicked view's tag carries the item index into products.
							int index = Integer.valueOf(v.getTag().toString());
							ProductListModel p = products.get(index);
							if (!p.getCouponClickurl().equals("")) {
								Intent goUrl = new Intent();

								// When no app with this package name is installed, the coupon URL
								// opens in a viewer. Otherwise the getTaoKouling text is copied to
								// the clipboard and that app is launched.
								if (PackageChecker.isInstalled(context,
										"com.taobao.taobao") != true) {
									goUrl.setAction(Intent.ACTION_VIEW);
									goUrl.setData(Uri.parse(p.getCouponClickurl()));
									startActivity(goUrl);
								} else {
									// 复制淘口令后打开淘宝
									ClipboardManager clipboard = (ClipboardManager) context
											.getSystemService(Context.CLIPBOARD_SERVICE);

									ClipData clip = ClipData.newPlainText("Label",
											p.getTaoKouling());

									clipboard.setPrimaryClip(clip);

									Intent intent = context.getPackageManager()
											.getLaunchIntentForPackage("com.taobao.taobao");
									startActivity(intent);
								}

							}
						}
					});
					if (!isRefreshing) {
						productGrid.setAdapter(productAdapter);
					}
				}
				// Re-enables scroll loading once the first page has been handled.
				canLoadMore = true;
				break;
			case 1:
				Log.d("Message", "二次及以后");
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.hide();
				}
				// Later pages are appended only when an adapter exists from a first page. An empty
				// reply leaves the list unchanged and shows the toast, and moreProducts is cleared
				// only after the grid is notified.
				if (productAdapter != null) {
					if (moreProducts.size() > 0) {
						products.addAll(moreProducts);
						if (!isRefreshing) {
							productAdapter.setProducts(products);
							productAdapter.notifyDataSetChanged();
							moreProducts.clear();
						}
					} else {
						// 没有更多数据
						Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
					}
				}
				canLoadMore = true;
				break;
			// Sent when a later page returns a non-zero code; the sender has already set
			// canLoadMore back.
			case 2:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.hide();
				}
				// 没有更多数据
				Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Sign status reply: code 0 shows the dot on tab 4 of the host, and any other code hides it.
	 * The context must be a HallActivity or the cast fails, and a failed request leaves the dot as
	 * it is.
	 */
	HttpHelper.HttpStatusListener signStatusListener = new HttpHelper.HttpStatusListener() {
		@Override
		public void failed(String msg) {
		}

		@Override
		public void success(String data) {
			MsgAndCode msgInfo = MsgAndCode.StringToModel(data);
			if (msgInfo.getcode() == 0) {
				ImageView secondTabPoint = (ImageView) ((HallActivity) context)
						.getMainTabHost().getTabWidget().getChildTabViewAt(4)
						.findViewById(R.id.tab_point);
				secondTabPoint.setVisibility(View.VISIBLE);
			} else {
				ImageView secondTabPoint = (ImageView) ((HallActivity) context)
						.getMainTabHost().getTabWidget().getChildTabViewAt(4)
						.findViewById(R.id.tab_point);
				secondTabPoint.setVisibility(View.GONE);
			}
		}
	};

	private void loadMessageCount() {

		// Skipped unless both uid and scode are non-empty.
		if (!userId.equals("") && !sessionCode.equals("")) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", userId);
			params.put("scode", sessionCode);
			User.getMessageCount(params, new HttpHelper.HttpStatusListener() {
				@Override
				public void failed(String msg) {
				}

				@Override
				public void success(String data) {
					System.out.println(data + "fragmenthome");
					MsgAndCode msgInfo = MsgAndCode.StringToModel(data);
					if (msgInfo.getcode() == 0) {
						// items holds a JSON object string: awardcount drives the dot on tab 1,
						// and count drives the message image in this fragment's layout.
						String message = msgInfo.getitems();
						try {
							JSONObject js = new JSONObject(message);
							
							Log.e("js", js.optString("awardcount"));
							if(js.has("awardcount")){
								if(Integer.parseInt(js.getString("awardcount"))>0){
									ImageView fourTabPoint = (ImageView) ((HallActivity) context)
											.getMainTabHost().getTabWidget().getChildTabViewAt(1)
											.findViewById(R.id.tab_point);
											fourTabPoint.setVisibility(View.VISIBLE);
								}else{
									ImageView fourTabPoint = (ImageView) ((HallActivity) context)
											.getMainTabHost().getTabWidget().getChildTabViewAt(1)
											.findViewById(R.id.tab_point);
											fourTabPoint.setVisibility(View.GONE);
								}
							}
							// rootView is null when onCreateView returned early, so the count
							// block is skipped in that case.
							if(js.has("count") && rootView != null){
								int count = Integer.parseInt(js.getString("count"));
								ImageView imgCount = (ImageView) rootView
										.findViewById(R.id.msg_count_img);
								if (count > 0) {
									imgCount.setVisibility(View.VISIBLE);
								} else {
									imgCount.setVisibility(View.GONE);
								}

								// These three keys are read with getString, so a reply that has
								// count but lacks one of them throws JSONException. That is caught
								// below, after the earlier badge updates have already been
								// applied.
								sysCount = Integer.parseInt(js.getString("syscount"));
								taskCount = Integer.parseInt(js.getString("taskcount"));
								replyCount = Integer.parseInt(js.getString("replycount"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * dataInd only decides whether the cache may be used, which requires 0; the page requested is
	 * the pageNumber field. The loading dialog is shown here, recreated first if null, and hidden
	 * by the handler or by the failure paths.
	 */
	private void loadProducts(int dataInd) {
		Log.d("Message", "GetDat Start");
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", userId);
		params.put("scode", sessionCode);
		params.put("cid", categoryId);
		// keyword is sent empty; searching goes through ProductListActivity instead.
		params.put("keyword", "");
		params.put("page", String.valueOf(pageNumber));
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		} else if (loadingDialog == null) {
			loadingDialog = new LoadingDialog2(context);
			loadingDialog.show();
		}
		// Cache entry written by the page-1 success path below.
		String CacheResult = dataCache.getAsString("shoplist");
		// The cache answers only for page 1, with a non-empty entry, dataInd 0 and useCache set;
		// anything else goes to the network.
		if (pageNumber == 1 && CacheResult != null && !CacheResult.equals("")
				&& dataInd == 0 && useCache) {
			// excludeFieldsWithoutExposeAnnotation makes Gson read only fields marked with
			// @Expose, the same setting used when the entry was stored.
			Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
			try {
				products = gson.fromJson(CacheResult,
						new TypeToken<List<ProductListModel>>() {
						}.getType());
				Log.e("Message", "list1长度" + products.size());
				dataHandler.sendEmptyMessage(0);
			} catch (Exception e) {
				Log.d("Message", e.toString());
				if (loadingDialog != null) {
					loadingDialog.hide();
				}
			}
		} else {
			Shop.getAllList(params, new HttpHelper.HttpStatusListener() {
				@Override
				public void failed(String msg) {
					if (loadingDialog != null) {
						loadingDialog.hide();
					}
					canLoadMore = true;
					Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT)
							.show();
				}

				@Override
				public void success(String data) {

					Log.e("Message", data);
					try {
						JSONObject jsonObject = new JSONObject(data);
						// getInt and getString throw when code or msg is missing, which lands in
						// the outer catch; that catch restores canLoadMore and hides the dialog.
						int code = jsonObject.getInt("code");
						jsonObject.getString("msg");
						String items = jsonObject.optString("items");
						if (code != 0) {
							// A non-zero code on page 1 only toasts; on later pages, message 2
							// does the same through the handler.
							if (pageNumber == 1) {
								if (loadingDialog != null) {
									loadingDialog.hide();
								}
								// 初始化没有数据时显示
								Toast.makeText(context, "没有相应数据",
										Toast.LENGTH_SHORT).show();
							} else {
								dataHandler.sendEmptyMessage(2);
							}

							canLoadMore = true;
						} else {
							Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
							try {
								if (pageNumber == 1) {
									// The old list object is emptied before the field is pointed
									// at the freshly parsed list.
									products.clear();
									products = gson
											.fromJson(items,
													new TypeToken<List<ProductListModel>>() {
													}.getType());
									Log.e("Message", "list1长度" + products.size());
									if (products.size() > 0) {
										// Only a non-empty first page is cached, with a lifetime
										// argument of 30 * 60 = 1800.
										dataCache.put("shoplist",
												gson.toJson(products), 30 * 60);
									}
									dataHandler.sendEmptyMessage(0);
								} else {

									// Later pages are parsed into moreProducts, and message 1 then
									// appends them to products.
									moreProducts = gson
											.fromJson(items,
													new TypeToken<List<ProductListModel>>() {
													}.getType());
									Log.e("Message", "list2长度" + moreProducts.size());
									dataHandler.sendEmptyMessage(1);
								}
							} catch (Exception e) {

								Log.d("Message", e.toString());
								canLoadMore = true;
								if (loadingDialog != null) {
									loadingDialog.hide();
								}
							}
						}

					} catch (JSONException e1) {
						e1.printStackTrace();
						canLoadMore = true;
						if (loadingDialog != null) {
							loadingDialog.hide();
						}
					}

				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page tracking under the name home, paired with the end call in onPause.
		MobclickAgent.onPageStart("home");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("home");
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.searchbth:
			// The search opens only for a keyword that is not blank after trimming, but the
			// untrimmed text is passed on.
			String keyworkd = searchText.getText().toString();
			if (!keyworkd.trim().equals("")) {
				Intent goSearchList = new Intent(context,
						ProductListActivity.class);
				goSearchList.putExtra("keyword", keyworkd);
				goSearchList.putExtra("cname", "搜索结果");
				startActivity(goSearchList);
			}
			break;
		// Each category shortcut opens ProductListActivity with a fixed cid and a display name;
		// the last one uses -1.
		case R.id.nvzhuang_lbl:
			Intent goNvZhuang = new Intent(context, ProductListActivity.class);
			goNvZhuang.putExtra("cid", "2");
			goNvZhuang.putExtra("cname", "女装");
			startActivity(goNvZhuang);
			break;
		case R.id.nanzhuang_lbl:
			Intent goNanzhuang = new Intent(context, ProductListActivity.class);
			goNanzhuang.putExtra("cid", "5");
			goNanzhuang.putExtra("cname", "男装");
			startActivity(goNanzhuang);
			break;
		case R.id.jiaju_lbl:
			Intent goJiaJu = new Intent(context, ProductListActivity.class);
			goJiaJu.putExtra("cid", "8");
			goJiaJu.putExtra("cname", "家居用品");
			startActivity(goJiaJu);
			break;
		case R.id.meizhuang_lbl:
			Intent goMeiZhuang = new Intent(context, ProductListActivity.class);
			goMeiZhuang.putExtra("cid", "4");
			goMeiZhuang.putExtra("cname", "美妆");
			startActivity(goMeiZhuang);
			break;
		case R.id.meishi_lbl:
			Intent goMeiShi = new Intent(context, ProductListActivity.class);
			goMeiShi.putExtra("cid", "6");
			goMeiShi.putExtra("cname", "美食");
			startActivity(goMeiShi);
			break;
		case R.id.shuma_lbl:
			Intent goShuMa = new Intent(context, ProductListActivity.class);
			goShuMa.putExtra("cid", "1");
			goShuMa.putExtra("cname", "数码");
			startActivity(goShuMa);
			break;
		case R.id.neiyi_lbl:
			Intent goNeiYi = new Intent(context, ProductListActivity.class);
			goNeiYi.putExtra("cid", "11");
			goNeiYi.putExtra("cname", "内衣");
			startActivity(goNeiYi);
			break;
		case R.id.xiebao_lbl:
			Intent goXieBao = new Intent(context, ProductListActivity.class);
			goXieBao.putExtra("cid", "7");
			goXieBao.putExtra("cname", "鞋包");
			startActivity(goXieBao);
			break;
		case R.id.muying_lbl:
			Intent goMuYing = new Intent(context, ProductListActivity.class);
			goMuYing.putExtra("cid", "3");
			goMuYing.putExtra("cname", "母婴");
			startActivity(goMuYing);
			break;
		case R.id.qita_lbl:
			Intent goQiTa = new Intent(context, ProductListActivity.class);
			goQiTa.putExtra("cid", "-1");
			goQiTa.putExtra("cname", "其他");
			startActivity(goQiTa);
			break;
		default:
			break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 记载布局
		context = this.getActivity();
		context.getClass().getName();
		// validatelogin returns a map read for login, mtype, uid and scode. An mtype of 0 opens
		// IdentitySelection and returns no view, so initViews does not run for this call.
		Map<?, ?> loginInfo = toolsActivity.validatelogin();
		if (loginInfo.containsKey("login")) {
			useCache = false;
		}
		if (loginInfo.get("mtype").toString().equals("0")) {
			Intent ii = new Intent(context, IdentitySelection.class);
			startActivity(ii);
			return null;
		}
		userId = loginInfo.get("uid").toString();
		sessionCode = loginInfo.get("scode").toString();
		rootView = inflater.inflate(R.layout.fragment_shop, container, false);
		// dataCache must be set before initViews, whose posted first load reads it.
		dataCache = ACache.getInstance(context);
		isRefreshing = false;
		initViews(rootView);
		return rootView;
	}

	@Override
	public void onStart() {

		// uid and scode are refreshed from the saved user info on every start, replacing the
		// values read in onCreateView; the slideshow keeps the ones set in initViews.
		UserInfoModel userInfo = MyApplication.getInstance().loadUserInfo();
		userId = userInfo.getuid();
		sessionCode = userInfo.getScode();
		super.onStart();
		loadMessageCount();

		Map<String, String> mparams = new HashMap<String, String>();
		mparams.put("uid", userId);
		mparams.put("scode", sessionCode);
		// needSign starts true and is not changed here, so each start asks for the sign status.
		if (needSign) {
			User.issign(mparams, signStatusListener);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// dismiss rather than hide, so no dialog window stays attached while the fragment is
		// stopped.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRefresh(PullDownScrollView view) {
		// The page reloads after a fixed 2000 ms delay, and the check skips all work once the
		// activity is gone or finishing.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				slideShowView.reload();
				pageNumber = 1;
				loadProducts(1);
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		        String date = format.format(new Date());
				// finishRefresh runs right after the request is sent, not when it answers, and
				// stamps the current local time.
				refreshView.finishRefresh("上次刷新时间:" + date);// 结束刷新
			}
		}, 2000);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

}
