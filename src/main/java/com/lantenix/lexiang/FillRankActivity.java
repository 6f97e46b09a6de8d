/*
 * Shows a ranking list with four tabs (total, day, week, month) for the logged-in user. onCreate
 * first checks the login state, then wires the views and requests the "total" ranking. Each tab
 * click goes through requestRank, which highlights the tab and sends uid, scode and the tab's mark
 * to the server. statusListener parses the reply into items and sends message 0 to handler, which
 * builds a new adapter over that list on the UI thread.
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantenix.lexiang.adapter.FillRankAdapter;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.User;
import com.lantenix.lexiang.dialog.LoadingDialog2;
import com.lantenix.lexiang.model.FillRankModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FillRankActivity extends Activity implements View.OnClickListener{

    /**
     * Set to this activity in onCreate, only on the logged-in path; toasts and the adapter use it.
     */
    private Context context;
    private View backButton;
    private TextView titleText;
    private ListView listView;
    private FillRankAdapter adapter;

    private View totalTab;
    private View dayTab;
    private View weekTab;
    private View monthTab;

    private ImageView totalLine;
    private ImageView dayLine;
    private ImageView weekLine;
    private ImageView monthLine;

    private TextView totalText;
    private TextView dayText;
    private TextView weekText;
    private TextView monthText;

    /**
     * userId and secureCode are copied from the login info in onCreate and sent with every ranking
     * request.
     */
    private String userId;
    private String secureCode;

    private LoadingDialog2 loadingDialog;

    /**
     * Each successful reply replaces this list outright, so switching tabs shows only the new
     * tab's rows, never a mix.
     */
    private List<FillRankModel> items = new ArrayList<FillRankModel>();
    private List<FillRankModel> moreItems = new ArrayList<FillRankModel>();

    private boolean hasMore = true;
    private int pageIndex = 1;

    /**
     * Shared by the title-bar back button and the hardware back key.
     */
    private void goBack() {
        finish();
    }

    /**
     * Expects a body with "code", "msg" and "items". "items" may be absent when code is non-zero,
     * in which case "msg" is shown.
     */
    HttpHelper.HttpStatusListener statusListener = new HttpHelper.HttpStatusListener() {

        // A non-zero code shows the server's msg and leaves the list and adapter as they were.
        @Override
        public void success(String body) {
            Log.e("Message", body);
            if (loadingDialog != null) {
                loadingDialog.hide();
            }
            try {
                JSONObject json = new JSONObject(body);
                int code = json.getInt("code");
                String msg = json.getString("msg");
                // optString returns an empty string when "items" is absent, so a non-zero reply
                // without a list does not throw here.
                String items = json.optString("items");
                if (code != 0) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                } else {
                    // 对json数据进行解析
                    Gson gson = new Gson();
                    // A parse failure is only logged, and no message is sent, so the list view
                    // keeps its previous adapter.
                    try {
                        //list解析
                        FillRankActivity.this.items = gson
                                .fromJson(
                                        items,
                                        new TypeToken<List<FillRankModel>>() {
                                        }.getType());
                        Log.e("Message", "list1长度" + FillRankActivity.this.items.size());
                        // Message 0 has no case of its own in handler, so it lands in the default
                        // branch that rebuilds the adapter.
                        handler.sendEmptyMessage(0);
                    } catch (Exception e) {
                        Log.d("Message", e.toString());
                        if (loadingDialog != null) {
                            loadingDialog.hide();
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // On a network failure the current list stays on screen and only a toast is shown.
        @Override
        public void failed(String error) {
            if (loadingDialog != null) {
                loadingDialog.hide();
            }
            Toast.makeText(FillRankActivity.this.context, "请检查网络",
                    Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Created in a field initializer while the activity is built on the main thread, so
     * handleMessage runs on the UI thread and may touch the list view.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Log.d("Message", msg.toString());
            switch (msg.what) {
                default:
                    Log.d("Message", "首次调用");
                    // An empty result still gets an adapter, so the list goes blank instead of
                    // keeping the previous tab's rows.
                    if (items.size() == 0) {
                        Toast.makeText(context,"没有更多数据",Toast.LENGTH_SHORT).show();
                    }
                    adapter = new FillRankAdapter(items,listView,context);
                    listView.setAdapter(adapter);
                    break;
                case 1: {
                    Log.d("Message", "二次及以后");
                    if (adapter == null) {
                        items.addAll(moreItems);
                        adapter.setModels(items);
                    } else {
                        if (moreItems.size() < 10) {
                            Toast.makeText(context, "没有更多数据",
                                    Toast.LENGTH_SHORT).show();
                            hasMore = false;
                        }
                    }
                    break;
                }
            }
        };
    };

    /**
     * The tab is highlighted before the reply arrives, so the selection changes even if the
     * request then fails. The mark is one of the four strings passed by onClick or onCreate.
     */
    private void requestRank(String mark){
        updateTabs(mark);
        Map<String,String > params = new HashMap<String, String>();
        params.put("uid", userId);
        params.put("scode", secureCode);
        params.put("mark",mark);
        User.getFillRank(params,statusListener);
    }

    /**
     * Each case shows exactly one underline and colours one label with main_color, resetting the
     * other three. Any other value changes nothing.
     */
    private void updateTabs(String tab){
        switch (tab){
            case "total":
                totalLine.setVisibility(View.VISIBLE);
                totalText.setTextColor(getResources().getColor(R.color.main_color));
                dayLine.setVisibility(View.GONE);
                monthLine.setVisibility(View.GONE);
                weekLine.setVisibility(View.GONE);
                dayText.setTextColor(getResources().getColor(R.color.black));
                monthText.setTextColor(getResources().getColor(R.color.black));
                weekText.setTextColor(getResources().getColor(R.color.black));
                break;
            case "day":
                dayLine.setVisibility(View.VISIBLE);
                dayText.setTextColor(getResources().getColor(R.color.main_color));
                totalLine.setVisibility(View.GONE);
                monthLine.setVisibility(View.GONE);
                weekLine.setVisibility(View.GONE);
                totalText.setTextColor(getResources().getColor(R.color.black));
                monthText.setTextColor(getResources().getColor(R.color.black));
                weekText.setTextColor(getResources().getColor(R.color.black));
                break;
            case "week":
                weekLine.setVisibility(View.VISIBLE);
                weekText.setTextColor(getResources().getColor(R.color.main_color));
                dayLine.setVisibility(View.GONE);
                monthLine.setVisibility(View.GONE);
                totalLine.setVisibility(View.GONE);
                dayText.setTextColor(getResources().getColor(R.color.black));
                monthText.setTextColor(getResources().getColor(R.color.black));
                totalText.setTextColor(getResources().getColor(R.color.black));
                break;
            case "month":
                monthLine.setVisibility(View.VISIBLE);
                monthText.setTextColor(getResources().getColor(R.color.main_color));
                dayLine.setVisibility(View.GONE);
                totalLine.setVisibility(View.GONE);
                weekLine.setVisibility(View.GONE);
                dayText.setTextColor(getResources().getColor(R.color.black));
                totalText.setTextColor(getResources().getColor(R.color.black));
                weekText.setTextColor(getResources().getColor(R.color.black));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Each tab id maps to the same mark string that updateTabs matches and the server
        // receives.
        switch (view.getId()){
            case R.id.total:
                requestRank("total");
                break;
            case R.id.day:
                requestRank("day");
                break;
            case R.id.week:
                requestRank("week");
                break;
            case R.id.month:
                requestRank("month");
                break;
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

        // A "login" key sends the user to the login screen. Otherwise an "mtype" of "0" sends them
        // to identity selection. Both paths finish this activity and return before any layout is
        // set.
        Map<String, Object> loginInfo = toolsActivity.validatelogin();
        if (loginInfo.containsKey("login")) {
            startActivity(new Intent(this, LoginActivityNew.class));
            finish();
            return;
        } else {
            if (loginInfo.get("mtype").toString().equals("0")) {
                startActivity(new Intent(this, IdentitySelection.class));
                finish();
                return;

            } else {
                // Only this branch sets context and the credentials, and everything below depends
                // on them.
                context = this;
                userId = loginInfo.get("uid").toString();
                secureCode = loginInfo.get("scode").toString();
                setContentView(R.layout.activity_fill_rank);
                backButton = findViewById(R.id.content_bar_back);

                titleText = (TextView) findViewById(R.id.content_bar_title);
                titleText.setText("收益排行");
                backButton.setOnClickListener(this);
                listView = (ListView)findViewById(R.id.ranklist);
                totalTab = findViewById(R.id.total);
                dayTab = findViewById(R.id.day);
                monthTab = findViewById(R.id.month);
                weekTab = findViewById(R.id.week);

                totalTab.setOnClickListener(this);
                dayTab.setOnClickListener(this);
                weekTab.setOnClickListener(this);
                monthTab.setOnClickListener(this);

                totalLine = (ImageView)findViewById(R.id.total_line);
                dayLine = (ImageView)findViewById(R.id.day_line);
                weekLine = (ImageView)findViewById(R.id.week_line);
                monthLine = (ImageView)findViewById(R.id.month_line);
                totalText = (TextView)findViewById(R.id.total_text);
                dayText = (TextView)findViewById(R.id.day_text);
                weekText  = (TextView)findViewById(R.id.week_text);
                monthText = (TextView)findViewById(R.id.month_text);

                // The first load always uses the "total" tab.
                requestRank("total");

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a press finishes the activity, not auto-repeats. Returning
        // false lets the system handle the key as well.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            goBack();
        }
        return false;
    };

    /**
     * MobclickAgent.onPause and onResume are called as a pair around each visible period.
     */
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed before super.onDestroy.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }

    @Override
    public void onStart(){
        super.onStart();

    }

    @Override
    public void onStop(){
        super.onStop();
    }
}
