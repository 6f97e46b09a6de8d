/*
 * Fetches a list of city names from the server, shows them in a fast-scroll list, filters them as
 * the user types, and hands the chosen name back to the caller. The `loadCityList` callback parses
 * the cities into `CityItem` objects, stores them in `cityItems` and posts to `handler`, which
 * builds the full-list adapter. Each text change cancels any unfinished `SearchTask` and starts a
 * new one. That task filters `cityItems` in the background, then publishes `searchResults` and
 * `searchMode` and swaps the adapter. A click reads the row from whichever list `searchMode`
 * selects and returns it through `returnArea`.
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.lantenix.lexiang.adapter.CityListAdapter;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.ProvinceCity;
import com.lantenix.lexiang.commonlib.widget.ContactItemInterface;
import com.lantenix.lexiang.commonlib.widget.ContactListViewImpl;
import com.lantenix.lexiang.commonlib.widget.pinyin.PinYin;
import com.lantenix.lexiang.model.CityItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityListActivity extends Activity implements TextWatcher,
		View.OnClickListener {

	private ContactListViewImpl listView;
	private EditText searchInput;
	private String query;

	private TextView titleView;
	private View backButton;
	private Context context = this;
	private CityListAdapter adapter;
	private Object lock = new Object();
	/**
	 * Stays null until the city request succeeds, so a search typed before then finds nothing.
	 */
	List<ContactItemInterface> cityItems;
	List<ContactItemInterface> searchResults;
    /**
     * Selects whether a clicked position indexes `searchResults` or `cityItems`; it must match the
     * adapter currently shown.
     */
    boolean searchMode = false;
	private SearchTask searchTask = null;
	
	/**
	 * Created with the looper of the thread that builds the activity, so the adapter is set on
	 * that thread rather than in the network callback.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adapter = new CityListAdapter(CityListActivity.this,
					R.layout.city_item, cityItems);
			// Reset so that clicks index `cityItems`, which is the list this new adapter shows.
			searchMode = false;
			listView.setAdapter(adapter);
		}
	};

	
	private void loadCityList(){
		
		Map<String, String> paramsmap = new HashMap<String, String>();
		ProvinceCity.getCityList(paramsmap, new HttpHelper.HttpStatusListener() {

			@Override
			public void failed(String err) {
				Log.i("CityList", err);

			}

			@Override
			public void success(String responseVal) {
				try {
					JSONObject responseObj = new JSONObject(responseVal);
					int code = responseObj.getInt("code");
					if (code == 0 && responseObj.has("items")) {
						// `items` is read as text and parsed again, so the reply may carry it
						// either as a nested object or as a JSON string, e.g.
						// {"code":0,"items":{"cities":["A","B"]}}.
						String listItem = responseObj.getString("items");

						List<ContactItemInterface> li = new ArrayList<ContactItemInterface>();
						try {
							JSONObject job = new JSONObject(listItem);

							JSONArray items2 = job
									.getJSONArray("cities");
							for (int j = 0; j < items2.length(); j++) {
								String city = items2.getString(j);
								li.add(new CityItem(city,PinYin.getPinYin(city)));
							}
							// Assigned before the message is posted so the handler sees the
							// complete list.
							cityItems = li;
							handler.sendEmptyMessage(0);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						Log.i("CityList", responseObj.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		
		
	}
	public void returnArea(String area) {
		Intent intent = new Intent();
		intent.putExtra("area", area);
		// Result code 24 and the extra key "area" are what the starting activity receives.
		setResult(24, intent);
		finish();
	}
	@Override
	public void afterTextChanged(Editable arg0) {
		// Uppercased so that full names, which are uppercased in `search`, match regardless of
		// case; nicknames are compared as stored.
		query = searchInput.getText().toString().trim().toUpperCase();
		// `cancel` stops an older task's `onPostExecute` from running, so stale results cannot
		// overwrite the newest query's list.
		if (searchTask != null
				&& searchTask.getStatus() != AsyncTask.Status.FINISHED) {
			try {
				searchTask.cancel(true);
			} catch (Exception e) {
				Log.i("MainActivity2", "Fail to cancel running search task");
			}
		}
		searchTask = new SearchTask();
		searchTask.execute(new String[]{query});
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.content_bar_back:
			finish();
			break;
		
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.citylist);
		searchResults = new ArrayList<ContactItemInterface>();
		

		loadCityList();
		listView = (ContactListViewImpl) this.findViewById(R.id.listview);
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView arg0, View arg1, int arg2,
					long arg3) {
				List<ContactItemInterface> myListContent ;

				if(searchMode){
					myListContent = searchResults;
				}else{
					myListContent =cityItems;
				}
				
				
				// `arg2` is the row position in the adapter that was built from the list
				// `searchMode` selects.
				ContactItemInterface entry = myListContent.get(arg2);
				returnArea(entry.getDisplayInfo());

			}

		});

		backButton= findViewById(R.id.content_bar_back);
		titleView = (TextView) findViewById(R.id.content_bar_title);
		titleView.setText("选择地区");
		backButton.setOnClickListener(this);
		searchInput = (EditText) findViewById(R.id.input_search_query);

		searchInput.addTextChangedListener(CityListActivity.this);
		   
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
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}
	// **********************
	// Search Task *
	// **********************

	private class SearchTask extends AsyncTask {
		/**
		 * Each task fills its own list, so a cancelled task never alters the shared
		 * `searchResults`.
		 */
		private List<ContactItemInterface> taskResults = new ArrayList<ContactItemInterface>();
		private boolean taskSearchMode = false;

		@Override
		protected Object doInBackground(Object[] params) {
			return search((String[]) params);
		}
		
		/**
		 * Runs off the main thread and always returns null; the results travel in `taskResults`.
		 * For example, query "BEI" matches a full name "Beijing" because "BEIJING" contains it.
		 */
		protected String search(String... filterStr) {
			String query = filterStr[0];
			// An empty query leaves searchMode false and searchResults empty, which restores the
			// full city list. Both are applied on the main thread in onPostExecute.
			taskSearchMode = query.length() > 0;
			// Read once into a local, so the loop keeps walking one list even if `cityItems` is
			// reassigned meanwhile.
			List<ContactItemInterface> items = cityItems;
			if(taskSearchMode && items != null){
				for (ContactItemInterface item : items) {
                      // The cast holds because `loadCityList` adds only `CityItem` instances.
                      CityItem aItem = (CityItem) item;
                      boolean x = aItem.getFullName().toUpperCase().indexOf(query)>-1;
                      boolean y = aItem.getNickName().indexOf(query)>-1;
                      if(x||y) taskResults.add(item);
				}
			}
			
			
			return null;
		}
		@Override
		protected void onPostExecute(Object resultObj) {
			searchResults = taskResults;
			searchMode = taskSearchMode;
			// `resultObj` is always null here; `showResults` ignores its argument.
			showResults((String) resultObj);

		}
		protected void showResults(String results) {
			synchronized (lock) {
				// Display to screen
				if(searchMode){
					CityListAdapter itemAdapter = new CityListAdapter(
			                context, R.layout.city_item, searchResults);
			            
				   // The adapter and the list view both get the same mode so that they agree on
				   // how to lay out rows.
				   itemAdapter.setInSearchMode(true);
				   listView.setInSearchMode(true);
				   listView.setAdapter(itemAdapter);
				
				}else{
					CityListAdapter itemAdapter = new CityListAdapter(context,
							R.layout.city_item, cityItems);
					 itemAdapter.setInSearchMode(false);
				     listView.setInSearchMode(false);
					listView.setAdapter(itemAdapter);
				}
				
			}

		}
	}
}
