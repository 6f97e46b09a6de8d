/*
 * Shows the signed-in user's tasks under five tabs. Tab 2 loads an award list from its own
 * endpoint, and the other tabs load tasks filtered by a status number. onCreate checks the login
 * map first and opens another screen instead of building this one when the user is not signed in
 * or has no identity, so every later step assumes uid, scode and mtype were read. Requests are
 * paged by the shared page field: page 1 replaces taskList or awardList and rebuilds the adapter,
 * and later pages are appended through newTaskList or newAwardList by taskHandler or awardHandler.
 * The canLoad flag stops another bottom-of-scroll load from starting while one is pending, and
 * edit mode sends the ids of the checked rows for batch deletion, after which page 1 is reloaded.
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lantenix.lexiang.adapter.TaskAwardAdapter;
import com.lantenix.lexiang.adapter.TaskListAdapter2;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper.HttpStatusListener;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.lantenix.lexiang.commonlib.netconn.User;
import com.lantenix.lexiang.database.HistoryDbManager;
import com.lantenix.lexiang.dialog.LoadingDialog2;
import com.lantenix.lexiang.model.TaskListModel;
import com.lantenix.lexiang.model.UserTaskAwardModel;
import com.lantenix.lexiang.ui.MyListView;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日程主界面
 */
public class MyTaskActivity extends Activity implements View.OnClickListener,
        PullDownScrollView.RefreshListener {

    private View backButton;

    private TextView titleText;

    /**
     * Bottom bar holding the select-all and batch-delete buttons; it slides in and out as edit
     * mode is toggled.
     */
    private View bottomDiv;
    /**
     * Shown in place of scrollView when a response carries a non-zero code while the current list
     * is still empty.
     */
    private View noDataView;
    /**
     * The same view shows TaskListAdapter2 rows on the task tabs and TaskAwardAdapter rows on the
     * award tab.
     */
    private MyListView listView;
    private MyScrollView scrollView;
    private PullDownScrollView refreshScrollView;
    /**
     * Its text, 编辑 or 取消, is the only record of whether edit mode is on; onClick reads it to
     * decide which way to toggle.
     */
    private TextView editButton;
    /**
     * The five tab labels and their indicator lines. The selected tab gets #d53236 on both its
     * label and its line, and the rest get #212121 text and a #f2f2f2 line.
     */
    private TextView tabAll;
    private View tabIndicator0;
    private TextView tabStatus1;
    private View tabIndicator1;
    private TextView tabStatus2;
    private View tabIndicator2;
    private TextView tabStatus3;
    private View tabIndicator3;
    private TextView tabStatus4;
    private View tabIndicator4;

    /**
     * Select-all controls; the label of selectAllText, 全选 or 取消, decides whether the next press
     * checks or clears every row.
     */
    private ImageView selectAllIcon;
    private TextView selectAllText;
    /**
     * Made visible when the message-count request reports an awardcount above zero, and hidden
     * when it reports zero or less.
     */
    private ImageView messageBadge;

    /**
     * Built in initViews and started on bottomDiv each time edit mode is switched on or off.
     */
    private TranslateAnimation showAnimation;
    private TranslateAnimation hideAnimation;

    private boolean hasMore = true;
    private int startPage = 2;
    /**
     * Parsed from mtype in onCreate and passed to each TaskListAdapter2; it is never 0 here,
     * because mtype 0 sends the user to IdentitySelection instead.
     */
    private int userType;
    /**
     * One-based page sent with every list request. Page 1 means the response replaces the list and
     * rebuilds the adapter, and anything higher means it is appended. Tab switches, refresh,
     * returning from a detail screen and batch deletion reset it to 1, and the scroll listener
     * derives later values from the loaded count.
     */
    private int page = 1;
    /**
     * Selected tab: 0 for tabAll and 1 to 4 for the others. Any value except 2 is sent as the
     * task-list status filter; 2 moves loadTasks, item clicks and the page count over to the award
     * list.
     */
    private int status = 0;
    /**
     * Rows of the task adapter. Page 1 replaces this reference with the parsed list, later pages
     * are added onto it, and deleteTask removes rows by index.
     */
    private List<TaskListModel> taskList = new ArrayList<TaskListModel>();
    /**
     * Holds one parsed later page between taskListListener and taskHandler, and is cleared once
     * its rows are appended.
     */
    private List<TaskListModel> newTaskList = new ArrayList<TaskListModel>();
    /**
     * Award counterparts of taskList and newTaskList; they are filled only while status is 2 and
     * are used the same way by awardHandler.
     */
    private List<UserTaskAwardModel> awardList = new ArrayList<UserTaskAwardModel>();
    private List<UserTaskAwardModel> newAwardList = new ArrayList<UserTaskAwardModel>();
    private TaskListAdapter2 taskAdapter;
    private TaskAwardAdapter awardAdapter;
    /**
     * Shown at the start of each request and hidden or dismissed by the listeners and handlers;
     * the scroll listener and deleteTaskOrders recreate it when needed.
     */
    private LoadingDialog2 loadingDialog;
    private Context context;
    private int count = 0;
    /**
     * Sent as the tag parameter of each task-list request; initViews sets it to empty and nothing
     * else in this class changes it.
     */
    private String tag = "";
    /**
     * uid and scode from the login map, sent with every request; they stay null when onCreate
     * redirects, which loadMessageCount checks for.
     */
    private String userId;
    private String userCode;
    private int scrollY = 0;
    /**
     * The scroll listener sets this to false before it requests a page. The handlers, both failure
     * callbacks and the award listener's non-zero-code path set it back to true.
     */
    private boolean canLoad = true;
    /**
     * 对话框主题或对话框动画
     */
    private Effectstype effectType;
    HistoryDbManager dataHelper;

    /**
     * Reads the login state before any layout is set. A map with a login key means the user is not
     * signed in, and mtype 0 means no identity has been chosen. In both cases another activity is
     * started, and this one sets no content view, reads no ids and is not finished.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Map userMap = toolsActivity.validatelogin();
        if (userMap.containsKey("login")) {
            startActivity(new Intent(context, LoginActivityNew.class));
        } else {
            // Once the login key is absent, the map must hold mtype, uid and scode, since each is
            // read through toString without a check.
            if (userMap.get("mtype").toString().equals("0")) {
                startActivity(new Intent(context, IdentitySelection.class));
            } else {
                userId = userMap.get("uid").toString();
                userCode = userMap.get("scode").toString();
                Log.e("task2", userMap.get("mtype").toString());
                // Integer.parseInt expects mtype to be numeric text; the same value was already
                // compared with 0 above.
                userType = Integer.parseInt(userMap.get("mtype").toString());
                // The layout must be in place before the findViewById calls below and in
                // initViews.
                setContentView(R.layout.activity_mytask);

                titleText = (TextView) findViewById(R.id.content_bar_title);
                titleText.setText("事件");
                backButton = findViewById(R.id.content_bar_back);
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(this);

                editButton = (TextView) findViewById(R.id.content_bar_right);
                editButton.setText("编辑");
                editButton.setTextColor(Color.parseColor("#666666"));
                editButton.setVisibility(View.VISIBLE);
                editButton.setOnClickListener(this);

                selectAllIcon = (ImageView) findViewById(R.id.icon_allselect);
                selectAllText = (TextView) findViewById(R.id.text_allselect);
                findViewById(R.id.btn_allselect).setOnClickListener(this);
                findViewById(R.id.btn_alldelete).setOnClickListener(this);
                bottomDiv = findViewById(R.id.buttomdiv);

                // initViews also sends the first page request.
                initViews();
            }
        }
    }

    /**
     * Page-view tracking under the name task; onPause closes the span opened here.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("task");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("task");
    }

    /**
     * Refreshes the unread badge each time the activity becomes visible, including on return from
     * another screen. After a redirect in onCreate it returns at once, because userId is then
     * null.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadMessageCount();
    }

    /**
     * Called only from onCreate after the layout is set. It builds the list screen, starts the
     * first request with page 1 and the default status 0, and then wires the item click and scroll
     * listeners.
     */
    private void initViews() {
        loadingDialog = new LoadingDialog2(context);
        dataHelper = new HistoryDbManager(context);
        tag = "";
        page = 1;

        context.getPackageManager();
        startPage = 2;
        page = 1;
        refreshScrollView = (PullDownScrollView) findViewById(R.id.refresh_mt);
        refreshScrollView.setRefreshListener(this);
        refreshScrollView.setPullDownElastic(new RefreshHeaderView(context));
        scrollView = (MyScrollView) findViewById(R.id.mt_scroll);
        listView = (MyListView) findViewById(R.id.joblist_listview);
        // Turns off MyListView's scrollable flag; all paging below is driven by scrollView's
        // listener, not by the list.
        listView.scrollable = false;
        noDataView = findViewById(R.id.nodata_div);

        tabAll = (TextView) findViewById(R.id.topbutton0);
        tabAll.setOnClickListener(this);

        tabStatus1 = (TextView) findViewById(R.id.topbutton1);
        tabStatus1.setOnClickListener(this);

        tabStatus2 = (TextView) findViewById(R.id.topbutton2);
        tabStatus2.setOnClickListener(this);

        tabStatus3 = (TextView) findViewById(R.id.topbutton3);
        tabStatus3.setOnClickListener(this);

        tabStatus4 = (TextView) findViewById(R.id.topbutton4);
        tabStatus4.setOnClickListener(this);

        tabIndicator0 = findViewById(R.id.topline0);
        tabIndicator1 = findViewById(R.id.topline1);
        tabIndicator2 = findViewById(R.id.topline2);
        tabIndicator3 = findViewById(R.id.topline3);
        tabIndicator4 = findViewById(R.id.topline4);
        messageBadge = (ImageView) findViewById(R.id.msg_count_img);

        // Runs before the animations and listeners below exist; its response is handled later
        // through taskListListener and taskHandler.
        loadTasks();

        // Y moves from 1.0 to 0.0 of the bar's own height, so the bar slides up into place from
        // just below; hideAnimation below is the reverse.
        showAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        showAnimation.setDuration(300);
        hideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        hideAnimation.setDuration(300);

        // Rows open TaskInfoActivity with request code 22 except on the award tab, where a click
        // does nothing. position indexes taskList, so it must follow the task adapter's order.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (status != 2) {
                    TaskListModel model = taskList.get(position);
                    Intent intent = new Intent(context, TaskInfoActivity.class);
                    intent.putExtra("taskid", model.getTaskId());
                    intent.putExtra("tasktype", model.getTaskType());
                    intent.putExtra("channel", model.getShareChannel());
                    MyTaskActivity.this.startActivityForResult(intent, 22);
                }
            }
        });

        // Loads the next page when the scroll view reaches its bottom.
        scrollView.setScrollChangedListener(new MyScrollView.ScrollChangedListener() {

            @Override
            public void onScrollChanged(int paramInt) {

                // The content height comes from the scroll view's single child, measured after
                // layout.
                int scrollViewHeight = scrollView.getHeight();
                int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredHeight();
                Log.e("ScrollMyTask",">>>>>>>>>>>> scrollY=" + paramInt + ",height=" + scrollViewHeight + ",scrollViewMeasuredHeight=" + scrollViewMeasuredHeight);

                scrollY = paramInt;

                // The bottom is reached when the scroll offset plus the viewport height covers the
                // content height. canLoad keeps this from firing again until a handler or a failed
                // request sets it back to true.
                if (paramInt + scrollViewHeight >= scrollViewMeasuredHeight
                        && canLoad == true) {
                    // Shows a hidden dialog, or creates one first when the field is null; a dialog
                    // already showing is left alone.
                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        loadingDialog.show();
                    } else if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog2(context);
                        loadingDialog.show();
                    }

                    canLoad = false;

                    // 按已加载条数（每页10条）计算下一页页码
                    int loaded = status == 2 ? awardList.size() : taskList.size();
                    // Rounds loaded/10 up and adds one. 0 rows give page 1, 20 rows give 2 and
                    // then page 3, and 25 rows give 2.5, rounded up to 3 and then page 4.
                    float pagesValue = loaded / 10f;
                    int intValue = loaded / 10;

                    if (pagesValue > intValue) {
                        intValue += 1;
                    }
                    page = intValue + 1;

                    // loadTasks chooses the task or award request from status.
                    loadTasks();

                }
            }
        });

    }

    /**
     * 加载事件列表
     */
    private void loadTasks() {
        // Sends one request for the current page and status. The result arrives in
        // taskListListener or the award listener, which pass it on to taskHandler or awardHandler.
        if (loadingDialog != null) {
            loadingDialog.show();
        }

        // Status 2 uses the award endpoint; every other status uses the task-list endpoint with
        // status and tag.
        if (status != 2) {

            Map<String, String> partten = new HashMap<String, String>();
            partten.put("uid", userId);
            partten.put("scode", userCode);
            partten.put("status", String.valueOf(status));
            partten.put("tag", tag);
            partten.put("page", String.valueOf(page));
            // taskListListener is one shared instance, so every task request reports to the same
            // object.
            Task.getMediaTaskList(partten, taskListListener);

        } else {
            Map<String, String> partten = new HashMap<String, String>();
            partten.put("uid", userId);
            partten.put("scode", userCode);
            // The award request sends status -1, not the tab value 2.
            partten.put("status", "-1");
            partten.put("page", String.valueOf(page));

            User.GetUserTaskAwardList(partten, new HttpStatusListener() {

                @Override
                public void success(String data) {
                    try {
                        // code, msg and items must all be present, or getInt or getString throws
                        // JSONException, which the outer catch prints.
                        JSONObject jButton = new JSONObject(data);
                        int sizeint = jButton.getInt("code");
                        String smsg = jButton.getString("msg");
                        String haha = jButton.getString("items");
                        // Code 0 means items holds a JSON array of awards; any other code is
                        // treated as the end of the data.
                        if (sizeint == 0) {
                            // Makes the list visible again in case an earlier empty response
                            // swapped in the no-data view.
                            noDataView.setVisibility(View.GONE);
                            scrollView.setVisibility(View.VISIBLE);
                            Gson gson = new GsonBuilder().serializeNulls()
                                    .create();
                            // Page 1 replaces awardList and has awardHandler rebuild the adapter;
                            // later pages go to newAwardList to be appended.
                            if (page == 1) {
                                // 第一页重新加载
                                try {
                                    awardList = gson.fromJson(
                                            haha,
                                            new TypeToken<List<UserTaskAwardModel>>() {
                                            }.getType());
                                    awardHandler.sendEmptyMessage(0);
                                } catch (Exception e) {
                                    // A parse failure hides the dialog but sends no handler
                                    // message, so the shown list stays as it was.
                                    if (loadingDialog != null) {
                                        loadingDialog.hide();
                                    }
                                }
                            } else {
                                try {
                                    newAwardList = gson.fromJson(
                                            haha,
                                            new TypeToken<List<UserTaskAwardModel>>() {
                                            }.getType());
                                    awardHandler.sendEmptyMessage(1);
                                } catch (Exception e) {
                                    if (loadingDialog != null) {
                                        loadingDialog.hide();
                                    }
                                }
                            }
                        } else {
                            // On a non-zero code, the scroll gate reopens; an empty awardList
                            // brings up the no-data view, and a non-empty one gets a toast.
                            if (loadingDialog != null) {
                                loadingDialog.hide();
                            }
                            canLoad = true;
                            if (awardList.size() == 0) {
                                scrollView.setVisibility(View.GONE);
                                noDataView.setVisibility(View.VISIBLE);

                            } else {
                                Toast.makeText(context, "没有更多数据",
                                        Toast.LENGTH_SHORT).show();
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void failed(String errmsg) {
                    // On a network failure, the dialog is hidden, the scroll gate reopens and both
                    // lists stay unchanged.
                    if (loadingDialog != null) {
                        loadingDialog.hide();
                    }
                    canLoad = true;
                    Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Runs on the main thread, where the activity is created. what 0 installs a new
     * TaskAwardAdapter over awardList, and what 1 appends newAwardList; both reopen canLoad.
     */
    Handler awardHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0: {
                    awardAdapter = new TaskAwardAdapter(awardList, listView, context, userId, userCode);
                    listView.setAdapter(awardAdapter);
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    canLoad = true;

                    break;
                }
                case 1: {
                    Log.d("Message", "二次及以后");
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // When no award adapter exists yet, the page is not added and newAwardList is
                    // not cleared.
                    if (awardAdapter != null) {
                        if (newAwardList.size() > 0) {
                            awardList.addAll(newAwardList);
                            // The adapter is given awardList with the new rows; clearing
                            // newAwardList afterwards leaves them in place, because addAll copied
                            // the element references.
                            awardAdapter.setAwards(awardList);
                            newAwardList.clear();
                        } else {
                            Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
                        }
                    }
                    canLoad = true;

                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Shared listener for every task-list request. Its models field is reassigned on each success
     * and then becomes either taskList or newTaskList, depending on page.
     */
    HttpStatusListener taskListListener = new HttpStatusListener() {
        List<TaskListModel> models = new ArrayList<TaskListModel>();

        @Override
        public void success(String data) {
            Log.e("task2", data);
            // The dialog is hidden as soon as any response arrives, before parsing.
            if (loadingDialog != null) {
                loadingDialog.hide();
            }
            try {
                JSONObject jButton = new JSONObject(data);
                int sizeint = jButton.getInt("code");
                String smsg = jButton.getString("msg");
                String haha = jButton.getString("items");
                if (sizeint == 0) {
                    // Brings the list back if an earlier empty response had replaced it with the
                    // no-data view.
                    scrollView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);

                    Gson gson = new GsonBuilder().serializeNulls()
                            .create();
                    try {
                        models = gson.fromJson(haha,
                                new TypeToken<List<TaskListModel>>() {
                                }.getType());
                        Log.d("DEBUG", models.size() + "");
                        // Above page 1, the rows are appended via taskHandler what 1; page 1
                        // replaces taskList and rebuilds the adapter via what 0.
                        if (page > 1) {
                            newTaskList = models;
                            taskHandler.sendEmptyMessage(1);
                        } else {
                            taskList = models;
                            taskHandler.sendEmptyMessage(0);
                        }
                    } catch (Exception ex) {
                        if (loadingDialog != null) {
                            loadingDialog.hide();
                        }
                    }

                } else {
                    // A non-zero code shows the no-data view when taskList is empty; otherwise it
                    // only shows a toast.
                    if (taskList.size() == 0) {
                        scrollView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(context, "没有更多数据",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void failed(String errmsg) {
            // Handles failure the same way as the award listener: hides the dialog, reopens the
            // gate and shows a toast.
            if (loadingDialog != null) {
                loadingDialog.hide();
            }
            canLoad = true;
            Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
        }

    };
    /**
     * Applies task results on the main thread. what 1 appends newTaskList to taskList. Every other
     * value, 0 from a first page and 2 from deleteTask, rebuilds TaskListAdapter2 over the current
     * taskList. Every branch reopens canLoad.
     */
    Handler taskHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // With an adapter, the page is appended and the adapter is given the grown
                    // list. Without one, the rows are not added, and only an empty page is
                    // reported.
                    if (taskAdapter != null) {
                        taskList.addAll(newTaskList);
                        taskAdapter.setTasks(taskList);
                        newTaskList.clear();
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } else {
                        if (newTaskList.size() == 0) {
                            Toast.makeText(context, "没有更多数据",
                                    Toast.LENGTH_SHORT).show();
                            hasMore = false;
                        }
                    }
                    canLoad = true;
                    break;
                default:
                    // The rebuild reads taskList as it stands, so after deleteTask removes a row,
                    // the new adapter shows one row fewer.
                    if (taskList.size() == 0) {
                        Toast.makeText(context, "没有更多数据",
                                Toast.LENGTH_SHORT).show();
                    }

                    System.out.println(taskList);
                    // The screen size in pixels goes to the adapter; clearTaskList passes 0 for
                    // both values instead.
                    DisplayMetrics dm2 = getResources().getDisplayMetrics();
                    int screenHeight = dm2.heightPixels;
                    int screenWidth = dm2.widthPixels;
                    taskAdapter = new TaskListAdapter2(taskList, listView, context,
                            userType, screenWidth, screenHeight);
                    listView.setAdapter(taskAdapter);
                    canLoad = true;
                    break;
            }
        }
    };


    /**
     * 加载未读消息数量
     */
    private void loadMessageCount() {
        // Skips the request when onCreate redirected or the login map gave empty ids.
        if (userId == null || userCode == null
                || userId.equals("") || userCode.equals("")) {
            return;
        }
        Map<String, String> partten = new HashMap<String, String>();
        partten.put("uid", userId);
        partten.put("scode", userCode);

        // Only the badge depends on this request; a failure is ignored and leaves the badge as it
        // was.
        User.getMessageCount(partten, new HttpStatusListener() {
            @Override
            public void success(String data) {
                System.out.println(data + "fragmenthome");
                MsgAndCode msgobj = MsgAndCode.StringToModel(data);
                // items is parsed as a JSON object. The badge changes only when that object has
                // awardcount, so a response without it keeps the earlier state.
                if (msgobj.getcode() == 0) {
                    String items = msgobj.getitems();
                    try {
                        JSONObject js = new JSONObject(items);
                        Log.e("js", js.optString("awardcount"));
                        if (js.has("awardcount")) {
                            // awardcount arrives as text and is parsed as an int: 3 shows the
                            // badge, and 0 hides it.
                            if (Integer.parseInt(js.getString("awardcount")) > 0) {
                                messageBadge.setVisibility(View.VISIBLE);
                            } else {
                                messageBadge.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(String errmsg) {
            }
        });
    }

    /**
     * 清空任务列表
     */
    public void clearTaskList() {
        // Acts only when the list has a non-empty adapter, whether task or award. It then empties
        // taskList and installs an empty TaskListAdapter2, so the old rows disappear before the
        // new tab's response arrives. awardList is left as is, because an award page 1 replaces it
        // anyway.
        if (listView.getAdapter() != null) {
            int count = ((BaseAdapter) listView.getAdapter()).getCount();
            if (count > 0) {
                taskList.clear();
                listView.setAdapter(new TaskListAdapter2(taskList, listView,
                        context, userType, 0, 0));
            }
        }
    }

    /**
     * 删除指定任务
     *
     * @param position 任务在列表中的位置
     */
    public void deleteTask(final int position) {
        // Reads the row before the request and removes the same position on success, so the list
        // must not change order while the request runs. The server is sent only the row's task id.
        TaskListModel model = taskList.get(position);
        Map<String, String> partten = new HashMap<String, String>();
        partten.put("uid", userId);
        partten.put("scode", userCode);
        partten.put("taskid", model.getTaskId());
        User.delMyTaskOrder(partten, new HttpStatusListener() {
            @Override
            public void success(String data) {
                taskList.remove(position);
                // what 2 falls to taskHandler's default branch, which rebuilds the adapter over
                // the shortened list.
                taskHandler.sendEmptyMessage(2);
            }

            @Override
            public void failed(String errmsg) {
                // The listener's errmsg is shown as it is.
                Toast.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 批量删除任务，taskIds 为逗号分隔的任务编号
     */
    private void deleteTaskOrders(String taskIds) {
        // A hidden existing dialog is widened to full width and shown. Otherwise, including when
        // the dialog is already showing, a new one replaces the field.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.setFullWidth((Activity) context);
            loadingDialog.show();
        } else {
            loadingDialog = new LoadingDialog2(context);
            loadingDialog.show();
        }
        Map<String, String> partten = new HashMap<String, String>();
        partten.put("uid", userId);
        partten.put("scode", userCode);
        partten.put("tidlist", taskIds);
        // On success, the current status is reloaded from page 1, with taskList emptied first so
        // the reload starts from no rows.
        User.delMyTaskOrderList(partten, new HttpStatusListener() {
            @Override
            public void success(String data) {
                page = 1;
                taskList.clear();
                loadTasks();
            }

            @Override
            public void failed(String errmsg) {
                if (loadingDialog != null) {
                    loadingDialog.hide();
                }
                Toast.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 显示删除对话框
     *
     * @param mode     1：删除选中的多条，其他：单条删除
     * @param position 要删除的位置
     */
    public void showDeleteConfirm(final int mode, final int position) {
        final NiftyDialogBuilder dialog = NiftyDialogBuilder.getInstance(context);
        dialog.withTitle("删除事件")
                .withMessage("是否要删除选中的事件？")
                .withIcon(getResources().getDrawable(R.drawable.logo_icon76))
                .isCancelableOnTouchOutside(false).withDuration(700)
                .withEffect(effectType).withButton1Text("确定")
                .withButton2Text("取消")
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Mode 1 collects the checked rows; any other mode deletes the row at
                        // position right away through deleteTask.
                        if (mode == 1) {
                            // Ids follow a leading 0, so checked rows with ids 17 and 42 give
                            // 0,17,42. If nothing is checked, the text stays 0 and no request is
                            // sent.
                            StringBuilder builder = new StringBuilder("0");
                            if (listView != null) {
                                for (int i = 0; i < listView.getCount(); i++) {
                                    // Each of the getCount() rows needs a CheckBox tagged msgid
                                    // plus its index under listView, and the adapter must return
                                    // TaskListModel items, since both are used without a check.
                                    CheckBox checkBox = (CheckBox) listView.findViewWithTag("msgid" + i);
                                    if (checkBox.isChecked()) {
                                        TaskListModel model = (TaskListModel) listView.getAdapter().getItem(i);
                                        builder.append("," + model.getTaskId());
                                    }
                                }

                                if (!builder.toString().equals("0")) {
                                    deleteTaskOrders(builder.toString());
                                }
                            }
                        } else {
                            deleteTask(position);
                        }
                        // The dialog closes as soon as the request is sent, not when its result
                        // arrives.
                        dialog.dismiss();

                    }
                }).setButton2Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Only request code 22, which item clicks use, is handled; resultCode and data are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Reloads the current status from page 1, so a detail screen that changed a task is
            // reflected on return and a later page is not appended twice.
            case 22:
                page = 1;
                loadTasks();
                break;
            default:
                break;
        }
    }

    /**
     * Routes each click registered with this listener by view id: back, the edit toggle, the five
     * tabs, select-all and batch delete.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.content_bar_back:
                this.finish();
                break;
            case R.id.content_bar_right:
                // Entering edit mode slides the bar in and shows every row's checkbox, and leaving
                // it reverses both. Rows are found by tag msgid plus their index, so each one must
                // be present under listView.
                if (editButton.getText().toString().equals("编辑")) {
                    editButton.setText("取消");
                    bottomDiv.startAnimation(showAnimation);
                    bottomDiv.setVisibility(View.VISIBLE);
                    if (listView != null) {
                        for (int i = 0; i < listView.getCount(); i++) {
                            listView.findViewWithTag("msgid" + i).setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    editButton.setText("编辑");
                    bottomDiv.startAnimation(hideAnimation);
                    bottomDiv.setVisibility(View.GONE);
                    if (listView != null) {
                        for (int i = 0; i < listView.getCount(); i++) {
                            listView.findViewWithTag("msgid" + i).setVisibility(View.GONE);
                        }
                    }
                }
                break;
            // Each tab case resets page to 1, sets status, colours the selected tab, clears the
            // shown rows and loads page 1. Only the award tab leaves edit mode; the other tabs
            // show the edit button and keep the current mode.
            case R.id.topbutton0: {
                page = 1;
                status = 0;
                editButton.setVisibility(View.VISIBLE);
                tabStatus4.setTextColor(Color.parseColor("#212121"));
                tabIndicator4.setBackgroundColor(Color.parseColor("#f2f2f2"));
                tabStatus3.setTextColor(Color.parseColor("#212121"));
                tabIndicator3.setBackgroundColor(Color.parseColor("#f2f2f2"));
                tabStatus2.setTextColor(Color.parseColor("#212121"));
                tabIndicator2.setBackgroundColor(Color.parseColor("#f2f2f2"));
                tabStatus1.setTextColor(Color.parseColor("#212121"));
                tabIndicator1.setBackgroundColor(Color.parseColor("#f2f2f2"));
                tabAll.setTextColor(Color.parseColor("#d53236"));
                tabIndicator0.setBackgroundColor(Color.parseColor("#d53236"));
                page = 1;
                clearTaskList();

                loadTasks();
                break;
            }
            case R.id.topbutton1: {
                page = 1;
                status = 1;
                editButton.setVisibility(View.VISIBLE);
                tabStatus4.setTextColor(Color.parseColor("#212121"));
                tabIndicator4.setBackgroundColor(Color.parseColor("#f2f2f2"));
                tabAll.setTextColor(Color.parseColor("#212121"));
                tabIndicator0.setBackgroundColor(Color.parseColor("#f2f2f2"));
                tabStatus2.setTextColor(Color.parseColor("#212121"));
                tabIndicator2.setBackgroundColor(Color.parseColor("#f2f2f2"));
                tabStatus1.setTextColor(Color.parseColor("#d53236"));
                tabIndicator1.setBackgroundColor(Color.parseColor("#d53236"));
                tabStatus3.setTextColor(Color.parseColor("#212121"));
                tabIndicator3.setBackgroundColor(Color.parseColor("#f2f2f2"));
                page = 1;
                clearTaskList();

                loadTasks();

                break;
            }
            case R.id.topbutton2: {
                page = 1;
                status = 2;
                // The award tab hides the edit button and leaves edit mode, since rows on that tab
                // cannot be selected for deletion.
                editButton.setVisibility(View.GONE);
                editButton.setText("编辑");
                bottomDiv.setVisibility(View.GONE);
                tabStatus4.setTextColor(Color.parseColor("#212121"));
                tabIndicator4.setBackgroundColor(Color.parseColor("#f2f2f2"));
                tabAll.setTextColor(Color.parseColor("#212121"));
                tabIndicator0.setBackgroundColor(Color.parseColor("#f2f2f2"));
                tabStatus1.setTextColor(Color.parseColor("#212121"));
                tabIndicator1.setBackgroundColor(Color.parseColor("#f2f2f2"));
                tabStatus2.setTextColor(Color.parseColor("#d53236"));
                tabIndicator2.setBackgroundColor(Color.parseColor("#d53236"));
                tabStatus3.setTextColor(Color.parseColor("#212121"));
                tabIndicator3.setBackgroundColor(Color.parseColor("#f2f2f2"));
                page = 1;
                clearTaskList();
                loadTasks();
                break;
            }

            case R.id.topbutton3: {
                page = 1;
                status = 3;
                editButton.setVisibility(View.VISIBLE);
                clearTaskList();
                tabStatus4.setTextColor(Color.parseColor("#212121"));
                tabIndicator4.setBackgroundColor(Color.parseColor("#f2f2f2"));
                tabStatus2.setTextColor(Color.parseColor("#212121"));
                tabIndicator2.setBackgroundColor(Color.parseColor("#f2f2f2"));
                tabStatus1.setTextColor(Color.parseColor("#212121"));
                tabIndicator1.setBackgroundColor(Color.parseColor("#f2f2f2"));
                tabAll.setTextColor(Color.parseColor("#212121"));
                tabIndicator0.setBackgroundColor(Color.parseColor("#f2f2f2"));
                tabStatus3.setTextColor(Color.parseColor("#d53236"));
                tabIndicator3.setBackgroundColor(Color.parseColor("#d53236"));
                page = 1;
                clearTaskList();
                loadTasks();
                break;
            }
            case R.id.topbutton4: {
                page = 1;
                status = 4;
                editButton.setVisibility(View.VISIBLE);
                tabStatus4.setTextColor(Color.parseColor("#d53236"));
                tabIndicator4.setBackgroundColor(Color.parseColor("#d53236"));
                tabStatus2.setTextColor(Color.parseColor("#212121"));
                tabIndicator2.setBackgroundColor(Color.parseColor("#f2f2f2"));
                tabStatus1.setTextColor(Color.parseColor("#212121"));
                tabIndicator1.setBackgroundColor(Color.parseColor("#f2f2f2"));
                tabAll.setTextColor(Color.parseColor("#212121"));
                tabIndicator0.setBackgroundColor(Color.parseColor("#f2f2f2"));
                tabStatus3.setTextColor(Color.parseColor("#212121"));
                tabIndicator3.setBackgroundColor(Color.parseColor("#f2f2f2"));
                page = 1;
                clearTaskList();
                loadTasks();

                break;
            }
            // Checks or clears every row's checkbox depending on the label, then flips the label;
            // it relies on the same tag lookup as edit mode.
            case R.id.btn_allselect:
                if (listView != null) {
                    if (selectAllText.getText().toString().equals("全选")) {
                        selectAllText.setText("取消");
                        selectAllIcon.setBackgroundResource(R.drawable.checkboxbg);
                        for (int i = 0; i < listView.getCount(); i++) {
                            CheckBox checkBox = (CheckBox) listView.findViewWithTag("msgid" + i);
                            checkBox.setChecked(true);
                        }
                    } else {
                        selectAllText.setText("全选");
                        selectAllIcon.setBackgroundResource(R.drawable.checkboxbg_selected);
                        for (int i = 0; i < listView.getCount(); i++) {
                            CheckBox checkBox = (CheckBox) listView.findViewWithTag("msgid" + i);
                            checkBox.setChecked(false);
                        }
                    }
                }
                break;
            // In mode 1 the position argument is not used.
            case R.id.btn_alldelete:
                showDeleteConfirm(1, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Waits two seconds, then reloads page 1 for the current status. The header is closed with the
     * current time right after the request is sent, not when the response arrives. If the activity
     * is finishing, both steps are skipped.
     */
    @Override
    public void onRefresh(PullDownScrollView view) {
        // The Handler created here posts to the looper of the thread that calls onRefresh.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                page = 1;
                loadTasks();
                SimpleDateFormat format = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String date = format.format(new Date());
                refreshScrollView.finishRefresh("上次刷新时间:" + date);
            }
        }, 2000);

    }
}
