/*
 * Shows the signed-in user's balance, coupon count and a paged list of wealth records, with three
 * tabs that send type -1, 0 or 1 with each list request. onCreate checks the login, then initViews
 * wires the views and sends the page-1 list request, and a separate balance request fills the
 * balance and coupon views. List responses are parsed in the listener inside loadWealthDetail into
 * wealthList or pageItems, then listHandler builds or extends the adapter. Scrolling to the bottom
 * asks for a further page. The fields page, wealthType, canLoad and stopped are state shared by
 * these paths.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantenix.lexiang.adapter.WealthAdapter;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper.HttpStatusListener;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.lantenix.lexiang.dialog.LoadingDialog2;
import com.lantenix.lexiang.model.WealthListModel;
import com.lantenix.lexiang.ui.MyScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRichesActivity extends Activity implements View.OnClickListener {

    private MyScrollView scrollView;
    private TextView wealthView;
    private TextView couponsView;
    private View exchangeButton;
    private View withdrawButton;
    private View rechargeButton;
    private View backButton;
    private View allTabLine;
    private View expenseTabLine;
    private View incomeTabLine;
    private TextView titleView;

    private ListView listView;

    private String userId;
    private String secureCode;
    private Context context;
    /**
     * Last known balance text. It is passed as the "wealthval" extra to the three action screens
     * and can be replaced from their result.
     */
    private String wealthValue;
    private LoadingDialog2 loadingDialog;
    /**
     * Sent as the "type" parameter of every list request: -1 for the all tab, 0 and 1 for the
     * other two tabs.
     */
    private Integer wealthType = -1;
    /**
     * True from onStop until the next onStart; page-1 results are not posted or bound to the list
     * while it is set.
     */
    private Boolean stopped = false;
    private boolean hasMore = true;
    /**
     * Page number sent with the next list request, starting at 1; a tab switch or the initial load
     * resets it to 1.
     */
    private int page = 1;
    /**
     * Rows currently bound to the list: replaced by a page-1 result and grown by later page
     * results in listHandler.
     */
    private List<WealthListModel> wealthList = new ArrayList<WealthListModel>();
    /**
     * Rows from the most recent request for a page above 1, held until listHandler appends them.
     */
    private List<WealthListModel> pageItems = new ArrayList<WealthListModel>();
    private WealthAdapter adapter;
    private int scrollY = 0;
    /**
     * Gate for scroll-triggered loads: cleared when one starts, set again when listHandler handles
     * a result or the request fails.
     */
    private boolean canLoad = true;

    /**
     * Needs setContentView and the context field to be set first, because it looks up views and
     * builds the loading dialog with context.
     */
    private void initViews() {
        scrollView = (MyScrollView) findViewById(R.id.myrich_scroll);
        allTabLine = findViewById(R.id.alltabline);
        expenseTabLine = findViewById(R.id.zhichitabline);
        incomeTabLine = findViewById(R.id.shourutabline);
        exchangeButton = findViewById(R.id.duihuan_btn);
        exchangeButton.setOnClickListener(MyRichesActivity.this);
        withdrawButton = findViewById(R.id.tixian_btn);
        withdrawButton.setOnClickListener(MyRichesActivity.this);
        rechargeButton = findViewById(R.id.chongzh_btn);
        rechargeButton.setOnClickListener(MyRichesActivity.this);

        findViewById(R.id.alllstab).setOnClickListener(MyRichesActivity.this);

        findViewById(R.id.zhichutab).setOnClickListener(MyRichesActivity.this);

        findViewById(R.id.shourutab).setOnClickListener(MyRichesActivity.this);

        wealthView = (TextView) findViewById(R.id.wealth_view);
        couponsView = (TextView) findViewById(R.id.coupons);
        titleView = (TextView) findViewById(R.id.content_bar_title);
        titleView.setText("我的账户");
        backButton = findViewById(R.id.content_bar_back);
        backButton.setOnClickListener(this);
        loadingDialog = new LoadingDialog2(context);
        page = 1;
        listView = (ListView) findViewById(R.id.joblist_listviewnew);
        wealthType = -1;
        page = 1;
        // The first list request (type -1, page 1) goes out before the scroll listener is
        // attached, so it does not depend on scrolling.
        loadWealthDetail();
        scrollView.setScrollChangedListener(new MyScrollView.ScrollChangedListener() {

            @Override
            public void onScrollChanged(int scrollY) {
                int height = scrollView.getHeight();
                int scrollViewMeasuredHeight = scrollView.getChildAt(0)
                        .getMeasuredHeight();
                Log.e("ScroolHome", ">>>>>>>>>>>> " + "scrollY=" + scrollY
                        + ",height=" + height + ",scrollViewMeasuredHeight="
                        + scrollViewMeasuredHeight);

                MyRichesActivity.this.scrollY = scrollY;
                // True when the viewport reaches the end of the scroll content: with height 1000
                // and content 1600, scrollY 600 gives 1600 >= 1600 and triggers a load.
                if (height + scrollY >= scrollViewMeasuredHeight) {
                    if (canLoad) {
                        // An existing hidden dialog is widened and shown; otherwise, including
                        // when it is already showing, a new dialog is created and shown.
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.setFullWidth((Activity) context);
                            loadingDialog.show();
                        } else {
                            loadingDialog = new LoadingDialog2(context);
                            loadingDialog.show();
                        }
                        // canLoad is set back to true in listHandler or on a failed request, so no
                        // second request starts from scrolling until a page result is handled.
                        canLoad = false;
                        // 计算下一页页码
                        float exactPages = (float) wealthList.size() / (float) 10;
                        // Worked examples: 20 rows gives 2.0, not above 2, so page becomes 3; 25
                        // rows gives 2.5 > 2, so page goes to 3 and then 4.
                        page = wealthList.size() / 10;
                        if (exactPages > page) {
                            page = page + 1;
                        }
                        page = page + 1;
                        loadWealthDetail();
                    }
                }
            }
        });
    }

    /**
     * Copies wealthValue into the balance view on message 1; onActivityResult uses it after a
     * result screen returns a new balance.
     */
    Handler wealthHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    // 余额更新
                    wealthView.setText(wealthValue);
                    break;
            }
        }
    };

    /**
     * Shared by onCreate and onActivityResult for the balance request; a failure is only logged
     * and leaves the views as they are.
     */
    HttpStatusListener balanceListener = new HttpStatusListener() {
        @Override
        public void failed(String e) {
            Log.e("task", e);
        }

        @Override
        public void success(String res) {
            String items = res;
            System.out.println(res);
            try {
                JSONObject jo = new JSONObject(res);
                // When the response has an "items" string it is parsed as the inner object,
                // otherwise the whole response text is parsed as that object.
                if (jo.has("items")) {
                    items = jo.getString("items");

                }
                // Only code 0 updates the views; missing "balance" or "coupons" keys show "0".
                int code = jo.getInt("code");
                if (code == 0) {
                    JSONObject subObj = new JSONObject(items);
                    String balance = "0";
                    if (subObj.has("balance")) {
                        balance = subObj.getString("balance");
                    }
                    if (subObj.has("coupons")) {
                        couponsView.setText(subObj.getString("coupons"));
                    } else {
                        couponsView.setText("0");
                    }
                    wealthValue = balance;
                    wealthView.setText(balance);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }
    };

    /**
     * Reads page and wealthType when it is called, so callers set both first; the result arrives
     * later in the listener below.
     */
    private void loadWealthDetail() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", userId);
        map.put("scode", secureCode);
        map.put("page", String.valueOf(page));
        map.put("type", String.valueOf(wealthType));
        Task.GetWealthDetail(map, new HttpStatusListener() {
            @Override
            public void failed(String error) {
                // On a network failure the dialog is hidden, canLoad is reset so scrolling can
                // retry, and a network toast is shown.
                if (loadingDialog != null) {
                    loadingDialog.hide();
                }
                canLoad = true;
                Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String res) {
                Log.e("demo", res);
                if (loadingDialog != null) {
                    loadingDialog.hide();
                }
                int code;
                String msg;
                String items;

                JSONObject json;
                try {
                    json = new JSONObject(res);
                    code = json.getInt("code");
                    msg = json.getString("msg");
                    items = json.getString("items");
                    System.out.println(items);

                    // A non-zero code on a later page is shown as the no-more-data toast; on page
                    // 1 the server's msg text is shown.
                    if (code != 0) {
                        if (loadingDialog != null) {
                            loadingDialog.hide();
                        }
                        if (page > 1) {
                            Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Gson gson = new Gson();
                        // Page 1 replaces wealthList and posts message 0; any other page fills
                        // pageItems and posts message 1 for listHandler to append.
                        if (page == 1) {
                            try {
                                wealthList = gson.fromJson(items, new TypeToken<List<WealthListModel>>() {
                                }.getType());
                                Log.d("DEBUG", "" + wealthList.size());
                                // Page-1 results are not posted while stopped; later pages below
                                // post message 1 without this check.
                                if (!stopped) {
                                    listHandler.sendEmptyMessage(0);
                                }
                            } catch (Exception e) {
                                if (loadingDialog != null) {
                                    loadingDialog.hide();
                                }
                            }

                        } else {
                            try {
                                pageItems = gson.fromJson(items, new TypeToken<List<WealthListModel>>() {
                                }.getType());
                                Log.d("DEBUG", "" + pageItems.size());
                                listHandler.sendEmptyMessage(1);
                            } catch (Exception e) {
                                if (loadingDialog != null) {
                                    loadingDialog.hide();
                                }
                            }
                        }

                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Applies list results on the main thread: message 1 appends a later page, any other value (0
     * is posted) builds a new adapter from wealthList.
     */
    Handler listHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 翻页加载
                    if (adapter != null) {
                        // Later-page rows are appended to wealthList and the grown list is handed
                        // back to the existing adapter.
                        wealthList.addAll(pageItems);
                        adapter.setItems(wealthList);
                    } else {
                        // With no adapter yet, the page rows are not added; an empty result only
                        // shows the toast and sets hasMore to false.
                        if (pageItems.size() == 0) {
                            Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
                            hasMore = false;
                        }
                    }
                    canLoad = true;
                    break;
                default:
                    // 0: 初始化加载
                    if (wealthList.size() == 0) {
                        Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
                    }
                    System.out.println(wealthList);
                    // A new adapter is built for every page-1 result, with 0 as its third
                    // argument; it is bound to the list only while not stopped.
                    adapter = new WealthAdapter(wealthList, context, 0);
                    if (!stopped) {
                        listView.setAdapter(adapter);
                    }
                    canLoad = true;
            }
        }
    };

    /**
     * Empties wealthList and binds a new adapter built with 1 as its third argument, but only when
     * the current adapter has rows; an empty list is left as is.
     */
    public void clearList() {
        WealthAdapter adapter = ((WealthAdapter) listView.getAdapter());

        if (adapter != null && adapter.getCount() > 0) {
            wealthList.clear();
            listView.setAdapter(new WealthAdapter(wealthList, context, 1));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1001 carrying "wealthval" updates the balance from the extra; any other
        // result code asks the server for balance and coupons again.
        if (resultCode == 1001) {
            String resValue = data.getStringExtra("wealthval");
            if (resValue != null) {
                wealthValue = resValue;
                wealthHandler.sendEmptyMessage(1);
            }
        } else {
            Map<String, String> param = new HashMap<String, String>();
            param.put("uid", userId);
            param.put("scode", secureCode);
            Task.getmoney(param, balanceListener);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.content_bar_back:
                finish();
                break;
            case R.id.tixian_btn:
                intent = new Intent(context, ApplyCashActivity.class);
                intent.putExtra("wealthval", wealthValue);
                // The withdraw, recharge and exchange screens all use request code 21;
                // onActivityResult tells outcomes apart by result code only.
                startActivityForResult(intent, 21);
                break;
            case R.id.chongzh_btn:
                intent = new Intent(context, RechargeChannelActivity.class);
                intent.putExtra("wealthval", wealthValue);
                startActivityForResult(intent, 21);
                break;
            case R.id.duihuan_btn:
                intent = new Intent(context, ExchangeGiftActivity.class);
                intent.putExtra("wealthval", wealthValue);
                startActivityForResult(intent, 21);
                break;
            case R.id.alllstab:
                // Each tab sets its type, resets to page 1, shows only its own underline, clears
                // the list and reloads; the order matters because loadWealthDetail reads
                // wealthType and page.
                wealthType = -1;
                page = 1;
                allTabLine.setVisibility(View.VISIBLE);
                expenseTabLine.setVisibility(View.INVISIBLE);
                incomeTabLine.setVisibility(View.INVISIBLE);
                clearList();
                loadWealthDetail();
                break;
            case R.id.zhichutab:
                wealthType = 0;
                page = 1;
                allTabLine.setVisibility(View.INVISIBLE);
                expenseTabLine.setVisibility(View.VISIBLE);
                incomeTabLine.setVisibility(View.INVISIBLE);
                clearList();
                loadWealthDetail();
                break;
            case R.id.shourutab:
                wealthType = 1;
                page = 1;
                allTabLine.setVisibility(View.INVISIBLE);
                expenseTabLine.setVisibility(View.INVISIBLE);
                incomeTabLine.setVisibility(View.VISIBLE);
                clearList();
                loadWealthDetail();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Intent intent;
        super.onCreate(savedInstanceState);
        this.context = this;
        stopped = false;
        // A "login" key in the returned map sends the user to the login screen; an mtype of "0"
        // below sends them to identity selection.
        Map<String, Object> user = toolsActivity.validatelogin();
        if (user.containsKey("login")) {
            intent = new Intent(context, LoginActivityNew.class);
            startActivity(intent);
            finish();
        }
        String ustype = user.get("mtype").toString();
        if (ustype.equals("0")) {
            intent = new Intent(this, IdentitySelection.class);
            startActivity(intent);
            finish();
        }

        // uid and scode are read from the map and sent with every list and balance request.
        userId = user.get("uid").toString();
        secureCode = user.get("scode").toString();
        setContentView(R.layout.fragment_myriches);
        // Builds the views and sends the first list request; the balance request follows with the
        // same uid and scode.
        initViews();
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", userId);
        map.put("scode", secureCode);
        Task.getmoney(map, balanceListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the "riches" page record in the analytics library; onResume starts it again.
        MobclickAgent.onPageEnd("riches");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("riches");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the flag so page-1 results are shown again once the screen is visible.
        stopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Later page-1 responses stop posting list messages. The dialog is dismissed so it does not
        // outlive the visible screen.
        stopped = true;

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

}
