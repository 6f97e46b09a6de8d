/*
 * Shows a paged list of recommended apps for the logged-in user, fetched from the server and
 * displayed through AppListAdapter. onCreate checks the login state, stores uid and scode, then
 * initViews wires the pull-to-refresh and scroll-to-bottom listeners and requests the first page.
 * The loadData callback parses the items JSON with Gson and signals the handler: message 0 builds
 * a fresh adapter with download and reward listeners, and message 1 appends a later page. The
 * fields page, canLoadMore, appList and stopped are shared between the scroll listener, the
 * request callbacks and the handler.
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantenix.lexiang.adapter.AppListAdapter;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.lantenix.lexiang.dialog.LoadingDialog2;
import com.lantenix.lexiang.model.RecommendAppModel;
import com.lantenix.lexiang.ui.MyScrollView;
import com.lantenix.lexiang.ui.PullDownScrollView;
import com.lantenix.lexiang.ui.RefreshHeaderView;
import com.lantenix.lexiang.util.PackageChecker;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAppActivity extends Activity implements View.OnClickListener, PullDownScrollView.RefreshListener {
	private View backButton;
	private TextView titleView;
	private PullDownScrollView refreshScrollView;
	private MyScrollView contentScrollView;
	private Context context;
	private ListView listView;
	private AppListAdapter adapter;
	/**
	 * Set in onStop and cleared in onStart; it is checked before sending message 0 and before
	 * attaching the adapter.
	 */
	private Boolean stopped=false;
	private LoadingDialog2 loadingDialog;
	private String uid;
	private String scode;
	/**
	 * One-based page number sent with each request. onCreate and onRefresh reset it to 1, and the
	 * scroll listener recomputes it from appList's size.
	 */
	private int page=1;
	/**
	 * Backs the adapter, and row tags index into it. A first-page load replaces it outright, and
	 * later pages are appended to it.
	 */
	private List<RecommendAppModel> appList=new ArrayList<RecommendAppModel>();
	/**
	 * Holds the most recent later page until handler message 1 appends it to appList.
	 */
	private List<RecommendAppModel> newAppList=new ArrayList<RecommendAppModel>();
	/**
	 * Guards the scroll listener against starting a second page request while one is pending.
	 */
	private boolean canLoadMore=true;
	/**
	 * Created during construction on the main thread, so messages are handled there. A what of 1
	 * appends a page; any other value (loadData sends 0) rebuilds the adapter.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what){
			case 1:
				if(loadingDialog!=null)
				{
					loadingDialog.hide();
				}
				// With no adapter yet, such as after onDestroy cleared it, the page is not
				// appended; a toast appears only when it was empty.
				if (adapter!=null) {
					appList.addAll(newAppList);
					adapter.updateData(appList);
					
				}else{
					 
					if (newAppList.size()==0) {
						Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
					}
				}
				canLoadMore=true;
				break;
			default:
				if(loadingDialog!=null)
				{
					loadingDialog.hide();
				}
				// An empty first page still gets an adapter, so the list is shown empty after the
				// toast.
				if(appList.size()==0){
					Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
				}
				System.out.println(appList);
				// The listeners read the appList field at click time, not a captured copy, so a
				// later first-page reload changes what each row position resolves to.
				adapter = new AppListAdapter(appList,listView,context);
				adapter.setOnDownloadClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						// The adapter stores the row position in the view tag as a string; it is
						// parsed back into an index into appList.
						int job_position = Integer.valueOf(v.getTag().toString());
						final RecommendAppModel app = appList.get(job_position);
						if (app.getLink1().equals("")){return;}
						final String link=app.getLink1();
						final Map<String, String> params = new HashMap<String, String>();
						params.put("uid", uid);
						params.put("scode", scode);
						params.put("aid", String.valueOf(app.getAid()));
						// The server records the download first, and the link opens only when it
						// answers with code 0.
						Task.UpdateRecommendAppdown(params, new HttpHelper.HttpStatusListener() {

							@Override
							public void success(String data) {
								try {
									JSONObject object=new JSONObject(data);
									int code =object.getInt("code");
									String msg =object.getString("msg");
									String items = object.getString("items");
									System.out.println(items);
									if(code==0){
										//更新为已下载
										app.setIsdown(1);
										//打开下载链接
										Intent it = new Intent(Intent.ACTION_VIEW);
										it.setData(Uri.parse(link));
										startActivity(it);
									}else{
										Toast.makeText(context, "下载错误", Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void failed(String data) {
								Toast.makeText(RecommendAppActivity.this,"下载失败,请重试", Toast.LENGTH_SHORT).show();
							}
						});



					}
				});
				adapter.setOnRewardClickListener(new OnClickListener(){

					@Override
					public void onClick(final View v) {
						// Disabled at once to stop repeat claims while checks and the request run.
						// It stays disabled only after a successful claim or when the reward was
						// already claimed; every other path re-enables it.
						v.setEnabled(false);
						int job_position = Integer.valueOf(v.getTag().toString());
						final RecommendAppModel app = appList.get(job_position);
						// A reward needs two things in order: the download flag from the server
						// list or a prior click, then the package actually being installed.
						if (app.getIsdown()==0) {
							Toast.makeText(RecommendAppActivity.this, "您还未下载，不能领取奖励", Toast.LENGTH_SHORT).show();
							v.setEnabled(true);
							return;
						}
						//判断是不是手机安装
						boolean is_install=PackageChecker.isInstalled(RecommendAppActivity.this, app.getPackagename());
						if(is_install){
							//更新后台吧，判断是不是已领取过
							if(app.getIsinstall()==0){
								//给后台添加领取了接口
								final Map<String, String> params = new HashMap<String, String>();
								params.put("uid", uid);
								params.put("scode", scode);
								params.put("aid", String.valueOf(app.getAid()));
								Task.UpdateRecommendAppinstall(params, new HttpHelper.HttpStatusListener() {

									@Override
									public void success(String data) {
										try {
											JSONObject object=new JSONObject(data);
											int code =object.getInt("code");
											String msg =object.getString("msg");
											String items = object.getString("items");
											System.out.println(items);
											if(code==0){
												//更新为已领取
												app.setIsinstall(1);
												Toast.makeText(context, "曝光币已放入 事件->领取奖励 请查收", Toast.LENGTH_SHORT).show();

											}else{
												Toast.makeText(context, "领取失败,请联系客服", Toast.LENGTH_SHORT).show();
												v.setEnabled(true);
											}
										} catch (JSONException e) {
											e.printStackTrace();
											v.setEnabled(true);
										}
									}

									@Override
									public void failed(String data) {
										Toast.makeText(RecommendAppActivity.this,"下载失败,请重试", Toast.LENGTH_SHORT).show();
										v.setEnabled(true);
									}
								});							

							}else {
								Toast.makeText(context, "曝光币已放入 事件->领取奖励 请查收", Toast.LENGTH_SHORT).show();
							}
						}else {
							Toast.makeText(RecommendAppActivity.this, "当前手机上未安装App，不能领取奖励", Toast.LENGTH_SHORT).show();
							v.setEnabled(true);
						}
					}});
				// While stopped, the adapter is built and stored but not attached to the list.
				if(!stopped) {listView.setAdapter(adapter);}
				canLoadMore=true;
				break;
			}
		}
	};

	/**
	 * Runs from onCreate after setContentView, so the views exist; it ends by requesting the first
	 * page.
	 */
	private void initViews(){
		titleView=(TextView)findViewById(R.id.content_bar_title);
		titleView.setText("APP任务");
		backButton=findViewById(R.id.content_bar_back);
		backButton.setOnClickListener(this);

		refreshScrollView=(PullDownScrollView)findViewById(R.id.refresh_root);
		contentScrollView=(MyScrollView)findViewById(R.id.home_scroll);
		refreshScrollView.setRefreshListener(this);
		// RefreshHeaderView is the pull-down header shown by the refresh container.
		refreshScrollView.setPullDownElastic(new RefreshHeaderView(context));
		listView= (ListView) findViewById(R.id.joblist_listviewnew);
		loadData();
		contentScrollView.setScrollChangedListener(new MyScrollView.ScrollChangedListener() {
			@Override
			public void onScrollChanged(int scrollY) {
				// Example: height 800, scrollY 1200 and a child measured at 2000 give 2000 >=
				// 2000, so the next page is requested.
				int height = contentScrollView.getHeight();
				//获取ScrollView唯一子控件的测量高度
				int scrollViewMeasuredHeight = contentScrollView.getChildAt(0).getMeasuredHeight();
				Log.e("ScroolHome", ">>>>>>>>>>>> scrollY=" + scrollY + ",height=" + height + ",scrollViewMeasuredHeight=" + scrollViewMeasuredHeight);
				// The bottom is reached when visible height plus scroll offset covers the child's
				// measured height. canLoadMore blocks repeat requests until the handler, a parse
				// error or a failed request sets it back to true.
				if ((height +scrollY)>=scrollViewMeasuredHeight && canLoadMore){
					// Re-shows the existing dialog at full width, or creates a new one if
					// onDestroy had cleared it.
					if(loadingDialog!=null&&!loadingDialog.isShowing()){
						loadingDialog.setFullWidth((Activity) context);
						loadingDialog.show();
					}else if(loadingDialog==null){
						loadingDialog=new LoadingDialog2(context);
						loadingDialog.show();
					}
					canLoadMore=false;
					float exactPages=appList.size()/10f;
					int fullPages = appList.size()/10; 
					// Page size is taken as 10: a full last page asks for the next one, a partial
					// one skips past it. E.g. 20 items gives exactPages=2.0, fullPages=2, page 3;
					// 25 items gives exactPages=2.5, fullPages=2, page 4.
					page = exactPages>fullPages?fullPages+2:fullPages+1;
					loadData();
				}
			}
		});

	}
	/**
	 * Sends uid, scode and the current page. The callback routes code 0 to parsing, shows toasts
	 * for other codes, and clears the dialog on every path it handles.
	 */
	private void loadData() {
		if(loadingDialog!=null&&!loadingDialog.isShowing()){
			loadingDialog.show();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("scode", scode);
		params.put("page", String.valueOf(page));
		Task.GetRecommentApp(params,
				new HttpHelper.HttpStatusListener() {
			@Override
			public void success(String data) {
				Log.e("demo", data);
				try {
					JSONObject object = new JSONObject(data);
					int code = object.getInt("code");
					String msg = object.getString("msg");
					String items = object.getString("items");
					System.out.println(items);
					if (code == 0) {
						// 数据加载进来显示
						Gson gson = new Gson();
						// A first-page load replaces the whole list, so a refresh drops earlier
						// pages; other pages land in newAppList for appending.
						if (page==1) {
							try { 
								Type type = new TypeToken<List<RecommendAppModel>>() {
								}.getType(); 
								appList = gson.fromJson(items, type);
								Log.d("DEBUG",""+appList.size());
								// While stopped is true (from onStop to the next onStart), no
								// message is sent, and the list is not rebuilt.
								if(!stopped) {handler.sendEmptyMessage(0);}
							}catch (Exception e){
								if(loadingDialog!=null) {loadingDialog.hide();}
							}
						}else {
							try {
								Type type = new TypeToken<List<RecommendAppModel>>() {
								}.getType(); 
								newAppList = gson.fromJson(items, type);
								Log.d("DEBUG",""+newAppList.size());
								handler.sendEmptyMessage(1);
							}catch (Exception e){
								if(loadingDialog!=null)loadingDialog.hide();
							}
						}



					}else{
						// A nonzero code on a later page is taken as the end of the data; on the
						// first page the server's own msg is shown.
						if(loadingDialog!=null)loadingDialog.hide();
						if(page>1){
							Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
					if(loadingDialog!=null)loadingDialog.hide();
					canLoadMore=true;
				}


			}

			// Network failure re-enables loading so the next scroll to the bottom retries the same
			// page.
			public void failed(String data) {
				if(loadingDialog!=null)loadingDialog.hide();
				canLoadMore=true;
				Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}



	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()){
		case R.id.content_bar_back:
			finish();
			break;

		}		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context=this;
		// A map holding a "login" key means no user is logged in, and the login screen replaces
		// this one. An mtype of "0" sends the user to IdentitySelection instead. Only after both
		// checks are uid and scode read.
		Map<String,String> loginInfo=toolsActivity.validatelogin();
		if(loginInfo.containsKey("login")){
			Intent intent=new Intent(context,LoginActivityNew.class);
			startActivity(intent);
			finish();
		}else {
			if(loginInfo.get("mtype").toString().equals("0")){
				Intent intent=new Intent(context,IdentitySelection.class);
				startActivity(intent);
				finish();
			}else {
				uid=loginInfo.get("uid").toString();
				scode=loginInfo.get("scode").toString();
				// Created before initViews so the first loadData call has a dialog to show.
				loadingDialog=new LoadingDialog2(context);
				page=1;
				setContentView(R.layout.activity_recommend_app);
				initViews();
			}
		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		listView=null;
		adapter=null;
		// Dismissed here, and the adapter cleared above, so a callback arriving after destruction
		// only hides nothing and skips the append.
		if(loadingDialog!=null){loadingDialog.dismiss();}
		loadingDialog=null;
	}

	@Override
	public void onRefresh(PullDownScrollView view) {
		// Reloads page 1 after a 2000 ms delay, skipping it if the activity is finishing. The
		// refresh header is closed with a timestamp as soon as the request starts, not when it
		// completes.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				page=1;
				loadData();
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				String date = format.format(new Date());

				refreshScrollView.finishRefresh("上次刷新时间:" + date);

			}
		}, 2000);
	}
	protected void onStop() {
		super.onStop();
		// Blocks handler messages and adapter updates while the screen is not visible.
		stopped=true;
	}
	/**
	 * Clears the flag so first-page results are sent to the handler and attached again.
	 */
	protected void onStart() {
		super.onStart();
		stopped=false;
	}

}
