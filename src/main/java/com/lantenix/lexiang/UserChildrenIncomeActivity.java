/*
 * Lists the children's income for the period chosen by the "day" extra, fetched from
 * User.getMyChildrenIncome, with pages loaded by scrolling, reloads on pull-down and two sort
 * buttons. onCreate reads day and then calls initView, which checks the login state, binds the
 * views, sends the first load and attaches the scroll listener. The scroll listener, the sort
 * buttons and the refresh callback each set pageNo or sort and call loadChildrenIncome. Its
 * callback parses the reply and posts a message to handler, which builds or extends the adapter.
 * pageNo, sort, day, canLoad, both lists and loadingDialog are shared by these paths.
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
import com.lantenix.lexiang.adapter.ChildrenIncomeAdapter;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.User;
import com.lantenix.lexiang.dialog.LoadingDialog2;
import com.lantenix.lexiang.model.ChildrenIncomeModel;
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
 * Shows the children's income one page at a time for the "day" extra. Page 1 replaces dataList.
 * Later pages arrive in pendingList and are appended. canLoad stays false from a scroll-triggered
 * load until a reply or failure has been handled, so the bottom triggers only one request at a time.
 */
public class UserChildrenIncomeActivity extends Activity implements View.OnClickListener,PullDownScrollView.RefreshListener {
    private Context context;
    /**
     * day comes from the intent extra. It picks the title and is sent with every request, so it
     * must be set before initView.
     */
    private String uid,scode,day;
    private LoadingDialog2 loadingDialog;
    private int pageNo = 1;
    private List<ChildrenIncomeModel> dataList = new ArrayList<>();
    private List<ChildrenIncomeModel> pendingList = new ArrayList<>();
    private ScrollListView listView;
    private ChildrenIncomeAdapter adapter;
    private PullDownScrollView refreshRoot;
    private MyScrollView scrollView;
    private View backView,noDataView;
    private TextView titleView;
    private ImageView shouyiSortIcon,timeSortIcon;
    /**
     * The "sort" parameter: "0" at first, "1" after the shouyisort button and "2" after the
     * time-sort button. The last tapped value is kept for refreshes and scroll pages.
     */
    private String sort = "0";
    private boolean canLoad = true;

    /**
     * Built in a field initializer, so messages are handled on the main looper that constructs the
     * activity. What 0 installs a fresh adapter for a first page and what 1 appends a later page.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    if (dataList.size() == 0) { }
                    // The adapter is rebuilt because a first-page reply assigns a new list object
                    // to dataList, which an existing adapter would not see.
                    adapter = new ChildrenIncomeAdapter(dataList, listView, context);
                    listView.setAdapter(adapter);
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    canLoad = true;
                    break;

                case 1:
                    Log.d("Message", "二次及以后");
                    // With no adapter yet, or an empty page from the server, nothing is added and
                    // a no-more-data toast appears. canLoad is re-enabled either way.
                    if (adapter != null && pendingList.size() > 0) {
                        dataList.addAll(pendingList);
                        adapter.setModels(dataList);
                        // The appended items now live in dataList, so clearing the batch does not
                        // remove them from the screen.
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
     * Only a logged-in user whose mtype is not "0" gets the views, loads and listener. The login
     * and identity branches only start another activity and leave the view fields unset.
     */
    private void initView(){
        Map<String,Object> uinfo = toolsActivity.validatelogin();
        if (uinfo.containsKey("login")) {
            startActivity(new Intent(context, LoginActivityNew.class));
        }else if(uinfo.get("mtype").toString().equals("0")){//选择身份
            startActivity(new Intent(context, IdentitySelection.class));
        }else {
            this.uid = uinfo.get("uid").toString();
            this.scode = uinfo.get("scode").toString();
            loadingDialog = new LoadingDialog2(context);
            pageNo = 1;

            listView = (ScrollListView) findViewById(R.id.income_listview);
            refreshRoot = (PullDownScrollView) findViewById(R.id.refresh_root);
            scrollView = (MyScrollView) findViewById(R.id.home_scroll);
            refreshRoot.setRefreshListener(this);
            refreshRoot.setPullDownElastic(new RefreshHeaderView(context));

            backView = findViewById(R.id.content_bar_back);
            backView.setOnClickListener(this);
            titleView = (TextView) findViewById(R.id.content_bar_title);
            // A day value of "0" gives one title and any other value gives the other.
            if(day.equals("0")){
                titleView.setText("今日收益");
            }else{
                titleView.setText("总收益");
            }
            noDataView = findViewById(R.id.nodata_div);
            shouyiSortIcon = (ImageView) findViewById(R.id.shouyisort_icon);
            timeSortIcon = (ImageView) findViewById(R.id.timesort_icon);

            findViewById(R.id.shouyisort).setOnClickListener(this);
            findViewById(R.id.timesort).setOnClickListener(this);

            // The first page is requested before scrolling can trigger a load, so the listener
            // only fetches later pages.
            loadChildrenIncome();
            scrollView.setScrollChangedListener(new MyScrollView.ScrollChangedListener() {
                @Override
                public void onScrollChanged(int scrollY) {
                    int height = scrollView.getHeight();
                    int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredHeight();
                    Log.e("ScroolHome", ">>>>>>>>>>>> scrollY=" + scrollY + ",height=" + height + ",scrollViewMeasuredHeight=" + scrollViewMeasuredHeight);
                    // A load starts when the viewport height plus scrollY reaches the content's
                    // measured height; for example, 900 + 1100 >= 2000 triggers one.
                    if ((height + scrollY) >= scrollViewMeasuredHeight) {
                        if(canLoad){
                            // A hidden existing dialog is reused and a visible one is kept. A
                            // missing one is replaced with a new one.
                            if (loadingDialog != null && !loadingDialog.isShowing()) {
                                loadingDialog.setFullWidth((Activity) context);
                                loadingDialog.show();
                            } else if (loadingDialog == null) {
                                loadingDialog = new LoadingDialog2(context);
                                loadingDialog.show();
                            }
                            canLoad=false;

                            // This counts the pages held by rounding size/10 up, then asks for the
                            // one after. With 15 items, 1.5 > 1 makes pageNumber 2 and pageNo 3.
                            // With 30 items, pageNo is 4. With an empty list pageNo becomes 1, so
                            // the reply replaces the list.
                            float exactPages = (float) dataList.size() / 10f;
                            int pageNumber = dataList.size() / 10;
                            if (exactPages > pageNumber) {
                                pageNumber += 1;
                            }
                            pageNo = pageNumber + 1;
                            loadChildrenIncome();
                        }
                    }
                }
            });
        }
    }

    /**
     * Request parameters are uid, scode, page, sort and day. The reply decides between replacing
     * and appending from the pageNo the request was sent with. On failure the dialog closes and a toast is shown.
     */
    private void loadChildrenIncome(){
        // The parameters are read at call time, so a sort tap or a refresh that changed sort or
        // pageNo just before is included.
        Map<String,String> params = new HashMap<>();
        params.put("uid",uid);
        params.put("scode",scode);
        params.put("page",String.valueOf(pageNo));
        params.put("sort",sort);
        params.put("day",day);

        // A visible dialog is kept; otherwise a new one is put in the field, even if a hidden
        // dialog already exists.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.show();
        } else {
            loadingDialog = new LoadingDialog2(context);
            loadingDialog.show();
        }
        // The request's own page is frozen here, because pageNo may be reset to 1 or moved forward
        // before the reply comes back.
        final int requestPage = pageNo;
        User.getMyChildrenIncome(params,new HttpHelper.HttpStatusListener() {
            @Override
            public void failed(String err) {
                loadingDialog.dismiss();
                canLoad = true;
                Toast.makeText(context,err,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String result) {
                try {
                    JSONObject resultObj = new JSONObject(result);
                    int code = resultObj.getInt("code");
                    String msg= resultObj.getString("msg");
                    String items = resultObj.getString("items");
                    // A rejected request shows the server's msg. The empty view is shown only when
                    // nothing is listed and page 1 was requested, so existing rows stay after a
                    // later page is rejected.
                    if (code != 0) {
                        loadingDialog.dismiss();
                        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                        canLoad = true;
                        if(dataList.size()==0 && requestPage==1){
                            noDataView.setVisibility(View.VISIBLE);
                        }
                    }else {
                        // Hidden on every accepted reply; an empty first page makes it visible
                        // again right after.
                        noDataView.setVisibility(View.GONE);
                        Gson gson = new Gson();
                        try {
                            if (requestPage == 1) {
                                // The first page is assigned directly to dataList and drops any
                                // earlier rows. Handler message 0 then builds a new adapter for
                                // it.
                                dataList = gson.fromJson(items, new TypeToken<List<ChildrenIncomeModel>>() {}.getType());
                                Log.d("DEBUG", "" + dataList.size());
                                //增加数据空判断
                                if(dataList.size() == 0){
                                    noDataView.setVisibility(View.VISIBLE);
                                }
                                handler.sendEmptyMessage(0);
                            } else {
                                // Later pages wait in pendingList until handler message 1 copies
                                // them into dataList.
                                pendingList = gson.fromJson(items, new TypeToken<List<ChildrenIncomeModel>>() {}.getType());
                                Log.d("DEBUG", "" + pendingList.size());
                                handler.sendEmptyMessage(1);
                            }
                        } catch (Exception e) {

                            if (loadingDialog != null) {
                                // The dialog is hidden rather than dismissed. The scroll path
                                // shows this same dialog again, and loadChildrenIncome creates a
                                // new one.
                                loadingDialog.hide();
                            }
                            canLoad = true;
                            Toast.makeText(context, "数据解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }catch (JSONException e){
                    // A body that is not JSON, or that lacks code, msg or items, ends here: the
                    // dialog closes and scrolling may load again, with no toast.
                    e.printStackTrace();
                    loadingDialog.dismiss();
                    canLoad = true;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.content_bar_back:
                finish();
                break;
            // Each sort button sets its own sort value, marks its own icon active and the other
            // normal, and reloads from page 1.
            case R.id.shouyisort:
                sort = "1";
                pageNo = 1;
                shouyiSortIcon.setImageResource(R.drawable.sort_actived);
                timeSortIcon.setImageResource(R.drawable.sort_nomal);
                loadChildrenIncome();
                break;
            case R.id.timesort:
                shouyiSortIcon.setImageResource(R.drawable.sort_nomal);
                timeSortIcon.setImageResource(R.drawable.sort_actived);
                sort="2";
                pageNo=1;
                loadChildrenIncome();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_user_children_income);
        // Read before initView because the title and every request use day.
        day = getIntent().getStringExtra("day");
        initView();
    }

    @Override
    public void onRefresh(PullDownScrollView view) {
        // Waits 2000 ms on a Handler for this thread, then reloads page 1. The header's timestamp
        // is set as soon as the request is sent, without waiting for the reply.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // This skips the reload when the activity began finishing during the delay.
                if (isFinishing()) {
                    return;
                }
                pageNo=1;
                loadChildrenIncome();

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String label = format.format(new Date());
                refreshRoot.finishRefresh("上次刷新时间:" + label);
            }
        }, 2000);
    }
}
