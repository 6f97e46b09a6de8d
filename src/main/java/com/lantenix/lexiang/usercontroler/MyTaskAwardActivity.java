/*
 * Shows the logged-in user's task awards as a paged list with three status tabs, pull-down
 * refresh, and loading more when scrolled to the bottom. onCreate checks login and identity, then
 * initViews wires the views and requests page 1. loadAwardList sends uid, scode, status and page
 * to User.GetUserTaskAwardList. Its success callback parses the items with Gson and posts message
 * 0 (first page, new adapter) or 1 (append a later page) to uiHandler. canLoadMore blocks further
 * scroll-triggered requests while one is pending, and every completion path sets it back to true.
 */
package com.lantenix.lexiang.usercontroler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lantenix.lexiang.IdentitySelection;
import com.lantenix.lexiang.LoginActivityNew;
import com.lantenix.lexiang.R;
import com.lantenix.lexiang.dialog.LoadingDialog2;
import com.lantenix.lexiang.adapter.TaskAwardAdapter;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.User;
import com.lantenix.lexiang.model.UserTaskAwardModel;
import com.lantenix.lexiang.ui.MyListView;
import com.lantenix.lexiang.ui.MyScrollView;
import com.lantenix.lexiang.ui.PullDownScrollView;
import com.lantenix.lexiang.ui.RefreshHeaderView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTaskAwardActivity extends Activity implements
		View.OnClickListener,PullDownScrollView.RefreshListener {
	private Context context;
	private View rootView;
	private Effectstype effectType;
	private String userId;
	private String sessionCode;
	private LoadingDialog2 loadingDialog;
	private PullDownScrollView refreshLayout;
	private MyScrollView scrollView;

	/**
	 * pageIndex counts from 1; statusFilter is sent as "status", where -1 is the all tab and 0 and
	 * 1 are the other two tabs.
	 */
	private int pageIndex = 1,statusFilter=-1;


	private TextView backButton, titleText,tabAllButton,tabFirstButton,tabSecondButton;
	private MyListView listView;
	private TaskAwardAdapter awardAdapter;

	/**
	 * Cleared when a scroll-triggered load starts, so repeated bottom-of-scroll events during one
	 * request do not skip pages.
	 */
	private boolean canLoadMore=true;

	private List<UserTaskAwardModel> awardList=new ArrayList<UserTaskAwardModel>();


	private View noDataView;
	/**
	 * Holds the page parsed by the network callback until handler case 1 appends it to awardList;
	 * clearing it afterwards stops the same page being appended twice.
	 */
	private	List<UserTaskAwardModel> moreAwardList=new ArrayList<UserTaskAwardModel>();

	/**
	 * Message 0 builds a new adapter over the freshly assigned awardList and message 1 appends
	 * moreAwardList; the callback assigns the lists first and then sends the message, so the
	 * adapter is built or updated inside handleMessage.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					//第一次加载
					awardAdapter=new TaskAwardAdapter(awardList, listView, context, userId, sessionCode);
					listView.setAdapter(awardAdapter);

					if(loadingDialog!=null&&loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					canLoadMore=true;

					break;
				case 1:
					//第二次及以后
					Log.d("Message","二次及以后");

					if(loadingDialog!=null&&loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}

					if(awardAdapter!=null) {

						// An empty later page adds nothing and only shows the no-more-data toast.
						if(moreAwardList.size()>0) {
							awardList.addAll(moreAwardList);
							awardAdapter.setAwards(awardList);
							moreAwardList.clear();
						}
						else{
							Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
						}

					}
					canLoadMore=true;
					break;
				default:

					break;
			}
		}
	};



	private int getResourceIdByName(String aName, String aType, String aPackageName) {
		return getResources().getIdentifier(aName, aType, aPackageName);
	}

	private void initViews(View rootView) {
		loadingDialog = new LoadingDialog2(context);

		backButton=(TextView)rootView.findViewById(R.id.content_bar_back);
		backButton.setOnClickListener(this);

		titleText=(TextView)rootView.findViewById(R.id.content_bar_title);
		titleText.setText("我的收益");

		tabAllButton=(TextView)rootView.findViewById(R.id.topbutton0);
		tabAllButton.setOnClickListener(this);
		tabFirstButton=(TextView)rootView.findViewById(R.id.topbutton1);
		tabFirstButton.setOnClickListener(this);
		tabSecondButton=(TextView)rootView.findViewById(R.id.topbutton2);
		tabSecondButton.setOnClickListener(this);

		noDataView=rootView.findViewById(R.id.nodata_div);

		//刷新
		refreshLayout=(PullDownScrollView)rootView.findViewById(R.id.refresh_root);
		refreshLayout.setRefreshListener(this);
		refreshLayout.setPullDownElastic(new RefreshHeaderView(context));

		//滚动到底部加载更多
		scrollView=(MyScrollView)rootView.findViewById(R.id.home_scroll);
		scrollView.setScrollChangedListener(new MyScrollView.ScrollChangedListener() {
			@Override
			public void onScrollChanged(int scrollY) {
				// Fires when the visible bottom reaches the end of the content; for example, a
				// height of 800 and scrollY of 1200 against a child measuring 2000 gives 2000 >=
				// 2000, which loads the next page.
				if ((scrollView.getHeight() + scrollY)>=scrollView.getChildAt(0).getMeasuredHeight()&&canLoadMore) {
					canLoadMore=false;
					pageIndex = pageIndex + 1;
					loadAwardList();
				}
			}
		});

		listView=(MyListView)rootView.findViewById(R.id.listview);
		listView.featureEnabled=false;

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
		// Initial fetch of the first page once all views are wired.
		pageIndex=1;
		loadAwardList();


	}

	/**
	 * Resolves topbutton0..2 and topline0..2 by name and highlights tab i when statusFilter ==
	 * i-1, so -1 marks tab 0, 0 marks tab 1 and 1 marks tab 2.
	 */
	private void updateTabStyles(){
		for(int i=0;i<3;i++)

		{
			TextView tabButton = (TextView) rootView.findViewById(getResourceIdByName("topbutton" + (i), "id", "com.lantenix.lexiang"));
			View tabLine = rootView.findViewById(getResourceIdByName("topline" + (i), "id", "com.lantenix.lexiang"));

			tabButton.setTextColor(Color.parseColor("#212121"));
			tabLine.setBackgroundColor(Color.parseColor("#f2f2f2"));

			if(statusFilter==(i-1)){
				tabButton.setTextColor(Color.parseColor("#d53236"));
				tabLine.setBackgroundColor(Color.parseColor("#d53236"));
			}

		}

	}

	private void loadAwardList(){

		Map<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("uid", userId);
		urlParams.put("scode", sessionCode);
		urlParams.put("status", String.valueOf(statusFilter));
		urlParams.put("page",String.valueOf(pageIndex));

		// A dialog that is already showing is reused; otherwise any old one is dismissed and a
		// fresh one is shown. The callbacks hide it when the request ends.
		if(loadingDialog!=null&&loadingDialog.isShowing()){
			loadingDialog.show();
		}
		else {
			if(loadingDialog!=null) loadingDialog.dismiss();
			loadingDialog = new LoadingDialog2(context);
			loadingDialog.show();
		}

		User.GetUserTaskAwardList(urlParams, new HttpHelper.HttpStatusListener(){
			@Override
			public void failed(String result) {
				if(loadingDialog!=null) loadingDialog.hide();
				// Undoes the scroll increment so the next scroll requests the same page again;
				// page 1 is never decremented.
				if(pageIndex>1) pageIndex--;
				canLoadMore=true;

				Toast.makeText(context, "请检查网络",Toast.LENGTH_SHORT).show();
			}
			@Override
			public void success(String result) {
				try {
					JSONObject data = new JSONObject(result);

					int code = data.getInt("code");
					String msg = data.getString("msg");
					// "items" is read before code is checked, so a response without it goes to the
					// JSONException branch even when code is non-zero.
					String itemString = data.getString("items");

					if(code==0)
					{


						// A successful response hides the no-data view before the list is parsed.
						noDataView.setVisibility(View.GONE);



						Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
						// Page 1 replaces awardList with the parsed list, while later pages are
						// parsed into moreAwardList and appended by the handler.
						if(pageIndex==1){

							try{

								awardList=gson.fromJson(itemString, new TypeToken<List<UserTaskAwardModel>>(){}.getType());
								uiHandler.sendEmptyMessage(0);

							}catch(Exception ex){
								// A Gson parse failure leaves the current list untouched and only
								// stops the dialog and re-enables loading.
								if(loadingDialog!=null) loadingDialog.hide();
								canLoadMore=true;

							}

						}
						else {
							try{

								moreAwardList=gson.fromJson(itemString, new TypeToken<List<UserTaskAwardModel>>(){}.getType());
								uiHandler.sendEmptyMessage(1);
							}catch(Exception ex){
								if(loadingDialog!=null) loadingDialog.hide();
								canLoadMore=true;

							}
						}

					} else {

						if(loadingDialog!=null) loadingDialog.hide();

						canLoadMore=true;

						// A non-zero code means no rows: with nothing loaded it shows the empty
						// view, otherwise it shows the no-more-data toast.
						if(awardList.size()==0){
							noDataView.setVisibility(View.VISIBLE);
						}
						else{

							Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
						}


					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(loadingDialog!=null) loadingDialog.hide();
					canLoadMore=true;
				}
			}
		});
	}


	/**
	 * Clears the list only when both the adapter and awardList have rows, then attaches a new
	 * adapter over the empty list so old rows disappear before the reload arrives.
	 */
	public void resetAwardList() {
		BaseAdapter adapter = (BaseAdapter)listView.getAdapter();
		if(adapter!=null&&adapter.getCount()>0&&awardList.size()>0){
			awardList.clear();
			listView.setAdapter(new TaskAwardAdapter(awardList,listView,context,userId,sessionCode));
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab sets its filter, restyles the tabs, returns to page 1, clears the shown list
		// and reloads.
		switch (v.getId()) {
			case R.id.topbutton1:
				statusFilter=0;
				updateTabStyles();
				pageIndex=1;
				resetAwardList();
				loadAwardList();
				break;
			case R.id.topbutton0:
				statusFilter=-1;
				updateTabStyles();
				pageIndex=1;
				resetAwardList();
				loadAwardList();
				break;

			case R.id.topbutton2:
				statusFilter=1;
				updateTabStyles();
				pageIndex=1;
				resetAwardList();
				loadAwardList();
				break;

			case R.id.content_bar_back:
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		// A "login" key means no login, and mtype "0" means no identity has been chosen. In both
		// cases the next screen is started, but this activity does not inflate its layout or fetch
		// anything.
		Map<String, Object> userdata = toolsActivity.validatelogin();

		if (userdata.containsKey("login")) {
			//尚未登陆
			startActivity(new Intent(context, LoginActivityNew.class));
		} else
		{
			if (userdata.get("mtype").toString().equals("0")) {
				//尚未选择身份
				startActivity(new Intent(context, IdentitySelection.class));
			} else
			{
				userId = userdata.get("uid").toString();
				sessionCode = userdata.get("scode").toString();

				rootView = getLayoutInflater().inflate(R.layout.activity_my_task_award, null);

				effectType = Effectstype.Flipv;

				setContentView(rootView);
				initViews(rootView);
			}
		}
	}

	@Override
	public void onRefresh(PullDownScrollView view) {
		// Waits 2000 ms and then reloads page 1 unless the activity is finishing. finishRefresh is
		// called with the current time right after the request is sent, not after the response
		// arrives.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				pageIndex=1;
				loadAwardList();

				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				String time = format.format(new Date());
				refreshLayout.finishRefresh("上次刷新时间:" + time);
			}
		}, 2000);
	}
}
