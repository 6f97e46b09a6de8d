/*
 * Runs a keyword search for tasks for a logged-in user and shows the results in a paged list.
 * onCreate checks the login result, then reads the keyword from the launch intent and calls
 * initView, which requests page 1 and wires the item-tap and scroll-to-end listeners. searchTasks
 * sends the request, and its callback parses the JSON "items" array with Gson into taskList for
 * page 1 or newTaskList for later pages. It then posts message 0 or 1 to messageHandler, which
 * builds a new adapter or appends the rows. Pressing search relaunches this same activity with the
 * new keyword and finishes the current one, so each search starts from fresh state.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantenix.lexiang.adapter.TaskListAdapter2;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.lantenix.lexiang.database.HistoryDbManager;
import com.lantenix.lexiang.dialog.LoadingDialog2;
import com.lantenix.lexiang.model.TaskListModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：SearchTaskActivity 描述：搜索任务
 */

public class SearchTaskActivity extends Activity implements View.OnClickListener {
	private View backButton;
	private ImageView searchButton;
	private EditText searchInput;
	private Context context;
	private ListView listView;
	private String userId;
	private String sessionCode;
	private TaskListAdapter2 taskAdapter;
	private LoadingDialog2 loadingDialog;
	HistoryDbManager dataHelper;

	private int listPosition = 0;
	/**
	 * Set to true on every page-1 search and set to false once a later page returns fewer than 10
	 * rows; the scroll listener loads more only while it is true.
	 */
	private boolean hasMore = true;
	/**
	 * A value of 1 replaces the list and any larger value appends to it; the scroll listener
	 * recomputes it from the list size.
	 */
	private int page = 1;

	/**
	 * Rows currently shown; the item-click listener indexes it directly by list position, so it
	 * must stay in step with the adapter.
	 */
	private List<TaskListModel> taskList = new ArrayList<TaskListModel>();
	/**
	 * Holds only the most recently fetched later page until the handler appends it to taskList.
	 */
	private List<TaskListModel> newTaskList = new ArrayList<TaskListModel>();

	private String keyword;

	private void closeActivity() {
		finish();
	}

	// 初始化页面，获取列表信息
	private void initView() {
		// Created before searchTasks so the first request can show the loading dialog.
		loadingDialog = new LoadingDialog2(context);
		dataHelper = new HistoryDbManager(context);
		page = 1;
		context.getPackageManager();
		page = 1;
		searchTasks();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				parent.getAdapter();
				TaskListModel model = taskList.get(position);
				Intent intent = new Intent(context, TaskInfoActivity.class);
				intent.putExtra("taskid", model.getTaskId());
				intent.putExtra("tasktype", model.getTaskType());
				intent.putExtra("channel", model.getShareChannel());
				startActivity(intent);
			}

		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Acts only when scrolling has stopped with the last row visible.
				if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
						&& (view.getLastVisiblePosition() == view.getCount() - 1)) {
					// 列表滚动已停
					if (!hasMore) {
						Toast.makeText(
								context.getApplicationContext(), "已到底部",
								Toast.LENGTH_SHORT).show();
					}
					// Assumes pages of 10 rows: 20 rows gives 20/10+1 = 3, so page 3 is requested,
					// while 7 rows gives 1, which the check below skips because the first page was
					// already short.
					page = taskList.size() / 10 + 1;
					System.out.println("" + taskList.size() + page);
					if (page > 1 && hasMore) {
						searchTasks();
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});
	}

	// 搜索任务
	private void searchTasks() {
		// Shows the dialog only if it is hidden, so repeated scroll triggers do not show it twice.
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}

		if (page == 1) {
			hasMore = true;
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", userId);
			params.put("scode", sessionCode);
			params.put("keyword", keyword);

			params.put("page", "" + page);

			Task.searchTask(params, new HttpHelper.HttpStatusListener() {

				@Override
				public void success(String response) {
					if (loadingDialog != null) {
						if (loadingDialog.isShowing()) {
							loadingDialog.hide();
						}
					}
					JSONObject jsonObject;

					try {
						jsonObject = new JSONObject(response);
						int code = jsonObject.getInt("code");
						String msg = jsonObject.getString("msg");
						String rest = jsonObject.getString("items");
						if (code == 0) {
							Gson gson = new Gson();
							try {
								// Replaces the list reference outright, so handler case 0 builds a
								// new adapter around it.
								taskList = gson.fromJson(rest,
										new TypeToken<List<TaskListModel>>() {
										}.getType());
								Log.d("DEBUG", "" + taskList.size());

								// The list and adapter are updated in messageHandler rather than
								// inside this callback.
								messageHandler.sendEmptyMessage(0);

							} catch (Exception e) {

								// On a Gson failure only the dialog is hidden; the list is left
								// unchanged.
								if (loadingDialog != null) {
									loadingDialog.hide();

								}

							}

						} else {
							// A non-zero code shows the server's msg text, and nothing reaches the
							// handler.
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void failed(String failMsg) {
					if (loadingDialog != null) {
						loadingDialog.hide();
					}
					Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			// Same request as the page-1 branch, but results go to newTaskList and message 1 so
			// they are appended.
			Map<String, String> newparams = new HashMap<String, String>();
			newparams.put("uid", userId);
			newparams.put("scode", sessionCode);
			newparams.put("keyword", keyword);

			newparams.put("page", "" + page);

			Task.searchTask(newparams, new HttpHelper.HttpStatusListener() {

				@Override
				public void success(String response) {
					if (loadingDialog != null) {
						loadingDialog.hide();
					}
					JSONObject jsonObject;

					try {
						jsonObject = new JSONObject(response);
						int code = jsonObject.getInt("code");
						String msg = jsonObject.getString("msg");
						String rest = jsonObject.getString("items");
						if (code == 0) {
							Gson gson = new Gson();
							try {
								newTaskList = gson.fromJson(rest,
										new TypeToken<List<TaskListModel>>() {
										}.getType());
								Log.d("DEBUG", "" + newTaskList.size());

								messageHandler.sendEmptyMessage(1);

							} catch (Exception e) {

								if (loadingDialog != null) {
									loadingDialog.hide();

								}

							}

						} else {
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void failed(String failMsg) {
					if (loadingDialog != null) {
						loadingDialog.hide();
					}
					Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.content_bar_back:
			closeActivity();
			break;

		case R.id.searchbth:
			String input = searchInput.getText().toString();
			// An empty keyword only shows a prompt and sends no request.
			if (input.equals(""))
				Toast.makeText(context, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
			else {
				// Restarts this activity with the keyword and closes the current one instead of
				// reusing its lists and paging state.
				Intent intent = new Intent(SearchTaskActivity.this,
						SearchTaskActivity.class);
				intent.putExtra("keyword", input);
				startActivity(intent);
				closeActivity();
			}
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Map<String, String> result = toolsActivity.validatelogin();
		// A "login" key in the result means the user is not logged in, so the user is sent to
		// login instead.
		if (result.containsKey("login")) {
			Intent intent = new Intent(this, LoginActivityNew.class);
			startActivity(intent);
			finish();
		} else {
			String type = result.get("mtype").toString();

			// A member type of "0" sends the user to identity selection before search can be used.
			if (type.equals("0")) {
				Intent intent = new Intent(this, IdentitySelection.class);

				startActivity(intent);
				finish();
			} else {
				userId = result.get("uid").toString();
				sessionCode = result.get("scode").toString();
				setContentView(R.layout.searchtask);
				context = this;
				backButton = findViewById(R.id.content_bar_back);
				backButton.setOnClickListener(this);
				searchInput = (EditText) findViewById(R.id.searchkeyword);

				searchButton = (ImageView) findViewById(R.id.searchbth);
				searchButton.setOnClickListener(this);
				listView = (ListView) findViewById(R.id.joblist_listview);

				Intent intent = getIntent();
				// Without a keyword extra, initView is not called, so no search runs and no list
				// listeners are set.
				if (intent.hasExtra("keyword")) {
					keyword = intent.getStringExtra("keyword");
					searchInput.setText(keyword);
					initView();
				}
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of the back key closes the activity; key repeats are ignored.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			closeActivity();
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
		// Dismisses the dialog before the activity goes away so its window is not left attached.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			// Case 0 and any unknown message share this branch, which rebuilds the adapter from
			// taskList; the break keeps it from running case 1.
			default:
				if (taskList.size() == 0) {
					Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();

				}
				System.out.println(taskList);
				taskAdapter = new TaskListAdapter2(taskList, listView, context,
						1, 0, 0);
				listView.setAdapter(taskAdapter);
				break;
			case 1:
				// Appending needs the adapter created by the page-1 response; without it the new
				// rows are dropped.
				if (taskAdapter != null) {
					taskList.addAll(newTaskList);
					taskAdapter.setTasks(taskList);

				}
				// A short page marks the end, for example a response of 4 rows stops further loads
				// from the scroll listener.
				if (newTaskList.size() < 10) {
					Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
					hasMore = false;
				}
			}
		}
	};

}
