/*
 * Lets a logged-in user spend a balance, passed in as wealthval, on a gift chosen by the caller.
 * onCreate checks login, reads the gift and balance from the intent, then sends three requests:
 * order state, today's order count and user info. Their callbacks fill fields that the submit
 * click reads later. Submit checks the binding, agreement, request fields and balance locally
 * before sending the exchange. Every exit goes through finishWithResult, which returns
 * resultWealth with code 1001: the unchanged balance after back, or the reduced one after a
 * successful exchange.
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.model.UserInfoModel;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.lantenix.lexiang.commonlib.netconn.User;
import com.lantenix.lexiang.dialog.TipsDialog;
import com.lantenix.lexiang.util.SystemUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatGiftActivity extends Activity implements View.OnClickListener{

    private TextView titleText,giftNameText, giftWorthText, wealthValueText,uidText;
    private Button  numButton, submitButton;
    private ImageView subButton;
    private ImageView addButton;
    private View backView;
    /**
     * Set in onCreate only after the login and identity checks pass; listeners and network
     * callbacks use it for toasts, dialogs and intents.
     */
    private Context context;
    private String giftName,giftId,userId, wealthValue,giftType;
    /**
     * Cost of one unit, parsed from the giftworth extra; a non-integer extra makes parseInt throw
     * during onCreate.
     */
    private int giftWorth;
    /**
     * Whole units the balance covers, floor(balance / giftWorth); stays 0 when either value is 0.
     * Example: balance 250 and worth 100 give 2.
     */
    private int maxExchange = 0;
    /**
     * Chosen quantity, changed by the add and subtract buttons or fixed to 1 for names containing
     * 天使; it never goes below 0.
     */
    private int exchangeCount = 0;
    private String sessionCode;
    private ImageView wxImage;
    private boolean wxRequired = true;
    private String wxErrorHint = "";
    private String pendingMessage = "";
    /**
     * Balance string handed back to the caller; starts as the incoming balance and is replaced
     * only after a successful exchange.
     */
    private String resultWealth;
    private MsgAndCode giftOrderState;
    /**
     * Today's order count from the server; any value above 0 blocks submission. It stays 0 if the
     * request fails or returns a non-zero code.
     */
    private Integer todayExchangeCount = 0;
    private TextView bindWxHint;
    private View checkboxView;
    private CheckBox agreeCheckBox;
    /**
     * Bound account id from user info. It is null until loadUserInfo succeeds, and submit treats
     * null, "" and the literal "null" alike as unbound.
     */
    private String bindOpenId;
    private View saveWxButton;
    private View saveQrButton;


    /**
     * Message 1 shows the saved-to-album toast; other codes do nothing.
     */
    private Handler saveHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(WechatGiftActivity.this,"已保存到本地相册",Toast.LENGTH_SHORT).show();
                    break;
                default:

                    break;

            }
            super.handleMessage(msg);
        }


    };

    /**
     * Filled by downloadWxQr; while it is null, saving falls back to the bundled wxsm drawable.
     */
    private Bitmap wxQrBitmap;

    /**
     * Does blocking network I/O, so it must run off the main thread. It reports through the two
     * handlers because only the thread that owns wxImage may change it.
     */
    Runnable downloadWxQr =new Runnable(){
        @Override
        public void run() {
            try {
                // Set up the image connection.
                URL imageUrl = new URL(HttpHelper.theurlnew + "/show/showbindwxpng?uid=" + userId);
                URLConnection conn = imageUrl.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 1 decodes the image at full resolution.
                options.inSampleSize = 1;
                // decodeStream returns null for data it cannot decode; wxQrBitmap then becomes
                // null and the view is cleared rather than showing the fallback.
                Bitmap bm = BitmapFactory.decodeStream(is, null, options);
                is.close();

                // Keep the bitmap and let the handler display it.
                wxQrBitmap=bm;
                Message msg2=new Message();
                Bundle data=new Bundle();
                msg2.setData(data);
                // The bundle is empty; the handler only needs the signal, since the bitmap is
                // passed through the wxQrBitmap field.
                qrLoadedHandler.sendMessage(msg2);
            } catch (IOException e) {
                e.printStackTrace();
                Message msg2=new Message();
                qrFailedHandler.sendMessage(msg2);
            }
        }

    };

    /**
     * Created as a field initializer during construction, so it is bound to the activity's thread
     * and may safely set wxImage.
     */
    Handler qrLoadedHandler =new Handler(){

        @Override
        public void handleMessage(Message msg) {
            wxImage.setImageBitmap(wxQrBitmap);
        }
    };

    Handler qrFailedHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            wxImage.setImageResource(R.drawable.wxsm);
        }
    };


    /**
     * Stores the server's count of this user's gift orders today for the submit check. A network
     * failure disables the submit button, and nothing in this method enables it again.
     */
    private void loadTodayExchangeCount(){


        Map map = new HashMap();
        map.put("uid", userId);
        map.put("scode", sessionCode);

        Task.getUserGiftOrderNum(map, new HttpHelper.HttpStatusListener() {
            @Override
            public void failed(String errMsg) {
                submitButton.setEnabled(false);
                Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();

            }
            @Override
            public void success(String respStr) {
                Log.e("status", respStr);
                try {
                    JSONObject jsonObject = new JSONObject(respStr);
                    int respCode = jsonObject.getInt("code");
                    if (respCode == 0) {
                        // Only a code 0 reply updates the count; other codes or bad JSON leave the
                        // previous value.
                        todayExchangeCount = jsonObject.getInt("items");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows msg in a one-button notice dialog 280dp wide; submit uses it when today's limit is
     * reached.
     */
    private void showTipDialog(String msg){
        final TipsDialog modifyDialog = new TipsDialog(context);
        modifyDialog.setBodyText(msg);
        modifyDialog.setButtonText("知道了");
        modifyDialog.setTitleText("提示");
        modifyDialog.setWidthDp(280.0F);
        modifyDialog.show();
        modifyDialog.setFullWidth(this);
    }


    /**
     * The single exit path for the back view, the back key and a successful exchange, so the
     * caller always gets a wealthval extra with code 1001.
     */
    private void finishWithResult(){
        Intent result_intent =new Intent();
        System.out.println(resultWealth+"兑换页");
        result_intent.putExtra("wealthval",resultWealth);
        setResult(1001, result_intent);
        finish();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A login key in the returned map means there is no valid session. The screen then opens
        // login and finishes, without loading its layout.
        Map tmpMap = toolsActivity.validatelogin();
        if (tmpMap.containsKey("login")) {
            Intent i = new Intent(WechatGiftActivity.this, LoginActivityNew.class);
            startActivity(i);
            finish();
        } else {
            // An mtype of "0" sends the user to choose an identity first; the rest of setup is
            // skipped.
            if (tmpMap.get("mtype").toString().equals("0")) {//还没选择身份
                Intent i = new Intent(WechatGiftActivity.this, IdentitySelection.class);
                startActivity(i);
                this.finish();
            } else {
                // uid and scode are sent with every request this screen makes.
                userId = tmpMap.get("uid").toString();
                sessionCode = tmpMap.get("scode").toString();

                setContentView(R.layout.activity_gift_material);
                context = this;
                Intent intent = getIntent();
                giftName = intent.getStringExtra("giftname");
                giftId = intent.getStringExtra("giftid");
                giftWorth = Integer.parseInt(intent.getStringExtra("giftworth"));
                giftType=intent.getStringExtra("gifttype");
                wealthValue = intent.getStringExtra("wealthval");
                // Starts equal to the incoming balance, so leaving without exchanging returns it
                // unchanged.
                resultWealth=""+wealthValue;

                titleText = (TextView) findViewById(R.id.content_bar_title);
                giftNameText = (TextView) findViewById(R.id.giftname);
                giftWorthText = (TextView) findViewById(R.id.giftworth);
                wealthValueText = (TextView) findViewById(R.id.wealthvalid);
                subButton = (ImageView) findViewById(R.id.subbtn);
                addButton = (ImageView) findViewById(R.id.addbtn);
                submitButton = (Button) findViewById(R.id.submitbtn);
                numButton = (Button) findViewById(R.id.numarea);
                uidText = (TextView) findViewById(R.id.txt_uid);
                wxImage = (ImageView) findViewById(R.id.wxsm);
                bindWxHint=(TextView)findViewById(R.id.txt_wxaccount_memo);
                // Opens the binding web page with request code 20; onActivityResult reloads user
                // info on return so the hint can hide once binding is done.
                bindWxHint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(context, WebViewActivity.class);
                        i.putExtra("taskid","");
                        i.putExtra("tasktype","");
                        i.putExtra("weburl", HttpHelper.theurlnew + "/Show/bindwxpage?uid=" + userId);
                        i.putExtra("webtitle", "绑定收款账号");
                        startActivityForResult(i, 20);
                    }
                });
                agreeCheckBox =(CheckBox)findViewById(R.id.checkbox1);

                saveWxButton=findViewById(R.id.btn_savewxh);
                saveWxButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Copies a fixed account string to the clipboard for the user to paste
                        // elsewhere.
                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("text", "示例官方号");//text为要复制的字符串
                        clipboardManager.setPrimaryClip(clipData);//完成复制
                        Toast.makeText(context, "已复制官方微信号到剪贴板", Toast.LENGTH_SHORT).show();
                    }

                });

                saveQrButton=findViewById(R.id.btn_saveewm);
                saveQrButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Msgdialog);
                        builder.setTitle("保存二维码图片");
                        builder.setMessage("是否保存客户二维码图片到本地？");
                        // Saves the downloaded bitmap if there is one, otherwise the bundled wxsm
                        // drawable; both branches post message 1 so the saved toast appears.
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (wxQrBitmap != null) {
                                    SystemUtils.saveBitmapToGallery(WechatGiftActivity.this, wxQrBitmap);
                                    saveHandler.sendEmptyMessage(1);

                                } else {
                                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.wxsm);
                                    SystemUtils.saveBitmapToGallery(WechatGiftActivity.this, bitmap);

                                    saveHandler.sendEmptyMessage(1);

                                    dialog.dismiss();

                                }
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                });


                checkboxView=findViewById(R.id.checkbox_view);
                // The whole row toggles the agreement box through onClick, not only the box
                // itself.
                checkboxView.setOnClickListener(this);

                // The two zero checks prevent dividing by zero. For example, wealthval "350" and
                // giftworth 100 give floor(3.5) = 3.
                if (giftWorth != 0 && Float.valueOf(wealthValue) != 0)
                    maxExchange = (int) Math.floor(Float.valueOf(wealthValue) / giftWorth);


                titleText.setText("兑换红包");
                // Names containing 天使 fix the quantity at 1 and hide the stepper. Names containing
                // 微信红包 wire the stepper. Any other name leaves the stepper without listeners and
                // the quantity at 0.
                if (giftName.contains("天使")) {
                    numButton.setText("1");
                    giftWorthText.setText("100");
                    exchangeCount = 1;
                    subButton.setVisibility(View.GONE);
                    addButton.setVisibility(View.GONE);

                } else if (giftName.contains("微信红包")) {
                    subButton.setOnClickListener(this);
                    addButton.setOnClickListener(this);
                    wxErrorHint = "收货微信号不能为空";
                    wxRequired = false;

                }
                submitButton.setOnClickListener(this);
                giftNameText.setText(giftName);
                wealthValueText.setText("" + wealthValue);
                uidText.setText(userId);
                System.out.println("最多能取" + maxExchange + "个");

                backView = findViewById(R.id.content_bar_back);
                // 点击返回键
                backView.setOnClickListener(this);


                //判断是否可以提交（防止重复提交），status：-1 可提交，0 审核中，1 已通过
                Map map = new HashMap();
                map.put("uid", userId);
                map.put("scode", sessionCode);
                map.put("giftid", giftId);

                // Only a code 0 reply with items changes the submit button's visibility. A
                // non-zero code shows the server message, and a failure leaves the button as the
                // layout set it.
                Task.getGiftOrderState(map, new HttpHelper.HttpStatusListener() {
                    @Override
                    public void failed(String errMsg) {
                        Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void success(String respStr) {
                        Log.e("status", respStr);
                        giftOrderState = MsgAndCode.StringToModel(respStr);
                        if (giftOrderState.getcode() != 0) {
                            Toast.makeText(context, giftOrderState.getmsg(), Toast.LENGTH_SHORT).show();

                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(respStr);
                                if (jsonObject.has("items")) {
                                    // items is read as text and parsed again, which handles both a
                                    // nested object and a string holding one.
                                    JSONObject stateObj = new JSONObject(jsonObject.getString("items"));
                                    String orgStatus = stateObj.getString("status");
                                    // Status "-1" shows submit, while "0" and "1" hide it with a
                                    // notice; any other value leaves it unchanged.
                                    if (orgStatus.equals("-1")) {
                                        submitButton.setVisibility(View.VISIBLE);
                                    } else if (orgStatus.equals("0")) {
                                        submitButton.setVisibility(View.GONE);
                                        Toast.makeText(context, "您提交的申请正在审核中，不能重复申请", Toast.LENGTH_SHORT).show();
                                    } else if (orgStatus.equals("1")) {
                                        submitButton.setVisibility(View.GONE);
                                        Toast.makeText(context, "您已提交的一次申请并通过，不能重复申请", Toast.LENGTH_SHORT).show();

                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    }
                });

                // These fill todayExchangeCount and bindOpenId, which submit reads. A tap before
                // they arrive uses the defaults: count 0 and openid null, which is reported as
                // unbound.
                loadTodayExchangeCount();
                loadUserInfo();
            }

        }


    }


    /**
     * Fetches the profile and keeps bindopenid. The bind hint is hidden only when the id is
     * neither "" nor the literal "null". This runs at start and again when the binding page
     * returns.
     */
    private void loadUserInfo() {
        Map map = new HashMap();
        SystemUtils.getUmengChannel(context);

        map.put("uid", userId);
        map.put("scode", sessionCode);
        User.getUserInfo(map, new HttpHelper.HttpStatusListener() {
            @Override
            public void failed(String errMsg) {
                System.out.println(errMsg);
                Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String respStr) {
                System.out.println(respStr);
                try {

                    JSONObject jsonObject = new JSONObject(respStr);
                    int respCode = jsonObject.getInt("code");
                    if (respCode == 0) {
                        if (jsonObject.has("items")) {
                            // UserInfoModel parses the items text; only its bindopenid value is
                            // used here.
                            UserInfoModel userInfoModel = UserInfoModel.StringToModel(jsonObject.getString("items"));

                            bindOpenId = userInfoModel.getBindopenid();

                            if (!bindOpenId.equals("null") && !bindOpenId.equals("")) {
                                bindWxHint.setVisibility(View.GONE);
                            } else {
                                bindWxHint.setVisibility(View.VISIBLE);
                            }

                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        System.out.println(""+requestCode+resultCode+data);
        // Request 20 is the binding page; any result code reloads user info so bindOpenId and the
        // hint pick up a new binding.
        if (requestCode == 20) {
            loadUserInfo();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //点击返回键
            case R.id.content_bar_back:
                finishWithResult();
                break;

            case R.id.checkbox_view:

                // Flips the box by hand because taps on the surrounding row land here rather than
                // on the box.
                if (agreeCheckBox.isChecked()) {
                    agreeCheckBox.setChecked(false);
                } else {
                    agreeCheckBox.setChecked(true);
                }
                break;

            case R.id.subbtn:
                // Keeps the quantity at 0 or above and the shown total at quantity × giftWorth;
                // with worth 100, going from 3 to 2 shows 200.
                if (exchangeCount > 0) {
                    exchangeCount--;
                    numButton.setText("" + exchangeCount);
                    giftWorthText.setText("" + (exchangeCount * giftWorth));
                } else {
                    Toast.makeText(context, "已清空兑换数量!", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.addbtn:
                // No upper limit here; a quantity above maxExchange is refused only at submit.
                exchangeCount++;
                numButton.setText("" + exchangeCount);
                giftWorthText.setText("" + (exchangeCount * giftWorth));
                break;
            case R.id.submitbtn:
                String errorMsg = "";
                // Disabled at once so a second tap cannot send a duplicate request; each outcome
                // below enables it again.
                submitButton.setEnabled(false);
                //判断信息完整性
                if (bindOpenId == null || bindOpenId.equals("null") || bindOpenId.equals("")) {
                    errorMsg = "您还没绑定个人微信号，请先绑定";
                }
                //判断签约
                if (!agreeCheckBox.isChecked()) {
                    errorMsg = "请确认您已阅读注意事项";

                }


                // giftType must be "2", and a zero balance or an empty name, uid or gift id counts
                // as a bad request. Only when these pass is the quantity compared with
                // maxExchange; balance 250 at worth 100 allows 2, so 3 is refused.
                if (giftName.equals("") || userId.equals("") || Float.valueOf(wealthValue) == 0 || giftId.equals("") || !giftType.equals("2")) {
                    errorMsg = "请求错误";
                } else if (exchangeCount > maxExchange) {
                    errorMsg = "曝光币不足,不可兑换";
                }

                if (!errorMsg.equals("")) {
                    Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    submitButton.setEnabled(true);
                } else {

                    // A total over 5000 only adds a notice; the exchange still goes ahead.
                    if (exchangeCount * giftWorth > 5000) {
                        Toast.makeText(context, "提现超过5000曝光币，需1-3个工作日处理", Toast.LENGTH_SHORT).show();

                    }
                    // Any order already placed today blocks the request with a dialog instead of
                    // sending it.
                    if (todayExchangeCount > 0) {
                        showTipDialog("今日提现次数已够，请明天继续");
                        submitButton.setEnabled(true);

                    } else {
                        Map map = new HashMap();
                        map.put("uid", userId);
                        map.put("scode", sessionCode);
                        map.put("giftid", giftId);
                        // The quantity is sent as text; the address, phone and recipient fields
                        // are sent empty.
                        map.put("amount", "" + exchangeCount);
                        map.put("addr", "");
                        map.put("tele", "");
                        map.put("people", "");

                        Task.exchange(map, new HttpHelper.HttpStatusListener() {
                            @Override
                            public void failed(String errMsg) {
                                Log.e("gift", errMsg);
                                Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
                                submitButton.setEnabled(true);
                            }

                            @Override
                            public void success(String respStr) {
                                MsgAndCode msgAndCode = MsgAndCode.StringToModel(respStr);
                                Log.e("gift", respStr);
                                if (msgAndCode.getcode() != 0) {
                                    Toast.makeText(context, msgAndCode.getmsg(), Toast.LENGTH_SHORT).show();
                                    submitButton.setEnabled(true);
                                } else {

                                    // New balance = old balance − quantity × worth, as float text.
                                    // For example, "350" − 3 × 100 gives "50.0".
                                    resultWealth = "" + (Float.valueOf(wealthValue) - exchangeCount * giftWorth);

                                    Toast.makeText(context, "提交成功,等待系统审核", Toast.LENGTH_SHORT).show();
                                    submitButton.setEnabled(true);
                                    finishWithResult();
                                }
                            }
                        });
                    }
                }
                break;


            default:

                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        //判断按键为返回键，并且不是长按产生的重复按键
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // Routes back through finishWithResult so the caller still gets the balance extra.
            finishWithResult();

        }

        return false;

    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the pause to the analytics agent after the platform's own handling; it pairs
        // with the call in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the resume to the analytics agent, opening the session that onPause closes.
        MobclickAgent.onResume(this);
    }


}
