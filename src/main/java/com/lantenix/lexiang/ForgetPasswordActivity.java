/*
 * Resets a password by phone. The user enters a number, loads a picture code image, requests an
 * SMS code with that picture code, then submits the SMS code for checking. The image is downloaded
 * on a worker thread into picCodeBitmap and shown by imageHandler on the UI thread. A successful
 * SMS request starts a 60-second countdown that locks the send button. An SMS receiver, active
 * between onStart and onStop, fills the code field from incoming messages. A verified code whose
 * reply carries uid and tcode opens ResetPasswordActivity with both values and closes this screen.
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.commonlib.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.model.UserInfoModel;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.User;
import com.lantenix.lexiang.util.SMSBroadcastReceiver;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends Activity implements View.OnClickListener {

    private View backButton,submitButton;
    private Button sendSmsButton,sendPicButton;
    private TextView titleText;
    private TextView rightTitle;
    private EditText accountInput, codeInput, passwordInput,picCodeInput;
    private ImageView picCodeImage;
    /**
     * Counts down for 60000 ms in 1000 ms ticks.
     */
    private ResendCountDownTimer countDownTimer;
    private Context context;

    private String picCode;
    /**
     * Set on the UI thread just before imageLoader starts; the worker reads it when it opens the
     * connection.
     */
    private String picCodeUrl;
    /**
     * Written by the worker thread and read in imageHandler only after the worker's message
     * arrives.
     */
    private Bitmap picCodeBitmap;
    private SMSBroadcastReceiver smsReceiver;
    private String phone;
    private String code;
    /**
     * Holds the last parsed reply; both listeners take the server's msg from it.
     */
    private MsgAndCode response;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        context = this;
        // Created once per activity. Each start() call runs the full 60 seconds again.
        countDownTimer = new ResendCountDownTimer(60000, 1000);
        backButton = findViewById(R.id.content_bar_back);
        sendSmsButton = (Button) findViewById(R.id.send_sms);
        submitButton = findViewById(R.id.submit);
        titleText = (TextView) findViewById(R.id.content_bar_title);
        rightTitle = (TextView) findViewById(R.id.content_bar_right);
        accountInput = (EditText) findViewById(R.id.input_useraccount);
        codeInput = (EditText) findViewById(R.id.input_code);
        passwordInput = (EditText) findViewById(R.id.input_psw);

        titleText.setText("忘记密码");
        sendSmsButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        rightTitle.setOnClickListener(this);
        backButton.setOnClickListener(this);

        sendPicButton = (Button)findViewById(R.id.send_piccode);
        picCodeImage = (ImageView)findViewById(R.id.code_pic);
        picCodeInput = (EditText)findViewById(R.id.input_piccode);
        sendPicButton.setOnClickListener(this);
        }

    @Override
    public void onClick(View v) {
        Map<String, String> paramMap;
        switch (v.getId()) {
            case R.id.content_bar_back:
                finish();
                break;
            case R.id.send_sms:
                phone = accountInput.getText().toString();

                // Accepts "1" followed by exactly ten digits, 11 in all. Ten or twelve digits,
                // spaces or a "+" prefix fail. The same check is repeated for submit and for the
                // picture code.
                String validPhoneNumberPattern = "^1\\d{10}$";
                Pattern compiledPhonePattern = Pattern
                        .compile(validPhoneNumberPattern);
                Matcher matcher = compiledPhonePattern.matcher(phone);

                if (!matcher.matches()) {
                    Toast.makeText(getApplicationContext(), "账号格式不正确",
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                paramMap = new HashMap<String, String>();
                paramMap.put("mobile", phone);
                // The picture code is sent as typed, even when empty; only the server judges it.
                paramMap.put("piccode",picCodeInput.getText().toString());
                paramMap.put("channel", "app");

                // The button is not locked here; the countdown starts only after a successful
                // reply.
                User.getFindpwdSmsCode(paramMap, sendSmsListener);

                break;
            case R.id.submit:
                phone = accountInput.getText().toString();
                code = codeInput.getText().toString();
                String validPhoneNumberPattern2 = "^1\\d{10}$";
                Pattern compiledPhonePattern2 = Pattern
                        .compile(validPhoneNumberPattern2);
                Matcher matcher2 = compiledPhonePattern2.matcher(phone);

                if (!matcher2.matches()) {
                    Toast.makeText(getApplicationContext(),
                            "账号格式不正确", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Only an empty code is rejected locally; its length and digits are left to the
                // server.
                if (code.length() == 0) {
                    Toast.makeText(getApplicationContext(), "验证码不能为空",
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                paramMap = new HashMap<String, String>();
                paramMap.put("mobile", phone);
                paramMap.put("code", code);
                User.checkFindpwdSmsCode(paramMap, verifyListener);
                break;
            case R.id.send_piccode:
                phone = accountInput.getText().toString();

                String validPhoneNumberPattern3 = "^1\\d{10}$";
                Pattern compiledPhonePattern3 = Pattern
                        .compile(validPhoneNumberPattern3);
                Matcher matcher3 = compiledPhonePattern3.matcher(phone);

                if (!matcher3.matches()) {
                    Toast.makeText(getApplicationContext(), "手机号码不正确，请提供正确的手机号码",
                            Toast.LENGTH_SHORT).show();
                    break;
                }

                // The phone has passed the digits-only check, so it needs no encoding. The
                // millisecond timestamp gives every tap a distinct URL, so each tap fetches a new
                // image.
                picCodeUrl = HttpHelper.theurlnew + "/user/register/get_verify_p1ccode?mobile=" + phone + "&tmp=" + String.valueOf(System.currentTimeMillis());

                // Android does not allow network access on the main thread, so the download runs
                // on a new thread.
                new Thread(imageLoader).start();

                break;

        }

    }

    HttpHelper.HttpStatusListener sendSmsListener = new HttpHelper.HttpStatusListener() {

        @Override
        public void success(String body) {
            System.out.println(body);
            // On a non-zero code the countdown does not start, so the user can retry at once.
            response = MsgAndCode.StringToModel(body);
            if (response.getcode() != 0) {
                Toast.makeText(context, response.getmsg(), Toast.LENGTH_SHORT)
                        .show();
                return;
            } else {
                Toast.makeText(context, "验证码已发送,请注意查收",
                        Toast.LENGTH_SHORT).show();
                // Locks the button and shows the remaining seconds until onFinish re-enables it.
                countDownTimer.start();
            }
        }

        public void failed(String error) {
            Log.e("test", error);
            Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }
    };

    HttpHelper.HttpStatusListener verifyListener = new HttpHelper.HttpStatusListener() {

        @Override
        public void success(String body) {
            System.out.println(body);
            // response is parsed from the full body, so msg is available even when the user fields
            // come from "items".
            response = MsgAndCode.StringToModel(body);
            try {
                JSONObject json = new JSONObject(body);
                // The user fields may be nested under "items" or sit at the top level. Without
                // "items", or on a JSON error, the whole body is parsed as the user model.
                if (json.has("items")) {
                    body = json.getString("items");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UserInfoModel u = UserInfoModel.StringToModel(body);


            String uid = u.getuid();
            String tcode = u.getTcode();
            System.out.print(uid+tcode+"+++++++++++++++++++++++++++++++++++");
            // An empty uid or tcode counts as a failed check, and the server's msg is shown.
            if (uid.equals("")||tcode.equals(""))
            {Toast.makeText(context, response.getmsg(), Toast.LENGTH_SHORT).show();
            }
            else
            {
                Intent i = new Intent(ForgetPasswordActivity.this, ResetPasswordActivity.class);
                // Both values are passed as "uid" and "tcode" extras. finish() removes this
                // screen, so going back from the reset screen does not return here.
                i.putExtra("uid", uid);
                i.putExtra("tcode", tcode);
                
                startActivity(i);
                finish();
                
            }

            }

        public void failed(String error) {
            Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
        };
    };

    class ResendCountDownTimer extends CountDownTimer {

        public ResendCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // After 60 seconds the button becomes clickable again, labelled for resending.
            sendSmsButton.setText("重新发送");
            sendSmsButton.setBackgroundResource(R.drawable.ui_btn_blue_normal);
            sendSmsButton.setClickable(true);
            sendSmsButton.setTextColor(Color.parseColor("#999999"));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendSmsButton.setClickable(false);
            sendSmsButton.setBackgroundResource(R.drawable.ui_btn_blue_normal);
            // Integer division floors the time left: 59400 ms shows "59秒".
            sendSmsButton.setText(millisUntilFinished / 1000 + "秒");
            sendSmsButton.setTextColor(Color.parseColor("#999999"));
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters the receiver that onStart registered, keeping each registration paired with
        // one removal.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new receiver is created and registered for the SMS_RECEIVED broadcast on every start.
        smsReceiver = new SMSBroadcastReceiver();

        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(smsReceiver, filter);

        smsReceiver.setListener(new SMSBroadcastReceiver.SmsListener() {
            @Override
            public void onSmsReceived(String msg) {
                if (msg != null) {
                    if (!msg.equals("")) {
                    }
                }

                try {
                    // Newlines are removed. A text longer than 20 characters is cut to the 16
                    // characters at indices 2 to 17. The first run of four digits is then used, so
                    // a 15-character "code 5678 valid" gives "5678" and "123456" gives "1234".
                    // With no such run, or on any exception, the text itself goes into the field.
                    msg = msg.replace("\n", "");
                    if (msg.length() > 20) {
                        msg = msg.substring(2, 18);
                    }
                    Matcher m = Pattern.compile("\\d{4}").matcher(msg);
                    if (!m.find()) {
                        codeInput.setText(msg);
                    } else {
                        msg = m.group();
                        codeInput.setText(msg);
                    }
                } catch (Exception e) {
                    codeInput.setText(msg);
                }
            }
        });

    }

    //建立一个handler,在其中进行更新ui的操作
    Handler imageHandler = new Handler() {
        // The message carries nothing; it only signals that picCodeBitmap is ready.
        public void handleMessage(android.os.Message msg) {
            picCodeImage.setImageBitmap(picCodeBitmap);
        }
    };

    //新开启一个线程，在其中进行耗时操作
    Runnable imageLoader=new Runnable() {

        @Override
        public void run() {

            try {
                //从网络获取图片，交给handler设置到imageView上
                URL url=new URL(picCodeUrl);
                URLConnection connection=url.openConnection();
                connection.connect();
                InputStream inputStream=connection.getInputStream();
                // decodeStream returns null when the reply is not a decodable image, and
                // setImageBitmap(null) then clears the view.
                Bitmap bitmap= BitmapFactory.decodeStream(inputStream);
                inputStream.close();

                picCodeBitmap = bitmap;
                android.os.Message msg=new android.os.Message();
                msg.setData(new Bundle());
                imageHandler.sendMessage(msg);
            }
            catch (final IOException e) {
                // Toast must be created on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };
}
