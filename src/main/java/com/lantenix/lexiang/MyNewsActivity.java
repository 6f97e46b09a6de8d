/*
 * Shows the signed-in user's messages in three tabs (system, task and reply), fetched page by page
 * through User.getMessage, with pull-to-refresh, loading of the next page when the scroll view
 * reaches its bottom, opening of an item's detail, and single or batch deletion. initView checks
 * the login first and, when the user may stay, wires the views and starts the first load. Network
 * callbacks parse the reply on arrival and post to messageHandler: what 0 rebuilds the adapter
 * from newsList, 1 appends pendingNews, and 2 redraws after a single delete. The fields page,
 * msgType, newsList, canLoadMore and loadingDialog are shared by all of these paths, and page is
 * read again when a reply arrives to choose between replacing and appending.
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lantenix.lexiang.adapter.MessageAdapter;
import com.lantenix.lexiang.application.MyApplication;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.BaseModel;
import com.lantenix.lexiang.commonlib.model.UserInfoModel;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.User;
import com.lantenix.lexiang.commonlib.ui.SlideView;
import com.lantenix.lexiang.dialog.LoadingDialog2;
import com.lantenix.lexiang.dialog.TipsDialog;
import com.lantenix.lexiang.model.NewsModel;
import com.lantenix.lexiang.scenes.activity.DocumentDetailActivity;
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
 * 消息
 */
public class MyNewsActivity extends Activity implements View.OnClickListener, PullDownScrollView.RefreshListener {

    /**
     * Set to this in onCreate before initView runs; initView, the dialogs, adapters and toasts all
     * use it.
     */
    private Context context;

    //每次返回最多只有10条数据，page表示现在要加载第几页了
    private int page = 1;
    //hasMore标记还有没有数据，pendingNews用来暂时存放新一页即将加入newsList的数据
    private boolean hasMore = true;
    /**
     * Rows the list currently shows. A first-page reply swaps in a brand new list object from
     * Gson, so the adapter has to be rebuilt then (messageHandler default branch) instead of being
     * told to refresh.
     */
    private List<NewsModel> newsList = new ArrayList<NewsModel>();
    private List<NewsModel> pendingNews = new ArrayList<NewsModel>();

    /**
     * May be hidden, dismissed or replaced by a fresh instance depending on its state; onDestroy
     * sets it to null, which is why every use checks for null first.
     */
    private LoadingDialog2 loadingDialog;
    /**
     * Rebuilt after a first-page load and after a single delete; appended pages reuse it through
     * setData.
     */
    private MessageAdapter adapter;

    private View noDataView;
    private int offset = 0;

    /* 滑动的像素值 */
    private int scrollPosition = 0;
    /**
     * Set in onCreate and passed to the delete confirmation dialog.
     */
    private Effectstype dialogEffect;


    // 用于控制是否可以加载更多的数据
    private boolean canLoadMore = true;
    private PullDownScrollView refreshView;
    private MyScrollView scrollView;
    // 滑出消息的List数据
    private MyListView listView;
    private UserInfoModel userInfo;
    private String uid;
    private String scode;
    /**
     * Computed in onStart from the stored user's mtype (2 for one value, 1 otherwise) and handed
     * to every MessageAdapter built here.
     */
    private int userType;
    private View backBar;
    private TextView editButton;
    private View bottomBar;
    private TextView allSelectText;
    private ImageView allSelectIcon;
    /**
     * Set true in onDestroy and back to false in onStart; network replies check it before posting
     * to messageHandler, so nothing is drawn after destruction.
     */
    private boolean destroyed = false;
    private TextView systemMsgTab, taskMsgTab, replyMsgTab;
    private View systemLine, taskLine, replyLine;
    private ImageView systemDot, taskDot, replyDot;
    /**
     * Sent as the "msgtype" request parameter. Starts as "system", can be replaced by the
     * "msgtype" intent extra, and is changed by the tab clicks.
     */
    private String msgType = "system";
    /**
     * Built at the end of initView and played on the bottom delete bar when edit mode is toggled.
     */
    private TranslateAnimation slideInAnim, slideOutAnim;
    /**
     * Unread counts taken from the launching intent; they only decide which tab shows its unread
     * dot.
     */
    private int systemCount, taskCount, replyCount;

    /**
     * 显示系统消息
     */
    private void showNotice(String content) {
        // Shows a system message's text in a 300 dp wide tips dialog; setFullWidth is applied
        // after show().
        TipsDialog dia = new TipsDialog(context);
        dia.setBodyText(content);
        dia.setButtonText("知道了");
        dia.setTitleText("系统消息");
        dia.setWidthDp(300);
        dia.show();
        dia.setFullWidth(this);
    }

    private void initView() {
        // The login check decides the path: a "login" key sends the user to the login screen, an
        // mtype of "0" sends them to identity selection, and only the remaining case initializes
        // views and loads data. In the first two cases every view field and uid/scode stay null.
        Map<String, Object> map = toolsActivity.validatelogin();
        if (map.containsKey("login")) {
            Intent intent = new Intent(context, LoginActivityNew.class);
            startActivity(intent);
        } else if (map.get("mtype").toString().equals("0")) {
            Intent intent = new Intent(context, IdentitySelection.class);
            startActivity(intent);
        } else {
            // uid and scode go into every request this screen makes.
            uid = map.get("uid").toString();
            scode = map.get("scode").toString();
            loadingDialog = new LoadingDialog2(context);
            page = 1;
            userInfo = MyApplication.getInstance().loadUserInfo();
            context.getPackageManager();
            page = 1;
            listView = (MyListView) findViewById(R.id.joblist_listviewnew);
            refreshView = (PullDownScrollView) findViewById(R.id.refresh_root);
            scrollView = (MyScrollView) findViewById(R.id.home_scroll);
            refreshView.setRefreshListener(this);
            refreshView.setPullDownElastic(new RefreshHeaderView(context));
            backBar = findViewById(R.id.content_bar_back);
            backBar.setOnClickListener(this);
            editButton = (TextView) findViewById(R.id.content_bar_right);

            noDataView = findViewById(R.id.nodata_div);
            bottomBar = findViewById(R.id.buttomdiv);
            //未读消息小红点
            replyDot = (ImageView) findViewById(R.id.msg_hf_img);
            taskDot = (ImageView) findViewById(R.id.msg_rw_img);
            systemDot = (ImageView) findViewById(R.id.msg_xt_img);
            //删除按钮
            findViewById(R.id.btn_allselect).setOnClickListener(this);
            findViewById(R.id.btn_alldelete).setOnClickListener(this);
            allSelectIcon = (ImageView) findViewById(R.id.icon_allselect);
            allSelectText = (TextView) findViewById(R.id.text_allselect);

            //编辑按钮
            editButton.setText("编辑");
            editButton.setTextColor(Color.parseColor("#666666"));
            editButton.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(this);

            //消息类型tab
            replyLine = findViewById(R.id.tabhuifuline);
            replyMsgTab = (TextView) findViewById(R.id.tabhuifumsg);
            systemLine = findViewById(R.id.tabsystemline);
            systemMsgTab = (TextView) findViewById(R.id.tabsystemmsg);
            taskLine = findViewById(R.id.tabtaskline);
            taskMsgTab = (TextView) findViewById(R.id.tabtaskmsg);
            replyMsgTab.setOnClickListener(this);
            systemMsgTab.setOnClickListener(this);
            taskMsgTab.setOnClickListener(this);

            Intent intent = getIntent();
            // Each count extra has to be a numeric string; Integer.valueOf throws on anything
            // else, and an absent extra counts as 0.
            systemCount = intent.hasExtra("syscount") ? Integer.valueOf(intent.getStringExtra("syscount")).intValue() : 0;
            taskCount = intent.hasExtra("taskcount") ? Integer.valueOf(intent.getStringExtra("taskcount")).intValue() : 0;
            replyCount = intent.hasExtra("replycount") ? Integer.valueOf(intent.getStringExtra("replycount")).intValue() : 0;
            // Applied before the first loadMessages call below, so the initial request already
            // asks for this tab's messages.
            if (intent.hasExtra("msgtype")) {
                msgType = intent.getStringExtra("msgtype");
                updateTabColors();
            }

            //未读消息小红点
            if (systemCount > 0)
                systemDot.setVisibility(View.VISIBLE);
            else
                systemDot.setVisibility(View.GONE);
            if (taskCount > 0)
                taskDot.setVisibility(View.VISIBLE);
            else
                taskDot.setVisibility(View.GONE);
            if (replyCount > 0)
                replyDot.setVisibility(View.VISIBLE);
            else
                replyDot.setVisibility(View.GONE);

            //打开滑动开关
            listView.slideEnabled = true;

            // Tapping a row marks it read on the server, then opens it according to its type. The
            // tap is ignored while the focused row's slide menu is open, so a swipe-to-reveal row
            // does not also open the message.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view,
                                        int position,
                                        long id) {
                    SlideView mFocusedItemView = ((MyListView) parent).getmFocusedItemView();
                    if (mFocusedItemView == null || mFocusedItemView.getOpened() == false) {

                        // position is used directly as an index into newsList, so the adapter's
                        // rows have to line up one to one with the list.
                        NewsModel infoItem = newsList.get(position);
                        if (!infoItem.getM_id().equals("")) {
                            Map<String, Object> messageParams = new HashMap<String, Object>();
                            messageParams.put("uid", uid);
                            messageParams.put("scode", scode);
                            messageParams.put("mid", infoItem.getM_id());
                            // The read-status reply is not used in either callback; the navigation
                            // below does not wait for it.
                            User.updateMessageStatus(messageParams, new HttpHelper.HttpStatusListener() {
                                @Override
                                public void success(String response) {

                                }

                                @Override
                                public void failed(String msg) {

                                }
                            });
                        }

                        //系统消息弹框显示
                        if (infoItem.getType().equals("0")) {
                            // Type "0" messages only show their text in a dialog; no other screen
                            // is opened.
                            showNotice(infoItem.getContent());
                        } else if (infoItem.getType().equals("10")) {
                            // Type "10" opens a document detail; lat and lng are sent as empty
                            // strings when the app has no location yet.
                            LatLng curLocate = MyApplication.getInstance().getLocation();
                            String lat = "";
                            String lng = "";
                            if (curLocate != null) {
                                lat = String.valueOf(MyApplication.getInstance().getLocation().latitude);
                                lng = String.valueOf(MyApplication.getInstance().getLocation().longitude);
                            }
                            Intent infoIntent = new Intent(context, DocumentDetailActivity.class);
                            infoIntent.putExtra("docid", infoItem.getTask_id());
                            infoIntent.putExtra("lat", lat);
                            infoIntent.putExtra("lng", lng);
                            infoIntent.putExtra("ctype", 0);
                            startActivity(infoIntent);

                        } else if (!infoItem.getType().equals("0") && (!infoItem.getTask_type().equals("")) && !(infoItem.getTask_id().equals(""))) {
                            // Any other type opens the task only when both task type and task id
                            // are non-empty; otherwise the tap does nothing beyond marking the
                            // message read.
                            Intent infoIntent = new Intent(context, TaskInfoActivity.class);
                            infoIntent.putExtra("taskid", infoItem.getTask_id());
                            infoIntent.putExtra("tasktype", infoItem.getTask_type());
                            infoIntent.putExtra("channel", infoItem.getShareChannel());
                            infoIntent.putExtra("message_id", infoItem.getM_id());
                            startActivityForResult(infoIntent, 22);
                        }
                    }
                }
            });

            // First load always asks for page 1 of the current msgType.
            loadMessages("1");

            scrollView.setScrollChangedListener(new MyScrollView.ScrollChangedListener() {

                @Override
                public void onScrollChanged(int y) {
                    // Example of the trigger: viewport height 1000 and content height 2400 fire
                    // once y reaches 1400, because 1000 + 1400 >= 2400.
                    int height = scrollView.getHeight();
                    View scrollView1 = scrollView.getChildAt(0);
                    int scrollViewMeasuredHeight = scrollView1.getMeasuredHeight();
                    Log.e("ScroolHome", ">>>>>>>>>>>> scrollY=" + y + ",height=" + height + ",scrollViewMeasuredHeight=" + scrollViewMeasuredHeight);

                    // 判断当前是否已经滑动到底部
                    scrollPosition = y;
                    // Fires when the visible height plus the scroll offset reaches the content
                    // height. canLoadMore is cleared here and set back when the reply or failure
                    // is handled, so only one page request is started per bottom hit.
                    if (height + y >= scrollViewMeasuredHeight && canLoadMore) {
                        // Same dialog handling as deleteMessages: a hidden dialog is reused,
                        // otherwise a new one replaces it.
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.setFullWidth((Activity)context);
                            loadingDialog.show();
                        } else {
                            if (loadingDialog != null)
                                loadingDialog.dismiss();
                            loadingDialog = new LoadingDialog2(context);
                            loadingDialog.show();
                        }
                        canLoadMore = false;
                        // Next page number from the rows already held, assuming 10 per page: 20
                        // rows give 2.0 against 2, no round-up, so page becomes 3; 25 rows give
                        // 2.5 against 2, rounded up to 3, so page becomes 4.
                        float isPage = newsList.size() / 10F;
                        int pageIndex = newsList.size() / 10;
                        if (isPage > pageIndex) {
                            pageIndex++;
                        }
                        page = ++pageIndex;
                        loadMessages("1");
                    }


                }
            });

            // Slides in from one own-height below to its place, and slideOutAnim goes the opposite
            // way; both take 300 ms.
            slideInAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.0f);
            slideInAnim.setDuration(300);
            slideOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f);
            slideOutAnim.setDuration(300);
        }


    }

    /**
     * 加载数据
     *
     * @param is_public 为空时不传页码
     */
    private void loadMessages(String is_public) {
        // Builds the request from uid, scode and msgType. An empty is_public leaves out the page
        // parameter; any other value sends the current page. The reply is routed by the value page
        // has when the reply arrives, not when the request was sent.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put("scode", scode);
        params.put("msgtype", msgType);

        if (!is_public.equals("")) {
            params.put("page", String.valueOf(page));
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        hasMore = true;
        // The reply must be a JSON object with "code", "msg" and "items"; a missing key throws
        // JSONException and lands in the outer catch.
        User.getMessage(params, new HttpHelper.HttpStatusListener() {
            @Override
            public void success(String response) {
                System.out.println(response);
                try {
                    JSONObject obj = new JSONObject(response);
                    int code = obj.getInt("code");
                    String msg = obj.getString("msg");
                    String items = obj.getString("items");
                    // A non-zero code shows the server's msg and reopens loading; the no-data view
                    // appears only when nothing at all is listed, so a failed later page keeps the
                    // rows already shown.
                    if (code != 0) {
                        if (loadingDialog != null)
                            loadingDialog.hide();
                        canLoadMore = true;
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        if (newsList.size() == 0)
                            noDataView.setVisibility(View.VISIBLE);
                    } else {
                        noDataView.setVisibility(View.GONE);
                        // Gson built this way fills only NewsModel fields that carry @Expose.
                        Gson cg = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                        //如果是第一页，说明是刷新数据，否则是加载下一页数据
                        if (page == 1) {
                            try {
                                newsList = cg.fromJson(items, new TypeToken<List<NewsModel>>() {
                                }.getType());
                                Log.d("DEBUG", newsList.size() + "");
                                // After onDestroy nothing is posted, so canLoadMore stays false
                                // for this instance.
                                if (!destroyed)
                                    messageHandler.sendEmptyMessage(0);
                            } catch (Exception e) {
                                if (loadingDialog != null)
                                    loadingDialog.hide();
                                canLoadMore = true;
                            }
                        } else {
                            try {
                                pendingNews = cg.fromJson(items, new TypeToken<List<NewsModel>>() {
                                }.getType());
                                Log.d("DEBUG", pendingNews.size() + "");
                                if (!destroyed)
                                    messageHandler.sendEmptyMessage(1);
                            } catch (Exception e) {
                                if (loadingDialog != null)
                                    loadingDialog.hide();
                                canLoadMore = true;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (loadingDialog != null)
                        loadingDialog.hide();
                    Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
                    canLoadMore = true;
                }
            }

            @Override
            public void failed(String msg) {
                if (loadingDialog != null)
                    loadingDialog.hide();
                Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
                canLoadMore = true;
            }
        });
    }

    /**
     * 切换tab时更新相应的文字和下划线颜色
     */
    private void updateTabColors() {
        //所有文字和下划线颜色设成灰色
        systemMsgTab.setTextColor(Color.parseColor("#212121"));
        taskMsgTab.setTextColor(Color.parseColor("#212121"));
        replyMsgTab.setTextColor(Color.parseColor("#212121"));
        systemLine.setBackgroundColor(Color.parseColor("#eeeeee"));
        replyLine.setBackgroundColor(Color.parseColor("#eeeeee"));
        taskLine.setBackgroundColor(Color.parseColor("#eeeeee"));

        switch (msgType) {
            case "system":
                systemMsgTab.setTextColor(Color.parseColor("#d5313a"));
                systemLine.setBackgroundColor(Color.parseColor("#d5313a"));
                break;
            case "task":
                taskMsgTab.setTextColor(Color.parseColor("#d5313a"));
                taskLine.setBackgroundColor(Color.parseColor("#d5313a"));
                break;
            case "reply":
                replyMsgTab.setTextColor(Color.parseColor("#d5313a"));
                replyLine.setBackgroundColor(Color.parseColor("#d5313a"));
                break;
        }
    }

    /**
     * Runs on the thread that created the activity, so list and adapter changes requested from
     * network callbacks happen on the UI thread. The default branch handles what 0 even though it
     * is written between cases 1 and 2.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log.d("Message", "二次及以后");
                    // Appends only when an adapter already exists and the page brought rows; an
                    // empty page shows a toast and clears hasMore instead.
                    if (adapter != null && pendingNews.size() > 0) {
                        newsList.addAll(pendingNews);
                        // listView.setList takes List<BaseModel>, and a List<NewsModel> cannot be
                        // passed as one, so the rows are copied element by element into a new
                        // list.
                        List<BaseModel> basePendingNews = new ArrayList<BaseModel>();
                        for (int i = 0; i < newsList.size(); i++)
                            basePendingNews.add(newsList.get(i));
                        adapter.setData(newsList);
                        listView.setList(basePendingNews);
                        // Cleared after appending, so the same rows cannot be added twice by a
                        // later what 1.
                        pendingNews.clear();
                        if (loadingDialog != null) {
                            if (loadingDialog.isShowing())
                                loadingDialog.dismiss();
                        }
                    } else {
                        Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
                        hasMore = false;
                    }
                    canLoadMore = true;
                    break;
                default:
                    // A new adapter is required here because newsList may now be a different
                    // object than the one the old adapter holds.
                    adapter = new MessageAdapter(newsList, listView, context, userType);
                    listView.setAdapter(adapter);
                    List<BaseModel> baseNewsList = new ArrayList<BaseModel>();
                    for (int i = 0; i < newsList.size(); i++) {
                        baseNewsList.add(newsList.get(i));
                    }
                    listView.setList(baseNewsList);
                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    // Reopens scroll-triggered loading only once the first page is drawn.
                    canLoadMore = true;
                    break;
                case 2:
                    // newsList was already shortened in deleteMessage's callback; this rebuilds
                    // the list view's copy and the adapter from it.
                    if (adapter != null) {
                        Toast.makeText(MyNewsActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                        List<BaseModel> baseNewsList1 = new ArrayList<>();
                        for (int i = 0; i < MyNewsActivity.this.newsList.size(); i++) {
                            baseNewsList1.add(MyNewsActivity.this.newsList.get(i));
                        }
                        MyNewsActivity.this.listView.setList(baseNewsList1);
                        MyNewsActivity.this.adapter = new MessageAdapter(MyNewsActivity.this.newsList, MyNewsActivity.this.listView, MyNewsActivity.this.context, MyNewsActivity.this.userType);
                        MyNewsActivity.this.listView.setAdapter(MyNewsActivity.this.adapter);
                        if (MyNewsActivity.this.loadingDialog != null && MyNewsActivity.this.loadingDialog.isShowing()) {
                            MyNewsActivity.this.loadingDialog.dismiss();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd("news") in onPause so the analytics SDK records time spent on this
        // screen.
        MobclickAgent.onPageStart("news");
    }

    /**
     * idlist is the comma-separated id string built in showDeleteConfirm. On success the list is
     * cleared and page 1 reloaded, so the screen shows what the server has after the delete rather
     * than removing rows locally.
     */
    private void deleteMessages(String idlist) {
        // Reuse the dialog if it exists and is hidden. When it is null or already showing, a new
        // one is created instead, after the showing one is dismissed.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.setFullWidth((Activity) context);
            loadingDialog.show();
        } else {
            if (loadingDialog != null)
                loadingDialog.dismiss();
            loadingDialog = new LoadingDialog2(context);
            loadingDialog.show();
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put("scode", scode);
        params.put("msglist", idlist);
        User.delMessageList(params, new HttpHelper.HttpStatusListener() {
            @Override
            public void success(String response) {
                page = 1;
                newsList.clear();
                loadMessages("1");
            }

            @Override
            public void failed(String msg) {
                Toast.makeText(MyNewsActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only clears when the current adapter has rows: newsList is emptied and an empty adapter
     * installed, so a tab switch does not show the previous tab's messages while the new load is
     * in flight.
     */
    public void resetAdapter() {
        MessageAdapter adapter = (MessageAdapter) listView.getAdapter();
        if (adapter != null && adapter.getCount() > 0) {
            newsList.clear();
            adapter = new MessageAdapter(newsList, listView, context, userType);
            listView.setAdapter(adapter);
        }
    }

    /**
     * index is read from newsList right away; the model itself, not the index, is used when the
     * reply arrives.
     */
    public void deleteMessage(final int index) {
        final NewsModel model = newsList.get(index);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put("scode", scode);
        params.put("msgid", model.getM_id());
        User.delMessage(params, new HttpHelper.HttpStatusListener() {
            @Override
            public void success(String response) {
                // The message captured when the delete was requested is removed wherever it now
                // is in the list.
                newsList.remove(model);
                // what 2 redraws from the shortened newsList.
                messageHandler.sendEmptyMessage(2);
            }

            @Override
            public void failed(String msg) {
                Toast.makeText(MyNewsActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * mode 1 deletes every checked row in one request; any other mode deletes only the row at pos.
     */
    public void showDeleteConfirm(final int mode, final int pos) {
        final NiftyDialogBuilder dialog = NiftyDialogBuilder.getInstance(this);
        dialog.withTitle("删除消息")
                .withMessage("是否要删除选中的消息？")
                .withIcon(getResources().getDrawable(R.drawable.logo_icon76))
                .isCancelableOnTouchOutside(false)
                .withDuration(700)
                .withEffect(dialogEffect)
                .withButton1Text("确定")
                .withButton2Text("取消")
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mode == 1) {
                            // The id string always starts with "0", so two checked rows give for
                            // example "0,12,15"; if nothing is checked it stays "0" and no request
                            // is sent.
                            StringBuilder builder = new StringBuilder("0");
                            if (listView != null) {
                                for (int i = 0; i < listView.getCount(); i++) {
                                    // Each row's checkbox is found by the tag "msgid" followed by
                                    // its position, which the row views must carry for this loop
                                    // to work.
                                    CheckBox checkBox = (CheckBox) listView.findViewWithTag("msgid" + i);
                                    if (checkBox.isChecked()) {
                                        NewsModel model = (NewsModel) listView.getAdapter().getItem(i);
                                        builder.append("," + model.getM_id());
                                    }
                                }
                                String ids = builder.toString();
                                if (!ids.equals("0")) {
                                    deleteMessages(ids);
                                }
                            }
                        } else {
                            deleteMessage(pos);
                        }
                        dialog.dismiss();
                    }
                })
                .setButton2Click(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("debig", "" + resultCode);
        // Result code 50 from a child screen triggers a reload without a page parameter; the reply
        // is still treated as a first page or an appended page according to the current page
        // value.
        if (resultCode == 50) {
            loadMessages("");
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("news");
    }

    @Override
    public void onClick(View v) {
        // Each tab click sets msgType, recolors the tabs, clears the list, hides that tab's unread
        // dot and reloads page 1; the order of resetAdapter and page = 1 does not matter because
        // both finish before the request is sent.
        switch (v.getId()) {
            case R.id.content_bar_back:
                finish();
                break;
            case R.id.tabsystemmsg: //系统消息
                msgType = "system";
                updateTabColors();
                page = 1;
                resetAdapter();
                systemDot.setVisibility(View.GONE);
                loadMessages("1");
                break;
            case R.id.tabhuifumsg: //回复消息
                msgType = "reply";
                updateTabColors();
                resetAdapter();
                replyDot.setVisibility(View.GONE);
                page = 1;
                loadMessages("1");
                break;
            case R.id.tabtaskmsg: //任务消息
                msgType = "task";
                updateTabColors();
                resetAdapter();
                page = 1;
                taskDot.setVisibility(View.GONE);
                loadMessages("1");
                break;
            case R.id.content_bar_right: //编辑按钮
                // Edit mode is tracked only by the button's label: the edit label switches to the
                // cancel label, the bottom bar slides in and each row's tagged checkbox is shown;
                // the other branch reverses all of it.
                if (editButton.getText().toString().equals("编辑")) {
                    editButton.setText("取消");
                    bottomBar.startAnimation(slideInAnim);
                    bottomBar.setVisibility(View.VISIBLE);
                    if (listView != null) {
                        for (int i = 0; i < listView.getCount(); i++) {
                            View checkBox = listView.findViewWithTag("msgid" + i);
                            checkBox.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    editButton.setText("编辑");
                    bottomBar.startAnimation(slideOutAnim);
                    bottomBar.setVisibility(View.GONE);
                    if (listView != null) {
                        for (int i = 0; i < listView.getCount(); i++) {
                            View checkBox = listView.findViewWithTag("msgid" + i);
                            checkBox.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case R.id.btn_allselect:
                if (listView != null) {
                    // The select-all state is also read from its label; each branch sets every
                    // row's checkbox at once.
                    if (allSelectText.getText().toString().equals("全选")) {
                        allSelectText.setText("取消");
                        allSelectIcon.setBackgroundResource(R.drawable.checkboxbg);
                        for (int i = 0; i < listView.getCount(); i++) {
                            CheckBox checkBox = (CheckBox) listView.findViewWithTag("msgid" + i);
                            checkBox.setChecked(true);
                        }
                    } else {
                        allSelectText.setText("全选");
                        allSelectIcon.setBackgroundResource(R.drawable.checkboxbg_selected);
                        for (int i = 0; i < listView.getCount(); i++) {
                            CheckBox checkBox = (CheckBox) listView.findViewWithTag("msgid" + i);
                            checkBox.setChecked(false);
                        }
                    }
                }
                break;
            case R.id.btn_alldelete:
                // Opens the confirmation in batch mode; pos is ignored for mode 1.
                showDeleteConfirm(1, 0);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mynew);
        // context has to be set before initView, which uses it throughout.
        context = this;
        dialogEffect = Effectstype.Flipv;
        initView();
    }


    @Override
    protected void onDestroy() {
        // Clearing these and setting destroyed lets late network callbacks skip the dialog and the
        // handler.
        super.onDestroy();
        adapter = null;
        loadingDialog = null;
        destroyed = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Recomputed on every start, so adapters built afterwards use the current user type.
        String mytype = MyApplication.getInstance().loadUserInfo().getMtype();
        if (mytype.equals("自媒体")) {
            userType = 2;
        } else {
            userType = 1;
        }
        TextView backTextView = (TextView) findViewById(R.id.content_bar_back);
        backTextView.setVisibility(View.VISIBLE);
        backTextView.setOnClickListener(this);
        TextView barTitle = (TextView) findViewById(R.id.content_bar_title);
        barTitle.setText("消息");
        // Resets the flag in case an earlier onDestroy of this instance set it.
        destroyed = false;
    }


    @Override
    public void onRefresh(PullDownScrollView view) {
        // Waits 2000 ms, skips the work if the activity is finishing, then reloads page 1.
        // finishRefresh is called right away with the current local time; it does not wait for the
        // load to finish.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                page = 1;
                loadMessages("1");
                String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                refreshView.finishRefresh("上次刷新时间:" + currentTime);
            }
        }, 2000);
    }
}
