/*
 * Shows a bottom-anchored dialog that loads the province list over HTTP and lets the user filter
 * it and pick one province. getProvinceData parses the reply into ProvinceItem objects, stores
 * them in contactList, and posts to myHandler, which puts the adapter on the list. Each edit of
 * the search box starts a SearchListTask; its onPostExecute swaps filterList and inSearchMode and
 * rebuilds the adapter. A tap maps the position through whichever list is active, passes the
 * ProvinceItem to the ChangeProvinceListener, then dismisses.
 */
package com.lantenix.lexiang.commonlib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.lantenix.lexiang.commonlib.R;
import com.lantenix.lexiang.commonlib.adapter.ProvinceAdapter;
import com.lantenix.lexiang.commonlib.model.ProvinceItem;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.ProvinceCity;
import com.lantenix.lexiang.commonlib.widget.ContactItemInterface;
import com.lantenix.lexiang.commonlib.widget.ContactListViewImpl;
import com.lantenix.lexiang.commonlib.widget.pinyin.PinYin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户切换省份的dialog
 *
 */
public class ProvinceViewDialog extends Dialog implements TextWatcher, View.OnClickListener {

	private EditText searchBox;
	private ContactListViewImpl lvList;
	private Button button1;
	private Context context;
	private ProvinceItem currProvince;
	/**
	 * Full province list. It is null until the first successful response, and it is replaced as a
	 * whole rather than edited in place.
	 */
	List<ContactItemInterface> contactList;
	/**
	 * Matches from the last search that finished. It starts empty, so it is never null when read
	 * in search mode.
	 */
	List<ContactItemInterface> filterList;
	private String searchString;
	private LayoutInflater dialogInflater;
	private Object searchLock = new Object();
    /**
     * Set in onPostExecute together with the adapter, and read by item clicks. It decides whether
     * list positions index filterList or contactList.
     */
    boolean inSearchMode = false;
	private SearchListTask curSearchTask = null;
	private ProvinceAdapter adapter;
    /**
     * Created on the thread that builds the dialog, so the list update runs there and not inside
     * the HTTP callback.
     */
    Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A query typed before the list arrived is run again on the loaded list.
			if (inSearchMode) {
				// afterTextChanged ignores its argument and rereads searchBox, so passing null is
				// fine.
				afterTextChanged(null);
				return;
			}
			adapter = new ProvinceAdapter(context, R.layout.city_item, contactList);
			lvList.setAdapter(adapter);
		}
	};
	private ChangeProvinceListener myListener;
 
	public ProvinceViewDialog(Context context,ChangeProvinceListener listener,ProvinceItem currProvince) {
 
		super(context);
 
		this.context = context;
		myListener = listener;
		this.currProvince = currProvince;
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_privincelist);
		dialogInflater = this.getLayoutInflater();
		
		filterList = new ArrayList<ContactItemInterface>();
		
		lvList = (ContactListViewImpl) this.findViewById(R.id.listview);
		lvList.setFastScrollEnabled(true);
		button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(this);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
		   public void onItemClick(AdapterView parent, View v, int position, long id) {  
				ProvinceItem item = null;
				// Positions refer to the adapter currently shown, so a filtered position such as 0
				// must index filterList and not contactList.
				if(inSearchMode){
					item = (ProvinceItem)filterList.get(position); 
				}else{
					item = (ProvinceItem)contactList.get(position); 
				}
				myListener.refreshActivity(item);
				ProvinceViewDialog.this.dismiss();
		   }  
		  }); 
		
 
		this.searchBox = (EditText) this.findViewById(R.id.input_search_query);
 
		this.searchBox.addTextChangedListener(this);
		 
		// Called last so that lvList and the handler exist when the response arrives.
		getProvinceData();
	}
	
	/**
	 * 获取省份列表
	 */
	private void getProvinceData(){
		Map<String, String> params = new HashMap<String, String>();  
        ProvinceCity.getProvinceList(params, new HttpHelper.HttpStatusListener()  
        {  
            @Override  
            public void success(String msg)  
            {  
            	try {
					JSONObject json=new JSONObject(msg);
					// Only code 0 with an items key is parsed. Otherwise the server's msg is
					// logged and the list stays as it was.
					if(json.getInt("code") == 0){
						if(json.has("items")){
							String contact = json.getString("items");
							List<ContactItemInterface> list = new ArrayList<ContactItemInterface>();
							JSONArray mJSONABject;
							try {
								mJSONABject = new JSONArray(contact);
								int iJSONLength = mJSONABject.length();
								for(int i = 0;i<iJSONLength;i++){
									String reportItem = mJSONABject.getString(i);
									JSONObject itemJSONObject = new JSONObject(reportItem);
									// Every element needs provname, documentnum and provid. A
									// missing key throws, and contactList is then left unchanged.
									list.add(new ProvinceItem(itemJSONObject.getString("provname"),itemJSONObject.getString("documentnum"),itemJSONObject.getString("provid"),PinYin.getPinYin(itemJSONObject.getString("provname"))));
								}
								// Assigned only after every element has parsed, so a partly built
								// list is never exposed.
								contactList = list;
								myHandler.sendEmptyMessage(0); 
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							Log.i("ProvinceList",json.getString("msg"));
						}
					}else{
						Log.i("ProvinceList",json.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }  
              
            @Override  
            public void failed(String msg)  
            {  
            	Log.i("ProvinceList",msg);
            }  
        }); 
	}
	@Override
	public void afterTextChanged(Editable s) {

		// Trimmed and upper-cased here, because doInBackground compares it with upper-cased full
		// names.
		this.searchString = this.searchBox.getText().toString().trim().toUpperCase();
		
		if (curSearchTask != null && curSearchTask.getStatus() != AsyncTask.Status.FINISHED) {
			try {
				// A cancelled AsyncTask skips onPostExecute, so an older, slower query cannot
				// overwrite a newer result.
				curSearchTask.cancel(true);
			} catch (Exception e) {
				Log.i("ProvinceDialog",
						"Fail to cancel running search task");
			}
		}
		
		curSearchTask = new SearchListTask();
		
		String[] params = new String[] { searchString };
		
		curSearchTask.execute(params);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * Stretches the dialog to the width of the given activity's display.
	 */
	public void fillView(Activity a) {
 
		Display display = a.getWindowManager().getDefaultDisplay();
		 
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		 
		params.width = display.getWidth();
		 
		this.getWindow().setAttributes(params);
		 
	}

	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.button1) {
			 
			this.dismiss();
		}

	}

	
	@Override
	protected void onStop() {
 
		super.onStop();
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		
	}

	@Override
	public void show() {
		Window w = getWindow();
		// Set before super.show so that the position and animation apply to this showing.
		w.setGravity(Gravity.BOTTOM);
		w.setWindowAnimations(R.style.mystyle);
		super.show();
	}
	
	private class SearchListTask extends AsyncTask<String, Void, String> {
		
		private List<ContactItemInterface> resultList;
		private boolean resultMode;
		
		@Override
		protected String doInBackground(String... searchtargets) {
			
			List<ContactItemInterface> found = new ArrayList<ContactItemInterface>();
			String searchString = searchtargets[0];
			// An empty query turns search mode off and yields an empty result. onPostExecute then
			// shows contactList again.
			boolean searchMode = searchString.length() > 0;
			List<ContactItemInterface> source = contactList;
			String lowerSearch = searchString;
			// Before the list has loaded, source is null, so search mode comes back with no
			// matches. The handler reruns the search once data arrives.
			if (searchMode && source != null) {
				for (ContactItemInterface contact : source) {
					ProvinceItem contactItem = (ProvinceItem) contact;
					// For example, the query "BE" matches any item whose upper-cased full name
					// contains "BE".
					boolean foundFullNameMatch = (contactItem.getFullName()
							.toUpperCase().indexOf(lowerSearch) > -1);
						
					// The province name is compared as stored, with no case change.
					boolean foundNumMatch = (contactItem.getProvName().indexOf(lowerSearch) > -1);

					boolean addThis = (foundFullNameMatch || foundNumMatch);
					if (addThis) {
						found.add(contact);
					}
				}
			}
			resultList = found;
			resultMode = searchMode;
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			// Runs on the UI thread and swaps filterList and inSearchMode together with the
			// adapter, so item clicks see a matching pair.
			synchronized (searchLock) {
				
				filterList = resultList;
				inSearchMode = resultMode;
				if (inSearchMode) {
					ProvinceAdapter adapter = new ProvinceAdapter(context, R.layout.city_item, filterList);
					adapter.setInSearchMode(true);
					lvList.setInSearchMode(true);
					lvList.setAdapter(adapter);
				} else {
					ProvinceAdapter adapter = new ProvinceAdapter(context, R.layout.city_item, contactList);
					adapter.setInSearchMode(false);
					lvList.setInSearchMode(false);
					lvList.setAdapter(adapter);
				}
			}
		}
	}
	
	public interface ChangeProvinceListener {  
	    
		/**
		 * Receives the tapped province before the dialog dismisses itself.
		 */
		void refreshActivity(ProvinceItem info );  
	  
	}
}
