/*
 * Builds the home screen: it checks login, inflates the layout, wires the search, area, message
 * and advert controls, and starts server requests for the focus picture and notices, the first
 * task-list page, the tag bar and a home tip, plus a single location fix. Task-list pages come
 * from loadList, whose network callbacks post what 0, 1 or 2 to listHandler, which rebuilds or
 * extends the list view. The fields page, canLoad, taskList and nextTaskList are shared by these
 * steps, so page must be set before loadList runs. Reaching the bottom of the scroll view loads
 * the next page, and pull-to-refresh, a tag tap or a search start again from page 1. When
 * scrolling stops, every video is released unless one is fully on screen. Area changes from
 * location or the city picker go to the server through updateArea, and notice dialogs are recorded
 * in a local SQLite database so they are not shown twice.
 */
package com.lantenix.lexiang;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.gitonway.lee.niftynotification.lib.Effects;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lantenix.lexiang.adapter.TaskListAdapter;
import com.lantenix.lexiang.application.MyApplication;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.model.UserInfoModel;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.lantenix.lexiang.commonlib.netconn.User;
import com.lantenix.lexiang.commonlib.ui.MyLinearLayoutForListView;
import com.lantenix.lexiang.database.HistoryDbManager;
import com.lantenix.lexiang.dialog.LoadingDialog2;
import com.lantenix.lexiang.dialog.TipsDialog;
import com.lantenix.lexiang.model.TaskListModel;
import com.lantenix.lexiang.ui.MyScrollView;
import com.lantenix.lexiang.ui.PullDownScrollView;
import com.lantenix.lexiang.ui.RefreshHeaderView;
import com.lantenix.lexiang.ui.SlideShowView;
import com.lantenix.lexiang.usercontroler.MakeMoneyActivity;
import com.lantenix.lexiang.util.ACache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.newJCVideoPlayerStandard;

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
 * The hosting activity must be HallActivity, because signListener and loadMessageCount cast
 * context to it to reach the tab widget's red dots. The dialogs also cast context to Activity.
 */
public class FragmentHome extends Fragment implements RadioGroup.OnCheckedChangeListener,
        View.OnClickListener, PullDownScrollView.RefreshListener {
    /**
     * Set from getActivity() in onCreateView. Every listener, dialog and database call uses it, so
     * they all assume onCreateView has already run.
     */
    private Context context;
    /**
     * Stays null when onCreateView sends the user to IdentitySelection and returns early.
     */
    private View rootView;
    private MyLinearLayoutForListView listView;
    private TaskListAdapter adapter;
    private LoadingDialog2 loadingDialog;
    HistoryDbManager historyManager;
    private PullDownScrollView refreshScrollView;
    private MyScrollView homeScroll;
    private boolean hasMore = true;
    /**
     * Page number that loadList sends as the "page" parameter. Callers set it first: 1 for a fresh
     * list, or one past the pages already held when scrolling loads more.
     */
    private int page = 1;
    /**
     * All rows shown so far. A page-1 load replaces it and listHandler extends it for later pages.
     */
    private List<TaskListModel> taskList = new ArrayList<>();
    /**
     * Rows of the most recently fetched later page, waiting for listHandler to append them.
     */
    private List<TaskListModel> nextTaskList = new ArrayList<>();
    private PopupWindow popup = null;
    /**
     * Shared handle to the "userdb" database, opened by showHomeTip and showNotifyDialog;
     * closeDatabase closes it and sets it to null.
     */
    private SQLiteDatabase database = null;
    /**
     * Guards bottom-of-scroll loading. onScrollChanged clears it before requesting a page, and the
     * load callbacks or listHandler set it again, so repeated scroll events do not start
     * overlapping requests.
     */
    private boolean canLoad = true;
    private EditText searchText;
    private Boolean checkSign = true;
    /**
     * Compared with the located city to decide whether to send an update, and sent as "oldplace"
     * by updateArea.
     */
    private String currentArea = "";
    private String uid = "";
    private String scode = "";
    private String tag = "";
    private String keyword = "";
    /**
     * When true, listHandler still updates taskList but does not push rows into listView;
     * onCreateView resets it to false.
     */
    private Boolean suppressListUpdate = false;
    private SlideShowView slideShow;
    private LocationClient locationClient = null;
    private LocationClientOption locationOption = null;
    private int scrollY = 0;
    /**
     * False when the login check returns a "login" key. It gates the home tip, the notice dialog
     * and the cached first page.
     */
    private boolean online = false;

    /**
     * Handles the focus-picture response. A "notify" entry may show a notice dialog, and a
     * non-null "homeadv" entry sets the advert image and decides where a tap on it leads.
     */
    HttpHelper.HttpStatusListener focusPicListener = new HttpHelper.HttpStatusListener() {
        @Override
        public void failed(String msg) {
            Toast.makeText(context,"",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void success(String code) {
            try {
                JSONObject obj = new JSONObject(code);
                int status = obj.getInt("code");
                if(status==0){
                    if(obj.has("items")){
                        String items=obj.getString("items");
                        JSONObject jObj = new JSONObject(items);
                        if(jObj.has("notify")){
                            // The notice is shown only to logged-in users; showNotifyDialog then
                            // decides whether this notifyid was already shown.
                            if(online)
                                showNotifyDialog(jObj.getString("notifyid"),"", jObj.getString("notify"));
                        }
                        // homeadv may be missing, or be JSON null, which getString returns as the
                        // text "null", so both cases are excluded before parsing.
                        if(jObj.has("homeadv")&&jObj.getString("homeadv")!=null&&!jObj.getString("homeadv").equals("null")){
                            JSONObject homeBook = new JSONObject(jObj.getString("homeadv"));
                            homeAdvImageUrl=homeBook.getString("t_share_pic");
                            imageLoader.displayImage(""+homeAdvImageUrl,homeAdvImage,displayOptions);
                            // Destinations are tried in this order: task id, then app class name,
                            // then web URL. The first field that is neither empty nor "null" sets
                            // homeAdvType to "0", "1" or "2" and fills its matching field for
                            // onClick.
                            if(!homeBook.getString("t_id").equals("null")&&!homeBook.getString("t_id").equals("")){
                                homeAdvType="0";
                                homeAdvTaskId=homeBook.getString("t_id");
                                homeAdvTaskType=homeBook.optString("t_type");
                            }else if(!homeBook.getString("t_app_class").equals("null")&&!homeBook.getString("t_app_class").equals("")){
                                homeAdvType="1";
                                homeAdvClass=homeBook.getString("t_app_class");
                            }else if(!homeBook.getString("t_app_webclass").equals("null")&&!homeBook.getString("t_app_webclass").equals("")){
                                homeAdvType="2";
                                homeAdvWebUrl=homeBook.getString("t_app_webclass");
                                String pageName=homeBook.getString("t_app_webclass");
                            }

                        }


                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Toggles the red dot on tab index 4 of HallActivity's tab host: shown when the sign-status
     * call returns code 0, hidden for any other code.
     */
    HttpHelper.HttpStatusListener signListener = new HttpHelper.HttpStatusListener() {
        @Override
        public void failed(String msg) {

        }

        @Override
        public void success(String code) {
            MsgAndCode msgModel = MsgAndCode.StringToModel(code);
            if (msgModel.getcode() == 0) {
                ImageView pointImageView = (ImageView) ((HallActivity) context).getMainTabHost().getTabWidget()
                                                                              .getChildTabViewAt(4).findViewById(R.id.tab_point);
                pointImageView.setVisibility(View.VISIBLE);
            } else {
                ImageView pointImageView = (ImageView) ((HallActivity) context).getMainTabHost().getTabWidget()
                                                                              .getChildTabViewAt(4).findViewById(R.id.tab_point);
                pointImageView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Applies load results. what 0, handled by the default branch, rebuilds the whole list from
     * taskList; 1 appends nextTaskList; 2 only reports that no more rows exist. Branches 0 and 1
     * also re-enable canLoad.
     */
    Handler listHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("Message", msg.toString());
            switch (msg.what) {
                default:
                    Log.d("Message", "");
                    // This branch follows a first-page load, so an empty taskList means nothing
                    // matched and a "no more data" toast is shown.
                    if (taskList.size() == 0) {
                        Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
                    }

                    if (loadingDialog != null && loadingDialog.isShowing() == true) {
                        loadingDialog.hide();
                    }
                    if (listView != null) {
                        // The view is cleared and given a new adapter over taskList, because a
                        // page-1 load replaces the rows instead of adding to them.
                        listView.removeAllViews();
                        adapter = new TaskListAdapter(context, taskList, uid, scode);
                        if (suppressListUpdate == false) {
                            listView.setAdapter(adapter);
                        }
                    }
                    canLoad = true;
                    break;

                case 1:
                    Log.d("Message", "");
                    if (loadingDialog != null && loadingDialog.isShowing() == true) {
                        loadingDialog.hide();
                    }
                    if (adapter != null) {
                        if (nextTaskList.size() > 0) {
                            // taskList keeps the full set because onScrollChanged computes the
                            // next page number from its size; setList receives only the new rows.
                            taskList.addAll(nextTaskList);
                            if (suppressListUpdate == false) {
                                listView.setList(nextTaskList);
                                // Cleared only after the rows were pushed. While updates are
                                // suppressed, the rows stay in nextTaskList.
                                nextTaskList.clear();
                            }
                        } else {
                            Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
                            // An empty later page marks the end of the list.
                            hasMore = false;
                        }
                    }
                    canLoad = true;
                    break;

                // Sent by loadList when a later page returns a non-zero code; loadList resets
                // canLoad itself, so this branch does not.
                case 2:
                    if (loadingDialog != null && loadingDialog.isShowing() == true) {
                        loadingDialog.hide();
                    }
                    Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Receives the fix that requestLocation's listener posts as what 1. It stores the coordinates
     * in MyApplication and sends the city to the server when it differs from currentArea.
     */
    Handler locationHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    BDLocation location = (BDLocation) msg.obj;
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    MyApplication.getInstance().setLocation(latLng);
                    String getArea = location.getCity();
                    if (getArea != null && !getArea.equals("false")) {

                        Log.e("area", getArea);
                        // The brackets form a character class, so each listed character is removed
                        // wherever it appears, not only as a whole suffix; for example "杭州市"
                        // becomes "杭州".
                        String selectedArea = getArea.replaceAll("[省|市|自治区|直辖市]+", "");
                        // Only a changed city is kept in selectedArea and sent; updateListener
                        // shows it in the label when the server accepts it.
                        if (currentArea.equals(selectedArea) == false) {
                            FragmentHome.this.selectedArea = selectedArea;
                            updateArea(selectedArea);
                        }
                    }
                    String showArea = shortenArea(currentArea);
                    // The client is stopped and released after the first delivered fix, so
                    // location tracking ends once an area has been handled.
                    if (locationClient != null && locationClient.isStarted() == true) {
                        locationClient.stop();
                        locationClient = null;
                        locationOption = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Result of updateArea. On code 0 the area label shows shortenArea(selectedArea); the parsed
     * result stays in areaResult.
     */
    HttpHelper.HttpStatusListener updateListener = new HttpHelper.HttpStatusListener() {
        @Override
        public void failed(String msg) {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void success(String code) {
            areaResult = MsgAndCode.StringToModel(code);
            Log.e("test12",code);
            if (areaResult.getcode() == 0) {
                String showArea = shortenArea(selectedArea);
                areaText.setText(showArea);
            }
        }
    };
    /**
     * Shortens an area name for the label. A name containing "#" first keeps characters 1 to 3, or
     * 1 to 2 when it has at most 4 characters; anything still longer than 2 becomes its first two
     * characters plus "...". Example: "#abcde" becomes "abc" and then "ab...", while "#ab" becomes
     * "ab" and stays that way.
     */
    private String shortenArea(String area) {
        if (area.contains("#")) {
            if (area.length()>4)
              area = area.substring(1, 4);
            else
                area = area.substring(1,3);

        }
        if (area.length() > 2) {
            area = area.substring(0, 2) + "...";
        }
        return area;
    }

    /**
     * Fetches one page of tasks filtered by tag and keyword, and shows the loading dialog while it
     * waits. Results reach the list only through listHandler: what 0 for page 1, what 1 for later
     * pages, what 2 when a later page fails with a non-zero code.
     */
    private void loadList(int page) {
        Log.d("Message", "GetDat Start");
        final Map<String, String> param = new HashMap();
        param.put("uid", uid);
        param.put("scode", scode);
        param.put("tag", tag);
        param.put("keyword", keyword);
        // The request always uses the field this.page; the page argument only takes part in the
        // cache test below.
        param.put("page", String.valueOf(this.page));
        if (loadingDialog != null && loadingDialog.isShowing() == false) {
            loadingDialog.show();
        } else if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(context);
            loadingDialog.show();
        }
        final String listfromcache = cache.getAsString("homelist");
        // The cached list is used only when this.page is 1, the "homelist" entry is non-empty, the
        // argument page is 0 and the user is online. In every other case the server is queried.
        if (this.page == 1 && listfromcache != null && listfromcache.equals("") == false && page == 0 && online) {
            final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            try {
                taskList = gson.fromJson(listfromcache, new TypeToken<List<TaskListModel>>() {
                }.getType());
                Log.e("Message", taskList.size() + "");
                // A cached list takes the same what 0 path as a fresh first page.
                listHandler.sendEmptyMessage(0);
            } catch (Exception e) {
                Log.d("Message", e.toString());
                if (loadingDialog != null) {
                    loadingDialog.hide();
                }
            }

        } else {
            // Every failure path hides the dialog and re-enables canLoad, so scrolling can trigger
            // another attempt.
            Task.getAllList(param, new HttpHelper.HttpStatusListener() {
                public void failed(String errMsg) {
                    if (loadingDialog != null)
                        loadingDialog.hide();
                    canLoad = true;
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                }

                public void success(String body) {
                    Log.e("Message", body);
                    try {
                        JSONObject obj = new JSONObject(body);

                        int code = obj.getInt("code");
                        String msg = obj.getString("msg");
                        String items = obj.getString("items");

                        if (code == 0) {
                            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                            try {
                                // Page 1 replaces taskList outright; later pages go to
                                // nextTaskList, and listHandler appends them.
                                if (FragmentHome.this.page == 1) {
                                    taskList.clear();
                                    taskList = gson.fromJson(items, new TypeToken<List<TaskListModel>>() {
                                    }.getType());
                                    Log.e("Message", taskList.size() + "");
                                    if (taskList.size() > 0) {
                                        // Only non-empty first pages are cached, with a save time
                                        // of 60 * 60 / 2 = 1800.
                                        cache.put("homelist", gson.toJson(taskList), 60 * 60 / 2);
                                    }
                                    listHandler.sendEmptyMessage(0);
                                } else {
                                    nextTaskList = gson.fromJson(items, new TypeToken<List<TaskListModel>>() {
                                    }.getType());
                                    Log.e("Message", nextTaskList.size() + "");
                                    listHandler.sendEmptyMessage(1);
                                }
                            } catch (Exception e) {
                                Log.d("Message", e.toString());
                                canLoad = true;
                                if (loadingDialog != null)
                                    loadingDialog.hide();
                            }
                        } else {
                            if (FragmentHome.this.page == 1) {
                                if (loadingDialog != null)
                                    loadingDialog.hide();
                                Toast.makeText(context, "没有相应数据", Toast.LENGTH_SHORT).show();
                            } else {
                                listHandler.sendEmptyMessage(2);
                            }
                            canLoad = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Filled by focusPicListener. homeAdvType is "0" for a task, "1" for an app class and "2" for
     * a web page, and stays null when no destination was found.
     */
    private String homeAdvType;
    private String homeAdvTaskId;
    private String homeAdvTaskType;
    private String homeAdvClass;
    private String homeAdvWebUrl;
    private ImageView homeAdvImage;
    private String homeAdvImageUrl;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * Unread counts from loadMessageCount, passed to MyNewsActivity as string extras when the
     * message area is tapped.
     */
    private  int sysCount;
    private  int taskCount;
    private  int replyCount;
    private int retryCount = 3;
    /**
     * Makes the tapped tag the list filter. Its view tag becomes the "tag" parameter, the
     * highlight moves to it, and the list reloads from page 1.
     */
    private void onTagSelected(View v) {
        tag = v.getTag().toString();
        // Every tag item's first child is first reset to the normal colour, so only one tag is
        // highlighted afterwards.
        for (int i = 0; i < tagLayout.getChildCount(); i++) {
            LinearLayout ll = (LinearLayout) tagLayout.getChildAt(i);
            if (ll.getChildAt(0) instanceof TextView) {
                TextView obj = (TextView) ll.getChildAt(0);
                if (obj != null) {
                    obj.setTextSize(14);
                    obj.setTextColor(Color.parseColor("#212121"));
                }
            }
        }
        
        // The tapped item's first TextView child gets the highlight colour.
        TextView textView = null;
        LinearLayout ll = (LinearLayout) v;
        for (int i = 0; i < ll.getChildCount(); i++) {
            if (ll.getChildAt(i) instanceof TextView) {
                textView = (TextView) ll.getChildAt(i);
                break;
            }
        }
        if (textView != null) {
            textView.setTextSize(14);
            textView.setTextColor(context.getResources().getColor(R.color.colorRecommentFont));
        }
        page = 1;
        // Posting the reload lets the highlight change finish before loadList shows the loading
        // dialog.
        new Handler().post(new Runnable() {
            public void run() {
                loadList(page);
            }
        });
    }

    /**
     * Shows a tip at most once per message id and user. A row in the HomeTip table records that
     * the tip was shown, and it is inserted before the dialog opens.
     */
    private void showHomeTip(String msgid, String title, String content) {
        database = context.openOrCreateDatabase("userdb", Context.MODE_PRIVATE, null);
        String sql = "CREATE TABLE IF NOT EXISTS HomeTip(isshow varchar,count int,uid int)";
        database.execSQL(sql);
        sql = "SELECT * FROM HomeTip where isshow=? and uid=?";
        // The key stored in isshow is "msg" plus the message id, matched together with uid.
        Cursor cursor = database.rawQuery(sql, new String[]{"msg" + msgid, String.valueOf(uid)});
        if (cursor.getCount() > 0) {
            cursor.close();
            closeDatabase();
        } else {
            sql = "INSERT INTO HomeTip VALUES (?,1,?)";
            database.execSQL(sql, new Object[]{"msg" + msgid, uid});
            cursor.close();
            closeDatabase();
            TipsDialog dialog = new TipsDialog(context);
            dialog.setTitleText(title);
            dialog.setBodyText(content);
            dialog.setButtonText("");
            dialog.show();
            // setFullWidth is called after show and needs context to be an Activity.
            dialog.setFullWidth((Activity) context);
        }
    }

    /**
     * Only for online users: asks the server for a home tip and shows it through showHomeTip when
     * its content is non-empty.
     */
    private void loadMessageTip() {
        if (online) {
            Map<String, String> param = new HashMap();
            param.put("uid", uid);
            param.put("scode", scode);
            User.getHomeMessageTip(param, new HttpHelper.HttpStatusListener() {
                public void failed(String errMsg) {
                    Log.e("error", errMsg);
                }

                public void success(String body) {
                    final JSONObject obj;
                    try {
                        obj = new JSONObject(body);
                        int code = obj.getInt("code");
                        if (code == 0) {
                            String items = obj.getString("items");
                            JSONObject json = new JSONObject(items);
                            String msgid = json.getString("msgid");
                            String title = json.getString("title");
                            String content = json.getString("content");
                            if (content.equals("") == false) {
                                showHomeTip(msgid, title, content);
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
     * Looks up the views, attaches the click, refresh and scroll listeners, and starts the
     * focus-picture, first-page, location and tag requests. uid, scode and cache must already be
     * set, because these requests read them.
     */
    private void initViews(View rootView) {
        tagLayout = (LinearLayout) rootView.findViewById(R.id.taglinear);
        loadingDialog = new LoadingDialog2(context);
        historyManager = new HistoryDbManager(context);
        PackageManager pm = context.getPackageManager();
        refreshScrollView = (PullDownScrollView) rootView.findViewById(R.id.refresh_root);
        homeScroll = (MyScrollView) rootView.findViewById(R.id.home_scroll);
        // Starts the scroll view at the top.
        homeScroll.smoothScrollTo(0, 0);
        refreshScrollView.setRefreshListener(this);
        refreshScrollView.setPullDownElastic(new RefreshHeaderView(context));
        slideShow = (SlideShowView) rootView.findViewById(R.id.slideshowView);
        slideShow.setUid(uid);
        slideShow.setScode(scode);
        homeAdvImage=(ImageView)rootView.findViewById(R.id.homeadvimg);
        homeAdvImage.setOnClickListener(this);
        searchButton = (ImageView) rootView.findViewById(R.id.searchbth);
        areaText = (TextView) rootView.findViewById(R.id.area_text);
        searchText = (EditText) rootView.findViewById(R.id.search_text);
        searchButton.setOnClickListener(this);
        messageDiv = rootView.findViewById(R.id.message_div);
        messageDiv.setOnClickListener(this);
        areaDiv = rootView.findViewById(R.id.area_div);
        areaDiv.setOnClickListener(this);
        appTaskButton=(TextView) rootView.findViewById(R.id.txt_apptaskbtn);
        appTaskButton.setOnClickListener(this);
        Map<String, String> param = new HashMap<>();
        param.put("uid",uid);
        param.put("scode",scode);
        Task.getFocusPic(param,focusPicListener);
        listView = (MyLinearLayoutForListView) rootView.findViewById(R.id.joblist_listview);
        // loadList is posted rather than called directly, so it runs after initViews has finished
        // setting up listView and its listeners.
        page = 1;
        new Handler().post(new Runnable() {
            public void run() {
                loadList(page);
            }
        });
        requestLocation();
        loadTags();
        listView.setOnItemClickListener(new MyLinearLayoutForListView.OnItemClickListener()   {

            @Override
            public void onItemClicked(View view, Object obj, int position) {
                TaskListModel model = (TaskListModel) view.getTag();
                // A row with an empty task type opens its share link in an external viewer; any
                // other type opens TaskInfoActivity with its id, type and channel.
                if(model.getTaskType().equals("")){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(model.getTaskShareLink()));
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(context, TaskInfoActivity.class);
                    intent.putExtra("taskid", model.getTaskId());
                    intent.putExtra("tasktype", model.getTaskType());
                    intent.putExtra("channel", model.getShareChannel());
                    startActivity(intent);
                }
            }
        });

        // Detects when scrolling stops so off-screen videos can be released. ACTION_DOWN and
        // ACTION_UP each queue a check 5 ms later, and the check repeats until two readings of
        // scrollY match.
        homeScroll.setOnTouchListener(new View.OnTouchListener() {
            private int lastScrollY = 0;
            // Message code that marks this handler's scroll-check messages.
            private int scrollWhat = -9983761;
            Handler scrollHandler = new Handler(){
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    MyScrollView scrollView = (MyScrollView) msg.obj;
                    if (msg.what == scrollWhat) {
                        // An unchanged offset means the scroll has settled, so the video rows are
                        // checked.
                        if (lastScrollY == scrollView.getScrollY()) {
                            Log.e("Tag","last Y:"+lastScrollY+"  scroll:"+scrollView.getScrollY());
                            //这里观察作者的视频播放的位置
                            LinearLayout main = (LinearLayout)scrollView.getChildAt(0);
                            // Assumes the scroll view's first child is a LinearLayout whose third
                            // child holds the task rows.
                            LinearLayout listMain = (LinearLayout) main.getChildAt(2);
                            checkVideoVisibility(listMain);
                        } else {
                            // The view is still moving, so it polls again after 1 ms and records
                            // the new offset for the next comparison.
                            scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(scrollWhat, scrollView), 1);
                            lastScrollY = scrollView.getScrollY();
                        }
                    }
                }
            };
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                int eventY = (int) event.getRawY();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(scrollWhat, v), 5);
                        break;
                    case MotionEvent.ACTION_UP:
                        scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(scrollWhat, v), 5);
                        break;
                    default:
                        break;
                }
                // Returning false leaves the touch event to the scroll view, so observing it does
                // not block scrolling.
                return false;
            }
        });
        homeScroll.setScrollChangedListener(new MyScrollView.ScrollChangedListener() {
            @Override
            public void onScrollChanged(int scrollY) {
                int height = homeScroll.getHeight();
                int totalHeight = homeScroll.getChildAt(0).getMeasuredHeight();
                FragmentHome.this.scrollY = scrollY;
                // The bottom is reached when the visible height plus the offset covers the
                // content. For example, 1000 + 1500 >= 2500 triggers a load, as long as canLoad
                // shows that no load is running.
                if ((height + scrollY) >= totalHeight && canLoad == true) {
                    canLoad = false;


                    // Pages hold 10 rows, so the page count is rounded up and the next page
                    // follows it. With 25 rows, 2.5 > 2 gives 3 pages and page 4; with 20 rows,
                    // 2.0 is not > 2, so page is 3.
                    float listCountFloat = (float) taskList.size() / (float) 10;
                    int listCountInt = taskList.size() / 10;
                    if (listCountFloat > listCountInt) {
                        listCountInt += 1;
                    }
                    page = listCountInt + 1;
                    new Handler().post(new Runnable() {
                        public void run() {
                            // The argument 1 only affects loadList's cache test; the request uses
                            // the page set above.
                            loadList(1);
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends the new place together with the previous currentArea; updateListener handles the
     * reply.
     */
    private void updateArea(String checkArea) {
        Map<String, String> param = new HashMap();
        param.put("uid", uid);
        param.put("scode", scode);
        param.put("place", checkArea);
        param.put("oldplace", currentArea);

        User.updateUserInfo(param, updateListener);
    }

    /**
     * Shows a notice dialog unless a HomeNotify row already matches its message id, the current
     * time formatted by formatter, and uid. The same notice can therefore appear again only when
     * the formatted string changes.
     */
    private void showNotifyDialog(String msgid, String title, String content) {
        SimpleDateFormat formatter = new SimpleDateFormat("");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String dateStr = formatter.format(curDate);
        database = context.openOrCreateDatabase("userdb", Context.MODE_PRIVATE, null);
        String sql = "CREATE TABLE IF NOT EXISTS HomeNotify(isshow varchar,datestr varchar,uid int)";
        database.execSQL(sql);
        sql = "SELECT * FROM HomeNotify where isshow=? and datestr=? and uid=?";
        Cursor cursor = database.rawQuery(sql, new String[]{"msg" + msgid, dateStr, String.valueOf(uid)});
        if (cursor.getCount() > 0) {
            cursor.close();
            closeDatabase();
        } else {
            sql = "INSERT INTO HomeNotify VALUES (?,?,?)";
            // The row is written before the dialog opens, so a second response carrying the same
            // notice finds it and shows nothing.
            database.execSQL(sql, new Object[]{"msg" + msgid, dateStr, uid});
            cursor.close();
            closeDatabase();
            TipsDialog dialog = new TipsDialog(context);
            dialog.setTitleText(title);
            dialog.setBodyText(content);
            dialog.setButtonText("");
            dialog.show();
            dialog.setFullWidth((Activity) context);
        }
    }

    /**
     * Runs only when both uid and scode are set. It updates the award dot on tab 1, the
     * unread-message badge, and the three counts that onClick forwards.
     */
    private void loadMessageCount(){
        if(!uid.equals("")&&!scode.equals("")){
            Map<String,String> param=new HashMap<>();
            param.put("uid",uid);
            param.put("scode",scode);
            User.getMessageCount(param, new HttpHelper.HttpStatusListener() {
                @Override
                public void failed(String msg) {

                }

                @Override
                public void success(String code) {
                    System.out.println(code+"fragmenthome");
                    MsgAndCode msgAndCode= MsgAndCode.StringToModel(code);
                    if(msgAndCode.getcode()==0){
                        String items=msgAndCode.getitems();
                        try {
                            JSONObject obj = new JSONObject(items);
                            Log.e("",obj.optString("awardcount"));
                            if(obj.has("awardcount")){
                                // awardcount arrives as a string; a value above 0 shows the red
                                // dot on tab index 1 and any other value hides it.
                                if(Integer.parseInt(obj.getString("awardcount"))>0){
                                    ImageView pointImageView = (ImageView) ((HallActivity) context).getMainTabHost().getTabWidget()
                                            .getChildTabViewAt(1).findViewById(R.id.tab_point);
                                    pointImageView.setVisibility(View.VISIBLE);
                                }else{
                                    ImageView pointImageView = (ImageView) ((HallActivity) context).getMainTabHost().getTabWidget()
                                            .getChildTabViewAt(1).findViewById(R.id.tab_point);
                                    pointImageView.setVisibility(View.GONE);
                                }
                            }
                            // A home that opened the identity screen instead has no views.
                            if(obj.has("count")&&rootView!=null){
                                int count=Integer.parseInt(obj.getString("count"));
                                ImageView msgCountImg=(ImageView)rootView.findViewById(R.id.msg_count_img);
                                if(count>0){
                                    msgCountImg.setVisibility(View.VISIBLE);
                                }else{
                                    msgCountImg.setVisibility(View.GONE);
                                }
                                // These three counts are read only when "count" is present;
                                // otherwise the previous values stay.
                                sysCount=Integer.parseInt(obj.getString("syscount"));
                                taskCount=Integer.parseInt(obj.getString("taskcount"));
                                replyCount=Integer.parseInt(obj.getString("replycount"));

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
    private newJCVideoPlayerStandard videoPlayer;
    // 列表中有完全可见的视频时直接返回，否则释放所有视频
    private void checkVideoVisibility(View view){
        LinearLayout listMain = (LinearLayout) view;
        final int count = listMain.getChildCount();
        for (int index = 0; index < count; index++) {
            View v = listMain.getChildAt(index);
            // Only rows whose model has task type "5" can contain a player.
            TaskListModel model = (TaskListModel)v.getTag();
            if(model!=null&&model.getTaskType().equals("5")){

                // Fixed path to the player inside a type-5 row: first child, its first child, the
                // RelativeLayout at index 1, then its child at index 2.
                LinearLayout base = (LinearLayout)v;
                base = (LinearLayout)base.getChildAt(0);
                base = (LinearLayout)base.getChildAt(0);
                RelativeLayout rl = (RelativeLayout)base.getChildAt(1);
                //视频
                LinearLayout ll = (LinearLayout)rl.getChildAt(2);
                if(ll!=null&&ll.findViewById(R.id.player_list_video)!=null) {
                    videoPlayer = (newJCVideoPlayerStandard) ll.findViewById(R.id.player_list_video);
                    Rect videoRect = new Rect();
                    videoPlayer.getLocalVisibleRect(videoRect);
                    int videoHeight = videoPlayer.getHeight();
                    // The player counts as fully visible only when its visible rect starts at 0
                    // and ends at its full height. For example, a 300-pixel player with rect
                    // 0..300 keeps playback; 0..120 does not.
                    if (videoRect.top == 0 && videoRect.bottom == videoHeight) {
                        return;
                    }
                }
            }
        }

        // Reached when no type-5 row has a fully visible player, so playback stops everywhere.
        JCVideoPlayer.releaseAllVideos();
    }
    /**
     * Last chosen area: the stripped full city name from location, or the already shortened name
     * from the city picker. updateListener shortens it again, and for a shortened value such as
     * "ab..." that leaves it unchanged.
     */
    private String selectedArea = "";
    private TextView areaText;
    private MsgAndCode areaResult;
    private LinearLayout tagLayout;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homeadvimg:
                // With no advert destination, a tap on the advert opens MakeMoneyActivity.
                if(homeAdvType==null){
                    startActivity(new Intent(context,MakeMoneyActivity.class));
                }else if (homeAdvType.equals("0")&&homeAdvTaskId!=null) {
                    Intent intent = new Intent(context, TaskInfoActivity.class);
                    intent.putExtra("taskid", homeAdvTaskId);
                    intent.putExtra("tasktype", homeAdvTaskType);
                    intent.putExtra("channel", "");
                    startActivity(intent);
                }else if (homeAdvClass!=null&&!homeAdvClass.equals("")) {
                    String className=homeAdvClass;
                    try {
                        Class<?> cls = Class.forName(className);
                        Intent intent = new Intent(context, cls);
                        context.startActivity(intent);
                    } catch (ClassNotFoundException e) {
                    }

                }
                else if(homeAdvWebUrl!=null&&!homeAdvWebUrl.equals("") ){
                    Intent webviewIntent = new Intent(context, WebViewActivity.class);
                    webviewIntent.putExtra("taskid", "");
                    webviewIntent.putExtra("tasktype", "");
                    webviewIntent.putExtra("weburl", homeAdvWebUrl);
                    webviewIntent.putExtra("webtitle", "");
                    context.startActivity(webviewIntent);
                }
                break;
            case R.id.searchbth:
                // The keyword is stored even when blank, and later loads use it, but only a
                // non-blank keyword starts a reload from page 1 here.
                keyword = searchText.getText().toString();
                if (keyword.trim().equals("") == false) {
                    page = 1;
                    new Handler().post(new Runnable() {
                        public void run() {
                            loadList(page);
                        }
                    });
                }
                break;

            case R.id.area_div:
                openAreaPicker();
                break;

            case R.id.message_div:
                Intent intent = new Intent(context, MyNewsActivity.class);
                intent.putExtra("syscount", String.valueOf(sysCount));
                intent.putExtra("taskcount", String.valueOf(taskCount));
                intent.putExtra("replycount", String.valueOf(replyCount));
                startActivity(intent);
                break;
            case R.id.txt_apptaskbtn:
                startActivity(new Intent(context,RecommendAppActivity.class));
                break;
        }
    }

    /**
     * Opens the city list with request code 23; onActivityResult accepts its answer by result code
     * 24.
     */
    private void openAreaPicker() {
        Intent intent = new Intent(context, CityListActivity.class);
        startActivityForResult(intent, 23);
    }

    /**
     * Fills the tag bar. It adds a leading item drawn in the highlight colour, then asks the
     * server for tags and appends one item per tag name; every item calls onTagSelected.
     */
    private void loadTags() {
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout tagItem = new LinearLayout(context);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView tagText = new TextView(context);
        tagItem.setOrientation(LinearLayout.VERTICAL);
        tagItem.setTag("");
        tagLayout.addView(tagItem, itemParams);
        textParams.setMargins(0, 0, 30, 0);
        tagText.setText("");
        tagText.setTextSize(14);
        tagText.setTextColor(context.getResources().getColor(R.color.colorRecommentFont));
        tagText.setGravity(Gravity.CENTER);
        tagItem.addView(tagText, textParams);
        tagItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTagSelected(v);
            }
        });
        Map<String, String> param = new HashMap<>();
        param.put("uid", uid);
        param.put("scode", scode);
        Task.getTagList(param, new HttpHelper.HttpStatusListener() {
            @Override
            public void failed(String msg) {

            }

            @Override
            public void success(String body) {
                try {
                    JSONObject obj = new JSONObject(body);
                    if (obj.getInt("code") == 0 && obj.has("items")) {
                        String items = obj.getString("items");
                        JSONArray tags = new JSONArray(items);
                        if (tags.length() > 0) {
                            for (int i = 0; i < tags.length(); i++) {
                                JSONObject tagObj = tags.getJSONObject(i);
                                LinearLayout.LayoutParams newItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                LinearLayout newItem = new LinearLayout(context);
                                LinearLayout.LayoutParams newTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                TextView newText = new TextView(context);
                                newItem.setOrientation(LinearLayout.VERTICAL);
                                // The tag name becomes the item's view tag, which onTagSelected
                                // sends as the "tag" parameter.
                                newItem.setTag(tagObj.getString("tagname"));
                                tagLayout.addView(newItem, newItemParams);
                                newTextParams.setMargins(0, 0, 30, 0);
                                newText.setText(tagObj.getString("tagname"));
                                newText.setTextSize(14);
                                newText.setGravity(Gravity.CENTER);
                                newItem.addView(newText, newTextParams);
                                newItem.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onTagSelected(v);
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
     * Created in onCreateView before initViews, which posts the first loadList that reads it.
     */
    private ACache cache;

    /**
     * Checks login before building anything. A user whose mtype is "0" is sent to
     * IdentitySelection and no view is returned. Otherwise it sets uid, scode, image options and
     * cache, then runs initViews and loadMessageTip in that order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        String classname = context.getClass().getName();
        Map map = toolsActivity.validatelogin();
        // The presence of a "login" key in the validation map marks the user as offline.
        if(map.containsKey("login")){
            online = false;
        } else {
            online = true;
        }
        if((map.get("mtype")).toString().equals("0")){
            startActivity(new Intent(context,IdentitySelection.class));
            return null;
        }
        // uid and scode must be set before initViews, because the slideshow and the first requests
        // read them.
        uid = map.get("uid").toString();
        scode = map.get("scode").toString();
        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.homeadv)
                .showImageForEmptyUri(R.drawable.homeadv)
                .showImageOnFail(R.drawable.homeadv)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        effects = Effects.standard;
        cache = ACache.getInstance(context);
        suppressListUpdate = false;
        initViews(rootView);
        loadMessageTip();
        return rootView;
    }

    /**
     * Reloads uid and scode from the stored user info every time the fragment starts, replacing
     * the values from onCreateView, then refreshes the message counts and, while checkSign is
     * true, the sign-in dot.
     */
    @Override
    public void onStart() {
        UserInfoModel model = MyApplication.getInstance().loadUserInfo();
        this.uid = model.getuid();
        this.scode = model.getScode();
        super.onStart();
        loadMessageCount();
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", this.uid);
        params.put("scode", this.scode);
        if (checkSign == true) {
            User.issign(params, this.signListener);
        }
    }

    /**
     * Needs both location permissions. If either is missing, it asks for both with request code 2
     * and returns; onRequestPermissionsResult calls it again. Otherwise it starts a client whose
     * listener forwards each fix to locationHandler as what 1.
     */
    private void requestLocation() {
        int accessLocation = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        int accessFineLocation = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION);

        if (accessLocation != PackageManager.PERMISSION_GRANTED || accessFineLocation != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2);
            return;
        }
        locationClient = new LocationClient(context);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                Message msg = locationHandler.obtainMessage();
                msg.obj = bdLocation;
                msg.what = 1;
                locationHandler.sendMessage(msg);
            }
        });
        locationOption = new LocationClientOption();
        locationOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        locationOption.setCoorType("");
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

    /**
     * Releases what the fragment holds open: the shared database, the loading dialog and any
     * running location client. historyManager is set to null as well.
     */
    @Override
    public void onStop() {
        super.onStop();
        closeDatabase();

        if (loadingDialog != null)
            loadingDialog.dismiss();
        historyManager = null;

        if (locationClient != null && locationClient.isStarted() == true) {
            locationClient.stop();
            locationClient = null;
            locationOption = null;
        }
    }

    private Effects effects;
    private View messageDiv;
    private View areaDiv;
    private ImageView searchButton;
    private TextView appTaskButton;

    /**
     * Closes and forgets the shared handle. A close error is only logged, so callers can always
     * call it safely again afterwards.
     */
    public void closeDatabase() {
        if (database != null) {
            try {
                database.close();
            } catch (Throwable e) {
                Log.e("DB closed error", "DB closed error");
            }
            database = null;
        }
    }

    /**
     * Takes the picked area only when the result code is 24 and an "area" extra is present; the
     * request code is not checked. The server is updated only when the label is empty or differs
     * from the pick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 24 && data != null && data.hasExtra("area")) {
            String selectedArea = data.getStringExtra("area");
            if (selectedArea.equals("") == false) {
                String showArea = shortenArea(selectedArea);
                String currentArea = areaText.getText().toString();
                if (currentArea.equals("") == true || selectedArea.equals(currentArea) == false) {
                    updateArea(selectedArea);
                    // The label shows the full name at once; updateListener later replaces it with
                    // the shortened selectedArea when the server accepts it.
                    areaText.setText(selectedArea);
                }
                this.selectedArea = showArea;
            }
        }
    }

    /**
     * Retries location once coarse access is granted; otherwise a toast is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            if (ContextCompat.checkSelfPermission(context,
                          Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
            } else {
                requestLocation();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("home");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("home");
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Waits 2000 ms, then skips the work if the activity is gone or finishing. Otherwise it
     * reloads the slideshow, loads page 1 again and ends the pull gesture with the refresh time.
     */
    @Override
    public void onRefresh(PullDownScrollView view) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                slideShow.reload();
                page = 1;
                loadList(page);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String date = format.format(new Date());
                refreshScrollView.finishRefresh("上次刷新时间:" + date);
            }
        }, 2000);
    }

}
