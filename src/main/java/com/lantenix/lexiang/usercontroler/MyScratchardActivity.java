/*
 * Shows the signed-in user's scratch cards in a paged list, with pull-down refresh and more cards
 * loaded when the user scrolls to the bottom. onCreate checks the login, keeps uid and scode, then
 * calls loadScratchcards, which sends uid, scode and page through Task.scratchcardlist. On success
 * the parsed cards go into scratchcards for page 1 or newScratchcards for later pages, and a
 * message to handler applies them to the adapter and MyListView on the main thread. The canLoad
 * flag is shared by the scroll listener, the network callbacks and the handler, so only one
 * load-more request runs at a time.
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
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lantenix.lexiang.IdentitySelection;
import com.lantenix.lexiang.LoginActivityNew;
import com.lantenix.lexiang.R;
import com.lantenix.lexiang.adapter.ScratchcardAdapter;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.BaseModel;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.lantenix.lexiang.dialog.LoadingDialog2;
import com.lantenix.lexiang.model.ScratchcardModel;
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

public class MyScratchardActivity extends Activity implements View.OnClickListener, PullDownScrollView.RefreshListener {
	private View backButton;
	private Context context;
	private String uid;
	private String scode;
	private View noDataView;
	private android.view.animation.TranslateAnimation slideInAnimation, slideOutAnimation;
	/**
	 * Reset to true at the start of every request; the handler sets it false when a later page
	 * comes back empty.
	 */
	private boolean hasMore = true;

	private MyListView listView;
	private PullDownScrollView refreshScrollView; //下拉刷新
	private MyScrollView scrollView;//滚动到底部时加载更多

	private ScratchcardAdapter adapter;
	/**
	 * Page number sent to the server; 1 replaces the list, any other value appends to it.
	 */
	private int page = 1;
	/**
	 * Cleared by the scroll listener before a load-more request and set back to true on failure,
	 * on a parse error or once the handler has applied the result.
	 */
	private boolean canLoad = true;
	private boolean stopped = false;

    private LoadingDialog2 loadingDialog;

	/**
	 * Every card shown so far; page 1 replaces it and later pages are appended to it.
	 */
	private List<ScratchcardModel> scratchcards = new ArrayList<ScratchcardModel>();
	/**
	 * Holds only the latest non-first page until the handler merges it into scratchcards and
	 * clears it.
	 */
	private List<ScratchcardModel> newScratchcards = new ArrayList<ScratchcardModel>();

    /**
     * Requests the current page and hands the parsed result to handler; the caller must set page
     * first (1 for refresh or first load, the computed next page for scrolling).
     */
    private void loadScratchcards(){
        Map param = new HashMap();
        param.put("uid",uid);
        param.put("scode",scode);
        param.put("page", String.valueOf(page));
        if(null!=loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        hasMore = true;
        Task.scratchcardlist(param, new HttpHelper.HttpStatusListener() {
            @Override
            public void failed(String e) {
                if (null!=loadingDialog) {
                    loadingDialog.hide();
                }
                Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
                canLoad = true;
            }

            @Override
            public void success(String jsonresult) {
                try {
                    System.out.println(jsonresult);
                    // The reply is expected to carry an integer code, a msg text and an items
                    // array; a missing key throws JSONException and lands in the catch below.
                    JSONObject R = new JSONObject(jsonresult);
                    int code = R.getInt("code");
                    String msg = R.getString("msg");
                    String scratchcardlistjson = R.getString("items");
                    // Code 0 means success; any other code shows msg as a toast and, if nothing
                    // has been loaded yet, shows the empty view.
                    if (0==code){
                        noDataView.setVisibility(View.GONE);
                        //构造Gson
                        Gson gson = new GsonBuilder()
                                .setPrettyPrinting()
                                .create();
                        // A first-page result replaces the whole list, so a pull-down refresh
                        // drops previously appended pages.
                        if (page==1){
                            try {
                                scratchcards = gson.fromJson(scratchcardlistjson, new TypeToken<List<ScratchcardModel>>(){}.getType());
                                Log.d("DEBUG", "" + scratchcards.size());
                                if(!stopped) {
                                    // Message 0 falls to the handler's default branch, which
                                    // builds a new adapter from scratchcards.
                                    handler.sendEmptyMessage(0);
                                }
                            } catch (Exception e) {
                                if (null!=loadingDialog) {
                                    loadingDialog.hide();
                                }
                            }
                        }else{
                            try {
                                // Later pages are kept apart so the handler can tell whether the
                                // page added anything.
                                newScratchcards = gson.fromJson(scratchcardlistjson, new TypeToken<List<ScratchcardModel>>() {
                                }.getType());
                                Log.d("DEBUG", "" + newScratchcards.size());
                                if(!stopped) {
                                    handler.sendEmptyMessage(1);
                                }
                            } catch (Exception e) {
                                if (null!=loadingDialog) {
                                    loadingDialog.hide();
                                }
                                canLoad = true;
                            }
                        }
                    }else{
                        if (null!=loadingDialog) {
                            loadingDialog.hide();
                        }
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        if(0==scratchcards.size()) {
                            noDataView.setVisibility(View.VISIBLE);
                        }
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    if (null!=loadingDialog) {
                        loadingDialog.hide();
                    }
                    canLoad = true;
                }
            }
        });

    }

    /**
     * Created while the activity is built, so handleMessage runs on the main thread and may touch
     * views that the network callbacks reach only through sendEmptyMessage.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1://加载下一页
                    Log.d("Message", "二次及以后");
                    // An empty next page means the server has no more cards; it shows a toast and
                    // sets hasMore false instead of touching the list.
                    if(adapter != null && newScratchcards.size() > 0){
                        scratchcards.addAll(newScratchcards);
                        // MyListView.setList takes BaseModel items, so the cards are copied one by
                        // one into a list of that type.
                        List<BaseModel> models = new ArrayList<BaseModel>();
                        for (int i=0;i<scratchcards.size();i++) {
                            models.add(scratchcards.get(i));
                        }
                        adapter.setModels(scratchcards);
                        listView.setList(models);
                        newScratchcards.clear();
                        if(null!=loadingDialog && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }else{
                        Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
                        hasMore = false;
                        if(null!=loadingDialog && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    canLoad = true;
                    break;
                // Any message other than 1, in practice the first-page message 0, rebuilds the
                // adapter around the current scratchcards list.
                default://第一次
                    adapter = new ScratchcardAdapter(scratchcards, context,uid,scode);
                    listView.setAdapter(adapter);

                    List<BaseModel> models = new ArrayList<BaseModel>();
                    for (int i=0;i<scratchcards.size();i++) {
                        models.add(scratchcards.get(i));
                    }
                    listView.setList(models);

                    if(null!=loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    canLoad = true;
                    break;
            }

        };

    };

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.content_bar_back: finish();break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_scratchard);
        context = this;

		effectType = Effectstype.Flipv;

        // validatelogin returns a map that holds a "login" key when nobody is signed in; otherwise
        // it holds mtype, uid and scode.
        Map map = toolsActivity.validatelogin();
        if (map.containsKey("login")){ //未登录
            // Returns without finishing, so this activity stays on the back stack behind the login
            // screen with its views unbound.
            startActivity(new Intent(context, LoginActivityNew.class));
            return;
        }
        //有登录信息,但mtype不能为0
        if(map.get("mtype").toString().equals("0")){
            startActivity(new Intent(context, IdentitySelection.class));
            return;
        }
        uid = map.get("uid").toString();
        scode = map.get("scode").toString();
        loadingDialog = new LoadingDialog2(context);
        page =1;

		listView = (com.lantenix.lexiang.ui.MyListView) findViewById(R.id.joblist_listviewnew);
		refreshScrollView = (PullDownScrollView) findViewById(R.id.refresh_root);
		scrollView = (com.lantenix.lexiang.ui.MyScrollView) findViewById(R.id.home_scroll);

		refreshScrollView.setRefreshListener(this);
		refreshScrollView.setPullDownElastic(new RefreshHeaderView(context));

        backButton = findViewById(R.id.content_bar_back);
        backButton.setOnClickListener(this);

        noDataView = findViewById(R.id.nodata_div);

        listView.showLog = true;

        // Loads the first page immediately; page was set to 1 just above.
        loadScratchcards();

        scrollView.setScrollChangedListener(new MyScrollView.ScrollChangedListener() {

            @Override
            public void onScrollChanged(int scrollY) {

                int height = scrollView.getHeight();
                int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredHeight();

                Log.e("MyScratchard", ">>>>>>>>>>>> scrollY=" + scrollY + ",height=" + height + ",scrollViewMeasuredHeight=" + scrollViewMeasuredHeight);

                // True once the viewport's bottom edge reaches the content's end; for example
                // scrollY 1200 with height 800 and content 2000 gives 2000 >= 2000, so a load
                // starts.
                if (scrollY + height >= scrollViewMeasuredHeight) {

                    // canLoad blocks more requests while one is in flight. It is set back to true
                    // once a response has been applied or the request has failed.
                    if (canLoad) {
                        if(null!=loadingDialog && !loadingDialog.isShowing()) {

                            loadingDialog.setFullWidth((Activity) context);
                            loadingDialog.show();
                        }else{
                            loadingDialog = new LoadingDialog2(context);
                            loadingDialog.show();
                        }
                        canLoad = false;

                        // Computes page as ceil(size/10)+1 on the basis of ten cards per page: 20
                        // cards give tmp 2.0, size 2, num 2 and page 3; 25 cards give tmp 2.5 > 2,
                        // num 3 and page 4.
                        float tmp = scratchcards.size() / 10.0f;//除数为浮点 因此商自动为浮点
                        int size = scratchcards.size() / 10;
                        int num = tmp > size ? (size + 1) : (size);
                        page=num+1;
                        loadScratchcards();
                    }
                }
            }

        });

        // Moves a view from one own height below its place up to its place over 300 ms;
        // slideOutAnimation below does the reverse.
        slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0F, Animation.RELATIVE_TO_SELF, 0F,
                Animation.RELATIVE_TO_SELF, 1F, Animation.RELATIVE_TO_SELF, 0F);
        slideInAnimation.setDuration(300);

        slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0F, Animation.RELATIVE_TO_SELF, 0F,
                Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 1F);
        slideOutAnimation.setDuration(300);

	}

    private Effectstype effectType;

	@Override
	public void onRefresh(PullDownScrollView view) {
		// 下拉刷新调用这个方法
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The delayed runnable can fire after the user has left, so it skips the reload
				// once the activity is finishing.
				if (isFinishing()) {
					return;
				}
				//初始化页码为1
                page=1;
                loadScratchcards();
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
						Locale.getDefault());
				String date = format.format(new Date());
				// Ends the pull-down animation right after the request is sent, not when it
				// completes, and shows the current time as the last refresh.
				refreshScrollView.finishRefresh("上次刷新时间:" + date);

			}
		}, 2000);
	}
}
