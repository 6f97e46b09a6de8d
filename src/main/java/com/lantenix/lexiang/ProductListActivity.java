/*
 * Shows a pageable, sortable list of products for the logged-in user's shop, and opens a chosen
 * item's coupon either in a browser or in an installed shopping app. onCreate checks the login
 * info, reads category, keyword and title from the starting intent, then initViews wires the views
 * and starts the first loadProducts. Each load sends uid, scode, category, keyword, page and sort
 * code through Shop.getAllList. A page-1 result replaces products and posts message 0; a later
 * page fills newProducts and posts message 1, and the handler then updates the list. Sort taps,
 * pull-to-refresh and scrolling to the bottom all call loadProducts again after setting page, and
 * canLoadMore keeps bottom-of-scroll events from stacking loads.
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lantenix.lexiang.adapter.ProductListAdapter;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.Shop;
import com.lantenix.lexiang.commonlib.ui.MyLinearLayoutForListView;
import com.lantenix.lexiang.dialog.LoadingDialog2;
import com.lantenix.lexiang.model.ProductListModel;
import com.lantenix.lexiang.ui.MyScrollView;
import com.lantenix.lexiang.ui.PullDownScrollView;
import com.lantenix.lexiang.ui.RefreshHeaderView;
import com.lantenix.lexiang.util.PackageChecker;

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
 * 商品列表
 */
public class ProductListActivity extends Activity implements View.OnClickListener, PullDownScrollView.RefreshListener {
    /**
     * User id from the login info, sent as the uid request parameter.
     */
    private String userId;
    /**
     * Shop code from the login info, sent as scode.
     */
    private String shopCode;
    /**
     * The activity itself, set first in onCreate; used for toasts, dialogs and system services,
     * including inside network callbacks.
     */
    private Context context;

    /**
     * Created in onCreate, or by the scroll listener when null; shown while a request runs, hidden
     * by the result paths, and dismissed and nulled in onDestroy.
     */
    private LoadingDialog2 loadingDialog;
    private PullDownScrollView refreshRoot;
    private MyScrollView homeScroll;
    /**
     * Set in onStop, cleared in onRestart. Gates posting page-1 results and touching the list
     * views for them.
     */
    private Boolean stopped = false;

    /**
     * Set to null in onDestroy so that a late message 0 skips rebuilding rows.
     */
    private MyLinearLayoutForListView productListView;
    /**
     * Rebuilt on each page-1 result; message 1 appends rows only when this is non-null, so
     * appending needs an earlier page-1 load.
     */
    private ProductListAdapter adapter;

    // 查询参数
    private int page = 1;
    /**
     * All rows shown so far; replaced wholesale by a page-1 result and grown by addAll on later
     * pages. Its size decides which page the scroll listener asks for next.
     */
    private List<com.lantenix.lexiang.model.ProductListModel> products = new ArrayList<ProductListModel>();
    /**
     * Rows of the latest page after the first, passed to the handler through message 1 and cleared
     * there after being appended.
     */
    private List<com.lantenix.lexiang.model.ProductListModel> newProducts = new ArrayList<ProductListModel>();
    /**
     * Scroll-paging gate: while true, the next bottom-of-scroll event may start a load.
     */
    private boolean canLoadMore = true;
    /**
     * Category id, keyword and title start at these defaults and are overwritten from the cid,
     * keyword and cname intent extras when present.
     */
    private String categoryId = "0";
    private String keyword = "";
    private String categoryName = "列表";
    /**
     * Sort code sent as the sort parameter: 0 for lbl_new, and 1/2, 3/4 and 5/6 for the up and
     * down variants of the other three labels, as mapped in onClick and selectSort.
     */
    private String sortType = "0";

    // view
    private TextView titleView;
    private View backView;

    // 排序状态图片
    private ImageView newImage1;
    /**
     * Each of the three toggling sort labels has an up image (1) and a down image (2); lbl_new has
     * only a down image.
     */
    private ImageView qhImage1;
    private ImageView qhImage2;
    private ImageView qzImage1;
    private ImageView qzImage2;
    private ImageView xlImage1;
    private ImageView xlImage2;

    /**
     * Must run after setContentView, since every lookup uses findViewById on that layout; ends by
     * starting the first load and then registering the scroll listener.
     */
    private void initViews() {
        // 标题
        titleView = (TextView) findViewById(R.id.content_bar_title);
        titleView.setText(this.categoryName);

        // 返回按钮
        backView = findViewById(R.id.content_bar_back);
        backView.setOnClickListener(this);

        refreshRoot = (PullDownScrollView) findViewById(R.id.refresh_root);

        homeScroll = (MyScrollView) findViewById(R.id.home_scroll);
        // Pull-to-refresh on this container calls back onRefresh in this activity.
        refreshRoot.setRefreshListener(this);
        refreshRoot.setPullDownElastic(new RefreshHeaderView(context));

        productListView = (MyLinearLayoutForListView) findViewById(R.id.joblist_listviewnew);
        newImage1 = (ImageView) findViewById(R.id.new_img1);
        qhImage1 = (ImageView) findViewById(R.id.qh_img1);
        qhImage2 = (ImageView) findViewById(R.id.qh_img2);
        qzImage1 = (ImageView) findViewById(R.id.qz_img1);
        qzImage2 = (ImageView) findViewById(R.id.qz_img2);
        xlImage1 = (ImageView) findViewById(R.id.xl_img1);
        xlImage2 = (ImageView) findViewById(R.id.xl_img2);

        // 绑定事件
        findViewById(R.id.lbl_new).setOnClickListener(this);
        findViewById(R.id.lbl_quanhoujia).setOnClickListener(this);
        findViewById(R.id.lbl_quanzhi).setOnClickListener(this);
        findViewById(R.id.lbl_xiaoliang).setOnClickListener(this);

        productListView.setOnItemClickListener(new MyLinearLayoutForListView.OnItemClickListener() {
            @Override
            public void onItemClicked(View v, Object item,int position) {
                // The model comes from the row view's tag, not from item or position.
                ProductListModel selectedItem = (ProductListModel)v.getTag();

                // Items with an empty coupon URL do nothing on tap.
                if(!selectedItem.getCouponClickurl().equals("")){

                    // Without the app package, the coupon URL opens through ACTION_VIEW; with it,
                    // the getTaoKouling text is copied to the clipboard and the app's launch
                    // intent is started.
                    if(!PackageChecker.isInstalled(context, "com.taobao.taobao")){
                        //跳转手机浏览器:
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(selectedItem.getCouponClickurl()));
                        startActivity(intent);
                    }else{
                        //跳转到淘宝APP
                        String tokenTicketValue = selectedItem.getTaoKouling();
                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("Label", tokenTicketValue));

                        PackageManager packageManager = context.getPackageManager();
                        Intent postIntent = packageManager.getLaunchIntentForPackage("com.taobao.taobao");
                        startActivity(postIntent);
                    }

                }
            }

        });

        // The first load uses page 1 as set in onCreate, before the scroll listener exists.
        loadProducts();
        homeScroll.setScrollChangedListener(new MyScrollView.ScrollChangedListener() {
            @Override
            public void onScrollChanged(int scrollY) {
                int height = homeScroll.getHeight();
                int scrollViewMeasuredHeight = homeScroll.getChildAt(0).getMeasuredHeight();
                Log.e("ScroolHome", ">>>>>>>>>>>> scrollY="+ scrollY +",height="+ height
                        +",scrollViewMeasuredHeight="+ scrollViewMeasuredHeight);
                // Bottom is reached when scroll offset plus visible height covers the content
                // child's measured height, e.g. scrollY 1200 + height 800 >= 2000.
                if (scrollY+height>=scrollViewMeasuredHeight){
                    if (canLoadMore){
                        // Shows the existing dialog full-width, or creates one when the field is
                        // null.
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.setFullWidth((Activity)context);
                            loadingDialog.show();
                        } else if (loadingDialog == null) {
                            loadingDialog = new LoadingDialog2(context);
                            loadingDialog.show();
                        }
                        // Cleared before the request so repeated scroll events at the bottom start
                        // only one load. The handler or a failed load sets it back to true.
                        canLoadMore = false;
                        // Treats ten products as one page and rounds a partial page up: 20
                        // products gives 2.0, loadedPages 2, page 3; 25 gives 2.5 > 2, loadedPages
                        // 3, page 4.
                        float exactPages = (float)products.size()/10f;
                        int loadedPages = products.size()/10;
                        if (exactPages>loadedPages){
                            loadedPages = loadedPages+1;
                        }
                        page = loadedPages+1;
                        loadProducts();
                    }
                }

            }
        });
    }

    /**
     * Resets every arrow to grey, sets page back to 1, marks the chosen code's arrow red and
     * reloads. Callers must set sortType first, because loadProducts reads the field, not this
     * parameter.
     */
    private void selectSort(String sortType){
        newImage1.setImageResource(R.drawable.hui_down);
        qhImage1.setImageResource(R.drawable.up_hui);
        qhImage2.setImageResource(R.drawable.hui_down);
        qzImage1.setImageResource(R.drawable.up_hui);
        qzImage2.setImageResource(R.drawable.hui_down);
        xlImage1.setImageResource(R.drawable.up_hui);
        xlImage2.setImageResource(R.drawable.hui_down);
        page = 1;
        switch (sortType){
            case "0":
                newImage1.setImageResource(R.drawable.red_down);
                break;
            case "1":
                qhImage1.setImageResource(R.drawable.red_up);
                break;
            case "2":
                qhImage2.setImageResource(R.drawable.red_down);
                break;
            case "3":
                qzImage1.setImageResource(R.drawable.red_up);
                break;
            case "4":
                qzImage2.setImageResource(R.drawable.red_down);
                break;
            case "5":
                xlImage1.setImageResource(R.drawable.red_up);
                break;
            case "6":
                xlImage2.setImageResource(R.drawable.red_down);
                break;
            // An unknown code leaves every arrow grey but still reloads.
            default:
               break;
        }
        loadProducts();
    }


    /**
     * Builds the query from the current fields and sends it; how the reply is handled depends on
     * the page at call time.
     */
    private void loadProducts() {

        // For later pages the scroll listener has already shown the dialog, so this step is
        // skipped then.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // 加载
        Map<String, String> mapList = new HashMap<String, String>();
        mapList.put("uid", userId);
        mapList.put("scode", shopCode);
        mapList.put("cid", categoryId);
        mapList.put("keyword", keyword);
        mapList.put("page",String.valueOf(page));
        mapList.put("sort", sortType);
        // Captured so the callback routes by the page that was requested, even if page changes
        // before the reply arrives.
        final int requestPage = page;
        Shop.getAllList(mapList, new HttpHelper.HttpStatusListener() {
            @Override
            public void success(String string_result) {
                Log.e("demo", string_result);

                try {
                    JSONObject jsonObject1 = new JSONObject(string_result);
                    // code, msg and items must all be present; a missing key throws JSONException,
                    // handled below by hiding the dialog and re-arming paging.
                    int code = jsonObject1.getInt("code");
                    String msg = jsonObject1.getString("msg");
                    String itemsStr = jsonObject1.getString("items");
                    System.out.println(itemsStr);
                    if (code == 0) {
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        // Only fields marked with @Expose in ProductListModel are filled from the
                        // items JSON.
                        Gson gson = gsonBuilder.excludeFieldsWithoutExposeAnnotation().create();

                        // Page 1 replaces products wholesale; later pages go into newProducts for
                        // appending.
                        if (requestPage == 1) {
                            try {
                                products = (List<ProductListModel>) gson.fromJson(itemsStr,
                                        new TypeToken<List<ProductListModel>>() {
                                        }.getType());
                                Log.d("DEBUG", products.size() + "");
                                // While stopped, the page-1 list is still stored in products but
                                // no message is posted.
                                if (!stopped) {
                                    handler.sendEmptyMessage(0);
                                }
                            } catch (Exception e) {
                                if (loadingDialog != null) {
                                    loadingDialog.hide();
                                }
                            }
                        } else {
                            try {
                                newProducts = (List<ProductListModel>) gson.fromJson(itemsStr,
                                        new TypeToken<List<ProductListModel>>() {
                                        }.getType());
                                Log.d("DEBUG", newProducts.size() + "");
                                // Message 1 is posted whether or not the activity is stopped.
                                handler.sendEmptyMessage(1);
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
                        // A non-zero code on a later page is shown as the end of the data; on page
                        // 1 the server's msg is shown instead.
                        if (requestPage>1){
                            Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (loadingDialog != null) {
                        loadingDialog.hide();
                    }
                    canLoadMore = true;
                }
            }

            @Override
            public void failed(String error) {
                if (loadingDialog != null) {
                    loadingDialog.hide();
                }
                // Re-arming lets the next scroll to the bottom retry, with the page computed again
                // from products.size().
                canLoadMore = true;
                Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * Built while the activity is constructed, so without a Looper argument it handles messages on
     * that thread's Looper, where the views live. Message 0 redraws page 1 and message 1 appends a
     * later page.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Any code other than 1 is treated as a page-1 result.
                case 0:
                default:
                    if (loadingDialog != null) {
                        loadingDialog.hide();
                    }

                    // An empty page 1 only shows a toast; the list below is still rebuilt, with no
                    // rows.
                    if (products.size() == 0) {
                        Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
                    }

                    System.out.println(products);

                    if (productListView != null) {

                        // Old rows are removed and a new adapter wraps the current products list.
                        productListView.removeAllViews();
                        adapter = new ProductListAdapter(products, context);

                        // Same coupon handling as the row listener in initViews, attached here
                        // through the adapter.
                        adapter.setOnItemClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                ProductListModel selectedItem = (ProductListModel)v.getTag();

                                if(!selectedItem.getCouponClickurl().equals("")){

                                    if(!PackageChecker.isInstalled(context, "com.taobao.taobao")){
                                        //跳转手机浏览器:
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(selectedItem.getCouponClickurl()));
                                        startActivity(intent);
                                    }else{
                                        //跳转到淘宝APP
                                        String tokenTicketValue = selectedItem.getTaoKouling();
                                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                        cmb.setPrimaryClip(ClipData.newPlainText("Label", tokenTicketValue));

                                        PackageManager packageManager = context.getPackageManager();
                                        Intent postIntent = packageManager.getLaunchIntentForPackage("com.taobao.taobao");
                                        startActivity(postIntent);
                                    }

                                }
                            }
                        });
                        // The adapter is built even while stopped, but is attached only when the
                        // activity is not stopped.
                        if (!stopped) {
                            productListView.setAdapter(adapter);
                        }

                        // A finished page-1 load with a live view re-arms scroll paging, as do the
                        // failure paths of loadProducts.
                        canLoadMore = true;
                    }


                    break;
                case 1:
                    if (loadingDialog != null){
                        loadingDialog.hide();
                    }
                    // products grows with the new rows before the view gets them, which keeps the
                    // size used for the next page count in step with what is shown.
                    if (adapter != null) {
                        if (newProducts.size() > 0) {
                            products.addAll(newProducts);
                            productListView.setList(newProducts);
                            newProducts.clear();
                        } else {
                            Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();

                        }

                    }
                    // Re-armed even when no adapter existed or the page was empty.
                    canLoadMore = true;
                    break;
            }
        }
    };



    @Override
    public void onClick(View v) {
        // Sort labels set sortType before calling selectSort. lbl_new always picks 0. Each other
        // label picks its odd code, and switches to the even code when tapped while already on the
        // odd one, e.g. lbl_quanhoujia goes 0 → 1 → 2 → 1.
        switch (v.getId()) {
            case R.id.lbl_new:
                sortType = "0";
                selectSort("0");
                break;
            case R.id.lbl_quanhoujia:
                if (sortType.equals("1")) {
                    sortType = "2";
                    selectSort("2");
                } else {
                    sortType = "1";
                    selectSort("1");
                }
                break;
            case R.id.lbl_quanzhi:
                if (sortType.equals("3")) {
                    sortType = "4";
                    selectSort("4");
                } else {
                    sortType = "3";
                    selectSort("3");
                }
                break;
            case R.id.lbl_xiaoliang:
                if (sortType.equals("5")) {
                    sortType = "6";
                    selectSort("6");
                } else {
                    sortType = "5";
                    selectSort("5");
                }
                break;
            case R.id.content_bar_back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 如果没登陆，返回登陆页
        this.context = this;

        // A login key in the returned map sends the user to LoginActivityNew, and the activity
        // finishes without building views.
        Map userInfo = toolsActivity.validatelogin();
        if (userInfo.containsKey("login")) {
            startActivity(new Intent(context, LoginActivityNew.class));
            finish();
        } else {
            // 如果没设置账号，跳转设置
            if (userInfo.get("mtype").toString().equals("0")) {
                startActivity(new Intent(context, IdentitySelection.class));
                finish();
            } else {
                userId = userInfo.get("uid").toString();
                shopCode = userInfo.get("scode").toString();
                // The dialog must exist before initViews, whose first load shows it.
                loadingDialog = new LoadingDialog2(this.context);
                page = 1;

                // 页面打开时，带过来的参数
                Intent intent = getIntent();
                categoryId = intent.hasExtra("cid") ? intent.getStringExtra("cid") : "0";
                keyword = intent.hasExtra("keyword") ? intent.getStringExtra("keyword") : "";
                categoryName = intent.hasExtra("cname") ? intent.getStringExtra("cname") : "列表";

                setContentView(R.layout.activity_product_list);

                initViews();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Nulling the list view and adapter makes late handler messages skip row work; the dialog
        // is dismissed before the reference is dropped.
        super.onDestroy();
        productListView = null;
        adapter = null;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    @Override
    public void onRefresh(final PullDownScrollView view) {
        // Waits 2000 ms on a new Handler for this thread and skips if the activity is finishing.
        // It then reloads page 1, keeping sortType, category and keyword, and closes the header
        // right after loadProducts returns, labelled with the current local time.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                page = 1;
                loadProducts();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String time = simpleDateFormat.format(new Date());
                refreshRoot.finishRefresh("上次刷新时间:" + time);
            }
        }, 2000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once set, page-1 results are no longer posted to the handler, and adapter updates are
        // skipped.
        stopped = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the coupon page (browser or Taobao): results are shown again.
        stopped = false;
    }
}
