/*
 * Lists the logged-in user's gift exchange records fetched from the server. onCreate checks login
 * the same way as the other exchange screens, sets context and calls initView. initView resets
 * paging, creates the loading dialog and database helper, starts loadData, then assigns listView
 * and its listeners. loadData calls Task.exchangeList with uid and scode. On a zero response code
 * it parses the items JSON with Gson into dataList (first page) or pageItems (later pages), then
 * sends message 0 to handler, which builds the adapter. Leaving by the back bar or the back key
 * opens ExchangeGiftActivity and finishes this screen rather than going back through the back
 * stack.
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantenix.lexiang.adapter.ExchangeListAdapter;
import com.lantenix.lexiang.application.MyApplication;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.model.UserInfoModel;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.lantenix.lexiang.database.HistoryDbManager;
import com.lantenix.lexiang.dialog.LoadingDialog2;
import com.lantenix.lexiang.model.ExchangeListModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExchangeRecordActivity extends Activity implements View.OnClickListener {
    private View backView;
    private TextView titleView; //title
    private String uid;
    private String scode;
    private Context context;
    HistoryDbManager dataHelper ;

    private ExchangeListAdapter adapter;

    private int pageSize = 2; //每页显示几条
    /**
     * Chooses the branch of loadData: 1 replaces dataList, and any other value fills pageItems.
     */
    private int page = 1; //第几页
    private UserInfoModel userInfo;//用户信息
    private ListView listView; //列表
    private MsgAndCode response; //返回消息对象
    private LoadingDialog2 loadingDialog; //加载
    /**
     * Reset to true on each first-page load and cleared by handler case 1 when a page has fewer
     * than 10 items. The scroll listener shows "已到底部" only while it is false.
     */
    private boolean hasMore = true; //是否还有更多数据
    private Toast toast;

    /**
     * Replaced as a whole by each successful first-page parse, so the adapter built in handler
     * holds that list instance.
     */
    private List<ExchangeListModel> dataList = new ArrayList<ExchangeListModel>(); //初始数据
    /**
     * Holds only the most recent later page, overwritten by each parse.
     */
    private List<ExchangeListModel> pageItems = new ArrayList<ExchangeListModel>();

    //初始化界面
    private void initView(){
        // Relies on context being set already; onCreate assigns it just before calling initView.
        loadingDialog = new LoadingDialog2(this.context);
        dataHelper = new HistoryDbManager(this.context);
        page = 1; //第几页
        userInfo = MyApplication.getInstance().loadUserInfo();
        this.context.getPackageManager();

        // Paging is reset here each time initView runs, so the loadData call that follows always
        // takes the first-page branch.
        pageSize = 2;
        page = 1;
        //加载第一页数据
        loadData();
        listView = (ListView) findViewById(R.id.joblist_listviewnew);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                parent.getAdapter();
            }
        });

        //添加滚动监听，到达底部加载更多内容
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Acts only when scrolling has stopped and the last row of the list is visible.
            @Override
            public void onScrollStateChanged(final AbsListView absListView, int i) {
                //当lisview到达底部，并且允许加载更多时，加载更多内容
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && absListView.getLastVisiblePosition() == absListView
                        .getCount() - 1) {
                    //计算页码
                    if (!hasMore) {
                        Toast.makeText(context.getApplicationContext(), "已到底部", Toast.LENGTH_SHORT).show();
                    }
                    // Derives the page from the item count in steps of 10: 25 items give 25/10+1 =
                    // 3, and 0 to 9 items give 1.
                    page = dataList.size() / 10 + 1;
                    if (page > 1) {
                    }
                }
            }
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });
    }
    //加载数据，分页
    private void loadData(){
        // Shown before the request; every callback path below hides it.
        if(loadingDialog!=null){
            loadingDialog.show();
        }
        // Both branches send only uid and scode. The page number is not among the parameters, so
        // the branch affects only where the parsed items are stored.
        final Map<String,String> parma = new HashMap<String, String>();
        parma.put("uid",uid);
        parma.put("scode",scode);

        if(page == 1){
            hasMore = true;
            Task.exchangeList(parma, new HttpHelper.HttpStatusListener() {
                @Override
                public void failed(String error) {
                    if(loadingDialog!=null){
                        loadingDialog.hide();
                    }
                    Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void success(String dataStr) {
                    Log.e("gift",dataStr);
                    if (null != loadingDialog) {
                        loadingDialog.hide();
                    }
                    // A nonzero code shows the server's message and leaves dataList untouched.
                    response = MsgAndCode.StringToModel(dataStr);
                    if (response.getcode() != 0) {
                        Toast.makeText(context, response.getmsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        Gson gson = new Gson();
                        try {
                            // When parsing fails, the dialog is hidden, dataList keeps its old
                            // contents, no handler message is sent and a toast reports the error.
                            dataList = gson.fromJson(response.getitems(),new TypeToken<List<ExchangeListModel>>(){}.getType());
                            Log.e("DEBUG",""+dataList.size());
                            // Message 0 goes to handler's default branch, which builds the adapter
                            // from the new dataList.
                            handler.sendEmptyMessage(0);
                        } catch (Exception e) {
                            if (null != loadingDialog) {
                                loadingDialog.hide();
                            }
                            Log.e("gift", "parse exchange list failed", e);
                            Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            });
        }else{
            Task.exchangeList(parma, new HttpHelper.HttpStatusListener() {
                @Override
                public void failed(String error) {
                    if (null != loadingDialog) {
                        loadingDialog.hide();
                    }
                    Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void success(String dataStr) {
                    if (null != loadingDialog) {
                        loadingDialog.hide();
                    }
                    response = MsgAndCode.StringToModel(dataStr);
                    if (response.getcode() != 0) {
                        Toast.makeText(context, response.getmsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        Gson gson = new Gson();
                        try {
                            // Later pages store their parse in pageItems and leave dataList as it
                            // was.
                            pageItems = gson.fromJson(response.getitems(),new TypeToken<List<ExchangeListModel>>(){}.getType());
                            Log.e("DEBUG",""+pageItems.size());
                            handler.sendEmptyMessage(0);
                        } catch (Exception e) {
                            if (null != loadingDialog) {
                                loadingDialog.hide();
                            }
                        }
                    }
                }
            });
        }

    }
    /**
     * Built with the no-argument constructor while the activity is created, so it is bound to the
     * main thread's looper, and list updates sent from the HTTP callbacks run there.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1 : //下拉刷新之后，添加到列表底部  第2页时,需要判断是否有更多数据
                    if(adapter==null){
                        dataList.addAll(pageItems);
                        adapter.setModels(dataList);
                        break;
                    }
                    // A page with fewer than 10 items counts as the end of the data and stops the
                    // end-of-list toast from being skipped.
                    if(pageItems.size()<10){
                        Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
                        hasMore = false;
                    }
                    break;
                default :

                    // An empty first page still gets an adapter below, so the list shows no rows.
                    if(dataList.size()==0){
                        Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
                    }
                    //第一页时
                    System.out.println(dataList);
                    // A new adapter is built for every message 0 and replaces the previous one.
                    adapter = new ExchangeListAdapter(dataList,listView,context);
                    listView.setAdapter(adapter);
                    break;
            }
        }
    };

    /**
     * Opens the gift exchange screen explicitly and finishes, so leaving always lands there,
     * whatever screen launched this one.
     */
    private void goBack(){
        Intent intent = new Intent(ExchangeRecordActivity.this, ExchangeGiftActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.content_bar_back:
                goBack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //检查是否登录
        Map<String,Object> result = toolsActivity.validatelogin();
        // Same login check as the other exchange screens: no login goes to LoginActivityNew, and
        // mtype "0" goes to IdentitySelection.
        if (result.containsKey("login")) {
            Intent intentlogin = new Intent(this, LoginActivityNew.class);
            startActivity(intentlogin);
            finish();
        } else {
            if (result.get("mtype").toString().equals("0")) {
                Intent intentlogin = new Intent(this, IdentitySelection.class);
                startActivity(intentlogin);
                finish();
            } else {
                uid = result.get("uid").toString();
                scode = result.get("scode").toString();
                setContentView(R.layout.activity_exchange_record);
                backView = findViewById(R.id.content_bar_back);
                backView.setOnClickListener(this);
                titleView = (TextView) findViewById(R.id.content_bar_title);
                titleView.setText("兑换记录");
                // Must be set before initView, which passes it to the dialog and the database
                // helper.
                context = this;
                initView();

            }
        }
    }
    /**
     * Reports a network failure with a toast; on success it parses the response, and its empty
     * branch takes no action on the items.
     */
    HttpHelper.HttpStatusListener httpListener=new HttpHelper.HttpStatusListener() {
        @Override
        public void failed(String error) {
            //加载数据失败
            Toast.makeText(ExchangeRecordActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void success(String dataStr) {
            MsgAndCode mc = MsgAndCode.StringToModel(dataStr);
            String message = mc.getitems();
            if (!message.equals("")) {

            }
        }

    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down event (repeat count 0) triggers goBack, so holding the key does
        // not start ExchangeGiftActivity more than once.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            goBack();
        }
        return false;
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity is destroyed so the dialog's window does not outlive it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }


    @Override
    public void onStop() {
        super.onStop();
    }
}
