/*
 * Shows a paged list of posts for one user, fetched from the server, and opens a detail screen
 * when a row is tapped. Once the login check passes, onCreate reads the optional homeuid extra,
 * builds the views and loads page 1. Scrolling to the bottom raises page and loads the next page,
 * and a pull-down refresh reloads page 1 after a two-second delay. loadDocuments sends uid, scode,
 * homeuid and page, parses a successful reply and hands it to messageHandler, which replaces the
 * list for page 1 or appends to it for later pages. The scroll listener, the network callbacks and
 * the handler all share the page counter and the canLoadMore flag, so the listener raises page
 * once per pending request.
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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lantenix.lexiang.IdentitySelection;
import com.lantenix.lexiang.LoginActivityNew;
import com.lantenix.lexiang.R;
import com.lantenix.lexiang.adapter.DocumentListAdapter;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.BaseModel;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.lantenix.lexiang.commonlib.netconn.User;
import com.lantenix.lexiang.dialog.LoadingDialog2;
import com.lantenix.lexiang.model.DocumentListModel;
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

public class UserDocumentListActivity extends Activity implements View.OnClickListener, PullDownScrollView.RefreshListener {
    private Context context;
    private View rootView;
    private PullDownScrollView pullDownScrollView;//下拉刷新控制栏
    private TextView backButton;
    private TextView titleView;
    private MyListView listView;
    private MyScrollView scrollView;//用来判断加载更多
    private LoadingDialog2 loadingDialog;//加载
    private DocumentListAdapter adapter;
    /**
     * Page number sent with each request. It starts at 1, is raised by the scroll listener, is
     * reset to 1 by initViews and refresh, and is lowered again when a later-page request does not
     * succeed.
     */
    private int page = 1;
    private boolean canLoadMore = true;
    /**
     * Rows bound to the adapter. Item clicks index into this list by position, so it must keep the
     * same order as the rows shown.
     */
    private List<DocumentListModel> documents = new ArrayList<DocumentListModel>();//文章
    /**
     * Holds the last later-page reply until the handler appends it to documents and clears it.
     */
    private List<DocumentListModel> moreDocuments = new ArrayList<DocumentListModel>();//加载更多
    private String uid;
    private String scode;//密钥
    /**
     * Whose posts are listed, taken from the homeuid extra. It is set to an empty string when the
     * extra is absent and is sent as it is.
     */
    private String homeUid;
    private View noDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        //检查登录状态
        Map<String, Object> validateresults = toolsActivity.validatelogin();
        if (validateresults.containsKey("login")) {//未登录
            startActivity(new Intent(context, LoginActivityNew.class));
        } else {
            if (validateresults.get("mtype").toString().equals("0")) {//未选择身份
                startActivity(new Intent(context, IdentitySelection.class));
            } else {
                uid = validateresults.get("uid").toString();
                scode = validateresults.get("scode").toString();
                Intent intent = getIntent();
                if (intent.hasExtra("homeuid")) {
                    homeUid = intent.getStringExtra("homeuid");
                } else {
                    homeUid = "";
                }
                rootView = getLayoutInflater().inflate(R.layout.activity_user_document_list, null);
                setContentView(rootView);
                initViews(rootView);

            }
        }
    }

    /**
     * Wires the back button, the title, the empty-state view, the refresh header, scroll-based
     * paging and item clicks, then loads page 1.
     */
    private void initViews(View rootView) {
        loadingDialog = new LoadingDialog2(context);

        backButton = (TextView) rootView.findViewById(R.id.content_bar_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) rootView.findViewById(R.id.content_bar_title);
        titleView.setText("动态列表");

        noDataView = rootView.findViewById(R.id.nodata_div);

        pullDownScrollView = (PullDownScrollView) rootView.findViewById(R.id.refresh_root);
        pullDownScrollView.setRefreshListener(this);
        // 设置拉动回弹的头部对象
        pullDownScrollView.setPullDownElastic(new RefreshHeaderView(context));
        scrollView = (MyScrollView) rootView.findViewById(R.id.home_scroll);
        scrollView.setScrollChangedListener(new MyScrollView.ScrollChangedListener() {
            @Override
            public void onScrollChanged(int scrollY) {
                // The bottom is reached when the scroll offset plus the visible height covers the
                // child's measured height. For example, scrollY 1200 plus a height of 800 meets a
                // 2000-pixel child.
                if ((scrollY + scrollView.getHeight()) >= scrollView.getChildAt(0).getMeasuredHeight()) {
                    if (canLoadMore) {
                        // Cleared before the request so further scroll events during the same
                        // request do not raise page again. The handler and a failed, refused or
                        // unreadable request set it back to true.
                        canLoadMore = false;
                        //开启加载
                        page++;
                        loadDocuments();//加载新的数据
                    }
                }
            }
        });
        listView = (MyListView) rootView.findViewById(R.id.listview);
        listView.loadMoreEnabled = false;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into documents, and the clicked post's fields are
                // copied into extras for DocumentDetailActivity.
                DocumentListModel model = documents.get(position);
                Intent goDetail = new Intent(context, DocumentDetailActivity.class);
                goDetail.putExtra("docid", model.getDocid());
                goDetail.putExtra("uname", model.getUname());
                goDetail.putExtra("face", model.getFace());
                goDetail.putExtra("uid", model.getUid());
                goDetail.putExtra("age", model.getAge());
                goDetail.putExtra("sex", model.getSex());
                goDetail.putExtra("sendtime", model.getUsersendtime());
                goDetail.putExtra("city", model.getCityname());
                goDetail.putExtra("content", model.getContent());
                goDetail.putExtra("replynum", model.getCommentnum());
                goDetail.putExtra("goodnum", model.getLikednum());
                goDetail.putExtra("eachother", model.getEachother());
                goDetail.putExtra("isclickgood", model.getIsclickgood());
                startActivity(goDetail);
            }
        });
        page = 1;
        loadDocuments();
    }

    /**
     * Requests the current page. Success goes through messageHandler, and the error paths for
     * later pages restore page and canLoadMore themselves so that another scroll can retry.
     */
    private void loadDocuments() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("scode", scode);
        params.put("homeuid", String.valueOf(homeUid));
        params.put("page", String.valueOf(page));
        // The page is captured here because page can change before the reply arrives, through
        // further scrolling or a refresh. Every callback compares against this copy.
        final int requestPage = page;
        // A dialog that is already showing is reused. Otherwise any old dialog is dismissed and a
        // fresh one is shown.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.show();
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            loadingDialog = new LoadingDialog2(context);
            loadingDialog.show();
        }
        User.GetUserDocumentList(params, new HttpHelper.HttpStatusListener() {

            @Override
            public void failed(String res) {
                if (loadingDialog != null) {
                    loadingDialog.hide();
                }
                // The increment is undone only for a later page whose number is still current. For
                // example, a failed page 3 with page still at 3 drops page back to 2, so the next
                // scroll asks for page 3 again. Page 1, or a page already reset by a refresh, is
                // left alone.
                if (requestPage > 1 && page == requestPage) {
                    page--;
                }
                canLoadMore = true;
                Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String res) {
                try {
                    JSONObject returnvalue = new JSONObject(res);
                    int code = returnvalue.getInt("code");
                    String msg = returnvalue.getString("msg");
                    if (code != 0) {//加载失败
                        if (loadingDialog != null) {
                            loadingDialog.hide();
                        }
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        if (requestPage > 1 && page == requestPage) {
                            page--;
                        }
                        canLoadMore = true;
                        // The empty-state view appears only when nothing has been loaded yet, so
                        // an error on a later page keeps the existing rows on screen.
                        if (documents.size() == 0) {//没数据
                            noDataView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        noDataView.setVisibility(View.GONE);
                        String _items = returnvalue.getString("items");
                        //服务器返回-动态列表json数组
                        Gson items = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                        // The page that was requested decides, so a late later-page reply after
                        // a refresh does not replace the list.
                        if (requestPage == 1) {//第一次加载
                            try {
                                documents = items.fromJson(_items,
                                        new TypeToken<List<DocumentListModel>>() {
                                        }.getType());
                                // Message 0 makes the handler bind the replaced list to a new
                                // adapter.
                                messageHandler.sendEmptyMessage(0);
                            } catch (Exception e) {
                                if (loadingDialog != null) {
                                    loadingDialog.hide();
                                }
                            }
                        } else {//加载更多
                            try {
                                moreDocuments = items.fromJson(_items,
                                        new TypeToken<List<DocumentListModel>>() {
                                        }.getType());
                                // Message 1 makes the handler append these rows to documents.
                                messageHandler.sendEmptyMessage(1);
                            } catch (Exception e) {
                                if (loadingDialog != null) {
                                    loadingDialog.hide();
                                }
                                if (requestPage > 1 && page == requestPage) {
                                    page--;
                                }
                                canLoadMore = true;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // When the reply is not the expected JSON, only the paging state is restored,
                    // so another scroll can retry.
                    if (requestPage > 1 && page == requestPage) {
                        page--;
                    }
                    canLoadMore = true;
                }
            }

        });
    }

    /**
     * Built with the no-argument constructor while the activity is being constructed, so its
     * messages run on the main thread's looper, where the adapter and list changes belong.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    adapter = new DocumentListAdapter(documents, listView, context, uid, scode);
                    listView.setAdapter(adapter);
                    // setList takes a List<BaseModel>, and Java generics do not let a
                    // List<DocumentListModel> stand in for one, so the rows are copied into a new
                    // list of that type.
                    List<BaseModel> _tempList1 = new ArrayList<BaseModel>();
                    for (int i = 0; i < documents.size(); i++) {
                        _tempList1.add(documents.get(i));
                    }
                    listView.setList(_tempList1);
                    if (loadingDialog != null && loadingDialog.isShowing()) {//隐藏对话框
                        loadingDialog.dismiss();
                    }
                    canLoadMore = true;
                    break;
                case 1:
                    Log.d("Message", "二次及以后");
                    if (loadingDialog != null && loadingDialog.isShowing()) {//隐藏对话框
                        loadingDialog.dismiss();
                    }
                    // Appending needs the adapter made by a page-1 load. Without it the reply is
                    // dropped, but canLoadMore is still reset.
                    if (adapter != null) {
                        if (moreDocuments.size() > 0) {
                            // The new rows are added to the same list the adapter and item clicks
                            // use, and then the copy for the list view is rebuilt.
                            documents.addAll(moreDocuments);
                            adapter.setDocuments(documents);
                            List<BaseModel> _tempList = new ArrayList<BaseModel>();
                            for (int i = 0; i < documents.size(); i++) {
                                _tempList.add(documents.get(i));
                            }
                            // Cleared so the next later-page reply starts from an empty holder.
                            moreDocuments.clear();
                            listView.setList(_tempList);
                        } else {
                            // An empty later page means there are no further rows. The message is
                            // shown and the list stays as it is.
                            Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
                        }
                    }
                    canLoadMore = true;
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.content_bar_back:
                finish();
                break;
        }
    }


    @Override
    public void onRefresh(PullDownScrollView view) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                page = 1;
                loadDocuments();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String date = sdf.format(new Date());
                // 更新完成
                pullDownScrollView.finishRefresh("上次刷新时间:" + date);
            }
        }, 2000);
    }
}
