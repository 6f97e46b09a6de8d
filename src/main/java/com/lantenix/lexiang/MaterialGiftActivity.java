/*
 * Lets a logged-in user exchange coins for a physical gift. onCreate sends a user who is not
 * logged in, or whose mtype is "0", to another screen. Otherwise it reads the gift and balance
 * from the launching Intent, shapes the form by gift name, and starts two requests: one for this
 * gift's order state, which decides whether submit is shown, and one for today's order count,
 * which enables submit and fills todayCount. onClick changes the quantity, validates the form and
 * posts the exchange. Every exit goes through finishWithResult, which hands remainWealth back to
 * the caller.
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.dialog.TipsDialog;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.lantenix.lexiang.util.SystemUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实物礼品兑换页面
 * 
 */
public class MaterialGiftActivity extends Activity implements View.OnClickListener {
    private String giftName;
    private String giftId;
    /**
     * Coin cost of one unit, parsed with Integer.parseInt from the "giftworth" extra; an absent or
     * non-integer extra throws in onCreate.
     */
    private int giftWorth;// 金币数
    private String giftCash;// 是人民币num
    private String giftType;
    /**
     * The user's balance kept as text and parsed with Float.valueOf wherever a number is needed,
     * so it must be numeric.
     */
    private String wealthVal;
    /**
     * Balance reported back to the caller; equals wealthVal until a successful exchange subtracts
     * the cost.
     */
    private String remainWealth;// 剩下的兑换值
    private TextView giftNameView = null;
    private TextView giftWorthView = null;
    private TextView wealthView = null;
    private ImageView subButton = null;
    private ImageView addButton = null;
    private View exchangeArea = null;
    private View unexchangeArea = null;
    private Button submitButton = null;
    private Button numberButton = null;
    private EditText addressInput = null;
    private TextView addrSuffixView = null;
    private View wxsmArea = null;// 微信扫描区域
    private TextView wxsmTextView = null;// 二维码文字
    private ImageView wxsmImageView = null;// 二维码图片
    private Toast toast = null;
    private String payType = ""; //用户选择的兑换方式
    /**
     * Starts at 0. The plus button has no upper bound; the limit is only checked on submit against
     * maxExchangeCount.
     */
    private int exchangeCount = 0;// 兑换的商品数量
    /**
     * floor(balance / unit cost), left at 0 when either value is zero.
     */
    private int maxExchangeCount = 0;// 最多能兑换的数量
    private String uid;
    private String scode;
    private String userName;
    private TextView titleView = null;
    private View backButton = null;
    private Context context = null;
    private MsgAndCode orderState = null;

    /**
     * Cleared for WeChat red-packet gifts, whose name and phone inputs are hidden, so submit skips
     * the recipient and phone checks.
     */
    private boolean telRequired = true;// 是否要填写电话号码和收货人
    private IWXAPI wxApi = null;

    private String recipientName;// 收货人
    private String address; // 收货地址
    private String telephone; // 电话

    /**
     * When not empty, replaces the generic empty-address message for QQ-coin and red-packet gifts.
     */
    private String defaultError = "";// 各自的错误描述

    private String notice = "";
    private String wxCode;

    /**
     * Today's order count from the server; any value above 0 blocks submission with a tip dialog.
     */
    private Integer todayCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the returned map contains "login", the user goes to the login screen; if mtype is
        // "0", to identity selection. Both paths call finish and skip the rest of setup.
        Map userInfo = toolsActivity.validatelogin();
        if (userInfo.containsKey("login")) {
            Intent intent = new Intent(this, LoginActivityNew.class);
            startActivity(intent);
            finish();
        } else if (userInfo.get("mtype").toString().equals("0")){
        	Intent intent = new Intent(this, IdentitySelection.class);
            startActivity(intent);
            finish();
        } else {
            uid = userInfo.get("uid").toString();
            scode = userInfo.get("scode").toString();
            userName = userInfo.get("uname").toString();
            // The layout is set only on this branch, and every findViewById below depends on it.
            setContentView(R.layout.exchange_edit);

            this.context = this;
            Intent intent = getIntent();
            giftName = intent.getStringExtra("giftname");
            giftId = intent.getStringExtra("giftid");
            giftWorth = Integer.parseInt(intent.getStringExtra("giftworth"));
            giftCash = intent.getStringExtra("giftcash");
            giftType = intent.getStringExtra("gifttype");
            wealthVal = intent.getStringExtra("wealthval");

            // Starts equal to the incoming balance, so leaving without exchanging returns the
            // balance unchanged.
            remainWealth = wealthVal + "";// 初始化剩下的兑换值

            giftNameView = (TextView) findViewById(R.id.giftname);
            giftWorthView = (TextView) findViewById(R.id.giftworth);
            wealthView = (TextView) findViewById(R.id.wealthvalid);
            subButton = (ImageView) findViewById(R.id.subbtn);
            addButton = (ImageView) findViewById(R.id.addbtn);

            exchangeArea = findViewById(R.id.exchangearea);
            unexchangeArea = findViewById(R.id.unexchangearea);
            submitButton = (Button) findViewById(R.id.submitbtn);
            numberButton = (Button) findViewById(R.id.numarea);

            addressInput = (EditText) findViewById(R.id.addr);
            addrSuffixView = (TextView) findViewById(R.id.addr_suffix);

            wxsmArea = findViewById(R.id.wxsm_area);
            wxsmTextView = (TextView) findViewById(R.id.wsxmtext);
            wxsmImageView = (ImageView) findViewById(R.id.wxsm);
            
            //保存二维码
            wxsmImageView.setOnLongClickListener(new View.OnLongClickListener() {
            	
				// Asks for confirmation, then saves the bundled wxsm drawable to the gallery and
				// posts message 1, which shows the saved toast.
				public boolean onLongClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.Msgdialog);
	            	builder.setTitle("保存二维码图片");
	            	builder.setMessage("是否保存客户二维码图片到本地？");
	            	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							// Decodes the drawable resource itself rather than reading what the
							// ImageView currently shows.
							Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.wxsm);
							SystemUtils.saveBitmapToGallery(MaterialGiftActivity.this, bitmap);
							messageHandler.sendEmptyMessage(1);
							dialog.dismiss();
						}
					});
	            	builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
	            	builder.create().show();
					return true;
				}
			});
        

            // The guard prevents division by zero. Example: balance "250" and worth 100 give
            // floor(2.5) = 2.
            if (giftWorth != 0 && Float.valueOf(wealthVal) != 0) {
                maxExchangeCount = (int) Math.floor(Float.valueOf(wealthVal)
                        / giftWorth);
            }

            //判断兑换方式
            if (intent.hasExtra("notice") && payType.equals("wx")) {//微信红包   微信绑定
                registerWx();//注册微信
                notice = intent.getStringExtra("notice");// 当不存在时的提示
                wxCode = intent.getStringExtra("code");// 微信状态码

                if (wxCode.equals("")) {// 不存在微信绑定关系的用户
                    Toast.makeText(this, notice, Toast.LENGTH_SHORT).show();
                }
            } else {
                subButton.setOnClickListener(this);
                addButton.setOnClickListener(this);
                // The gift name picks the receiving field. "Q币" is tested first, so a name
                // containing both keywords gets the QQ label.
                if(giftName.contains("Q币")){
                	addrSuffixView.setText("收货QQ:");
                	defaultError = "收货QQ不能为空";
                }
                else if(giftName.contains("微信红包")){
                	addrSuffixView.setText("收货微信号:");
                	// These inputs are hidden because telRequired is cleared below and their empty
                	// values are still sent.
                	findViewById(R.id.tele_area).setVisibility(View.GONE);//隐藏输入框
                	findViewById(R.id.name_area).setVisibility(View.GONE);//隐藏输入框
                	findViewById(R.id.line_area).setVisibility(View.VISIBLE);//显示分割线
                	wxsmArea.setVisibility(View.VISIBLE);//显示二维码区域
                	defaultError="收货微信号未绑定";
                	String textString = "请绑定官方公众号:\r\n示例公众号 \r\n红包将在1-2个工作日\r\n内发放给您！\r\n（如遇节假日请耐心等待至工作日查收）";
                            String keyword = "sample_account02"; //关键字
                            int beginIndex = textString.indexOf(keyword);
                            int endIndex = beginIndex + keyword.length();
                            SpannableStringBuilder style = new SpannableStringBuilder(textString);
                            // 只有找到关键字时才高亮
                            if (beginIndex >= 0) {
                                // SPAN_EXCLUSIVE_INCLUSIVE also colours any text later inserted
                                // right at the end of the keyword.
                                style.setSpan(new ForegroundColorSpan(Color.RED),beginIndex,endIndex,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                    wxsmTextView.setText(style); //显示二维码文字
                    telRequired=false;
                }

                submitButton.setOnClickListener(this);

                giftNameView.setText(giftName);
                // Shows the total cost for the current quantity, which starts at 0.
                giftWorthView.setText("0");
                wealthView.setText(wealthVal + "");

                System.out.println("最多能取" + maxExchangeCount + "个");
                titleView = (TextView) findViewById(R.id.content_bar_title);
                titleView.setText("兑换实物");
                backButton = findViewById(R.id.content_bar_back);
                backButton.setOnClickListener(this);

                Map params = new HashMap();
                params.put("uid", uid);
                params.put("scode", scode);
                params.put("giftid", giftId);
                // Order-state request for this gift. It completes asynchronously, in any order
                // relative to loadOrderCount.
                Task.getGiftOrderState(params,
                        new HttpHelper.HttpStatusListener() {
                            @Override
                            public void success(String model) {
                                Log.e("status", model);
                                orderState = MsgAndCode
                                        .StringToModel(model);
                                // A non-zero code shows the server message and leaves submit at
                                // its layout visibility.
                                if (orderState.getcode() != 0) {
                                    Toast.makeText(context,
                                            orderState.getmsg(),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    try {
                                        JSONObject obj = new JSONObject(model);
                                        if (obj.has("items")) {
                                            // "items" is read as a string and parsed again, so it
                                            // must hold JSON object text.
                                            JSONObject items = new JSONObject(
                                                    obj.getString("items"));
                                            String status = items
                                                    .getString("status");
                                            // -1 means no prior application, so submit is shown. 0
                                            // means pending and 1 means approved, and both hide
                                            // submit. Any other status leaves it unchanged.
                                            if (status.equals("-1")) {
                                                submitButton
                                                        .setVisibility(View.VISIBLE);
                                            } else if (status.equals("0")) {
                                                submitButton
                                                        .setVisibility(View.GONE);
                                                Toast
                                                        .makeText(
                                                                context,
                                                                "您提交的申请正在审核中，不能重复申请",
                                                                Toast.LENGTH_SHORT)
                                                        .show();

                                            } else if (status.equals("1")) {
                                                submitButton
                                                        .setVisibility(View.GONE);
                                                Toast
                                                        .makeText(
                                                                context,
                                                                "您已提交的一次申请并通过，不能重复申请",
                                                                Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void failed(String message) {
                                Toast.makeText(context, "请检查网络",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });

                loadOrderCount();
            }
        }
    }

    /**
     * Code 0 enables submit and stores the integer "items" as todayCount. A network failure
     * disables submit. A non-zero code leaves both unchanged.
     */
    private void loadOrderCount() {
        Map params = new HashMap();
        params.put("uid", uid);
        params.put("scode", scode);
        Task.getUserGiftOrderNum(params, new HttpHelper.HttpStatusListener() {
            @Override
            public void success(String model) {
                Log.e("status", model);
                try {
                    JSONObject obj = new JSONObject(model);
                    if (obj.getInt("code") == 0) {
                        submitButton.setEnabled(true);
                        todayCount = obj.getInt("items");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(String message) {
                submitButton.setEnabled(false);
                Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Acts only on the first press, not on key repeats. Returning false marks the
                // event as not consumed.
                if (event.getRepeatCount() == 0) {
                    finishWithResult();
                }
                break;
            default:
                break;
        }
        return false;
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    /**
     * Modal tip with a single acknowledge button; setFullWidth runs after show.
     */
    private void showTip(String text) {
        TipsDialog dialog = new TipsDialog(context);
        dialog.setBodyText(text);
        dialog.setButtonText("知道了");
        dialog.setTitleText("提示");
        dialog.setWidthDp(280.0F);
        dialog.show();
        dialog.setFullWidth(MaterialGiftActivity.this);
    }

    /**
	 * 注册微信
	 */
	private void registerWx() {
		wxApi = WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID",true);// wxAppId
		wxApi.registerApp("YOUR_WX_APP_ID");// wxAppId
	}

    /**
     * Returns remainWealth under "wealthval" with result code 1001, so the calling screen can
     * refresh the balance it displays.
     */
    private void finishWithResult() {
        Intent i = new Intent();
        System.out.println(remainWealth + "礼品兑换页");
        i.putExtra("wealthval", remainWealth);
        setResult(1001, i);
        finish();
    }

    private void cancelToast() {
        System.out.println(toast);
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * Runs on the main thread. Only what == 1, posted after a gallery save, shows a toast; other
     * codes are ignored.
     */
    private Handler messageHandler = new Handler(){

    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case 1:
				Toast.makeText(MaterialGiftActivity.this, "已保存到本地相册", Toast.LENGTH_SHORT).show();
				break;
			}
    		super.handleMessage(msg);
    	}
    };
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.subbtn:
                // The quantity cannot go below 0; at 0 a toast is shown instead.
                if (exchangeCount > 0) {
                    exchangeCount = exchangeCount - 1;
                    numberButton.setText(exchangeCount + "");
                    giftWorthView.setText(exchangeCount * giftWorth + "");
                } else {
                    cancelToast();
                    Toast.makeText(context, "已清空兑换数量!",
                            Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.addbtn:
                // The total shown is quantity × unit cost, e.g. 3 × 100 = "300".
                exchangeCount = exchangeCount + 1;
                numberButton.setText(exchangeCount + "");
                giftWorthView.setText(exchangeCount * giftWorth + "");
                break;
            case R.id.submitbtn:
                // Disabled at once to stop repeated taps. Every early return below, and both
                // network callbacks, enable it again.
                submitButton.setEnabled(false);
                recipientName = ((EditText) findViewById(R.id.name)).getText()
                        .toString();
                address = addressInput.getText().toString();
                telephone = ((EditText) findViewById(R.id.tel)).getText()
                        .toString();
                String error = "";
                // Checks run in order and the first failure wins. Bad request data, including a
                // giftType other than "2" or a zero balance, comes first, then quantity over the
                // maximum, then an empty address.
                if (giftName.equals("") || uid.equals("") || Float.valueOf(wealthVal) == 0 ||
                        giftId.equals("") || !giftType.equals("2")) {
                    error = "请求错误";
                } else if (exchangeCount > maxExchangeCount) {
                    // Example: balance 250 and worth 100 give a maximum of 2, so a quantity of 3
                    // lands here.
                    error = "曝光币不足,不可兑换";
                } else if (address.equals("")) {
                    if(!defaultError.equals("")){
                    	error = defaultError;
                    }
                    else
                    	error = "收货地址不能为空";
                } 
                		
            	// Each branch also requires that no earlier error was set, so only the first
            	// message survives.
            	if (telRequired) {
            		if (error.equals("") && recipientName.equals("")) {//收货人姓名不为空
            			error = "收货人信息不能为空";
            			
                    } else if (error.equals("") && telephone.equals("")) {//电话不为空
                        error = "联系电话不能为空";
                    } else if (error.equals("")) {//匹配电话格式
                        boolean flag = true;
                        // matches() must cover the whole input. It accepts 11 digits, or a
                        // landline of 7–8 digits with an optional 3–4 digit area code and optional
                        // 1–4 digit extension, e.g. "12345678901", "010-12345678" or
                        // "010-12345678-12".
                        String telPattern = "(\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$";
                        Pattern pattern = Pattern.compile(telPattern);
                        java.util.regex.Matcher matcher = pattern.matcher(telephone);
                        flag = matcher.matches();

                        if (!flag) {
                        	System.out.println(telephone);
                        	error = "电话格式不正确";
                            
                        }
                	}
                }
                
                if (!error.equals("")) {
                    cancelToast();
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    submitButton.setEnabled(true);
                    return;
                }
                // Only informs and never blocks. Example: 6 × 1000 = 6000 coins triggers the
                // toast, then submission continues.
                if ((exchangeCount * giftWorth) > (long) 5000) {
                    Toast.makeText(context,
                            "提现超过5000金币，需1-3个工作日处理", Toast.LENGTH_SHORT).show();
                }
                
                
                // Checked after field validation, so form errors are reported before the daily
                // limit.
                if (todayCount > 0) {
                    showTip("今日提现次数已够，请明天继续");
                    submitButton.setEnabled(true);
                    return;
                }
                

                // Every value is sent as a string; address, phone and recipient are sent even when
                // empty or hidden.
                Map params = new HashMap();
                params.put("uid", uid);
                params.put("scode", scode);
                params.put("giftid", giftId);
                params.put("amount", exchangeCount + "");
                params.put("addr", address);
                params.put("tele", telephone);
                params.put("people", recipientName);

                Task.exchange(params, new HttpHelper.HttpStatusListener() {

                    @Override
                    public void success(String model) {
                        MsgAndCode msg = MsgAndCode.StringToModel(model);
                        Log.e("gift", model);
                        // On a server error code, as on a network failure, submit is enabled
                        // again.
                        if (msg.getcode() != 0) {
                            Toast.makeText(context, msg.getmsg(),
                                    Toast.LENGTH_SHORT).show();
                            submitButton.setEnabled(true);
                        } else {
                            // New balance = parsed balance − quantity × cost, e.g. "250" − 2 × 100
                            // gives "50.0", since a float is concatenated into text.
                            remainWealth = Float.valueOf(wealthVal) - (exchangeCount * giftWorth) + "";
                            Toast.makeText(context, "提交成功,等待系统审核",
                                    Toast.LENGTH_SHORT).show();
                            submitButton.setEnabled(true);
                            // Returns the reduced balance to the caller and closes the screen.
                            finishWithResult();
                        }
                    }

                    @Override
                    public void failed(String message) {
                        Log.e("gift", message);
                        Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT)
                                .show();
                        submitButton.setEnabled(true);
                    }
                });
                break;
            case R.id.content_bar_back:
                // The title-bar back button behaves like the hardware back key.
                finishWithResult();
                break;
            default:
                break;
        }
    }

}
