/*
 * Edits one user profile field, chosen by the "category" extra, and sends the new value to the
 * server. onCreate checks the login, fills the input from the "categoryval" extra and, for a
 * birthday, replaces typing with a date picker. The text watcher greys or darkens the save
 * button's text, and onClick reads that colour as the enabled flag before it checks the input for
 * that category and calls User.updateUserInfo. The HTTP listener handles the reply, and on success
 * it hands the new value back to the caller and closes.
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.application.AgeValidator;
import com.lantenix.lexiang.application.MyApplication;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.User;
import com.lantenix.lexiang.datepicker.AlertView;
import com.lantenix.lexiang.datepicker.DateSelectListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class UserNormalEditActivity extends Activity implements View.OnClickListener {
    /**
     * 返回按钮，保存按钮，标题文本
     */
    private View backButton, clearButton;
    /**
     * saveButton's text colour also serves as its enabled state: 0xFF999999 means disabled, and
     * onClick checks for it before saving.
     */
    private TextView saveButton, titleView;
    private EditText inputField;
    View placeholderView=null;
    private MsgAndCode response;

	/**
	 * category is the key of the field being edited and is also the request parameter name;
	 * categoryValue is the stored value, and currentValue is the last value submitted, or the
	 * starting value until a save is tried.
	 */
	private String category;
	private String categoryValue;
	private String currentValue;
    private String fieldLabel;
    private Context context;
	private String uid,scode,uname;
    //生日
    private int birthYear=1996;
    private int birthMonth=0;
    private int birthDay=1;

	//内容改变监听器
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}
		@Override
		public void afterTextChanged(Editable s) {
			// Example: starting from "Tom", typing "Tomy" darkens the button and deleting back to
			// "Tom" greys it again; clearing the field greys the button and hides the clear
			// button.
			if(s.length()>0){
				if(s.toString().equals(currentValue)){
					//和当前值相同时无法保存
                    saveButton.setTextColor(0xFF999999);
				}else{
					//和当前值不同可以保存
                    saveButton.setTextColor(0xFF333333);
				}
				Log.e("edit",s.toString());
				clearButton.setVisibility(View.VISIBLE);
			}else{
				clearButton.setVisibility(View.GONE);
                //输入框值为空时不可以保存
                saveButton.setTextColor(0xFF999999);
			}
		}
	};
	
	//网络状态监听器
	HttpHelper.HttpStatusListener httpListener = new HttpHelper.HttpStatusListener(){
		@Override
		public void success(String content) {
            // A code of 0 means the update succeeded; any other code shows the server's message
            // and leaves the screen open for another try.
            response = MsgAndCode.StringToModel(content);
            System.out.println(content);
			if(response.getcode()!=0){
				Toast.makeText(context, response.getmsg(), Toast.LENGTH_SHORT).show();
			}else{
				//更新成功，返回结果
                categoryValue = currentValue;
                if(category.equals("uname")){
                    // A changed nickname is also written to the application-wide saved user info,
                    // together with uid.
                    MyApplication app = MyApplication.getInstance();
                    app.saveUserInfo(uid, "", "", categoryValue);
                }
				Toast.makeText(context, "修改" + fieldLabel+"成功",Toast.LENGTH_SHORT).show();
                returnResult();
			}
		}

		@Override
		public void failed(String msg) {
			// A network failure only shows a toast; categoryValue stays unchanged.
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
		}
		
	};

    /**
     * Returns the field key and its new value to the calling activity under result code 1001, then
     * closes; it is reached only after a successful update.
     */
    private void  returnResult() {
        Intent intent = new Intent();
        intent.putExtra("categoryval",this.categoryValue);
        intent.putExtra("category",this.category);
        this.setResult(1001,intent);//RESULT_CODE为自己定义的结果码
        finish();
    }


	@Override
    public void onClick(View view) {
        switch(view.getId()){
		case R.id.content_bar_back:
			finish();
			break;
		case R.id.emptybtn:
			inputField.setText("");
			break;
		case R.id.content_bar_right:
            //保存按钮为禁用色时不处理
            if(saveButton.getTextColors().getDefaultColor()==0xFF999999){
                break;
            }
			// currentValue is updated before validation, so a rejected value is still what the
			// text watcher compares against afterwards.
			currentValue = inputField.getText().toString();
			//输入检测
			if(currentValue.equals("")){
				Toast.makeText(context, fieldLabel+"不能为空", Toast.LENGTH_SHORT).show();
                break;
			}
			//内容没有实际改变
			if(categoryValue.equals(currentValue)){
				Toast.makeText(context, fieldLabel+"未更改", Toast.LENGTH_SHORT).show();
				break;
			}
			// Per-field checks; each failure shows a toast and returns without sending a request.
			switch (category) {
                case "age":
                    System.out.println(currentValue);
                    if(!AgeValidator.isValidBirthday(this,currentValue)){
                        Toast.makeText(context, "生日格式不正确", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;
                case "uname":
                    // Nickname must be 1 to 15 characters of CJK ideographs, ASCII letters, digits
                    // or underscore; "小明_01" passes, and "Tom Lee" fails on the space.
                    if(currentValue.length()>15||currentValue.length()<=0) {
                        Toast.makeText(getApplicationContext(), "昵称应15字以内", Toast.LENGTH_SHORT).show();
                        return;
                    }else {
                        Pattern pattern = Pattern.compile("^[\\u4e00-\\u9fa5_a-zA-Z0-9]+$");
                        if (!pattern.matcher(currentValue).matches()) {
                            Toast.makeText(getApplicationContext(), "昵称只能由字母、数字和中文组成", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    break;
                case "wxaccount":
                    if(currentValue.trim().equals("")||currentValue.length()<=0) {
                        Toast.makeText(getApplicationContext(), "微信号不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;
                case "mail":
                    Pattern patternmail = Pattern.compile("^[0-9a-z_][_.0-9a-z-]{0,32}@([0-9a-z][0-9a-z-]{0,32}\\.){1,4}[a-z]{2,4}$");
                    if(!patternmail.matcher(currentValue).matches()) {
                        Toast.makeText(getApplicationContext(), "邮箱格式不正确", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;
                case "tel":
                    // Accepts exactly 11 digits or a landline of 7–8 digits, optionally preceded
                    // by a 3–4 digit area code and a hyphen and optionally followed by a hyphen
                    // and a 1–4 digit extension; "010-12345678-123" passes.
                    Pattern patterntel = Pattern.compile("(\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$");
                    if(!patterntel.matcher(currentValue).matches()) {
                        Toast.makeText(getApplicationContext(), "电话格式不正确", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;
            }
			
			// The field key itself is the parameter name, sent with uid and scode from the login
			// check; the reply arrives in httpListener.
			Map<String, String> params = new HashMap<>();
			params.put(category, currentValue);
            params.put("uid",uid);
            params.put("scode",scode);
			User.updateUserInfo(params, httpListener);
			break;
		default:
			break;
		}
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The login check runs before any layout is set; a missing login or an mtype of "0" opens
        // another screen and finishes this one.
        Map<String, Object> usermap = toolsActivity.validatelogin();
        if (usermap.containsKey("login")) {
            startActivity(new Intent(this, LoginActivityNew.class));
            finish();
            return;
        }else {
            if (usermap.get("mtype").toString().equals("0")) {
                startActivity(new Intent(this, IdentitySelection.class));
                finish();
                return;
            }else{
                uid = usermap.get("uid").toString();
                scode = usermap.get("scode").toString();
                uname = usermap.get("uname").toString();
            }
        }

		setContentView(R.layout.user_normal_edit);
		context = this;

		Intent intent = this.getIntent();
		if(!intent.equals(null)){
			// category drives the switch below and categoryValue is compared with equals, so both
			// extras must be present.
			category = intent.getStringExtra("category");
			categoryValue = intent.getStringExtra("categoryval");
		}

		backButton = findViewById(R.id.content_bar_back);
		backButton.setOnClickListener(this);

        inputField = (EditText) findViewById(R.id.category_area);
        saveButton = (TextView) findViewById(R.id.content_bar_right);
		clearButton = findViewById(R.id.emptybtn);

        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText("保存");
        saveButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);

		//编辑栏设置默认值
		inputField.setText(categoryValue);
		// The watcher is added after the initial setText, so loading the stored value does not
		// recolour the button, which then starts grey.
		inputField.addTextChangedListener(textWatcher);
        //初始状态保存按钮不可用
        saveButton.setTextColor(0xFF999999);

        // An unknown category shows an error toast and returns early, leaving the title unset.
        switch(category){
			case "uname": fieldLabel = "昵称"; break;
			case "tel":	fieldLabel = "手机";break;
			case "mail": fieldLabel = "邮箱";break;
            case "wxaccount": fieldLabel = "收款微信号";break;
            case "age":
                fieldLabel = "生日";
                Log.e("time",""+categoryValue.trim().length());
                // Only a 10-character value is parsed, by fixed positions: "1990-05-20" gives year
                // 1990, month 5 and day 20.
                if(!categoryValue.equals("") && !categoryValue.equals("0") && categoryValue.length()==10) {
                    birthYear = Integer.parseInt(categoryValue.substring(0, 4).toString());
                    birthMonth = Integer.parseInt(categoryValue.substring(5, 7).toString());
                    birthDay = Integer.parseInt(categoryValue.substring(8, 10).toString());
                    Log.e("time","格式化日期为：" + birthYear + "年" + birthMonth + "月" + birthDay + "日");
                }
                // Typing is blocked for birthdays, so the field is filled only through the date
                // picker.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                inputField.setFocusable(false);
                //点击输入框弹出日期选择
                inputField.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String value = inputField.getText().toString();
                        // The picker offers years 1900 to 2016 and starts from the field's current
                        // text; the chosen string goes into the field, which runs the text
                        // watcher.
                        AlertView av = new AlertView("请选择日期", UserNormalEditActivity.this,1900,2016,value, new DateSelectListener() {
                            @Override
                            public void onDateSelected(String str) {
                                inputField.setText(str);
                            }
                        });
                        av.show();
                    }
                });


                break;

			default:
				Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show();
				return;
		}

		// currentValue starts equal to the stored value, so unchanged text keeps the button grey.
		currentValue = categoryValue;
		if(!currentValue.equals(""))
			clearButton.setVisibility(View.VISIBLE);

		titleView = (TextView) findViewById(R.id.content_bar_title);
		titleView.setText("修改" + fieldLabel);

		/**
		 * 防参数错误
		 */
		if(category.equals(""))
			Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

	@Override
	public void onPause() {
		super.onPause();
		// Reports this screen's pause and resume to the Umeng analytics agent.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
