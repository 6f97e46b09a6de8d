/*
 * Shows the user's balance and a list of gifts that can be exchanged for cash. onCreate checks the
 * login state and redirects if needed. Otherwise it keeps uid/scode, requests the balance through
 * balanceListener, and calls initViews, which loads the gift list with Task.getWeixinGiftList.
 * Parsed gifts reach the list only through the handler, which rebuilds GiftListAdapter on
 * listView. Tapping a row opens ExchangeGiftDetailActivity; a returned result code 1001 carries an
 * updated "wealthval". That value is shown in balanceView and handed back to this screen's caller
 * by returnResult when the user leaves.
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
import com.lantenix.lexiang.adapter.GiftListAdapter;
import com.lantenix.lexiang.application.MyApplication;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.model.UserInfoModel;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.lantenix.lexiang.database.HistoryDbManager;
import com.lantenix.lexiang.dialog.LoadingDialog2;
import com.lantenix.lexiang.model.GiftListModel;
import com.lantenix.lexiang.ui.MyMarqueeTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyCashActivity extends Activity implements View.OnClickListener
{
   private Context context;
   private View backView;
   private TextView titleView;
   /**
    * Filled in onCreate from the login map and sent as "uid" with every request, alongside
    * sessionCode as "scode".
    */
   private String userId=null;
   private String sessionCode=null;
   private MsgAndCode response;
   private String giftName;
   private String giftId;
   private String giftType;
   private String giftWorth;
   private String giftCash;
   private String giftImage;
   private String giftDesc;
   private String giftProcess;
   private String giftAttention;
   /**
    * Balance kept as text. It is overwritten in turn by the "wealthval" extra, the balance
    * response and any 1001 result, and is passed to the detail screen, the adapter and the caller.
    */
   private String wealthValue="0";
   /**
    * Reset to true on each first-page load and cleared in handler message 1 when a page is short;
    * the scroll listener only reads it to show the bottom toast.
    */
   private boolean hasMore = true;
   private TextView balanceView;
   private LoadingDialog2 loadingDialog;
   private MyMarqueeTextView noticeView;
   HistoryDbManager localStore;
   private UserInfoModel userInfo;
   private Toast pendingToast;
   private int mode = 2;
   /******listview******/
   private ListView  listView;
   private GiftListAdapter giftAdapter;
   /**
    * Value 1 makes loadGifts replace gifts; any other value stores the reply in pageGifts instead.
    */
   private int pageIndex = 1;

   /******model******/
   private List<GiftListModel> gifts=new ArrayList<GiftListModel>();
   /**
    * Holds only the most recently fetched non-first page; handler message 1 appends it to gifts.
    */
   private List<GiftListModel> pageGifts=new ArrayList<GiftListModel>();
   private Intent detailIntent;

   /**
    * 设置余额
    */
   HttpHelper.HttpStatusListener balanceListener=new HttpHelper.HttpStatusListener()
   {
      @Override
      public void failed(String msg)
      {
         // Failures are only logged, so wealthValue and the label keep their previous values.
         Log.e("task",msg);
      }

      @Override
      public void success(String msg)
      {
         System.out.println(msg);
         // The payload may sit under "items", so msg is swapped for that string while code is
         // still read from the outer object. For {"code":0,"items":"{\"balance\":\"120\"}"} the
         // label becomes 120; with no "items", "balance" is looked up at top level and defaults to
         // "0".
         try
         {
            JSONObject jsonObject=new JSONObject(msg);
            if (jsonObject.has("items"))
            {
               msg=jsonObject.getString("items");
            }
            int code=jsonObject.getInt("code");
            if (code == 0)
            {
               jsonObject=new JSONObject(msg);
               String balance="0";
               if (jsonObject.has("balance"))
               {
                  balance=jsonObject.getString("balance");
               }
               wealthValue=balance;
               balanceView.setText(balance);
            }
         } catch (JSONException e)
         {
            e.printStackTrace();
         }
      }
   };

   /**
    * Result code 1001 is the same code this screen accepts in onActivityResult, so callers built
    * the same way read "wealthval" from it.
    */
   private void returnResult()
   {
      Intent intent= new Intent();
      System.out.println(wealthValue+"礼品选择页");
      intent.putExtra("wealthval",wealthValue);
      setResult(1001, intent);
      finish();
   }
   /**
    * 初始化控件
    */
   private void initViews()
   {
      loadingDialog = new LoadingDialog2(context);
      localStore= new HistoryDbManager(context);
      pageIndex = 1;
      userInfo=MyApplication.getInstance().loadUserInfo();
      context.getPackageManager();
      mode = 2;
      pageIndex = 1;
      // loadGifts runs before listView is looked up below; the handler attaches the adapter to
      // listView, so the lookup must finish before message 0 is handled.
      loadGifts();

      listView = (ListView) findViewById(R.id.chshlist_listview);


   /******listview listener******/
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            parent.getAdapter();
            // position indexes gifts directly, which matches because the adapter is built from
            // that same list in the handler.
            GiftListModel giftModel = gifts.get(position);
            giftName = giftModel.getGiftName();
            giftId = giftModel.getGiftId();
            giftType = giftModel.getGiftType();
            giftWorth = giftModel.getGiftWorth();
            giftCash=giftModel.getGiftCash();
            giftDesc=giftModel.getGiftDesc();
            giftProcess=giftModel.getGiftProcess();
            giftAttention=giftModel.getGiftAttention();
            giftImage=giftModel.getGiftImage();
            detailIntent = new Intent(ApplyCashActivity.this, ExchangeGiftDetailActivity.class);
            detailIntent.putExtra("giftname", giftName);
            detailIntent.putExtra("giftid", giftId);
            detailIntent.putExtra("gifttype", giftType);
            detailIntent.putExtra("giftcash", giftCash);
            detailIntent.putExtra("giftworth",giftWorth);
            detailIntent.putExtra("wealthval", wealthValue);
            detailIntent.putExtra("giftdesc", giftDesc);
            detailIntent.putExtra("giftprocess", giftProcess);
            detailIntent.putExtra("giftattention", giftAttention);
            detailIntent.putExtra("giftimage", giftImage);
            if (pendingToast != null) {
               pendingToast.cancel();
            }
            // onActivityResult ignores this request code 21 and reacts only to result code 1001.
            startActivityForResult(detailIntent, 21);
         }
      });

      listView.setOnScrollListener(new AbsListView.OnScrollListener() {
         @Override
         public void onScrollStateChanged(AbsListView arg0, int scrollState) {
            // 当不滚动时
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && arg0.getLastVisiblePosition() == arg0.getCount() - 1) {

               // Reaching here means scrolling stopped with the last row visible, i.e. the user is
               // at the bottom.
               if (!hasMore) {
                  Toast.makeText(context.getApplicationContext(), "已到底部", Toast.LENGTH_SHORT).show();
               }
               // Assumes pages of 10. For example, 25 loaded gifts give 25 / 10 + 1 = 3.
               pageIndex = (gifts.size() / 10) + 1;
               if (pageIndex > 1) {
               }
            }
         }

         @Override
         public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

         }
      });
   /******listview listener******/
   }

   /**
    * 加载礼品数据
    */
   private void loadGifts()
   {
      // The dialog is shown before each request and hidden in every callback path, success or
      // failure.
      if (loadingDialog != null)
      {
         loadingDialog.show();
      }
      Map map=new HashMap<>();
      map.put("uid",userId );
      map.put("scode",sessionCode);

      // The first page replaces gifts and re-enables hasMore; later pages go to pageGifts so gifts
      // is not overwritten.
      if(pageIndex ==1)
      {
         hasMore=true;
         Task.getWeixinGiftList(map, new HttpHelper.HttpStatusListener() {
            @Override
            public void failed(String msg) {
               if (loadingDialog != null) {
                  loadingDialog.hide();
               }
               Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String msg) {
               Log.e("gift", msg);
               if (loadingDialog != null) {
                  loadingDialog.hide();
               }
               response = MsgAndCode.StringToModel(msg);
               // A non-zero code shows the server's message and leaves the current list and
               // adapter unchanged.
               if (response.getcode() != 0) {
                  Toast.makeText(context, response.getmsg(), Toast.LENGTH_SHORT).show();
               } else {
                  Gson gson = new Gson();
                  try {
                     // This assigns a new list to gifts, so the adapter has to be rebuilt. A parse
                     // error or a null result from size() lands in the catch, which hides the
                     // dialog and shows an empty list with its message.
                     gifts = gson.fromJson(response.getitems(), new TypeToken<List<GiftListModel>>() {}.getType());
                     Log.e("DEBUG", "" + gifts.size());
                     handler.sendEmptyMessage(0);
                  } catch (Exception e) {
                     e.printStackTrace();
                     if (loadingDialog != null) {
                        loadingDialog.hide();
                     }
                     gifts = new ArrayList<GiftListModel>();
                     handler.sendEmptyMessage(0);

                  }

               }
            }
         });

      }else
      {
         // Sends message 0 like the first-page branch, so the handler rebuilds the adapter from
         // gifts; pageGifts is merged only when message 1 is handled.
         Task.getWeixinGiftList(map, new HttpHelper.HttpStatusListener() {
            @Override
            public void failed(String msg) {
               if (loadingDialog != null) {
                  loadingDialog.hide();
               }
               Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String msg) {
               if (loadingDialog != null) {
                  loadingDialog.hide();
               }
               response = MsgAndCode.StringToModel(msg);
               if (response.getcode() != 0) {
                  Toast.makeText(context, response.getmsg(), Toast.LENGTH_SHORT).show();
               } else {
                  Gson gson = new Gson();
                  try {
                     pageGifts = gson.fromJson(response.getitems(), new TypeToken<List<GiftListModel>>() {}.getType());
                     Log.e("DEBUG", "" + pageGifts.size());
                     handler.sendEmptyMessage(0);
                  } catch (Exception e) {
                     // On a parse error no message is sent, so the list stays as it was and
                     // pageGifts keeps its earlier content.
                     if (loadingDialog != null) {
                        loadingDialog.hide();
                     }

                  }

               }
            }
         });
      }


   }



   /**
    * Message 1 merges a page and detects the last one; every other value, including the 0 sent by
    * loadGifts, rebuilds the adapter from gifts.
    */
   Handler handler = new Handler(){
      @Override
      public void handleMessage(Message msg) {
         switch (msg.what)
         {
            case 1:
               if(giftAdapter==null){
                  gifts.addAll(pageGifts);
                  giftAdapter.setModels(gifts);
               }else {
                  // Fewer than 10 items is treated as the final page, matching the page size used
                  // in the scroll listener.
                  if (pageGifts.size()<10)
                  {
                     Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
                     hasMore=false;
                  }
               }
               break;
            default:
               // An empty list still falls through to the adapter rebuild, so the view is cleared
               // rather than left with old rows.
               if (gifts.size()==0)
               {
                  Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
               }
               System.out.println(gifts);

               // The adapter gets wealthValue as it is now; later balance changes update only the
               // field and balanceView.
               giftAdapter = new GiftListAdapter(gifts,listView,context,0,wealthValue);
               listView.setAdapter(giftAdapter);
               break;
         }
      }
   };

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);
      // The child reports a new balance with 1001. Updating the field as well as the label lets
      // returnResult pass it further up.
      if (resultCode == 1001)
      {
         String data_new=data.getStringExtra("wealthval");
         if (data_new!=null)
         {
            wealthValue=data_new;
            balanceView.setText(data_new);
         }
      }
   }
   @Override
   public void onClick(View v)
   {
      switch (v.getId())
      {
         case R.id.content_bar_back:
            returnResult();
            break;

         // Finishing here without setResult leaves the caller with the default cancelled result,
         // not a 1001 balance update.
         case R.id.exchange_record:
            Intent intent = new Intent(ApplyCashActivity.this, ExchangeRecordActivity.class);
            startActivity(intent);
            finish();
            break;
      }

   }
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // A "login" key sends the user to LoginActivityNew, and mtype "0" sends them to
      // IdentitySelection. Only otherwise are "uid" and "scode" read and the screen built.
      Map login=toolsActivity.validatelogin();
      if(login.containsKey("login")){
         startActivity(new Intent(ApplyCashActivity.this, LoginActivityNew.class));
         finish();
      }else{
         if(login.get("mtype").toString().equals("0")){
            startActivity(new Intent(ApplyCashActivity.this, IdentitySelection.class));
            finish();
         }else{
            userId=login.get("uid").toString();
            sessionCode=login.get("scode").toString();
            this.setContentView(R.layout.fragment_user_applycash);
            context=this;
            // getStringExtra gives null when the caller sent no "wealthval"; a successful balance
            // response replaces it.
            wealthValue = getIntent().getStringExtra("wealthval");
            Map map=new HashMap<>();
            map.put("uid",userId);
            map.put("scode",sessionCode);
            // The request is issued before balanceView is looked up below, and balanceListener
            // writes to balanceView, so that lookup must complete before the response is handled.
            Task.getmoney(map, balanceListener);
            titleView = (TextView) findViewById(R.id.content_bar_title);
            titleView.setText("提现");
            backView = findViewById(R.id.content_bar_back);
            backView.setOnClickListener(this);
            balanceView = (TextView) findViewById(R.id.mymoney_cashview);
            initViews();
         }
      }
   }
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
      // Only the first press of a held key is handled. Returning false leaves the event
      // unconsumed, but finish has already been called.
      if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
      {
         returnResult();
      }
      return false;
   }
   @Override
   public void onResume()
   {
      super.onResume();
      // Pairs with MobclickAgent.onPause so Umeng analytics can time each visit.
      MobclickAgent.onResume(this);
   }
   @Override
   public void onPause()
   {
      super.onPause();
      MobclickAgent.onPause(this);
   }
   @Override
   protected void onDestroy()
   {
      // Dismissing here keeps the dialog's window from outliving the activity.
      if (loadingDialog != null) {
         loadingDialog.dismiss();
      }
      super.onDestroy();
   }

   /**
    * Reads "notify" from the "items" object only when code is 0 and shows it after a "公告: "
    * prefix; failures are ignored.
    */
   HttpHelper.HttpStatusListener noticeListener = new HttpHelper.HttpStatusListener()
   {
      @Override
      public void failed(String msg)
      {
      }
      @Override
      public void success(String msg)
      {
         try
         {
            String items;
            JSONObject jsonObject=new JSONObject(msg);
            if (jsonObject.getInt("code")==0&&jsonObject.has("items"))
            {
               items=jsonObject.getString("items");
               jsonObject=new JSONObject(items);
               if (jsonObject.has("notify"))
               {
                  noticeView.setText("公告: "+jsonObject.getString("notify"));
               }
            }
         } catch (JSONException e)
         {
            e.printStackTrace();
         }
      }
   };
}
