/*
 * Lets a signed-in user top up by typing an amount of 曝光币 and paying through one of three
 * channels: WeChat Pay, Alipay, or spending a 51ddz game balance. Tapping a channel sets payType,
 * which both the live preview and the submit checks read. WeChat and Alipay count 100 units per
 * yuan, and 51ddz counts 10 units per 元宝. Submit validates the amount, then asks the server for
 * signed order data for the matching payment SDK, or posts a consume request for 51ddz. Alipay
 * results come back through a Handler on the UI thread and open a result screen, and every exit
 * through finishWithWealth hands wealthval back with result code 1001.
 */
package com.lantenix.lexiang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lantenix.lexiang.pay.PayResult;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.User;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the channel, submit and back views, so onClick dispatches on
 * view id. wealthValue, payType and ddzBalance are the state shared by the click handlers, the
 * network callbacks and the result Handler.
 */
public class RechargeChannelActivity extends Activity implements View.OnClickListener {
    private Context context;
    /**
     * This is the value returned under the extra wealthval. It is seeded from the launching
     * intent, then replaced by the 51ddz consume reply or by the result screen's reply.
     */
    private String wealthValue;
    private TextView titleView;
    private View backButton;
    private View wxArea, zfbArea;
    private ImageView wechatCheck, alipayCheck, ddzCheck;
    private View alipayButton, wechatButton, ddzButton;
    private ImageView alipayRadio, wechatRadio;
    private EditText amountInput;
    private TextView moneyView;
    private TextView amountLabel, unitLabel, ddzBalanceView;
    private Button submitButton;
    /**
     * Starts as "wechat", so submitting without tapping a channel takes the WeChat branch. The
     * TextWatcher uses the divide-by-10 preview only for "51ddz" and divide-by-100 for every other
     * value.
     */
    private String payType = "wechat";
    private String uid;
    private String scode;
    /**
     * Sent as coopid to both the 51ddz balance lookup and the consume call.
     */
    private String coopId = "10001";
    private IWXAPI wxApi;
    /**
     * Holds the 51ddz balance in 元宝 as a string and stays "0" until the lookup in onCreate
     * succeeds. The submit check parses it as an int, so before that lookup succeeds every 51ddz
     * amount that passes the minimum is rejected as larger than the balance.
     */
    private String ddzBalance = "0";

    /**
     * Called by the back button, the back key and onActivityResult, so each of these exits returns
     * the latest wealthValue under wealthval with result code 1001.
     */
    private void finishWithWealth() {
        Intent intent = new Intent();
        System.out.println(wealthValue + "充值页");
        intent.putExtra("wealthval", wealthValue);
        setResult(1001, intent);
        finish();
    }

    private void requestWechatPay() {
        // The submit branch has already checked that this is a whole number of at least 500 units
        // before calling here.
        String amountStr = amountInput.getText().toString();
        double money = Double.valueOf(amountStr);
        DecimalFormat formatter = new DecimalFormat("######0.00");
        // Converts units to yuan at 100 per yuan, and the formatter rounds to two decimals. For
        // example, 1234 becomes 12.34 and 500 becomes 5.0.
        money = money / 100.00;
        money = Double.valueOf(formatter.format(money));

        Map<String, String> param = new HashMap<String, String>();
        param.put("uid", uid);
        param.put("scode", scode);
        // Concatenation uses the double's own string form, so 500 units are sent as "5.0", not
        // "5.00".
        param.put("money", money + "");

        User.getwxapppay(param, new HttpHelper.HttpStatusListener() {

            @Override
            public void success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    String items = jsonObject.getString("items");

                    // A request is built only when code is 0 and wxApi exists. Any other code is
                    // dropped without a message.
                    if (code == 0) {
                        if (wxApi != null) {
                            PayReq request = new PayReq();
                            // items arrives as a JSON string, so it is parsed a second time to
                            // read the prepay fields.
                            JSONObject itemsjsonObject = new JSONObject(items);
                            request.appId = "YOUR_WECHAT_APP_ID";
                            try {
                                // Maps the server's reply onto PayReq, e.g. mch_id to partnerId
                                // and prepay_id to prepayId. The signature comes from the server,
                                // and no signing happens on the client.
                                request.partnerId = itemsjsonObject.getString("mch_id");
                                request.prepayId = itemsjsonObject.getString("prepay_id");
                                request.nonceStr = itemsjsonObject.getString("nonce_str");
                                request.timeStamp = itemsjsonObject.getString("timestamp");
                                request.packageValue = itemsjsonObject.getString("package");
                                request.sign = itemsjsonObject.getString("sign");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Passes the request to the WeChat app through wxApi. sendReq's return
                            // value is not checked.
                            wxApi.sendReq(request);
                            Log.d("Recharge", "发起微信支付申请");
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply, or one missing code or items, shows the JSON error text
                    // as a toast.
                    Toast.makeText(RechargeChannelActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void failed(String msg) {
                Toast.makeText(RechargeChannelActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

        });
    }

    private void requestAlipayPay() {
        String amountStr = amountInput.getText().toString();
        double money = Double.valueOf(amountStr);
        DecimalFormat formatter = new DecimalFormat("######0.00");
        // Same conversion as the WeChat path: units divided by 100, rounded to two decimals, so
        // 750 units are sent as "7.5".
        money = money / 100.00;
        money = Double.valueOf(formatter.format(money));

        Map<String, String> param = new HashMap<String, String>();
        param.put("uid", uid);
        param.put("scode", scode);
        param.put("money", money + "");

        // The server returns the Alipay order fields already signed. The client only reassembles
        // them into an order string.
        User.getAlipaySign(param, new HttpHelper.HttpStatusListener() {

            @Override
            public void success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    String items = jsonObject.getString("items");

                    if (code == 0) {
                        JSONObject itemsjsonObject = new JSONObject(items);
                        final String app_id = itemsjsonObject.getString("app_id");
                        String biz_content = itemsjsonObject.getString("biz_content");
                        String charset = itemsjsonObject.getString("charset");
                        String format = itemsjsonObject.getString("format");
                        String method = itemsjsonObject.getString("method");
                        String notify_url = itemsjsonObject.getString("notify_url");
                        String sign_type = itemsjsonObject.getString("sign_type");
                        String timestamp = itemsjsonObject.getString("timestamp");
                        String version = itemsjsonObject.getString("version");
                        String sign = itemsjsonObject.getString("sign");

                        // Only these four values are URL-encoded as UTF-8. The other six go into
                        // the string exactly as received.
                        biz_content = URLEncoder.encode(biz_content, "utf-8");
                        notify_url = URLEncoder.encode(notify_url, "utf-8");
                        timestamp = URLEncoder.encode(timestamp, "utf-8");
                        sign = URLEncoder.encode(sign, "utf-8");

                        String _app_id = "app_id=" + app_id;
                        String _biz_content = "&biz_content=" + biz_content;
                        String _charset = "&charset=" + charset;
                        String _format = "&format=" + format;
                        String _method = "&method=" + method;
                        String _notify_url = "&notify_url=" + notify_url;
                        String _sign_type = "&sign_type=" + sign_type;
                        String _timestamp = "&timestamp=" + timestamp;
                        String _version = "&version=" + version;
                        String _sign = "&sign=" + sign;

                        // The keys are joined in alphabetical order with sign last, e.g.
                        // app_id=…&biz_content=…&…&version=…&sign=…. This string is passed to
                        // payV2 unchanged.
                        final String orderInfo = _app_id + _biz_content + _charset + _format + _method + _notify_url
                                + _sign_type + _timestamp + _version + _sign;

                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                // payV2 blocks until the Alipay flow ends, which is why it runs on
                                // the separate thread started below. Passing true asks the SDK to
                                // show its loading view.
                                PayTask alipay = new PayTask(RechargeChannelActivity.this);
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Log.i("msp", result.toString());

                                // The raw result map goes to handler, so the result screen and
                                // toasts are driven from the UI thread, not from this worker
                                // thread.
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                        };

                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }

                } catch (JSONException e) {
                    Toast.makeText(RechargeChannelActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void failed(String msg) {
                Toast.makeText(RechargeChannelActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Spends the 51ddz balance through coop_consume with the fixed coopId. When code is 0 it takes
     * the new balance and 元宝 from the reply and shows a toast.
     */
    private void requestDdzConsume() {
        String amountStr = amountInput.getText().toString();
        Map<String, String> param = new HashMap<String, String>();
        param.put("uid", uid);
        param.put("scode", scode);
        param.put("coopid", coopId);
        // Unlike the WeChat and Alipay calls, money here is the raw unit count as typed, e.g.
        // "750", not divided by 10.
        param.put("money", amountStr);

        User.coop_consume(param, new HttpHelper.HttpStatusListener() {

            @Override
            public void success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    String items = jsonObject.getString("items");

                    if (code == 0) {
                        JSONObject result = new JSONObject(items);
                        // Replacing wealthValue means any later exit returns the new balance.
                        // Refreshing ddzBalance makes the next submit check use the reduced game
                        // balance.
                        wealthValue = result.getString("balance");
                        ddzBalance = result.getString("money");
                        ddzBalanceView.setText(ddzBalance);
                        Toast.makeText(RechargeChannelActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(RechargeChannelActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failed(String msg) {
                Toast.makeText(RechargeChannelActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request that comes back with result code 1001 is handled here, including the result
        // screen opened with request code 10. Its wealthval is passed straight on and this screen
        // closes as well.
        if (resultCode == 1001) {
            wealthValue = data.getStringExtra("wealthval");
            finishWithWealth();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.zfbarea:
            payType = "zfb";
            break;
        case R.id.wxarea:
            // Only shows a notice that the channel is not open yet. payType and the check icons
            // stay as they were.
            Toast.makeText(RechargeChannelActivity.this, "支付接口申请中,充值功能暂未开放,敬请期待!",
                    Toast.LENGTH_SHORT).show();
            break;
        case R.id.alipay_btn:
            // 支付宝
            payType = "alipay";
            amountLabel.setText("对应金额");
            unitLabel.setText("元");
            // An empty field previews as zero. This branch uses "0.00" and the others "0", which
            // Double.valueOf reads as the same value.
            String amountStr = "";
            if (amountInput.getText().toString().equals("")) {
                amountStr = "0.00";
            } else {
                amountStr = amountInput.getText().toString();
            }
            double money = Double.valueOf(amountStr);
            DecimalFormat formatter = new DecimalFormat("######0.00");
            // The preview shows yuan at 100 units each, e.g. 500 previews as 5.0.
            money = money / 100.00;
            money = Double.valueOf(formatter.format(money));
            moneyView.setText(String.valueOf(money));
            // The three check icons act as a radio group: the chosen channel shows checkbox_task
            // and the other two checkbox_nocheck.
            alipayCheck.setImageResource(R.drawable.checkbox_task);
            wechatCheck.setImageResource(R.drawable.checkbox_nocheck);
            ddzCheck.setImageResource(R.drawable.checkbox_nocheck);
            break;
        case R.id.wx_btn:
            payType = "wechat";

            amountLabel.setText("对应金额");
            unitLabel.setText("元");
            String amountstr = "";
            if (amountInput.getText().toString().equals("")) {
                amountstr = "0";
            } else {
                amountstr = amountInput.getText().toString();
            }
            double money2 = Double.valueOf(amountstr);
            DecimalFormat formatter2 = new DecimalFormat("######0.00");
            money2 = money2 / 100.00;
            money2 = Double.valueOf(formatter2.format(money2));
            moneyView.setText(String.valueOf(money2));
            wechatCheck.setImageResource(R.drawable.checkbox_task);
            alipayCheck.setImageResource(R.drawable.checkbox_nocheck);
            ddzCheck.setImageResource(R.drawable.checkbox_nocheck);
            break;
        case R.id.ddz_btn:
            payType = "51ddz";
            amountLabel.setText("游戏元宝");
            unitLabel.setText("元宝");
            String ddzAmountStr = "";
            if (amountInput.getText().toString().equals("")) {
                ddzAmountStr = "0";
            } else {
                ddzAmountStr = amountInput.getText().toString();
            }
            double ddzAmount = Double.valueOf(ddzAmountStr);
            DecimalFormat ddzFormatter = new DecimalFormat("######0.00");
            // For 51ddz the preview shows 元宝 at 10 units each, e.g. 750 previews as 75.0.
            ddzAmount = ddzAmount / 10.00;
            ddzAmount = Double.valueOf(ddzFormatter.format(ddzAmount));
            moneyView.setText(String.valueOf(ddzAmount));
            alipayCheck.setImageResource(R.drawable.checkbox_nocheck);
            wechatCheck.setImageResource(R.drawable.checkbox_nocheck);
            ddzCheck.setImageResource(R.drawable.checkbox_task);
            break;
        case R.id.btn_submit:
            if (payType.equals("")) {
                Toast.makeText(RechargeChannelActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
            } else if (payType.equals("alipay")) {
                String amount = amountInput.getText().toString();
                if (amount.equals("")) {
                    Toast.makeText(RechargeChannelActivity.this, "曝光币不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // Integer.parseInt accepts only whole units. Values from 1 to 499 fail the
                    // second check, so the smallest payment is 500 units, which is 5.00 yuan.
                    int amountM = Integer.parseInt(amount);
                    if (amountM <= 0) {
                        Toast.makeText(RechargeChannelActivity.this, "请输入正确的曝光币", Toast.LENGTH_SHORT).show();
                    } else if (amountM < 500) {
                        Toast.makeText(RechargeChannelActivity.this, "输入的数值必须大于500", Toast.LENGTH_SHORT).show();
                    } else {
                        requestAlipayPay();
                    }
                }
            } else if (payType.equals("wechat")) {
                String amount = amountInput.getText().toString();
                if (amount.equals("")) {
                    Toast.makeText(RechargeChannelActivity.this, "曝光币不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // Same rules as the Alipay branch: whole units, with at least 500 required
                    // before requestWechatPay runs.
                    int amountM = Integer.parseInt(amount);
                    if (amountM <= 0) {
                        Toast.makeText(RechargeChannelActivity.this, "请输入正确的曝光币", Toast.LENGTH_SHORT).show();
                    } else if (amountM < 500) {
                        Toast.makeText(RechargeChannelActivity.this, "输入的数值必须大于500", Toast.LENGTH_SHORT).show();
                    } else {
                        requestWechatPay();
                    }
                }

            } else if (payType.equals("51ddz")) {
                String amount = amountInput.getText().toString();
                if (amount.equals("")) {
                    Toast.makeText(RechargeChannelActivity.this, "曝光币不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // The last digit must be 0, so the amount is a multiple of 10 and the division
                    // below is exact. For example, 755 is rejected and 750 becomes 75 元宝.
                    String tailStr = amount.substring(amount.length() - 1);
                    if (!tailStr.equals("0")) {
                        Toast.makeText(RechargeChannelActivity.this, "请输入10的整倍数曝光币", Toast.LENGTH_SHORT).show();
                    } else {
                        // amountM is in 元宝, so the minimum of 50 matches the 500-unit floor of the
                        // other channels. It is compared with ddzBalance in the same unit: with a
                        // balance of "60", 750 (75) is refused and 600 (60) goes ahead.
                        int amountM = Integer.parseInt(amount) / 10;
                        if (amountM <= 0) {
                            Toast.makeText(RechargeChannelActivity.this, "请输入正确的曝光币", Toast.LENGTH_SHORT).show();
                        } else if (amountM < 50) {
                            Toast.makeText(RechargeChannelActivity.this, "输入的数值必须大于500", Toast.LENGTH_SHORT).show();
                        } else {
                            if (amountM > Integer.parseInt(ddzBalance)) {
                                Toast.makeText(RechargeChannelActivity.this, "输入的曝光币大于实际游戏元宝数", Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                requestDdzConsume();
                            }
                        }
                    }
                }
            }
            break;
        case R.id.content_bar_back:
            finishWithWealth();
            break;
        default:
            break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A map with the key login means nobody is signed in. An mtype of "0" sends the user to
        // IdentitySelection. Both redirects finish before setContentView, so no views are bound
        // and this screen is never shown.
        Map map = toolsActivity.validatelogin();

        if (map.containsKey("login")) {Intent intent1 = new Intent(this,
         LoginActivityNew.class);
         startActivity(intent1);
         finish();
        } else if (map.get("mtype").toString().equals("0")) {
         Intent intent1 = new Intent(this,
         IdentitySelection.class);
         startActivity(intent1);
         finish();
        } else {
        // uid and scode are read once here and sent with every server call on this screen.
        uid = map.get("uid").toString();
        scode = map.get("scode").toString();

        setContentView(R.layout.activity_recharge_channel);

        Intent intent = getIntent();
        // Backing out without paying returns this incoming value unchanged.
        wealthValue = intent.getStringExtra("wealthval");

        context = this;

        titleView = (TextView) findViewById(R.id.content_bar_title);
        titleView.setText("充值");

        backButton = findViewById(R.id.content_bar_back);
        backButton.setOnClickListener(this);

        wxArea = findViewById(R.id.wxarea);
        zfbArea = findViewById(R.id.zfbarea);
        wechatCheck = (ImageView) findViewById(R.id.im2);
        alipayCheck = (ImageView) findViewById(R.id.im1);
        ddzCheck = (ImageView) findViewById(R.id.im3);
        alipayButton = findViewById(R.id.alipay_btn);
        wechatButton = findViewById(R.id.wx_btn);
        ddzButton = findViewById(R.id.ddz_btn);

        amountInput = (EditText) findViewById(R.id.amount);
        moneyView = (TextView) findViewById(R.id.money);
        amountLabel = (TextView) findViewById(R.id.tv2);
        unitLabel = (TextView) findViewById(R.id.tv4);
        alipayRadio = (ImageView) findViewById(R.id.alipayradio);
        wechatRadio = (ImageView) findViewById(R.id.weixinradio);
        submitButton = (Button) findViewById(R.id.btn_submit);
        ddzBalanceView = (TextView) findViewById(R.id.ddz_balance);

        // Recomputes the preview on every edit, so moneyView always matches the channel tapped
        // last.
        amountInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (payType.equals("51ddz")) {
                    String amountStr = "";
                    if (amountInput.getText().toString().equals("")) {
                        amountStr = "0";
                    } else {
                        amountStr = amountInput.getText().toString();
                    }
                    double money = Double.valueOf(amountStr);
                    DecimalFormat formatter = new DecimalFormat("######0.00");
                    // Divides by 10 for 51ddz, e.g. 500 shows 50.0 元宝.
                    money = money / 10.00;
                    money = Double.valueOf(formatter.format(money));
                    moneyView.setText(String.valueOf(money));
                } else {
                    String amountStr = "";
                    if (amountInput.getText().toString().equals("")) {
                        amountStr = "0";
                    } else {
                        amountStr = amountInput.getText().toString();
                    }
                    double money = Double.valueOf(amountStr);
                    DecimalFormat formatter = new DecimalFormat("######0.00");
                    // Divides by 100 for any other payType, e.g. 500 shows 5.0 yuan.
                    money = money / 100.00;
                    money = Double.valueOf(formatter.format(money));
                    moneyView.setText(String.valueOf(money));
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("TAG", "[TextWatcher][beforeTextChanged]" + s);
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("TAG", "[TextWatcher][onTextChanged]" + s);
            }
        });

        wxArea.setOnClickListener(this);
        zfbArea.setOnClickListener(this);
        alipayButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        ddzButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Created once for the activity's lifetime. requestWechatPay skips sending when this is
        // null.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        // The 51ddz submit checks the input against the game balance, so it is fetched and shown.
        Map<String, String> coopParam = new HashMap<String, String>();
        coopParam.put("uid", uid);
        coopParam.put("scode", scode);
        coopParam.put("coopid", coopId);
        // The lookup runs asynchronously. On failure it only logs, so ddzBalance stays at its last
        // value, "0" on first load.
        User.getcoop_money(coopParam, new HttpHelper.HttpStatusListener() {

            @Override
            public void success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 0) {
                        // items is a JSON string and is parsed again to read money, the balance in
                        // 元宝.
                        ddzBalance = new JSONObject(jsonObject.getString("items")).getString("money");
                        ddzBalanceView.setText(ddzBalance);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(String msg) {
                Log.e("Recharge", msg);
            }
        });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acting only when the repeat count is 0 keeps a held back key from calling
        // finishWithWealth more than once.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finishWithWealth();
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the MobclickAgent call in onPause so the analytics library can time each
        // visit to this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Marks messages that carry an Alipay result. handleMessage ignores any other what value.
     */
    private static final int SDK_PAY_FLAG = 0x0001;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SDK_PAY_FLAG: {
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus();

                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // Opens the result screen with the channel name, the yuan amount shown in
                    // moneyView when the result arrives, and "success". It uses request code 10,
                    // and a 1001 reply from that screen closes this one through onActivityResult.
                    Intent intent = new Intent(RechargeChannelActivity.this, PayResluteActivity.class);
                    intent.putExtra("cztype", "支付宝");
                    intent.putExtra("czmoney", moneyView.getText().toString());
                    intent.putExtra("czresult", "success");
                    startActivityForResult(intent, 10);
                    Toast.makeText(RechargeChannelActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                } else {
                    // 判断resultStatus 为非"9000"则代表可能支付失败
                    Toast.makeText(RechargeChannelActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                break;
            }
        };
    };

}
