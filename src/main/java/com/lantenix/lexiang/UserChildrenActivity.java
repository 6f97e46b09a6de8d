/*
 * Lists the logged-in user's children from User.getMyChildren, with pages loaded by scrolling and
 * a reload on pull-down. initView checks the login state, binds the views, sends the first load
 * and attaches the scroll listener. The scroll listener, the sort button and the refresh callback
 * each set pageNo and call loadChildren. The network callback parses the reply and posts a message
 * to handler, which builds or updates the adapter. pageNo, sort, canLoad, dataList, pendingList
 * and loadingDialog are shared by all of these paths.
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantenix.lexiang.adapter.ChildrenListAdapter;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.User;
import com.lantenix.lexiang.dialog.LoadingDialog2;
import com.lantenix.lexiang.model.ChildInfoModel;
import com.lantenix.lexiang.ui.MyScrollView;
import com.lantenix.lexiang.ui.PullDownScrollView;
import com.lantenix.lexiang.ui.RefreshHeaderView;
import com.lantenix.lexiang.ui.ScrollListView;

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
 * Shows the user's children one page at a time. Page 1 replaces dataList and rebuilds the adapter.
 * Later pages arrive in pendingList and are appended. canLoad stays false from a scroll-triggered
 * load until a reply or failure has been handled, so reaching the bottom repeatedly sends only one
 * request.
 */
public class UserChildrenActivity extends Activity implements View.OnClickListener,PullDownScrollView.RefreshListener {
    /**
     * Set to this activity in onCreate before initView runs; the scroll listener casts it back to
     * Activity for setFullWidth.
     */
    private Context context;
    private String uid,scode;
    private LoadingDialog2 loadingDialog;
    /**
     * The page the next loadChildren call sends. A value of 1 makes the reply replace the list,
     * and any other value makes it append.
     */
    private int pageNo = 1;
    private List<ChildInfoModel> dataList = new ArrayList<ChildInfoModel>();
    private List<ChildInfoModel> pendingList = new ArrayList<ChildInfoModel>();
    private ScrollListView listView;
    private ChildrenListAdapter adapter;
    private PullDownScrollView refreshRoot;
    private MyScrollView scrollView;
    private View backView,noDataView;
    private TextView titleView;
    /**
     * Sent as the "sort" parameter: "0" until the time-sort button is tapped, then "1" for all
     * later loads, including refreshes and scroll pages.
     */
    private String sort = "0";
    private ImageView sortIcon;
    private boolean canLoad = true;

    /**
     * Created in a field initializer while the activity is constructed, so handleMessage runs on
     * the main looper. The list and adapter are therefore changed there. Message 0 follows a
     * page-1 reply and message 1 follows a later page.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    if (dataList.size() == 0) { }
                    // A new adapter is built because the page-1 reply put a new list object into
                    // dataList, and an older adapter would still point at the previous list.
                    adapter = new ChildrenListAdapter(dataList, listView, context);
                    listView.setAdapter(adapter);
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    canLoad = true;
                    break;

                case 1:
                    Log.d("Message", "二次及以后");
                    // A null adapter means no first page has been shown yet, and an empty
                    // pendingList means the server sent no further items; in either case nothing
                    // is appended and a no-more-data toast is shown.
                    if (adapter != null && pendingList.size() > 0) {
                        dataList.addAll(pendingList);
                        adapter.setModels(dataList);
                        // addAll copied the items into dataList, so clearing pendingList leaves
                        // the shown list intact.
                        pendingList.clear();
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } else {
                        loadingDialog.dismiss();
                        Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
                    }
                    canLoad=true;
                    break;
            }
        }
    };
    /**
     * Builds the screen only when validatelogin reports a logged-in user whose mtype is not "0".
     * The other two branches only start the login or identity screen, and they leave the view
     * fields and the scroll listener unset.
     */
    private void initView(){
        Map<String, Object> uinfo = toolsActivity.validatelogin();
        if (uinfo.containsKey("login")) {
            startActivity(new Intent(context, LoginActivityNew.class));
        } else if (uinfo.get("mtype").toString().equals("0")) {//选择身份
            startActivity(new Intent(context, IdentitySelection.class));
        } else {
            this.uid = uinfo.get("uid").toString();
            this.scode = uinfo.get("scode").toString();
            loadingDialog = new LoadingDialog2(context);
            pageNo = 1;

            listView = (ScrollListView) findViewById(R.id.children_listview);
            refreshRoot = (PullDownScrollView) findViewById(R.id.refresh_root);
            scrollView = (MyScrollView) findViewById(R.id.home_scroll);
            refreshRoot.setRefreshListener(this);
            refreshRoot.setPullDownElastic(new RefreshHeaderView(context));

            backView = findViewById(R.id.content_bar_back);
            backView.setOnClickListener(this);
            titleView = (TextView) findViewById(R.id.content_bar_title);
            titleView.setText("我的徒弟");
            noDataView = findViewById(R.id.nodata_div);
            sortIcon = (ImageView)findViewById(R.id.timesort_icon);

            //排序
            findViewById(R.id.timesort).setOnClickListener(this);

            // The first load is sent before the scroll listener is attached, so the listener only
            // drives the pages after it.
            loadChildren();
            scrollView.setScrollChangedListener(new MyScrollView.ScrollChangedListener() {
                @Override
                public void onScrollChanged(int scrollY) {
                    int height = scrollView.getHeight();
                    int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredHeight();
                    Log.e("ScroolHome", ">>>>>>>>>>>> scrollY=" + scrollY + ",height=" + height + ",scrollViewMeasuredHeight=" + scrollViewMeasuredHeight);
                    // The bottom counts as reached once the viewport height plus the scroll offset
                    // covers the content's measured height; for example, height 800, scrollY 1200
                    // and content 2000 trigger a load.
                    if ((height + scrollY) >= scrollViewMeasuredHeight) {
                        if(canLoad){
                            // A dialog that exists and is hidden is reused and a showing one is
                            // kept. When it is missing, a new one is made.
                            if (loadingDialog != null && !loadingDialog.isShowing()) {
                                loadingDialog.setFullWidth((Activity) context);
                                loadingDialog.show();
                            } else if (loadingDialog == null) {
                                loadingDialog = new LoadingDialog2(context);
                                loadingDialog.show();
                            }
                            canLoad=false;

                            // This takes the ceiling of size/10 to count the pages already held.
                            // With 23 items, 2.3 > 2 makes pageNumber 3 and pageNo 4. With 20
                            // items, 2.0 is not greater than 2, so pageNo is 3. With 0 items
                            // pageNo is 1, and that request replaces the list instead of appending
                            // to it.
                            float exactPages = (float) dataList.size() / 10f;
                            int pageNumber = dataList.size() / 10;
                            if (exactPages > pageNumber) {
                                pageNumber += 1;
                            }
                            pageNo = pageNumber + 1;
                            loadChildren();
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends one request for the current pageNo and sort. The reply checks the page that was
     * requested, not pageNo when it arrives. The failure callback closes the dialog, shows a toast
     * and resets canLoad.
     */
    private void loadChildren(){
        Map<String,String> params = new HashMap<>();
        params.put("uid",uid);
        params.put("scode",scode);
        params.put("page",String.valueOf(pageNo));
        // A final copy is needed because a scroll, a sort tap or a refresh can change pageNo
        // before this reply arrives.
        final int requestPage = pageNo;
        params.put("sort",sort);
        // A dialog that is already showing is shown again and kept. Otherwise a new dialog
        // replaces the field, including one that the parse-failure path left hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.show();
        } else {
            loadingDialog = new LoadingDialog2(context);
            loadingDialog.show();
        }
        User.getMyChildren(params,new HttpHelper.HttpStatusListener() {
            @Override
            public void failed(String err) {
                loadingDialog.dismiss();
                Toast.makeText(context,err,Toast.LENGTH_SHORT).show();
                canLoad = true;
            }

            @Override
            public void success(String result) {
                try {
                    JSONObject resultObj = new JSONObject(result);
                    int code = resultObj.getInt("code");
                    String msg= resultObj.getString("msg");
                    String items = resultObj.getString("items");
                    // A non-zero code shows the server's msg. The empty view appears only when
                    // nothing is listed and page 1 was asked for, so a rejected later page leaves
                    // the list visible.
                    if (code != 0) {
                        loadingDialog.dismiss();
                        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                        canLoad = true;
                        if(dataList.size()==0 && requestPage==1){
                            noDataView.setVisibility(View.VISIBLE);
                        }
                    }else {
                        // Any successful reply hides the empty view first, and an empty first page
                        // shows it again just below.
                        noDataView.setVisibility(View.GONE);
                        Gson gson = new Gson();
                        try {
                            if (requestPage == 1) {
                                // The page-1 list replaces dataList by reference, so the earlier
                                // items are dropped and handler message 0 rebuilds the adapter
                                // around the new list.
                                dataList = gson.fromJson(items, new TypeToken<List<ChildInfoModel>>() {}.getType());
                                Log.d("DEBUG", "" + dataList.size());
                                //增加数据空判断
                                if(dataList.size() == 0){
                                    noDataView.setVisibility(View.VISIBLE);
                                }
                                handler.sendEmptyMessage(0);
                            } else {
                                pendingList = gson.fromJson(items, new TypeToken<List<ChildInfoModel>>() {}.getType());
                                Log.d("DEBUG", "" + pendingList.size());
                                handler.sendEmptyMessage(1);
                            }
                        } catch (Exception e) {

                            // The dialog is hidden, not dismissed, so the scroll listener can
                            // later show this same dialog again, while loadChildren would replace
                            // it.
                            if (loadingDialog != null) {
                                loadingDialog.hide();
                            }
                            Toast.makeText(context, "数据解析失败", Toast.LENGTH_SHORT).show();
                            canLoad = true;
                        }
                    }
                }catch (JSONException e){
                    // This catches a body that is not JSON or that lacks code, msg or items. The
                    // dialog closes and loading is enabled again, with no toast.
                    e.printStackTrace();
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    canLoad = true;
                }
            }
        });
    }

    /**
     * The back bar finishes the activity. Time sort switches sort to "1" and reloads from page 1;
     * the icon stays in its active state afterwards.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.content_bar_back:
                finish();
                break;
            case R.id.timesort:
                sortIcon.setImageResource(R.drawable.sort_actived);
                sort="1";
                pageNo=1;
                loadChildren();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be assigned before initView, which uses it for intents, dialogs and the
        // adapter.
        context = this;
        setContentView(R.layout.activity_user_children);
        initView();
    }

    @Override
    public void onRefresh(PullDownScrollView view) {
        // The reload runs 2000 ms later on a Handler for this thread. The header is closed with
        // the current time right after the request is sent, not when the reply arrives.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // This stops a request from starting if the screen began closing during the delay.
                if (isFinishing()) {
                    return;
                }
                pageNo=1;
                loadChildren();

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String label = format.format(new Date());
                refreshRoot.finishRefresh("上次刷新时间:" + label);
            }
        }, 2000);
    }
}
