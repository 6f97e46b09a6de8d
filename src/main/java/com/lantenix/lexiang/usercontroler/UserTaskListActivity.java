/*
 * Shows a paged list of tasks for the logged-in user, optionally narrowed by a home user id from
 * the launching intent. onCreate checks the login state and either opens another screen or builds
 * the views, and initViews then requests page 1. loadTasks sends uid, scode, homeuid and page; its
 * success callback parses the JSON reply with Gson and sends message 0 (first page, replaces the
 * list) or 1 (later page, appends) to taskHandler, which rebuilds the list view. Scrolling to the
 * bottom asks for the next page and pull-down refresh asks for page 1 again, while the loading
 * flag stops further scroll-triggered requests until a reply or error resets it.
 */
package com.lantenix.lexiang.usercontroler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lantenix.lexiang.IdentitySelection;
import com.lantenix.lexiang.LoginActivityNew;
import com.lantenix.lexiang.R;
import com.lantenix.lexiang.adapter.TaskListAdapter2;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.BaseModel;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.lantenix.lexiang.dialog.LoadingDialog2;
import com.lantenix.lexiang.model.TaskListModel;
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

public class UserTaskListActivity extends Activity implements View.OnClickListener,PullDownScrollView.RefreshListener {

    private Context context;
    private  View rootView;

    private TextView backButton,titleView;
    private PullDownScrollView refreshScrollView;
    private MyScrollView scrollView;
    private MyListView listView;
    private TaskListAdapter2 taskAdapter;
    private int page = 1;
    /**
     * Gate for paging. true means another page may be requested. The scroll listener clears it
     * before requesting, and the handler cases, the non-zero code branch and the error paths set it
     * back to true.
     */
    private boolean loading = true;
    /**
     * Items shown in the list; a page-1 reply replaces the whole list and later pages grow it. The
     * item click handler indexes into it by position, so it must stay in step with what the
     * adapter and setList were given.
     */
    private List<TaskListModel> tasks = new ArrayList<TaskListModel>();
    /**
     * Holds the parsed items of a page after the first until taskHandler's case 1 appends them to
     * tasks and clears it.
     */
    private List<TaskListModel> moreTasks = new ArrayList<TaskListModel>();
    private View noDataView;

    /**
     * userId and secureCode come from the login map in onCreate, and homeUid is the intent's
     * homeuid extra or empty when absent. All three go into every task-list request.
     */
    private String userId, secureCode, homeUid;

    private LoadingDialog2 loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;

        // The login map picks the path: a login key opens the login screen, mtype 0 opens identity
        // selection, and only otherwise are uid and scode read and the screen built. In the first
        // two cases no content view is set here.
        Map map = toolsActivity.validatelogin();
        if (map.containsKey("login")) {
            startActivity(new Intent(context, LoginActivityNew.class));

        } else if (map.get("mtype").toString().equals("0")) {
            startActivity(new Intent(context, IdentitySelection.class));
        } else {

            this.userId = map.get("uid").toString();
            this.secureCode = map.get("scode").toString();

            Intent intent=getIntent();
            this.homeUid = intent.hasExtra("homeuid")?intent.getStringExtra("homeuid"):"";

            rootView = getLayoutInflater().inflate(R.layout.activity_user_task_list, null);
            setContentView(rootView);
            this.initViews(rootView);

        }
    }

    private void initViews(View view){
        loadingDialog = new LoadingDialog2(this.context);

        backButton = (TextView) view.findViewById(R.id.content_bar_back);
        backButton.setOnClickListener(this);

        titleView = (TextView) view.findViewById(R.id.content_bar_title);
        titleView.setText("任务列表");

        this.noDataView = view.findViewById(R.id.nodata_div);

        refreshScrollView = (PullDownScrollView) view.findViewById(R.id.refresh_root);
        refreshScrollView.setRefreshListener(this);
        refreshScrollView.setPullDownElastic(new RefreshHeaderView(this.context));

        scrollView = (MyScrollView) view.findViewById(R.id.home_scroll);
        scrollView.setScrollChangedListener(new MyScrollView.ScrollChangedListener() {
            @Override
            public void onScrollChanged(int scrollY) {
                // Fires when the visible bottom reaches the content's end, e.g. height 800 plus
                // scrollY 1200 against a child measured at 2000. loading is cleared before the
                // request so later scroll events cannot start another one until a reply or error
                // sets it back.
                if (scrollView.getHeight() + scrollY >= scrollView.getChildAt(0).getMeasuredHeight() && loading) {//滚动到底部
                    loading=false;
                    page+=1;
                    UserTaskListActivity.this.loadTasks();
                }
            }
        });

        this.listView = (MyListView) view.findViewById(R.id.listview);
        this.listView.canLoadMore = false;

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes tasks directly, the same list the adapter was built from.
                TaskListModel task = tasks.get(position);

                Intent intent = new Intent(context,MyTaskCheckActivity.class);
                intent.putExtra("taskid", task.getTaskId());
                // The task's release time is passed under the limittime key.
                intent.putExtra("limittime", task.getTaskReleaseTime());
                startActivity(intent);
            }
        });

        // Starts from page 1; its reply goes through case 0, which creates the adapter that case 1
        // later needs.
        this.page = 1;
        this.loadTasks();
    }

    /**
     * Applies parsed replies to the views: what 0 builds a new adapter from tasks, what 1 appends
     * moreTasks. Both dismiss the loading dialog and reopen the paging gate. The handler is bound
     * to the looper of the thread that constructs the activity.
     */
    Handler taskHandler=new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case 0:
                    taskAdapter=new TaskListAdapter2(tasks,listView,context,2,0,0);
                    listView.setAdapter(taskAdapter);

                    // setList takes BaseModel items, so the tasks are copied into a list of that
                    // type.
                    List<BaseModel> listbase = new ArrayList<BaseModel>();
                    for(int i=0;i<tasks.size();i++){
                        listbase.add(tasks.get(i));
                    }
                    listView.setList(listbase);

                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    loading=true;
                    break;
                case 1:
                    Log.d("Message","二次及以后");
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Appends only after a page-1 reply has created the adapter; otherwise the
                    // parsed page stays in moreTasks and only the gate is reset.
                    if(taskAdapter!=null){
                        // An empty later page means there is nothing further to show; moreTasks is
                        // cleared after appending so the next page does not add the same items
                        // twice.
                        if(moreTasks.size()>0){
                            tasks.addAll(moreTasks);
                            taskAdapter.setTasks(tasks);

                            listbase = new ArrayList<BaseModel>();
                            for(int i=0;i<tasks.size();i++){
                                listbase.add(tasks.get(i));
                            }
                            listView.setList(listbase);

                            moreTasks.clear();
                        }else{
                            Toast.makeText(context,"没有更多数据",Toast.LENGTH_SHORT).show();
                        }
                    }
                    loading=true;
                    break;

            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.content_bar_back:
                this.finish();
                break;
        }
    }

    /**
     * Sends one request for the current page. requestPage captures the page at call time, so the
     * callbacks know which page answered even if page changes meanwhile.
     */
    private void loadTasks() {
        // Get Task list
        Map paramsTask = new HashMap();
        paramsTask.put("uid", this.userId);
        paramsTask.put("scode", this.secureCode);
        paramsTask.put("homeuid", this.homeUid);
        paramsTask.put("page", String.valueOf(this.page));
        final int requestPage = this.page;

        // A dialog already showing is reused; otherwise any old one is dismissed and a new one is
        // created and shown.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.show();
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            loadingDialog = new LoadingDialog2(context);
            loadingDialog.show();
        }

        Task.GetUserTaskList(paramsTask, new HttpHelper.HttpStatusListener() {
            @Override
            public void failed(String error) {
                if (loadingDialog != null) {
                    loadingDialog.hide();
                }
                // Rolls back a failed later page so the next bottom scroll asks for it again: page
                // 3 fails while page is still 3, page returns to 2, and the next scroll sets it
                // back to 3. Page 1 is never decremented, and nothing changes if a newer call has
                // already moved page.
                if (requestPage > 1 && page == requestPage) {
                    page -= 1;
                }
                loading=true;
                Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    int code = response.getInt("code");
                    response.getString("msg");
                    // items is read before code is checked, so a reply without items lands in the
                    // JSONException branch whatever its code.
                    String items = response.getString("items");
                    // A non-zero code is treated as no data: the empty-state view appears when
                    // nothing is listed yet, otherwise a no-more-data toast is shown.
                    if (code != 0) {

                        if (loadingDialog != null) {
                            loadingDialog.hide();
                        }
                        loading=true;
                        if(tasks.size()==0){
                            noDataView.setVisibility(View.VISIBLE);
                        }else{
                            Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        noDataView.setVisibility(View.GONE);
                        // Only fields marked with @Expose on TaskListModel are filled from the
                        // JSON.
                        final com.google.gson.Gson gson = (new GsonBuilder()).excludeFieldsWithoutExposeAnnotation().create();
                        // Page 1 replaces tasks outright, which is how a pull-down refresh drops
                        // the pages loaded before it.
                        if(requestPage==1){
                            try {
                                tasks = gson.fromJson(items, new TypeToken<List<TaskListModel>>() {}.getType());
                                taskHandler.sendEmptyMessage(0);
                            }
                            catch (Exception ex){
                                Log.e("Message", "parse items failed", ex);
                                if (loadingDialog != null) {
                                    loadingDialog.hide();
                                }
                                loading=true;
                            }
                        }else{
                            try {
                                moreTasks = gson.fromJson(items, new TypeToken<List<TaskListModel>>() {}.getType());
                                taskHandler.sendEmptyMessage(1);
                            }
                            catch (Exception ex){
                                Log.e("Message", "parse items failed", ex);
                                if (loadingDialog != null) {
                                    loadingDialog.hide();
                                }
                                loading=true;
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply hides the dialog and reopens the gate; page is not rolled
                    // back here, unlike in failed.
                    if (loadingDialog != null) {
                        loadingDialog.hide();
                    }
                    loading=true;
                }
            }
        });
    }

    //刷新
    @Override
    public void onRefresh(PullDownScrollView view) {
        // The reload starts after a 2000 ms delay and is skipped if the activity is finishing by
        // then.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                page = 1;
                loadTasks();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String date = sdf.format(new Date());
                // The header is closed right after the request is sent, not when its reply
                // arrives; the label carries the local time of this refresh.
                refreshScrollView.finishRefresh("上次刷新时间:" + date);
            }
        }, 2000);
    }
}
