/*
 * Shows the signed-in user's published items in one list with five tabs: tabs 0 to 3 fetch task
 * lists, sending the tab index as task type, and tab 4 fetches documents. onCreate checks login,
 * then initViews wires the tab, scroll, refresh and item-click listeners and loads page 1.
 * loadList sends uid, scode, tab and page, parses the reply's items with Gson and posts to
 * taskHandler or documentHandler, which rebuild the adapter for a first page or a delete, or
 * append a later page. tabType, page and loadEnabled are shared: tab clicks and pull-to-refresh
 * reset page to 1, scrolling to the bottom bumps it, and loadEnabled stops overlapping loads.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lantenix.lexiang.IdentitySelection;
import com.lantenix.lexiang.LoginActivityNew;
import com.lantenix.lexiang.R;
import com.lantenix.lexiang.TaskInfoActivity;
import com.lantenix.lexiang.dialog.LoadingDialog2;
import com.lantenix.lexiang.adapter.DocumentListAdapter;
import com.lantenix.lexiang.adapter.TaskListAdapter2;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.BaseModel;
import com.lantenix.lexiang.commonlib.netconn.Document;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.lantenix.lexiang.model.DocumentListModel;
import com.lantenix.lexiang.model.TaskListModel;
import com.lantenix.lexiang.scenes.activity.DocumentDetailActivity;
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

/**
 * Acts as its own click listener for the tab and back buttons and as the refresh listener of the
 * pull-down container, so onClick and onRefresh below are the entry points for those gestures.
 */
public class MyPublishListActivity extends Activity implements View.OnClickListener, PullDownScrollView.RefreshListener {

    //context
    private Context context;
    //根布局
    private View rootView;
    //没有数据提示div
    private View noDataView;

    /* 顶部选项按钮 */
    private TextView backButton, titleView, tabButton0, tabButton1, tabButton2, tabButton3, tabButton4;
    //当前选中的tab，4为文档列表，其余为任务列表
    private int tabType = 0;
    //页码
    private int page = 1;
    //dialog
    private LoadingDialog2 loadingDialog;
    //滚动容器
    private PullDownScrollView refreshLayout;
    /**
     * Reports scroll changes, and initViews uses them to start the next-page load when the bottom
     * of the content is reached.
     */
    private MyScrollView scrollView;
    //任务列表对象
    private List<TaskListModel> taskList = new ArrayList<TaskListModel>();
    /**
     * Holds only the latest extra page of tasks (page above 1) until taskHandler case 1 appends it
     * to taskList and clears it.
     */
    private List<TaskListModel> moreTasks = new ArrayList<TaskListModel>();
    /**
     * Created when page 1 arrives or after a delete; while it is null, taskHandler case 1 appends
     * nothing.
     */
    private TaskListAdapter2 taskAdapter;
    //文档列表
    private List<DocumentListModel> documentList = new ArrayList<DocumentListModel>();
    /**
     * Same role as moreTasks for documents: filled by a later-page reply, appended and cleared in
     * documentHandler case 1.
     */
    private List<DocumentListModel> moreDocuments = new ArrayList<DocumentListModel>();
    /**
     * Built from documentList on page 1 or after a delete; documentHandler case 1 needs it
     * non-null to append.
     */
    private DocumentListAdapter documentAdapter;
    //是否可以加载
    private boolean loadEnabled = true;
    /**
     * One list view shared by all five tabs; its adapter is swapped between task and document
     * adapters as the tab changes.
     */
    private MyListView listView;

    //动画效果
    private Effectstype dialogEffect;

    //userId
    private String userId;

    //scode
    private String sessionCode;

    /**
     * Looks up a resource id by its name at runtime, so updateTabStyles can build ids like
     * "topbutton3" from a loop index; getIdentifier returns 0 if no such resource exists.
     */
    private int getResourceIdentifier(String idName, String classType, String packName) {
        return getResources().getIdentifier(idName, classType, packName);
    }

    private void initViews(View view) {
        // Created here so loadList finds a dialog on the first load; loadList may replace it with
        // a new instance.
        loadingDialog = new LoadingDialog2(context);

        backButton = (TextView) view.findViewById(R.id.content_bar_back);
        backButton.setOnClickListener(this);

        titleView = (TextView) view.findViewById(R.id.content_bar_title);
        titleView.setText("我的发布");

        tabButton0 = (TextView) view.findViewById(R.id.topbutton0);
        tabButton0.setOnClickListener(this);

        tabButton1 = (TextView) view.findViewById(R.id.topbutton1);
        tabButton1.setOnClickListener(this);

        tabButton2 = (TextView) view.findViewById(R.id.topbutton2);
        tabButton2.setOnClickListener(this);

        tabButton3 = (TextView) view.findViewById(R.id.topbutton3);
        tabButton3.setOnClickListener(this);

        tabButton4 = (TextView) view.findViewById(R.id.topbutton4);
        tabButton4.setOnClickListener(this);

        noDataView = view.findViewById(R.id.nodata_div);

        //设置刷新头部View
        refreshLayout = (PullDownScrollView) view.findViewById(R.id.refresh_root);
        // Pull-down gestures call back into onRefresh on this activity.
        refreshLayout.setRefreshListener(this);
        //刷新头显示view
        refreshLayout.setPullDownElastic(new RefreshHeaderView(context));

        scrollView = (MyScrollView) view.findViewById(R.id.home_scroll);

        scrollView.setScrollChangedListener(new MyScrollView.ScrollChangedListener() {
            @Override
            public void onScrollChanged(int l) {
                // Treats the view as scrolled to the end when the visible height plus the reported
                // offset reaches the child's measured height, for example 800 + 1200 >= 2000.
                if (scrollView.getHeight() + l >= scrollView.getChildAt(0).getMeasuredHeight()) {
                    // loadEnabled is cleared before page is incremented, so repeated scroll events
                    // at the bottom start one request instead of one per event; the handlers or
                    // the failure callbacks set it back to true.
                    if (loadEnabled) {
                        loadEnabled = false;
                        page++;
                        loadList();
                    }
                }
            }
        });

        listView = (MyListView) view.findViewById(R.id.listview);
        // Delete is off for the first tab; onClick turns it on only for tabs 3 and 4.
        listView.deleteEnabled = false;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click index i is used directly as the index into documentList or taskList,
                // so the adapter rows must line up one to one with the list currently shown.
                if (tabType == 4) {
                    final DocumentListModel documentListModel = documentList.get(i);
                    Intent intent1 = new Intent(context, DocumentDetailActivity.class);
                    intent1.putExtra("docid", documentListModel.getDocid());
                    intent1.putExtra("uname", documentListModel.getUname());
                    intent1.putExtra("face", documentListModel.getFace());
                    intent1.putExtra("uid", documentListModel.getUid());
                    intent1.putExtra("age", documentListModel.getAge());
                    intent1.putExtra("sex", documentListModel.getSex());
                    intent1.putExtra("sendtime", documentListModel.getUsersendtime());
                    intent1.putExtra("city", documentListModel.getCityname());
                    intent1.putExtra("content", documentListModel.getContent());
                    intent1.putExtra("replynum", documentListModel.getCommentnum());
                    intent1.putExtra("goodnum", documentListModel.getLikednum());
                    intent1.putExtra("eachother", documentListModel.getEachother());
                    intent1.putExtra("isclickgood", documentListModel.getIsclickgood());
                    startActivity(intent1);
                } else {
                    // Task rows open one of two screens depending on the task's type and status
                    // strings.
                    final TaskListModel taskListModel = taskList.get(i);
                    //跳到任务审核或任务详情
                    if (taskListModel.getTaskType().equals("2")) {
                        // Only a task of type "2" with status "10" or "0" opens
                        // MyTaskCheckActivity, which gets the release time as "limittime"; every
                        // other task opens TaskInfoActivity with its share channel.
                        if (taskListModel.getTaskStatus().equals("10") || taskListModel.getTaskStatus().equals("0")) {
                            Intent intent1 = new Intent(context, MyTaskCheckActivity.class);
                            intent1.putExtra("taskid",  taskListModel.getTaskId());
                            intent1.putExtra("tasktype", taskListModel.getTaskType());
                            intent1.putExtra("limittime", taskListModel.getTaskReleaseTime());
                            startActivity(intent1);
                        } else {
                            Intent intent = new Intent(context, TaskInfoActivity.class);
                            intent.putExtra("taskid", taskListModel.getTaskId());
                            intent.putExtra("tasktype", taskListModel.getTaskType());
                            intent.putExtra("channel", taskListModel.getShareChannel());
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(context, TaskInfoActivity.class);
                        intent.putExtra("taskid", taskListModel.getTaskId());
                        intent.putExtra("tasktype", taskListModel.getTaskType());
                        intent.putExtra("channel", taskListModel.getShareChannel());
                        startActivity(intent);
                    }

                }
            }
        });

        // Runs after all listeners are set; tabType is still 0 here, so the first load is the task
        // list for tab 0.
        page = 1;
        loadList();
    }

    /**
     * Repaints all five tabs: each tab text and underline is reset to the base colors, then the
     * one matching tabType gets the highlight color. For tabType 3, topbutton3 and topline3 are
     * highlighted and the other four are plain.
     */
    private void updateTabStyles() {
        //初始化样式
        for (int i = 0; i < 5; i++) {
            // The ids are found by name in the app package, so the layout must define topbutton0
            // to topbutton4 and topline0 to topline4; a missing one returns 0 and the view lookup
            // returns null.
            TextView tabBtn = (TextView) rootView.findViewById(getResourceIdentifier("topbutton" + i, "id", "com.lantenix.lexiang"));
            View lineView = rootView.findViewById(getResourceIdentifier("topline" + i, "id", "com.lantenix.lexiang"));
            tabBtn.setTextColor(Color.parseColor("#212121"));
            lineView.setBackgroundColor(Color.parseColor("#f2f2f2"));
            if (tabType == i) {
                tabBtn.setTextColor(Color.parseColor("#d53236"));
                lineView.setBackgroundColor(Color.parseColor("#d53236"));
            }
        }
    }


    /**
     * 加载列表
     */
    private void loadList() {
        Map<String, String> parms = new HashMap<String, String>();
        parms.put("uid", userId);
        parms.put("scode", sessionCode);
        // The tab index goes out as tasktype even for tab 4, which uses the document request
        // instead.
        parms.put("tasktype", String.valueOf(tabType));
        parms.put("page", String.valueOf(page));
        // A dialog that is already showing is shown again; otherwise the old one is dismissed and
        // replaced with a new dialog, so at most one loading dialog is kept in the field.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.show();
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            loadingDialog = new LoadingDialog2(this.context);
            loadingDialog.show();
        }

        // Tab 4 loads documents and every other tab loads tasks; both branches post to their own
        // handler so adapter changes happen on the main thread.
        if (tabType == 4) {
            Document.getMyPublishList(parms, new HttpHelper.HttpStatusListener() {
                @Override
                public void failed(String errorinfo) {
                    if (loadingDialog != null) {
                        loadingDialog.hide();
                    }
                    // On network failure, a later page is rolled back, e.g. page 3 fails and
                    // becomes 2 again, so the next scroll to the bottom asks for page 3 again;
                    // page 1 stays at 1.
                    if (page > 1) {
                        page--;
                    }
                    // Re-enables scrolling loads so the user can retry after a failure.
                    loadEnabled = true;
                    Toast.makeText(MyPublishListActivity.this.context, "请检查网络", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void success(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        int code = object.getInt("code");
                        String msg = object.getString("msg");

                        if (code == 0) {
                            noDataView.setVisibility(View.GONE);
                            String items = object.getString("items");
                            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

                            // Page 1 replaces documentList with the parsed list and message 0
                            // rebuilds the adapter; any later page fills moreDocuments and message
                            // 1 appends it.
                            if (page == 1) {
                                try {
                                    // Gson honours only fields marked with @Expose because of
                                    // excludeFieldsWithoutExposeAnnotation; a parse error only
                                    // hides the dialog and sends no message.
                                    documentList = gson.fromJson(items, new TypeToken<List<DocumentListModel>>() {
                                    }.getType());
                                    documentHandler.sendEmptyMessage(0);
                                } catch (Exception e) {
                                    if (loadingDialog != null) {
                                        loadingDialog.hide();
                                    }
                                }

                            } else {
                                try {
                                    moreDocuments = gson.fromJson(items, new TypeToken<List<DocumentListModel>>() {
                                    }.getType());
                                    documentHandler.sendEmptyMessage(1);
                                } catch (Exception e) {
                                    if (loadingDialog != null) {
                                        loadingDialog.hide();
                                    }
                                }

                            }
                        } else {
                            if (loadingDialog != null) {
                                loadingDialog.hide();
                            }
                            Toast.makeText(MyPublishListActivity.this.context, msg, Toast.LENGTH_SHORT).show();
                            // A non-zero code shows the server message, and shows the no-data view
                            // only when nothing has been loaded yet.
                            if (documentList.size() == 0) {
                                noDataView.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {
            // Same flow as the document branch, but for task lists and taskHandler.
            Task.getMyPubTaskList(parms, new HttpHelper.HttpStatusListener() {
                @Override
                public void failed(String errorinfo) {
                    if (loadingDialog != null) {
                        loadingDialog.hide();
                    }
                    if (page > 1) {
                        page--;
                    }
                    loadEnabled = true;
                    Toast.makeText(MyPublishListActivity.this.context, "请检查网络", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void success(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        int code = object.getInt("code");
                        String msg = object.getString("msg");
                        // items is read before code is checked, so any reply without an items
                        // field ends in the JSONException catch, whatever its code.
                        String items = object.getString("items");

                        if (code == 0) {
                            noDataView.setVisibility(View.GONE);
                            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                            if (page == 1) {
                                try {
                                    taskList = gson.fromJson(items, new TypeToken<List<TaskListModel>>() {
                                    }.getType());
                                    taskHandler.sendEmptyMessage(0);
                                } catch (Exception e) {
                                    if (loadingDialog != null) {
                                        loadingDialog.hide();
                                    }
                                }

                            } else {
                                try {
                                    moreTasks = gson.fromJson(items, new TypeToken<List<TaskListModel>>() {
                                    }.getType());
                                    taskHandler.sendEmptyMessage(1);
                                } catch (Exception e) {
                                    if (loadingDialog != null) {
                                        loadingDialog.hide();
                                    }
                                }

                            }
                        } else {
                            if (loadingDialog != null) {
                                loadingDialog.hide();
                            }
                            // A non-zero code re-enables loading; with an empty list it shows the
                            // no-data view, otherwise it shows the no-more-data toast.
                            loadEnabled = true;
                            if(taskList.size() == 0) {
                                noDataView.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(MyPublishListActivity.this.context, "没有更多数据", Toast.LENGTH_SHORT).show();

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
     * 清除列表数据
     */
    public void clearAdapters() {

        // Both branches do the same thing: if the shown adapter has rows, whichever list is
        // non-empty is cleared, documents checked first, and the view gets a new empty adapter of
        // the matching type.
        if (tabType == 4) {
            BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
            if (adapter != null && adapter.getCount() > 0) {
                if (documentList.size() > 0) {
                    documentList.clear();
                    // Setting a fresh adapter on the cleared list empties the view at once, before
                    // the new tab's reply arrives.
                    listView.setAdapter(new DocumentListAdapter(documentList, listView, context, userId, sessionCode));
                } else if (taskList.size() > 0) {
                    taskList.clear();
                    listView.setAdapter(new TaskListAdapter2(taskList, listView, context, 1, 0, 0));
                }
            }
        } else {
            BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
            if (adapter != null && adapter.getCount() > 0) {
                if (documentList.size() > 0) {
                    documentList.clear();
                    listView.setAdapter(new DocumentListAdapter(documentList, listView, context, userId, sessionCode));
                } else if (taskList.size() > 0) {
                    taskList.clear();
                    listView.setAdapter(new TaskListAdapter2(taskList, listView, context, 1, 0, 0));
                }
            }
        }
    }

    /**
     * 任务列表
     */
    Handler taskHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            List<BaseModel> ml;
            // Message 0 is a first page, 1 is a later page to append, and 2 is a rebuild after a
            // delete.
            switch (msg.what) {
                case 0:
                    // Builds a new adapter around the newly parsed taskList, because page 1
                    // replaced the list object and the old adapter would still point at the
                    // previous one.
                    taskAdapter = new TaskListAdapter2(taskList, listView, MyPublishListActivity.this.context, 2, 0, 0);
                    listView.setAdapter(taskAdapter);
                    ml = new ArrayList<BaseModel>();
                    for (int i = 0; i < taskList.size(); i++) {
                        ml.add(taskList.get(i));
                    }
                    // The models are copied into a List<BaseModel> because setList takes that
                    // element type, and a List<TaskListModel> cannot be passed as a
                    // List<BaseModel> in Java generics.
                    listView.setList(ml);
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    loadEnabled = true;
                    break;
                case 1:
                    Log.d("Message", "二次及以后");
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Appends only when a first-page adapter exists; an empty extra page leaves
                    // the list as is and shows the no-more-data toast.
                    if (taskAdapter != null) {
                        if (moreTasks.size() > 0) {
                            // The adapter and the list view get the grown list so both keep the
                            // same rows; moreTasks is then cleared for the next page.
                            taskList.addAll(moreTasks);
                            taskAdapter.setTasks(taskList);
                            ml = new ArrayList<BaseModel>();
                            for (int i = 0; i < taskList.size(); i++) {
                                ml.add(taskList.get(i));
                            }
                            listView.setList(ml);
                            moreTasks.clear();
                        } else {
                            Toast.makeText(MyPublishListActivity.this.context, "没有更多数据", Toast.LENGTH_SHORT).show();
                        }
                    }
                    loadEnabled = true;
                    break;
                // deleteItem has already removed the row from taskList, so the adapter is rebuilt
                // from the shortened list and the success toast is shown.
                case 2:
                    taskAdapter = new TaskListAdapter2(taskList, listView, MyPublishListActivity.this.context, 2, 0, 0);
                    listView.setAdapter(taskAdapter);
                    ml = new ArrayList<BaseModel>();
                    for (int i = 0; i < taskList.size(); i++) {
                        ml.add(taskList.get(i));
                    }
                    listView.setList(ml);
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(MyPublishListActivity.this.context, "删除成功", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 文档列表
     */
    Handler documentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            List<BaseModel> ml;
            switch (msg.what) {
                // Mirrors taskHandler case 0 for documents: new adapter on the new documentList, a
                // BaseModel copy for the list view, dialog dismissed, loading re-enabled.
                case 0:
                    documentAdapter = new DocumentListAdapter(documentList, listView, MyPublishListActivity.this.context, userId, sessionCode);
                    listView.setAdapter(documentAdapter);
                    ml = new ArrayList<BaseModel>();
                    for (int i = 0; i < documentList.size(); i++) {
                        ml.add(documentList.get(i));
                    }
                    listView.setList(ml);
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    loadEnabled = true;
                    break;
                // Appends a later document page the same way taskHandler case 1 does for tasks.
                case 1:
                    Log.d("Message", "二次及以后");
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (documentAdapter != null) {
                        if (moreDocuments.size() > 0) {
                            documentList.addAll(moreDocuments);
                            documentAdapter.setDocuments(documentList);
                            ml = new ArrayList<BaseModel>();
                            for (int i = 0; i < documentList.size(); i++) {
                                ml.add(documentList.get(i));
                            }
                            listView.setList(ml);
                            moreDocuments.clear();
                        } else {
                            Toast.makeText(MyPublishListActivity.this.context, "没有更多数据", Toast.LENGTH_SHORT).show();
                        }
                    }
                    loadEnabled = true;
                    break;
                // Rebuilds the document adapter after deleteItem removed the row from
                // documentList, then shows the success toast.
                case 2:
                    documentAdapter = new DocumentListAdapter(documentList, listView, MyPublishListActivity.this.context, userId, sessionCode);
                    listView.setAdapter(documentAdapter);
                    ml = new ArrayList<BaseModel>();
                    for (int i = 0; i < documentList.size(); i++) {
                        ml.add(documentList.get(i));
                    }
                    listView.setList(ml);
                    Toast.makeText(MyPublishListActivity.this.context, "删除成功", Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };

    /**
     * 删除确认对话框
     */
    public void confirmDelete(int pos) {
        // Copied into a final local so the button listener below can capture it.
        final int position = pos;
        // The dialog comes from the library's getInstance for this activity and is dismissed in
        // both button handlers.
        final NiftyDialogBuilder dialog = NiftyDialogBuilder.getInstance(this);
        dialog.withTitle("删除信息")
                .withMessage("是否要删除选中的消息？")
                .withIcon(getResources().getDrawable(R.drawable.logo_icon76))
                .isCancelableOnTouchOutside(false)
                .withDuration(700)
                .withEffect(dialogEffect)
                .withButton1Text("确定")
                .withButton2Text("取消")
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirm button starts the server delete and closes the dialog right
                        // away; the list changes later, when the delete reply arrives.
                        deleteItem(position);
                        dialog.dismiss();
                    }
                })
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * Deletes the row at pos from the current tab's list on the server, and only after a success
     * code removes it locally and posts message 2 to rebuild the view.
     */
    public void deleteItem(int pos) {
        final int position = pos;
        // Tab 4 deletes a document by docid; every other tab deletes a task by taskid, taken from
        // the item at pos when the delete starts.
        if (tabType == 4) {
            final DocumentListModel documentListModel = documentList.get(position);
            Map<String, String> parms = new HashMap<String, String>();
            parms.put("uid", userId);
            parms.put("scode", sessionCode);
            parms.put("docid", documentListModel.getDocid());
            Document.delDocumentInfo(parms, new HttpHelper.HttpStatusListener() {
                @Override
                public void failed(String errorinfo) {
                    Toast.makeText(MyPublishListActivity.this, errorinfo, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void success(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.getInt("code") == 0) {
                            // The saved position is reused when the reply arrives, so it indexes
                            // documentList as it is at that moment.
                            documentList.remove(position);
                            documentHandler.sendEmptyMessage(2);
                        } else {
                            // optString returns an empty string rather than throwing when msg is
                            // missing, so a failed delete still reaches the toast.
                            Toast.makeText(MyPublishListActivity.this, object.optString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            final TaskListModel taskListModel = taskList.get(position);
            Map<String, String> parms = new HashMap<String, String>();
            parms.put("uid", userId);
            parms.put("scode", sessionCode);
            parms.put("taskid", taskListModel.getTaskId());
            Task.delTaskInfo(parms, new HttpHelper.HttpStatusListener() {
                @Override
                public void failed(String errorinfo) {
                    Toast.makeText(MyPublishListActivity.this, errorinfo, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void success(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.getInt("code") == 0) {
                            // Removes the task locally at the saved position, then message 2
                            // rebuilds the adapter from taskList.
                            taskList.remove(position);
                            taskHandler.sendEmptyMessage(2);
                        } else {
                            Toast.makeText(MyPublishListActivity.this, object.optString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    @Override
    public void onClick(View view) {
        // Every tab button sets tabType first, then repaints the tabs, resets page to 1, clears
        // the current rows and loads the new tab's first page.
        switch (view.getId()) {
            case R.id.topbutton0:
                tabType = 0;
                // Delete is enabled only for tabs 3 and 4; the other tabs turn it off.
                listView.deleteEnabled = false;
                updateTabStyles();
                page = 1;
                clearAdapters();
                loadList();
                break;
            case R.id.topbutton1:
                tabType = 1;
                listView.deleteEnabled = false;
                updateTabStyles();
                page = 1;
                clearAdapters();
                loadList();
                break;
            case R.id.topbutton2:
                tabType = 2;
                updateTabStyles();
                page = 1;
                listView.deleteEnabled = false;
                clearAdapters();
                loadList();
                break;
            case R.id.topbutton3:
                tabType = 3;
                updateTabStyles();
                page = 1;
                clearAdapters();
                listView.deleteEnabled = true;
                loadList();
                break;
            case R.id.topbutton4:
                tabType = 4;
                updateTabStyles();
                page = 1;
                listView.deleteEnabled = true;
                clearAdapters();
                loadList();
                break;
            case R.id.content_bar_back:
                // The back button on the content bar closes this screen.
                finish();
                break;
        }
    }

    @Override
    public void onRefresh(PullDownScrollView view) {
        // 2s后重新加载第一页并结束刷新
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the reload if the activity is closing during the 2 second delay, so no
                // request or view update is started for a finishing screen.
                if (isFinishing()) {
                    return;
                }
                // The refresh reloads page 1, which replaces the current list in the handler;
                // finishRefresh runs right after the request starts, not when it completes.
                page = 1;
                loadList();
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String label = dateFormat.format(new Date());
                // 显示最后更新的时间
                refreshLayout.finishRefresh("上次刷新时间:" + label);
            }
        }, 2000);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        //判断登录
        Map dictValidate = toolsActivity.validatelogin();
        // A "login" key in the result sends the user to the login screen; no layout is set in that
        // case.
        if (dictValidate.containsKey("login")) {
            Intent intent = new Intent(context, LoginActivityNew.class);
            startActivity(intent);
        } else {
            // An mtype of "0" sends the user to IdentitySelection instead, also without building
            // this screen.
            if (dictValidate.get("mtype").toString().equals("0")) {
                Intent intent = new Intent(context, IdentitySelection.class);
                startActivity(intent);
            } else {
                // uid and scode from the login check are kept here and sent with every list and
                // delete request.
                this.userId = dictValidate.get("uid").toString();
                this.sessionCode = dictValidate.get("scode").toString();
                //设置布局
                LayoutInflater layoutInflater = getLayoutInflater();
                // The inflated root is kept in rootView because updateTabStyles looks up the tab
                // views through it.
                rootView = layoutInflater.inflate(R.layout.activity_my_publish_list, null);
                dialogEffect = Effectstype.Flipv;
                setContentView(rootView);
                // initViews needs rootView, userId and sessionCode set first, since it starts the
                // first load at its end.
                initViews(rootView);
            }
        }
    }
}
