/*
 * Shows the result of a top-up and the user's balance, then reports back to the caller. onCreate
 * applies the same login and identity checks as other screens. It then reads the amount, type and
 * result from the czmoney, cztype and czresult extras, shows them, and requests the balance with
 * uid and scode. balanceListener fills in the balance when the response arrives. Back returns
 * result code 0 and the submit button returns 1001; both put the balance under "wealthval".
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResluteActivity extends Activity implements View.OnClickListener {
    private View backButton; // 返回按钮
    private TextView titleView, resultText, typeText, moneyText, amountText;
    private Button submitButton;
    private Context context;
    /**
     * balance stays null until a successful balance response sets it.
     */
    private String payResult, payType, money, balance;
    /**
     * 0 unless the submit button is pressed; the caller uses it to tell the two exits apart.
     */
    private int resultCode = 0;
    private ImageView resultImage;
    private String userId, userScode;

    /**
     * Returns the current balance under "wealthval". If the response has not arrived or failed,
     * that extra is null.
     */
    private void returnResult() {
        Intent intent = new Intent();
        System.out.println(money + "充值结果页");
        intent.putExtra("wealthval", balance);
        setResult(resultCode, intent);
        finish();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.content_bar_back:
                returnResult();
                break;
            case R.id.submit:
                // The only place the result code changes. For example, tapping submit gives the
                // caller 1001, while the back bar gives 0.
                resultCode = 1001;
                returnResult();
                break;

            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same gating as other screens: a "login" key sends the user to log in, and mtype "0"
        // sends them to identity selection.
        Map<String, String> userInfo = toolsActivity.validatelogin();
        if (userInfo.containsKey("login")) {
            startActivity(new Intent(this, LoginActivityNew.class));
            finish();
        } else {
            if (userInfo.get("mtype").toString().equals("0")) {
                startActivity(new Intent(this, IdentitySelection.class));
                finish();
            } else {
                userId = userInfo.get("uid").toString();
                userScode = userInfo.get("scode").toString();
                setContentView(R.layout.activity_pay_reslute);
                // Registers the WeChat SDK API for this app before the screen is filled.
                IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
                api.registerApp("YOUR_WECHAT_APP_ID");
                Intent intent = getIntent();
                money = intent.getStringExtra("czmoney");
                payType = intent.getStringExtra("cztype");
                payResult = intent.getStringExtra("czresult");
                context = this;
                titleView = (TextView) findViewById(R.id.content_bar_title);
                titleView.setText("充值");
                backButton = findViewById(R.id.content_bar_back);
                backButton.setOnClickListener(this);
                resultImage = (ImageView) findViewById(R.id.cz_resultimg);
                resultText = (TextView) findViewById(R.id.cz_reslut);
                typeText = (TextView) findViewById(R.id.cz_type);
                moneyText = (TextView) findViewById(R.id.cz_money);
                amountText = (TextView) findViewById(R.id.cz_amount);
                submitButton = (Button) findViewById(R.id.submit);
                submitButton.setOnClickListener(this);
                // Only the exact value "success" changes the result text; any other value keeps
                // the layout's default text.
                if (payResult.equals("success"))
                    resultText.setText("充值成功");
                typeText.setText(payType);
                // The amount is shown as received with a currency unit appended and is not parsed
                // as a number.
                moneyText.setText(money + "元");
                Map<String, String> param = new HashMap<String, String>();
                param.put("uid", userId);
                param.put("scode", userScode);
                // Asynchronous; the balance text stays as laid out until balanceListener runs.
                Task.getmoney(param, balanceListener);
            }
        }

    }

    /**
     * Handles the balance response. A non-zero "code" shows the server's "msg" and leaves balance
     * unchanged.
     */
    HttpHelper.HttpStatusListener balanceListener = new HttpHelper.HttpStatusListener() {

        @Override
        public void success(String result) {
            System.out.println(result);
            try {
                JSONObject resultObj = new JSONObject(result);
                String dataStr = result;
                if (resultObj.has("items")) {
                    // getString also turns a nested object into its JSON text, which is parsed
                    // again below.
                    dataStr = resultObj.getString("items");
                }
                if (resultObj.getInt("code") != 0) {
                    Toast.makeText(PayResluteActivity.this, resultObj.getString("msg"), Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject ob = new JSONObject(dataStr);
                    // Defaults to "0" when "balance" is absent. For example,
                    // {"code":0,"items":{"balance":"12"}} shows 12 followed by the coin unit.
                    balance = "0";
                    if (ob.has("balance"))
                        balance = ob.getString("balance");
                    amountText.setText(balance + "曝光币");
                }
            } catch (JSONException e) {
                // A malformed body or a missing "code" ends here with no change to the screen.
                e.printStackTrace();
            }
        }

        @Override
        public void failed(String result) {
            // A failed request is only logged under the tag "task"; no toast is shown and balance
            // keeps its previous value.
            Log.e("task", result);
        }
    };
}
