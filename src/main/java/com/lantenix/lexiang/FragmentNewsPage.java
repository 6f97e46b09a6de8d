/*
 * Hosts the news list tab. It shows one page of items, loads the next page when the scroll view
 * reaches its bottom, and reloads the first page on pull-to-refresh or a keyword search. Network
 * callbacks put parsed items into newsList or moreNewsList and then post a code to dataHandler,
 * which rebuilds or extends the list view on the handler's thread. Along the way it fills the
 * banner image from the focus-picture response and shows once-only tip dialogs, recorded in a
 * local SQLite table. It also reports the device city from a one-shot location fix and sets
 * red-dot badges on the host activity's tabs.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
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
import com.lantenix.lexiang.adapter.NewsPageListAdapter;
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
import com.lantenix.lexiang.model.NewsListModel;
import com.lantenix.lexiang.ui.MyScrollView;
import com.lantenix.lexiang.ui.PullDownScrollView;
import com.lantenix.lexiang.ui.RefreshHeaderView;
import com.lantenix.lexiang.usercontroler.MakeMoneyActivity;
import com.lantenix.lexiang.util.ACache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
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

/**
 * The refresh listener role drives pull-to-refresh through onRefresh, and the click listener role
 * handles the banner, search, area, message and task buttons through onClick.
 */
public class FragmentNewsPage extends Fragment implements
        RadioGroup.OnCheckedChangeListener, View.OnClickListener, PullDownScrollView.RefreshListener {

    private PullDownScrollView refreshLayout;
    private LinearLayout tagLayout;
    private LoadingDialog2 loadingDialog;
    private EditText searchText;
    private ImageView homeAdvImage;
    private MsgAndCode msgAndCode;
    /**
     * Set to false when a later page comes back empty.
     */
    private boolean hasMore = true;
    /**
     * One-based page requested by loadNews; it is reset to 1 for refresh and search, and
     * recomputed from newsList.size() before paging.
     */
    private int pageNo = 1;
    /**
     * Every item shown so far, in display order; a first-page load replaces it and later pages are
     * appended to it.
     */
    private List<NewsListModel> newsList = new ArrayList<NewsListModel>();
    /**
     * Shortened city name, either from the location fix or from the city picker;
     * updateUserListener displays it once the server accepts the change.
     */
    private String area = "";
    private String advTaskId;

    private NewsPageListAdapter newsAdapter; // 适配器

    private MyLinearLayoutForListView newsListView; // 列表

    private PopupWindow popupWindow = null;
    private SQLiteDatabase database = null;
    /**
     * Gate that keeps scrolling from starting a second page request while one is in flight; every
     * completion and failure path of loadNews sets it back to true.
     */
    private boolean canLoad = true;
    private ImageView searchButton;

    private Boolean signEnabled = true;// 是否在onStart时执行签到

    /**
     * Sent as "oldplace" with each area update; the location handler compares the detected city
     * against it to skip redundant updates.
     */
    private String oldArea = "";
    private String uid = "";
    private String scode = "";
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    private Effects effect;
    private TextView areaText;
    private TextView taskButton;
    private int sysMessageCount;
    private int taskMessageCount;
    private int replyMessageCount;
    private View messageDiv;
    private View areaDiv;
    private ACache cacheManager;
    /**
     * Package-visible; created in initViews and dropped in onStop.
     */
    HistoryDbManager dataHelper;
    /**
     * Only affects dataHandler: while it is true, fetched items are collected but not pushed into
     * the list view.
     */
    private Boolean refreshing = false;
    private Context context;
    private String tag = "";
    private String keyword = "";
    private LocationClient locationClient = null;
    private LocationClientOption locationOption = null;
    private int retryCountValue = 3;

    private View rootView;
    /**
     * "0", "1" or "2", set by focusPicListener; it selects which of advTaskId, advClassName or
     * advWebUrl the banner click uses, and stays null until a banner arrives.
     */
    private String advType;
    private String advClassName;
    private String advWebUrl;
    private String advImageUrl;
    private MyScrollView homeScroll;
    /**
     * Last scroll offset reported by homeScroll.
     */
    private int scrollY = 0;
    /**
     * Derived in onCreateView from the login check; it gates the cached first page, the notify tip
     * and the home message tip.
     */
    private boolean loggedIn = false;

    /**
     * Applies network results to the UI on the looper of the thread that created the fragment. The
     * what codes are 0 (full list ready in newsList), 1 (next page ready in moreNewsList) and 2 (a
     * later page request got a non-zero server code).
     */
    Handler dataHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.d("Message", msg.toString());
            switch (msg.what) {
                // Appending page: the new items join newsList first, so that the paging arithmetic
                // in the scroll listener counts them even when the view is not updated.
                case 1:
                    Log.d("Message", "");
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.hide();
                    }

                    if (newsAdapter != null) {
                        if (moreNewsList.size() > 0) {
                            newsList.addAll(moreNewsList);

                            // moreNewsList is passed to the list view and only then cleared, so
                            // that the next page starts from an empty buffer.
                            if (!refreshing) {
                                newsListView.setList(moreNewsList);
                                moreNewsList.clear();
                            }
                        } else {
                            Toast.makeText(context, "没有更多数据",
                                    Toast.LENGTH_SHORT).show();
                            hasMore = false;
                        }
                    }
                    canLoad = true;

                    break;
                // Only hides the dialog and shows the toast; the loadNews branch that sends this
                // code has already reset canLoad.
                case 2:

                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.hide();
                    }
                    Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
                    break;
                // Code 0 and anything else: the adapter is rebuilt over the current newsList and
                // views are recreated from scratch, which is how a first page or a cached list
                // replaces what was shown.
                default:
                    Log.d("Message", "");
                    if (newsList.size() == 0) {
                        Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT)
                                .show();
                    }
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.hide();
                    }
                    // The adapter is created with the current uid and scode, so a login change
                    // takes effect on the next full rebuild.
                    if (newsListView != null) {
                        newsListView.removeAllViews();
                        newsAdapter = new NewsPageListAdapter(context, newsList,
                                uid, scode);
                        if (!refreshing) {
                            newsListView.setAdapter(newsAdapter);
                        }
                    }
                    canLoad = true;
            }

        }

    };

    /**
     * Buffer holding only the latest page beyond the first, filled by loadNews and drained by
     * dataHandler case 1.
     */
    private List<NewsListModel> moreNewsList = new ArrayList<NewsListModel>();

    /**
     * Result of the sign check from onStart: server code 0 shows the red dot on host tab index 4,
     * and any other code hides it. The cast requires the hosting activity to be HallActivity.
     */
    HttpHelper.HttpStatusListener signListener = new HttpHelper.HttpStatusListener() {
        @Override
        public void failed(String msg) {
        }

        @Override
        public void success(String data) {
            MsgAndCode msgAndCode = MsgAndCode.StringToModel(data);
            if (msgAndCode.getcode() == 0) {
                ((ImageView) ((HallActivity) context)
                        .getMainTabHost()
                        .getTabWidget()
                        .getChildTabViewAt(4).findViewById(R.id.tab_point))
                        .setVisibility(View.VISIBLE);
            } else {
                ((ImageView) ((HallActivity) context)
                        .getMainTabHost()
                        .getTabWidget()
                        .getChildTabViewAt(4).findViewById(R.id.tab_point))
                        .setVisibility(View.GONE);
            }

        }
    };
    /**
     * Parses the focus-picture response: an optional notify tip (shown only when logged in) and an
     * optional home banner, whose image is loaded into homeAdvImage and whose target fields set
     * advType.
     */
    HttpHelper.HttpStatusListener focusPicListener = new HttpHelper.HttpStatusListener() {
        @Override
        public void failed(String msg) {
            Toast.makeText(context, "", Toast.LENGTH_SHORT)
                    .show();
        }

        @Override
        public void success(String data) {
            try {
                JSONObject obj = new JSONObject(data);
                if (obj.getInt("code") == 0) {
                    if (obj.has("items")) {
                        String items = obj.getString("items");

                        JSONObject objItem = new JSONObject(items);
                        // The notify text goes through showNotifyTip, which shows it at most once
                        // per message id and date string for this uid.
                        if (objItem.has("notify") && loggedIn) {
                            showNotifyTip(objItem.getString("notifyid"), "",
                                    objItem.getString("notify"));
                        }
                        if (objItem.has("homeadv")) {
                            // org.json returns a JSON null as the text "null", so both the Java
                            // null and that literal are rejected before parsing.
                            if (objItem.getString("homeadv") != null
                                    && !objItem.getString("homeadv").equals(
                                            "null")) {
                                JSONObject homeObj = new JSONObject(
                                        objItem.getString("homeadv"));
                                advImageUrl = homeObj.getString("");
                                imageLoader.displayImage("" + advImageUrl,
                                        homeAdvImage, imageOptions);
                                // The banner target is picked by the first field that is neither
                                // blank nor "null", checked in this order: task id gives advType
                                // "0", t_app_class gives "1", t_app_webclass gives "2". A missing
                                // key throws JSONException, which ends parsing in the catch below.
                                if (!homeObj.getString("").equals(
                                        "null")
                                        && !homeObj
                                                .getString("")
                                                .equals("")) {
                                    advType = "0";
                                    advTaskId = homeObj.getString("");
                                } else if (!homeObj
                                        .getString("t_app_class")
                                        .equals("null")
                                        && !homeObj.getString(
                                                "t_app_class").equals("")) {
                                    advType = "1";
                                    advClassName = homeObj
                                            .getString("t_app_class");
                                } else if (!homeObj.getString(
                                        "t_app_webclass").equals("null")
                                        && !homeObj.getString(
                                                "t_app_webclass").equals("")) {
                                    advType = "2";
                                    advWebUrl = homeObj
                                            .getString("t_app_webclass");
                                    homeObj.getString("t_app_webclass");
                                }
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
     * Fetches a page of news for the current tag, keyword and pageNo. Page 1 may come from the
     * "newslist" cache instead of the network, but only when cacheType is 0, the user is logged in
     * and the cache holds a non-empty string. Results reach the UI only through dataHandler codes
     * 0, 1 or 2.
     */
    private void loadNews(final int cacheType) {
        Log.d("Message", "GetDat Start");
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("scode", scode);
        params.put("tag", tag);
        params.put("keyword", keyword);
        params.put("page", String.valueOf(pageNo));
        String cacheString = cacheManager.getAsString("newslist");
        // Cached path: for example, a returning logged-in user with a list stored less than 30
        // minutes ago sees it without a request. The cache is never used for later pages.
        if (pageNo == 1 && cacheString != null && !cacheString.equals("")
                && cacheType == 0 && loggedIn) {
            // With excludeFieldsWithoutExposeAnnotation, Gson reads and writes only fields of
            // NewsListModel marked @Expose, matching how the cache was written.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            try {
                newsList = gson.fromJson(cacheString,
                        new TypeToken<List<NewsListModel>>() {
                        }.getType());
                Log.e("Message", "" + newsList.size());
                dataHandler.sendEmptyMessage(0);
            } catch (Exception e) {
                Log.d("Message", e.toString());
                if (loadingDialog != null) {
                    loadingDialog.hide();
                }
            }

        } else {

            // Reuses the dialog built in initViews, or creates one if it has not been built yet.
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            } else if (loadingDialog == null) {
                loadingDialog = new LoadingDialog2(context);
                loadingDialog.show();

            }
            Task.getNewsList(params, new HttpHelper.HttpStatusListener() {
                @Override
                public void failed(String msg) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.hide();
                    }
                    canLoad = true;
                    Toast.makeText(context, "",
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void success(String data) {
                    Log.e("Message", data);
                    try {
                        JSONObject obj = new JSONObject(data);
                        int code = obj.getInt("code");
                        // The msg field is read but not used; getString still throws JSONException
                        // if the key is missing, sending control to the outer catch.
                        obj.getString("msg");
                        String items = obj.optString("items");
                        // A non-zero code on page 1 only hides the dialog and shows a toast,
                        // keeping the current list; on later pages it is routed through
                        // dataHandler code 2.
                        if (code != 0) {
                            if (pageNo == 1) {
                                if (loadingDialog != null
                                        && loadingDialog.isShowing()) {
                                    loadingDialog.hide();
                                }
                                Toast.makeText(context, "没有相应数据",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                dataHandler.sendEmptyMessage(2);

                            }
                            canLoad = true;

                        } else {
                            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                            try {
                                // Page 1 replaces newsList wholesale and stores it for 1800
                                // seconds under "newslist", which is the cache that later page-1
                                // loads with cacheType 0 can read. An empty result is not cached,
                                // so an earlier non-empty cache survives.
                                if (pageNo == 1) {
                                    newsList.clear();
                                    newsList = gson
                                            .fromJson(items,
                                                    new TypeToken<List<NewsListModel>>() {
                                                    }.getType());
                                    Log.e("Message", "" + newsList.size());
                                    if (newsList.size() > 0) {
                                        cacheManager.put("newslist",
                                                gson.toJson(newsList), 1800);
                                    }

                                    dataHandler.sendEmptyMessage(0);
                                } else {
                                    // Later pages go to moreNewsList only; dataHandler case 1
                                    // merges them into newsList.
                                    moreNewsList = gson
                                            .fromJson(items,
                                                    new TypeToken<List<NewsListModel>>() {
                                                    }.getType());
                                    Log.e("Message", "" + moreNewsList.size());
                                    dataHandler.sendEmptyMessage(1);

                                }
                            } catch (Exception e) {
                                Log.d("Message", e.toString());
                                canLoad = true;
                                if (loadingDialog != null
                                        && loadingDialog.isShowing()) {
                                    loadingDialog.hide();
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        canLoad = true;
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.hide();
                        }
                    }
                }
            });
        }
    }

    /**
     * Binds views and listeners, requests the focus picture, posts the first page load and starts
     * location. It relies on context, uid and scode being set in onCreateView before it runs.
     */
    private void initViews(View v) {
        tagLayout = (LinearLayout) v.findViewById(R.id.taglinear);

        loadingDialog = new LoadingDialog2(context);
        dataHelper = new HistoryDbManager(context);
        context.getPackageManager();
        // 获取 "刷新头/脚"组件
        refreshLayout = (PullDownScrollView) v.findViewById(R.id.refresh_root);
        homeScroll = ((MyScrollView) v.findViewById(R.id.home_scroll));
        // Starts the view at the top.
        homeScroll.smoothScrollTo(0, 0);
        // 设置刷新监听事件
        refreshLayout.setRefreshListener(this);
        // 设置"下拉弹性"组件
        refreshLayout.setPullDownElastic(new RefreshHeaderView(context));
        homeAdvImage = (ImageView) v.findViewById(R.id.homeadvimg);
        homeAdvImage.setOnClickListener(this);
        searchButton = (ImageView) v.findViewById(R.id.searchbth);
        areaText = ((TextView) v.findViewById(R.id.area_text));
        searchText = (EditText) v.findViewById(R.id.search_text);
        searchButton.setOnClickListener(this);
        messageDiv = v.findViewById(R.id.message_div);
        messageDiv.setOnClickListener(this);
        areaDiv = v.findViewById(R.id.area_div);
        areaDiv.setOnClickListener(this);
        taskButton = ((TextView) v.findViewById(R.id.txt_apptaskbtn));
        taskButton.setOnClickListener(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("scode", scode);
        // The banner request runs in parallel with the news load; its listener fills the banner
        // fields whenever it returns.
        Task.getFocusPic(params, focusPicListener);
        newsListView = (MyLinearLayoutForListView) v
                .findViewById(R.id.joblist_listview);
        pageNo = 1;
        // Posting defers the first load until after onCreateView returns. pageNo is 1 here and is
        // passed as cacheType, so this call does not take the cached path, which needs cacheType
        // 0, and always queries the network.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                loadNews(pageNo);
            }
        });
        startLocation();

        // The model comes from the clicked view's tag, not from the position argument. One news
        // type opens the item's source link in an external viewer through ACTION_VIEW; any other
        // opens WebViewActivity with the news id appended to a fixed address.
        newsListView.setOnItemClickListener(new MyLinearLayoutForListView.OnItemClickListener() {
            @Override
            public void onItemClicked(View v, Object obj, int position) {
                NewsListModel listmodel = (NewsListModel) v.getTag();
                if (listmodel.getNewsType().equals("")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(listmodel.getSourceLink()));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("weburl", "http://s.newsportal.example/show/news?nid="+listmodel.getNewsId());
                    startActivity(intent);
                }

            }

        });

        // Infinite scroll: when the visible height plus the offset reaches the content height, for
        // example 800 + 1200 >= 2000, the next page is requested once and canLoad stays false
        // until loadNews finishes.
        homeScroll.setScrollChangedListener(new MyScrollView.ScrollChangedListener() {

            @Override
            public void onScrollChanged(int scrollPosition) {
                int scrollViewMeasuredHeight = homeScroll.getHeight();

                int childViewMeasuredHeight = homeScroll.getChildAt(0).getMeasuredHeight();

                scrollY = scrollPosition;
                if (scrollViewMeasuredHeight + scrollPosition >= childViewMeasuredHeight && canLoad) {
                    canLoad = false;

                    // 按每页10条计算下一页页码
                    float res = 10f;
                    // Pages already held are rounded up from 10 per page: 25 items give size 2 and
                    // exactPages 2.5, so size becomes 3 and pageNo 4; 20 items give exactly 2.0,
                    // so pageNo is 3.
                    int size = newsList.size() / 10;
                    float exactPages = newsList.size() / res;
                    if (exactPages > size) {
                        size += 1;
                    }
                    pageNo = size + 1;
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // cacheType 1 skips the cache, and pageNo is not 1 here, so the
                            // response goes through the moreNewsList path.
                            loadNews(1);
                        }
                    });
                    // 这里写拉到点后的操作
                }
            }
        });
    }

    /**
     * Shows a server tip dialog at most once per message id and uid. The "userdb" database is
     * opened here and closed again on both branches before any dialog is shown.
     */
    private void showHomeTip(String msgid, String title, String message) {

        database = context.openOrCreateDatabase("userdb", Context.MODE_PRIVATE,
                null);
        // Each row means "already shown": isshow holds "msg" plus the id, and count is always
        // written as 1.
        database.execSQL("CREATE TABLE IF NOT EXISTS HomeTip(isshow varchar,count int,uid int)");
        Cursor cursor = database.rawQuery("SELECT * FROM HomeTip where isshow=? and uid=" + uid,
                new String[] { "msg" + msgid });
        // A matching row means this user has already seen the tip, so nothing is shown.
        if (cursor.getCount() > 0) {
            cursor.close();
            closeDatabase();// 如果存在就不显示了
        } else {
            // The row is inserted before the dialog is displayed, so the tip will not appear a
            // second time even if this dialog is dismissed at once.
            database.execSQL("INSERT INTO HomeTip VALUES (?,1," + uid + ")",
                    new Object[] { "msg" + msgid });
            cursor.close();
            closeDatabase();
            // show
            TipsDialog tips = new TipsDialog(context);
            tips.setTitleText(title);
            tips.setBodyText(message);
            tips.setButtonText("");
            tips.show();
            tips.setFullWidth(((Activity) context));

        }
    }

    /**
     * Only logged-in users fetch the home message; a server code 0 with a non-blank content goes
     * to showHomeTip, which handles de-duplication.
     */
    private void loadHomeMessageTip() {
        if (loggedIn) {

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("uid", uid);
            params.put("scode", scode);
            User.getHomeMessageTip(params, new HttpHelper.HttpStatusListener() {
                @Override
                public void failed(String msg) {
                    Log.e("error", msg);
                }

                @Override
                public void success(String data) {
                    try {
                        JSONObject obj = new JSONObject(data);
                        if (obj.getInt("code") == 0) {
                            String items = obj.getString("items");
                            JSONObject objItem = new JSONObject(items);
                            String msgid = objItem.getString("msgid");
                            String title = objItem.getString("title");
                            String message = objItem.getString("content");
                            if (!message.equals("")) {
                                showHomeTip(msgid, title, message);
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
     * Sends the new place together with oldArea to the user-info endpoint; the label is updated
     * only in updateUserListener after a successful reply.
     */
    private void updateArea(final String placeStr) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("scode", scode);
        params.put("place", placeStr);
        params.put("oldplace", oldArea);
        User.updateUserInfo(params, updateUserListener);
    }

    /**
     * On server code 0, shows the shortened form of the area field, so area must be set before
     * updateArea is called.
     */
    HttpHelper.HttpStatusListener updateUserListener = new HttpHelper.HttpStatusListener() {
        @Override
        public void failed(String msg) {
            Toast.makeText(context, "",
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void success(String data) {
            msgAndCode = MsgAndCode.StringToModel(data);
            Log.e("test12", data);
            if (msgAndCode.getcode() == 0) {
                String shortArea = truncateArea(area);
                areaText.setText(shortArea);
            }
        }
    };

    /**
     * Same once-only scheme as showHomeTip, but the key also includes a formatted date string, so
     * the same notify id can show again whenever that string changes. The database is closed
     * before the dialog is shown.
     */
    private void showNotifyTip(String msgid, String title, String message) {
        String dateString = new SimpleDateFormat("").format(new Date(System.currentTimeMillis()));
        database = context.openOrCreateDatabase("userdb", Context.MODE_PRIVATE,
                null);
        database.execSQL("CREATE TABLE IF NOT EXISTS HomeNotify(isshow varchar,datestr varchar,uid int)");
        Cursor cursor = database
                .rawQuery(
                        "SELECT * FROM HomeNotify where isshow=? and datestr=? and uid="
                                + uid, new String[] { "msg" + msgid, dateString });
        // A row for this id, date string and uid means the tip was already shown.
        if (cursor.getCount() > 0) {
            cursor.close();
            closeDatabase();// 如果存在就不显示了
        } else {
            database.execSQL("INSERT INTO HomeNotify VALUES (?,?," + uid + ")",
                    new Object[] { "msg" + msgid, dateString });
            cursor.close();
            closeDatabase();
            // show
            TipsDialog tips = new TipsDialog(context);
            tips.setTitleText(title);
            tips.setBodyText(message);
            tips.setButtonText("");
            tips.show();
            tips.setFullWidth(((Activity) context));
        }
    }

    /*
     * 加载系统,任务消息总数
     */
    private void loadMessageCount() {

        // Skipped when either credential is blank. On success it sets the badge on host tab index
        // 1 from awardcount and the message icon from count, and keeps the three per-type counts
        // for the message_div click.
        if (!uid.equals("") && !scode.equals("")) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("uid", uid);
            params.put("scode", scode);
            User.getMessageCount(params, new HttpHelper.HttpStatusListener() {
                @Override
                public void failed(String msg) {
                }

                @Override
                public void success(String data) {
                    System.out.println(data + "fragmenthome");
                    MsgAndCode msgAndCode = MsgAndCode.StringToModel(data);
                    if (msgAndCode.getcode() == 0) {

                        String msgInfo = msgAndCode.getitems();
                        try {
                            JSONObject obj = new JSONObject(msgInfo);
                            Log.e("", obj.getString("awardcount") + "");
                            // A positive award count shows the tab dot, and zero or a negative
                            // count hides it; a non-numeric value throws NumberFormatException,
                            // which the JSONException catch does not handle.
                            if (obj.has("awardcount")) {
                                if (Integer.parseInt(obj
                                        .getString("awardcount")) > 0) {
                                    ((ImageView) ((HallActivity) context)
                                            .getMainTabHost()
                                            .getTabWidget()
                                            .getChildTabViewAt(1)
                                            .findViewById(R.id.tab_point))
                                            .setVisibility(View.VISIBLE);
                                } else {
                                    ((ImageView) ((HallActivity) context)
                                            .getMainTabHost()
                                            .getTabWidget()
                                            .getChildTabViewAt(1)
                                            .findViewById(R.id.tab_point))
                                            .setVisibility(View.GONE);
                                }
                            }
                            // The three per-type counts are read only when count is present, so
                            // otherwise they keep their previous values.
                            if (obj.has("count")) {
                                int messageCount = Integer.parseInt(obj
                                        .getString("count"));
                                ImageView messageImage = (ImageView) rootView
                                        .findViewById(R.id.msg_count_img);// 消息大红点
                                if (messageCount > 0) {

                                    messageImage.setVisibility(View.VISIBLE);
                                } else {
                                    messageImage.setVisibility(View.GONE);
                                }
                                sysMessageCount = Integer.parseInt(obj
                                        .getString("syscount"));
                                taskMessageCount = Integer.parseInt(obj
                                        .getString("taskcount"));
                                replyMessageCount = Integer.parseInt(obj
                                        .getString("replycount"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }
            });
        }

    }

    /*
     * 修改地区
     */
    private void openCityList() {
        Intent intent = new Intent(context, CityListActivity.class);
        // The picker's reply comes back through onActivityResult, which checks result code 24 but
        // not this request code.
        startActivityForResult(intent, 23);
    }

    /**
     * Starts a one-shot location request once both location permissions are granted. Otherwise it
     * asks for them with request code 2 and returns, and onRequestPermissionsResult calls this
     * method again if coarse location was then granted.
     */
    private void startLocation() {

        if (ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
                        context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2);
            return;
        }
        locationClient = new LocationClient(context);
        // The callback does no UI work itself; it forwards the fix to locationHandler as what 1.
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                Message msg = locationHandler.obtainMessage();
                msg.obj = location;
                msg.what = 1;
                locationHandler.sendMessage(msg);
            }
        });

        locationOption = new LocationClientOption();
        locationOption
                .setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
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

        // locationHandler stops the client after the first fix, and onStop stops it if no fix
        // arrived.
        locationClient.start();
    }

    /*
     * 截短地区名称
     */
    private String truncateArea(String area) {
        // A "#"-marked value drops its first character and keeps two or three more: "#ABCDE"
        // becomes "ABC" and "#AB" becomes "AB". Such a value must be at least three characters
        // long for substring(1, 3).
        if (area.contains("#")) {
            if (area.length() > 4) {
                area = area.substring(1, 4);
            } else {
                area = area.substring(1, 3);
            }
        }
        // Anything longer than two characters is cut to two plus an ellipsis, so "ABC" becomes
        // "AB..." and "AB" is returned unchanged.
        if (area.length() > 2) {
            area = area.substring(0, 2) + "...";
        }
        return area;
    }

    /*
     * 关掉数据库
     */
    public void closeDatabase() {
        // Close errors are only logged; the field is cleared either way, so a repeated call does
        // nothing.
        if (database != null) {
            try {
                database.close();
            } catch (Throwable e) {
                Log.e("DB closed error", "DB closed error");
            }
            database = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 24 carrying an "area" extra is handled, whatever the request code.
        if (resultCode == 24 && data != null && data.hasExtra("area")) {
            String newArea = data.getStringExtra("area");
            if (!newArea.equals("")) {
                String shortArea = truncateArea(newArea);
                String oldAreaString = areaText.getText().toString();
                // The server is updated only when the label was blank or differs from the chosen
                // city, so picking the same city again sends nothing. The label shows the full
                // name at once, and the success listener later replaces it with the short form.
                if (oldAreaString.equals("")) {
                    updateArea(newArea);
                    areaText.setText(newArea);
                } else {
                    if (!newArea.equals(oldAreaString)) {

                        updateArea(newArea);
                        areaText.setText(newArea);
                    }
                }
                // area is set even when no update was sent, keeping it in step with the latest
                // choice.
                area = shortArea;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only coarse location is checked again, although both permissions were requested.
        if (requestCode == 2) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "", Toast.LENGTH_SHORT)
                        .show();
            } else {
                startLocation();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homeadvimg:
                // With no banner loaded, the image click opens MakeMoneyActivity.
                if (advType == null) {
                    startActivity(new Intent(context, MakeMoneyActivity.class));
                    break;
                }
                // The targets are tried in order: task details, then an activity by class name,
                // then a web page. The class and web checks look only at their own fields,
                // whatever advType is.
                if (advType.equals("0") && advTaskId != null) {
                    Intent intent = new Intent(context, TaskInfoActivity.class);
                    intent.putExtra("taskid", advTaskId);
                    intent.putExtra("tasktype", "");
                    intent.putExtra("channel", "");
                    startActivity(intent);
                    break;
                }
                if (advClassName != null && !advClassName.equals("")) {
                    try {
                        // Launches the named activity by reflection; an unknown class name makes
                        // the click do nothing.
                        Class<?> activityClass = Class.forName(advClassName);
                        Intent intent = new Intent(context, activityClass);
                        context.startActivity(intent);
                        break;
                    } catch (ClassNotFoundException e) {
                        break;
                    }
                }
                if (advWebUrl != null && !advWebUrl.equals("")) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("taskid", "");
                    intent.putExtra("tasktype", "");
                    intent.putExtra("weburl", advWebUrl);
                    intent.putExtra("webtitle", "");
                    context.startActivity(intent);
                }
                break;
            case R.id.searchbth:
                // The keyword is stored even when blank, but only a non-blank one starts a page-1
                // reload, which includes it in every later request.
                keyword = searchText.getText().toString();
                if (!keyword.trim().equals("")) {
                    pageNo = 1;
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // pageNo is 1, so as with the initial load this skips the cached path
                            // and queries the network.
                            loadNews(pageNo);
                        }
                    });
                }
                break;
            case R.id.area_div:
                openCityList();
                break;
            case R.id.message_div: {
                Intent intent = new Intent(context, MyNewsActivity.class);
                intent.putExtra("syscount", String.valueOf(sysMessageCount));
                intent.putExtra("taskcount", String.valueOf(taskMessageCount));
                intent.putExtra("replycount", String.valueOf(replyMessageCount));
                startActivity(intent);
                break;
            }
            case R.id.txt_apptaskbtn:
                startActivity(new Intent(context, RecommendAppActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Everything below uses this activity as context, and the tab-badge updates later cast it
        // to HallActivity.
        context = getActivity();
        // context由主页传过来的

        context.getClass().getName();
        // A "login" key in the result marks the user as logged out; the map must still hold mtype,
        // uid and scode, because they are read without checks.
        Map<?, ?> validateModel = toolsActivity
                .validatelogin();
        if (validateModel.containsKey("login")) {
            loggedIn = false;
        } else {
            loggedIn = true;
        }

        // mtype "0" sends the user to IdentitySelection and returns no view, so initViews and
        // every view field are skipped for this instance.
        if (validateModel.get("mtype").toString().equals("0")) {
            Intent intent = new Intent(context, IdentitySelection.class);
            startActivity(intent);
            return null;
        }
        uid = validateModel.get("uid").toString();
        scode = validateModel.get("scode").toString();
        // The optional "tag" argument filters the news request; without it tag stays blank.
        if (this.getArguments() != null) {
            tag = this.getArguments().getString("tag");
        }

        imageLoader = ImageLoader.getInstance();
        // The home banner placeholder is shown while loading, for an empty URL and on failure, and
        // images are cached in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.homeadv)
                .showImageForEmptyUri(R.drawable.homeadv)
                .showImageOnFail(R.drawable.homeadv).cacheInMemory(true)
                .cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(0))
                .build();

        rootView = inflater.inflate(R.layout.fragment_newspage, container,
                false);
        effect = Effects.standard;
        cacheManager = ACache.getInstance(context);
        refreshing = false;
        // initViews needs context, uid, scode, the cache manager and the image options, so it runs
        // only after they are set.
        initViews(rootView);
        loadHomeMessageTip();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        String s = "home";
        // Pairs with onPageStart in onResume so that analytics record time spent on the "home"
        // page.
        MobclickAgent.onPageEnd(s);
    }

    @Override
    public void onRefresh(final PullDownScrollView view) {
        // The reload is delayed by two seconds, and the refresh header is finished right after
        // loadNews starts, not when its data arrives; the activity check stops it from running
        // against a finishing or detached host.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                pageNo = 1;
                loadNews(1);
                // 获取"刷新时间"文本
                String refreshTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                        Locale.getDefault()).format(new Date());
                // 刷新成功
                refreshLayout.finishRefresh("上次刷新时间:" + refreshTime);
            }
        }, 2000);
    }

    @Override
    public void onResume() {
        super.onResume();
        String s = "home";
        MobclickAgent.onPageStart(s);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onStart() {
        // Credentials are reloaded from the application on each start, so they override the values
        // read in onCreateView before the badge and sign requests use them.
        UserInfoModel userInfo = MyApplication.getInstance().loadUserInfo();
        uid = userInfo.getuid();
        scode = userInfo.getScode();
        super.onStart();
        loadMessageCount();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("scode", scode);
        // signEnabled is initialised to true, so the sign check runs on each start.
        if (signEnabled) {
            User.issign(params, signListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the tip database if still open, dismisses the loading dialog and stops any
        // pending location request so that no fix arrives while stopped.
        closeDatabase();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if (dataHelper != null) {

            dataHelper = null;
        }
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * Overrides dispatchMessage instead of handleMessage, so each message is handled here
     * directly. what 1 carries a BDLocation from startLocation.
     */
    Handler locationHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    BDLocation location = (BDLocation) msg.obj;

                    // Stores the coordinates in the application for other screens, whether or not
                    // a city name is present.
                    LatLng currentPos = new LatLng(location.getLatitude(), location.getLongitude());
                    MyApplication.getInstance().setLocation(currentPos);

                    String bd_area = location.getCity();
                    // A null city or the text "false" skips the area update.
                    if (bd_area != null && !bd_area.equals("false")) {
                        Log.e("area", bd_area);
                        // The brackets form a character class, so every occurrence of any listed
                        // character, including the bar, is removed, not whole suffixes; a city
                        // ending in the city character loses that last character.
                        bd_area = bd_area.replaceAll(
                                "[省|市|自治区|直辖市]+", "");
                        // Only a city different from oldArea is sent to the server; area then
                        // carries the full cleaned name, which the success listener shortens for
                        // display.
                        if (!oldArea.equals(bd_area)) {
                            area = bd_area;
                            updateArea(area);
                        }
                    }

                    truncateArea(oldArea);

                    // The client is stopped and dropped after the first fix, so location is
                    // sampled once per startLocation call.
                    if (locationClient != null && locationClient.isStarted()) {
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

}
