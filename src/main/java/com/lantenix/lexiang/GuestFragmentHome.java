/*
 * Shows a home screen of tasks fetched from the server, with a tag filter bar, a scrolling notice
 * line and a city label filled in from a Baidu location fix or a city picker. Network listeners
 * parse each response into taskList (first page or tag change) or moreTaskList (later page), then
 * post a message to dataHandler, which rebuilds or updates the list adapter. canLoadMore is shared
 * by the scroll listener, the page request and the handler, so that only one extra-page load runs
 * at a time. Location lookup starts only after the user-info request succeeds, and its result
 * reaches the UI through locationHandler.
 */
package com.lantenix.lexiang;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantenix.lexiang.adapter.TaskListAdapter2;
import com.lantenix.lexiang.application.MyApplication;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.lantenix.lexiang.commonlib.netconn.User;
import com.lantenix.lexiang.database.HistoryDbManager;
import com.lantenix.lexiang.dialog.LoadingDialog2;
import com.lantenix.lexiang.model.TaskListModel;
import com.lantenix.lexiang.ui.MyMarqueeTextView;
import com.lantenix.lexiang.ui.MyScrollView;
import com.lantenix.lexiang.ui.PullDownScrollView;
import com.lantenix.lexiang.ui.RefreshHeaderView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, radio-group and pull-to-refresh listener; onCheckedChanged has an empty
 * body, so radio changes do nothing here.
 */
public class GuestFragmentHome extends Fragment implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener, PullDownScrollView.RefreshListener {
    private Context context;
    private TextView backText, titleText, rightText, cityText,downText;
    private ImageView searchButton;

    private MyMarqueeTextView noticeText;
    private ListView jobListView;
    private TaskListAdapter2 taskAdapter;
    private LinearLayout tagContainer;
    private LoadingDialog2 loadingDialog;
    HistoryDbManager helper;
    /**
     * Set back to true whenever the first page is requested, and set to false when a later page
     * comes back empty.
     */
    private boolean hasMore = true;
    /**
     * One-based page number; the value 1 makes loadJobs send the first-page request, and any other
     * value is sent as the "page" parameter.
     */
    private int pageIndex = 1;
    /**
     * The list the adapter shows and that item-click positions index into; first-page and tag
     * loads replace it with a new list, and later pages are appended to it.
     */
    private List<TaskListModel> taskList = new ArrayList<TaskListModel>();
    /**
     * Holds only the most recently fetched extra page until dataHandler appends it to taskList.
     */
    private List<TaskListModel> moreTaskList = new ArrayList<TaskListModel>();
    private Boolean enabled = true;
    /**
     * Compared with each located city; a located city that differs from it is copied into
     * selectedCity.
     */
    private String currentCity = "";
    /**
     * City whose abbreviated form is shown in cityText; set by a location fix or by the city
     * picker's result.
     */
    private String selectedCity = "";
    private String userId = "";
    private String sessionCode = "";
    private String selectedTag = "";

    private LocationClient locationClient = null;
    private LocationClientOption locationOption = null;


    private MyScrollView homeScroll;
    private int maxRetry = 3;
    private int scrollY = 0;
    /**
     * Gate for scroll-triggered paging: the scroll listener clears it before a request, and
     * handler messages 0 and 1, a failed page request and a non-zero page response code set it
     * back; if none of these runs, bottom-of-list loads stay blocked.
     */
    private Boolean canLoadMore = true;
    private PullDownScrollView pullDownScroll;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment; what 0 (default branch) rebuilds the adapter, 1 appends a page, 2 only
     * shows a toast.
     */
    Handler dataHandler = new Handler() {

        public void handleMessage(Message msg) {
            Log.d("Message", msg.toString());
            switch (msg.what) {
                case 1:
                    Log.d("Message", "");
                    if (taskAdapter != null) {
                        // An empty extra page means the end was reached: a toast is shown, hasMore
                        // becomes false and taskList is left as it was.
                        if(moreTaskList.size()>0) {
                            taskList.addAll(moreTaskList);
                            taskAdapter.setTasks(taskList);
                        }
                        else{
                            Toast.makeText(context,"没有更多数据",Toast.LENGTH_SHORT).show();
                            hasMore = false;
                        }
                    }
                    canLoadMore = true;
                    break;
                case 2:
                    Toast.makeText(context,"没有更多数据",Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Log.d("Message", "");
                    // Any what other than 1 and 2 lands here; the toast only flags an empty
                    // result, and the adapter is still rebuilt.
                    if(taskList.size() == 0){
                        Toast.makeText(context,"没有更多数据",Toast.LENGTH_SHORT).show();
                    }
                    if (jobListView != null) {
                        // A fresh adapter over the current taskList is what makes a replaced list
                        // (first page, tag change, refresh) visible, since those paths assign a
                        // new list object instead of changing the old one.
                        taskAdapter = new TaskListAdapter2(taskList, jobListView, context, 0,0,0);
                        jobListView.setAdapter(taskAdapter);
                    }
                    canLoadMore = true;
                    break;
            }
        }
    };


    /**
     * Expects code 0 and an "items" JSON object; only its "notify" string is used, put into the
     * marquee, and parse errors are just logged.
     */
    HttpHelper.HttpStatusListener focusPicListener = new HttpHelper.HttpStatusListener() {
        @Override
        public void failed(String message) {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void success(String str) {
            try {

                JSONObject json = new JSONObject(str);
                int code = json.getInt("code");
                if (code == 0 && json.has("items")) {
                    String items = json.getString("items");
                    JSONObject itemJson = new JSONObject(items);
                    if (itemJson.has("notify"))
                        noticeText.setText("" + itemJson.getString("notify"));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container,
                false);
        // The host activity serves as context for every view, dialog and toast built below, so it
        // must be set before initViews; the scroll listener also casts it to Activity.
        context = getActivity();
        initViews(rootView);

        return rootView;
    }

    /**
     * Shortens a city name for the title bar: text with "#" is first cut to characters 1..3 (or
     * 1..2 when four chars or fewer), then anything longer than two chars becomes two chars plus
     * "...".
     */
    private String abbreviate(String text) {
        if (text.contains("#")) {
            if (text.length() > 4) {
                // Example: "#ABCDE" has length 6, so it becomes "ABC", and the final step turns
                // that into "AB...".
                text = text.substring(1, 4);
            } else {
                text = text.substring(1, 3);
            }
        }
        // Example: "Shanghai" becomes "Sh..."; a name of two characters or fewer comes back
        // unchanged.
        return text.length() > 2 ? text.substring(0, 2) + "..." : text;
    }

    private void initViews(View rootView) {
        // The user-info call uses uid "-1"; its response is only logged, but its success is the
        // one place that starts the location lookup, so a failed call means no city is located.
        Map<String, String> params = new HashMap<>();
        params.put("uid", "-1");
        params.put("scode", "");
        User.getUserInfo(params, new HttpHelper.HttpStatusListener() {
            @Override
            public void failed(String message) {
                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String str) {
                Log.e("test12", str);
                startLocation();
            }
        });
        tagContainer = (LinearLayout)rootView.findViewById(R.id.taglinear);
        loadingDialog = new LoadingDialog2(context);
        helper = new HistoryDbManager(context);
        context.getPackageManager();

        backText = (TextView) rootView.findViewById(R.id.content_bar_back);
        backText.setVisibility(View.GONE);
        titleText = (TextView) rootView.findViewById(R.id.content_bar_title);
        titleText.setText("");
        cityText = (TextView) rootView.findViewById(R.id.content_bar_backright);
        cityText.setVisibility(View.VISIBLE);
        cityText.setText("");
        cityText.setOnClickListener(this);
        rightText = (TextView) rootView.findViewById(R.id.content_bar_right);
        rightText.setText("");
        rightText.setOnClickListener(this);
        rightText.setVisibility(View.VISIBLE);
        downText = (TextView)rootView.findViewById(R.id.content_bar_down);
        downText.setVisibility(View.VISIBLE);
        downText.setOnClickListener(this);

        pullDownScroll = (PullDownScrollView)rootView.findViewById(R.id.refresh_root);
        homeScroll = (MyScrollView)rootView.findViewById(R.id.home_scroll);
        pullDownScroll.setRefreshListener(this);
        // Pull-down gestures show a RefreshHeaderView and call back into onRefresh.
        pullDownScroll.setPullDownElastic(new RefreshHeaderView(context));

        searchButton = (ImageView)rootView.findViewById(R.id.searchbth);
        searchButton.setOnClickListener(this);
        noticeText = (MyMarqueeTextView) rootView.findViewById(R.id.notice_text);

        // The notice request carries no parameters; its result goes to focusPicListener.
        Task.getFocusPic(new HashMap<String, String>(), focusPicListener);
        jobListView = (ListView) rootView.findViewById(R.id.guest_joblist_listview);
        // pageIndex must be 1 here so loadJobs takes the first-page branch; the 0 argument is not
        // read by loadJobs.
        pageIndex = 1;
        loadJobs(0);
        loadTags();
        jobListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The click position indexes taskList directly; this matches because every path
                // that replaces taskList also rebuilds the adapter over it via message 0.
                TaskListModel task = taskList.get(position);
                Intent intent = new Intent(context, GuestTaskInfoActivity.class);
                intent.putExtra("taskid", task.getTaskId());
                intent.putExtra("tasktype", task.getTaskType());
                intent.putExtra("channel", task.getShareChannel());
                startActivity(intent);
            }
        });
        homeScroll.setScrollChangedListener(new MyScrollView.ScrollChangedListener() {
            @Override
            public void onScrollChanged(int scrollY) {

                int viewHeight = homeScroll.getHeight();
                // Measured height of the scroll view's single child, i.e. the full content height,
                // as opposed to the visible height above.
                int scrollViewMeasuredHeight = homeScroll.getChildAt(0).getMeasuredHeight();
                Log.e("ScroolHome", ">>>>>>>>>>>> scrollY="+scrollY+",height="
                        +viewHeight+",scrollViewMeasuredHeight="+scrollViewMeasuredHeight);
                GuestFragmentHome.this.scrollY = scrollY;
                // Reached the bottom: load the next page
                if (viewHeight + scrollY >= scrollViewMeasuredHeight&&canLoadMore) {
                    // Shows the existing dialog at full width if it is hidden, creates one if it
                    // is null, and does nothing if it is already showing.
                    if (loadingDialog != null&&!loadingDialog.isShowing())
                    {
                        loadingDialog.setFullWidth((Activity) context);
                        loadingDialog.show();
                    }
                    else if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog2(context);
                        loadingDialog.show();
                    }
                    // Cleared before the request so repeated scroll events at the bottom do not
                    // start duplicate page loads.
                    canLoadMore = false;
                    // Next page is ceil(size/10)+1, treating ten items as one page: 25 items gives
                    // 2.5 versus 2, rounded up to 3, so page 4; 20 items gives page 3; 0 items
                    // gives page 1, which loadJobs treats as a fresh first-page load.
                    int currentSize = taskList.size();
                    float floatNum = currentSize / 10.0f;
                    int currentNum = taskList.size() / 10;
                    currentNum = (floatNum > currentNum) ? currentNum + 1 : currentNum;
                    pageIndex = currentNum+1;
                    // The argument is ignored; the branch is picked by the pageIndex just
                    // computed.
                    loadJobs(1);
                }
            }
        });

    }

    /**
     * Builds the tag bar: one entry is created locally before the request so it is always first,
     * then server tags are appended in response order.
     */
    private void loadTags(){
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout linearlayout = new LinearLayout(context);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, 60);
        TextView textView = new TextView(context);
        linearlayout.setOrientation(LinearLayout.VERTICAL);

        // Each entry's view tag matches its displayed text, and the click path reads getTag() to
        // get the value sent as the "tag" filter.
        linearlayout.setTag("");
        tagContainer.addView(linearlayout,lp);
        // Fixed 60-pixel height with a slight negative top margin and 30 pixels of right spacing
        // between entries.
        lp2.setMargins(0, -5, 30, 0);
        textView.setText("");
        textView.setTextSize(14);
        textView.setTextColor(context.getResources().getColor(R.color.colorRecommentFont));
        textView.setGravity(Gravity.CENTER);
        linearlayout.addView(textView, lp2);
        linearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTagSelected(v);
            }
        });
        // Failures are ignored, which leaves only the locally built first entry in the bar.
        Task.getTagList(new HashMap<String, String>(), new HttpHelper.HttpStatusListener() {
            @Override
            public void failed(String message) {

            }

            @Override
            public void success(String str) {
                try {

                    JSONObject json = new JSONObject(str);
                    int code = json.getInt("code");
                    // Needs code 0 and an "items" JSON array; an element without "tagname" throws,
                    // ending the loop, so earlier tags stay in the bar and later ones are not
                    // added.
                    if (code == 0 && json.has("items")) {
                        String msg = json.getString("items");
                        JSONArray array = new JSONArray(msg);
                        if(array.length()>0){
                            for(int i =0;i<array.length();i++){
                                JSONObject obj = array.getJSONObject(i);
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                LinearLayout linearlayout = new LinearLayout(context);
                                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT, 60);
                                TextView textView = new TextView(context);
                                linearlayout.setOrientation(LinearLayout.VERTICAL);
                                linearlayout.setTag(obj.getString("tagname"));
                                tagContainer.addView(linearlayout,lp);
                                lp2.setMargins(0, -5, 30, 0);
                                textView.setText(obj.getString("tagname"));
                                textView.setTextSize(14);
                                textView.setGravity(Gravity.CENTER);
                                linearlayout.addView(textView, lp2);

                                // Repeats onTagSelected line for line, so any change to
                                // highlighting or to the request has to be made in both places.
                                linearlayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(loadingDialog!=null){
                                            loadingDialog.show();
                                        }
                                        String tag = v.getTag().toString();
                                        // Stored so later pages and pull-to-refresh (both via
                                        // loadJobs) keep filtering by the chosen tag.
                                        selectedTag = tag;
                                        int childCount = tagContainer.getChildCount();
                                        // Resets every entry to the default colour; the cast
                                        // assumes each child of tagContainer is a LinearLayout, as
                                        // both builders in loadTags ensure.
                                        for(int j=0;j<childCount;j++){
                                            LinearLayout linearlayout = (LinearLayout)tagContainer.getChildAt(j);
                                            if(linearlayout.getChildAt(0) instanceof TextView){
                                                TextView textview = (TextView)linearlayout.getChildAt(0);
                                                if(textview!=null){
                                                    textview.setTextSize(14);
                                                    textview.setTextColor(Color.parseColor("#212121"));
                                                }
                                            }
                                        }
                                        LinearLayout seleLayout = (LinearLayout)v;
                                        TextView t = null;
                                        for(int j=0;j<seleLayout.getChildCount();j++){
                                            if(seleLayout.getChildAt(j) instanceof TextView){
                                                t = (TextView)seleLayout.getChildAt(j);
                                                break;
                                            }
                                        }
                                        if(t!=null){
                                            t.setTextSize(14);
                                            t.setTextColor(context.getResources().getColor(R.color.colorRecommentFont));
                                        }
                                        final Map<String, String> params = new HashMap<>();
                                        params.put("uid", userId);
                                        params.put("scode", sessionCode);
                                        params.put("tag", tag);
                                        Task.getAllList(params, new HttpHelper.HttpStatusListener() {
                                            @Override
                                            public void failed(String message) {
                                                if (loadingDialog != null)
                                                    loadingDialog.hide();

                                                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();

                                            }

                                            @Override
                                            public void success(String str) {
                                                Log.e("Message", str);

                                                if (loadingDialog != null)
                                                    loadingDialog.hide();
                                                try {
                                                    JSONObject obj = new JSONObject(str);
                                                    int code = obj.getInt("code");
                                                    String msg = obj.getString("msg");
                                                    String items = obj.getString("items");
                                                    if (code != 0) {
                                                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                                    } else {

                                                        Gson gson = new Gson();
                                                        try {

                                                            // Replaces taskList with a new list; pageIndex needs
                                                            // no reset because the scroll listener works it out
                                                            // again from taskList.size().
                                                            taskList = gson.fromJson(items,new TypeToken<List<TaskListModel>>(){}.getType());

                                                            Log.e("Message", "" + taskList.size());
                                                            dataHandler.sendEmptyMessage(0);
                                                        } catch (Exception jse) {
                                                            Log.d("Message", jse.toString());
                                                            if (loadingDialog != null)
                                                                loadingDialog.hide();
                                                        }

                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The flag is not read; pageIndex alone decides between the first-page request (tag only) and
     * a later-page request (page and tag).
     */
    private void loadJobs(int flag) {
        Log.d("Message", "GetDat Start");
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        if (pageIndex == 1) {
            // A fresh first page means more pages may exist again, whatever an earlier empty page
            // set.
            hasMore = true;
            Map<String, String> firstParams = new HashMap<String, String>();
            firstParams.put("tag", selectedTag);
            // The first-page request sends only the tag, without the uid and scode that a tag
            // selection adds.
            Task.getAllList(firstParams, new HttpHelper.HttpStatusListener() {
                @Override
                public void failed(String message) {
                    if (loadingDialog != null)
                        loadingDialog.hide();

                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void success(String str) {
                    Log.e("Message", str);

                    if (loadingDialog != null)
                        loadingDialog.hide();
                    try {
                        JSONObject obj = new JSONObject(str);
                        int code = obj.getInt("code");
                        String msg = obj.getString("msg");
                        String items = obj.getString("items");
                        // On a non-zero code the server's msg is shown and taskList is kept; no
                        // handler message is sent, so the adapter is not rebuilt.
                        if (code != 0) {
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        } else {

                            Gson gson = new Gson();
                            try {

                                // The TypeToken gives Gson the generic List<TaskListModel> type;
                                // on a parse error the dialog is hidden and no message is sent, so
                                // the old list stays on screen.
                                taskList = gson.fromJson(items,new TypeToken<List<TaskListModel>>(){}.getType());
                                Log.e("Message", "" + taskList.size());
                                dataHandler.sendEmptyMessage(0);
                            } catch (Exception jse) {
                                Log.d("Message", jse.toString());
                                if (loadingDialog != null)
                                    loadingDialog.hide();
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Map<String, String> pageParams = new HashMap<String, String>();
            pageParams.put("page", String.valueOf(pageIndex));
            pageParams.put("tag", selectedTag);
            Task.getAllList(pageParams, new HttpHelper.HttpStatusListener() {
                @Override
                public void failed(String message) {
                    if (loadingDialog != null)
                        loadingDialog.hide();
                    // Re-opened so a later scroll to the bottom can retry the same page.
                    canLoadMore = true;

                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void success(String str) {
                    Log.e("Message", str);

                    if (loadingDialog != null)
                        loadingDialog.hide();

                    try {
                        JSONObject obj = new JSONObject(str);
                        int code = obj.getInt("code");
                        String msg = obj.getString("msg");
                        String items = obj.getString("items");
                        if (code != 0) {
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            // Also re-opened here so a server-side refusal does not leave paging
                            // blocked.
                            canLoadMore = true;
                        } else {

                            Gson gson = new Gson();
                            try {

                                // The page is kept apart from taskList; message 1 appends it, or
                                // marks the end if it is empty.
                                moreTaskList = gson.fromJson(items,new TypeToken<List<TaskListModel>>(){}.getType());
                                Log.e("Message", "" + moreTaskList.size());
                                dataHandler.sendEmptyMessage(1);
                            } catch (Exception jse) {

                                if (loadingDialog != null)
                                    loadingDialog.hide();
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Used by the locally built first tag entry: highlights the tapped entry, stores its tag, and
     * reloads the first page for that tag.
     */
    private void onTagSelected(final View v) {
        if(loadingDialog!=null){
            loadingDialog.show();
        }
        String tag = v.getTag().toString();
        selectedTag = tag;
        int childCount = tagContainer.getChildCount();
        for(int j=0;j<childCount;j++){
            LinearLayout linearlayout = (LinearLayout)tagContainer.getChildAt(j);
            if(linearlayout.getChildAt(0) instanceof TextView){
                TextView textview = (TextView)linearlayout.getChildAt(0);
                if(textview!=null){
                    textview.setTextSize(14);
                    // Size 14 is used for both states, so only the colour (#212121 versus
                    // colorRecommentFont) shows which tag is selected.
                    textview.setTextColor(Color.parseColor("#212121"));

                }
            }
        }
        LinearLayout seleLayout = (LinearLayout)v;
        TextView t = null;
        for(int j=0;j<seleLayout.getChildCount();j++){
            if(seleLayout.getChildAt(j) instanceof TextView){
                t = (TextView)seleLayout.getChildAt(j);
                break;
            }
        }
        if(t!=null){
            t.setTextSize(14);
            t.setTextColor(context.getResources().getColor(R.color.colorRecommentFont));

        }

        // Sends uid, scode and tag with no "page" parameter, so the response is treated as a
        // replacement first page.
        final Map<String, String> params = new HashMap<>();
        params.put("uid", userId);
        params.put("scode", sessionCode);
        params.put("tag", tag);
        Task.getAllList(params, new HttpHelper.HttpStatusListener() {
            @Override
            public void failed(String message) {
                if (loadingDialog != null)
                    loadingDialog.hide();

                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void success(String str) {
                Log.e("Message", str);

                if (loadingDialog != null)
                    loadingDialog.hide();

                try {
                    JSONObject obj = new JSONObject(str);
                    int code = obj.getInt("code");
                    String msg = obj.getString("msg");
                    String items = obj.getString("items");
                    if (code != 0) {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    } else {

                        Gson gson = new Gson();
                        try {

                            taskList = gson.fromJson(items,new TypeToken<List<TaskListModel>>(){}.getType());
                            Log.e("Message", "" + taskList.size());
                            dataHandler.sendEmptyMessage(0);
                        } catch (Exception jse) {
                            Log.d("Message", jse.toString());
                            if (loadingDialog != null)
                                loadingDialog.hide();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume, so page tracking for "home" covers the time the
        // fragment is resumed.
        MobclickAgent.onPageEnd("home");
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.content_bar_down:
                intent = new Intent(context, CityListActivity.class);
                // Request code 23; onActivityResult matches on result code 24 instead of this
                // request code.
                startActivityForResult(intent, 23);
                break;
            case R.id.content_bar_right:
                intent = new Intent(context, LoginActivityNew.class);
                startActivity(intent);
                break;
            case R.id.searchbth:
                intent = new Intent(context, SearchTaskActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void startLocation() {

        // Both coarse and fine location must be granted; if either is missing both are requested
        // with code 2, and onRequestPermissionsResult calls back into this method.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2);
        } else {
            locationClient = new LocationClient(context);
            // The SDK callback only wraps the fix in a what=1 message, so all view updates happen
            // in locationHandler.
            locationClient.registerLocationListener(new BDLocationListener() {

                @Override
                public void onReceiveLocation(BDLocation location) {
                    Message locationMsg = locationHandler.obtainMessage();
                    locationMsg.obj = location;
                    locationMsg.what = 1;
                    locationHandler.sendMessage(locationMsg);

                }
            });
            locationOption = new LocationClientOption();
            locationOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
            locationOption.setCoorType("");
            // The handler stops and discards the client after the first fix, so only one result is
            // used whatever the scan span.
            locationOption.setScanSpan(0);
            locationOption.setIsNeedAddress(true);
            locationOption.setOpenGps(true);
            locationOption.setLocationNotify(true);
            locationOption.setIsNeedLocationDescribe(true);
            locationOption.setIsNeedLocationPoiList(true);
            locationOption.setIgnoreKillProcess(false);
            locationOption.SetIgnoreCacheException(false);
            locationOption.setEnableSimulateGps(false);
            locationClient.setLocOption(locationOption);
            locationClient.start();

        }
    }

    /**
     * Overrides dispatchMessage rather than handleMessage; only what 1 (a location fix) is acted
     * on.
     */
    Handler locationHandler = new Handler() {

        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    BDLocation location = (BDLocation) msg.obj;
                    LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
                    // Coordinates go to the application singleton so other screens can read the
                    // last fix.
                    MyApplication.getInstance().setLocation(point);
                    String area = location.getCity();
                    // A null city or the literal string "false" counts as no city, so selectedCity
                    // keeps its previous value.
                    if (area != null && !area.equals("false")) {
                        Log.e("area", area);
                        // The brackets make a character class, so each single listed character
                        // (and "|") is removed wherever it appears, e.g. "上海市" becomes "上海".
                        area = area.replaceAll("[省|市|自治区|直辖市]+", "");
                        if (!currentCity.equals(area)) {
                            selectedCity = area;
                        }
                    }

                    // Runs even when no city was obtained, showing the abbreviated previous
                    // selection.
                    String shortCity = abbreviate(selectedCity);
                    cityText.setText(shortCity);
                    backText.setTextColor(Color.parseColor("#999999"));

                    // Stopped and nulled after the first fix so that a later startLocation builds
                    // a fresh client.
                    if (locationClient != null && locationClient.isStarted()) {
                        locationClient.stop();
                        locationClient = null;
                        locationOption = null;
                    }
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // Checks only the result code; a missing or empty "area" extra leaves the current city
        // unchanged.
        if (resultCode == 24) {
            if (resultIntent != null && resultIntent.hasExtra("area")) {
                String area = resultIntent.getStringExtra("area");
                if (!area.equals("")) {
                    selectedCity = area;
                    cityText.setText(abbreviate(selectedCity));
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only coarse permission is re-checked here; startLocation checks both again and may ask
        // once more.
        if (requestCode == 2)
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
            } else {
                startLocation();
            }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRefresh(PullDownScrollView view) {
        // Waits 2000 ms and then does nothing if the activity is gone or finishing, since the
        // fragment's views and context may no longer be usable.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Back to page 1 so loadJobs replaces taskList and message 0 rebuilds the adapter.
                pageIndex = 1;
                loadJobs(1);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String time = sdf.format(new Date());
                // The header is closed with a timestamp right after the request is sent, not when
                // its response arrives.
                pullDownScroll.finishRefresh("上次刷新时间:" + time);
            }
        }, 2000);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Starts "home" page tracking; onPause ends it.
        MobclickAgent.onPageStart("home");
    }
}
