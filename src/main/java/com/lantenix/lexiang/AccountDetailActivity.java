/*
 * Lets a logged-in user bind or unbind one payout account of the category named in the launching
 * intent; "wx" picks the first logo and key, and any other value picks the second. The categoryval
 * extra chooses the mode: empty shows an input for binding, while non-empty shows the current
 * value and an unbind button. The button sends the chosen key with the entered text, plus uid and
 * scode, through User.updateUserInfo. A successful reply returns the new value and the category to
 * the caller with result code 1001.
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.User;

import java.util.HashMap;
import java.util.Map;

public class AccountDetailActivity extends Activity implements View.OnClickListener
{
	private Context context;
	private String uid;
	private String scode;
	private MsgAndCode result;
	
	private TextView titleText;
	private View backButton;
	private View logoArea;
	private View contentArea;
	private View inputArea;

	private ImageView logoImage;
	private TextView accountTitle;
	private TextView accountContent;
	private Button accountButton;
	private EditText accountInput;

	private String category;
	private String uname;
	private Bitmap logoBitmap;
	private String accountTypeName;
	/**
	 * Holds the currently bound value, and is replaced by sentValue only after the server reports
	 * success.
	 */
	private String categoryValue;
	private String accountKey;
	/**
	 * The value from the last request, kept so the success callback knows what was stored.
	 */
	private String sentValue;

	HttpHelper.HttpStatusListener statusListener = new HttpHelper.HttpStatusListener()
	{
		@Override
		public void success(String data)
		{
			result = MsgAndCode.StringToModel(data);
			System.out.println(data);
			// A non-zero code counts as failure and its message is shown, and the activity stays
			// open so the user can retry.
			if (result.getcode() != 0)
			{
				Toast.makeText(context, result.getmsg(),
						Toast.LENGTH_SHORT).show();
			}
			else
			{
				// accountTypeName already carries the bind or unbind wording set in onCreate, so
				// the toast names the action taken.
				Toast.makeText(context, accountTypeName + "成功",
						Toast.LENGTH_SHORT).show();
				categoryValue = sentValue;
				finishWithResult();
			}
		}

		@Override
		public void failed(String data)
		{
			Toast.makeText(context, "请检查网络",
					Toast.LENGTH_SHORT).show();

		}
	};

	private void finishWithResult()
	{
		Intent resultIntent = new Intent();
		resultIntent.putExtra("categoryval", categoryValue);
        resultIntent.putExtra("category", category);
		// The caller receives code 1001 with the extras "categoryval", which holds the value just
		// sent, and "category".
		setResult(1001,resultIntent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		
		super.onActivityResult(requestCode, resultCode, data);
	
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.account_btn:
			String input = accountInput.getText().toString();
			// A request goes out when an account is already bound or the input is non-empty. In
			// unbind mode the input area is hidden, so sentValue is whatever text the input holds,
			// and an empty input sends the key with an empty string. Example: categoryValue "abc"
			// with an empty input sends accountKey=""; an empty categoryValue with an empty input
			// shows the error toast instead.
			if (!categoryValue.equals("") || !input.equals(""))
			{
				sentValue = input;
				HashMap<String, String> params = new HashMap<String, String>();
				params.put(accountKey, sentValue);
				params.put("uid", uid);
				params.put("scode", scode);
				User.updateUserInfo(params, statusListener);

			}
			else
			{
				Toast.makeText(context, "账号不能为空",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.content_bar_back:
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Map map = toolsActivity.validatelogin();
		if (map.containsKey("login"))
		{
			startActivity(new Intent(this, LoginActivityNew.class));
			finish();
		}
		else
		{
			if (map.get("mtype").toString().equals("0"))
			{
				startActivity(new Intent(this, IdentitySelection.class));
				finish();
			}
			else
			{
				uid = map.get("uid").toString();
				scode = map.get("scode").toString();
				uname = map.get("uname").toString();

				setContentView(R.layout.user_bind_account);
				context = this;
				Intent intent = getIntent();
				category = intent.getStringExtra("category");
				categoryValue = intent.getStringExtra("categoryval");

				if(category.equals("")){
					Toast.makeText(context, "参数错误",
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				logoImage = (ImageView) findViewById(R.id.accountlogo);
				accountTitle = (TextView) findViewById(R.id.accounttitle);
				accountContent = (TextView) findViewById(R.id.accountcontent);
				accountInput = (EditText) findViewById(R.id.accountcontent_input);
				accountButton = (Button) findViewById(R.id.account_btn);
				accountButton.setOnClickListener(this);
				inputArea = findViewById(R.id.accountinput_area);
				logoArea = findViewById(R.id.accountlogo_area);
				contentArea = findViewById(R.id.accountcontent_area);
				titleText = (TextView) findViewById(R.id.content_bar_title);

				// Any category other than "wx" uses the second logo and the "zfbaccount" key.
				if (category.equals("wx"))
				{
					logoBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.wx);
					accountTypeName = "微信";
					accountKey = "wxaccount";
				}
				else
				{
					logoBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.zfb);
					accountTypeName = "支付宝";
					accountKey = "zfbaccount";
				}

				logoImage.setImageBitmap(logoBitmap);
				if (!categoryValue.equals(""))
				{
					accountTitle.setText(accountTypeName + "收款账户");
					accountContent.setText(categoryValue);
					contentArea.setVisibility(View.VISIBLE);
					inputArea.setVisibility(View.GONE);
					accountButton.setText("解绑");
					// accountTypeName is rewritten only after its plain form has been used in the
					// texts above, so the title and the later success toast read as the full bind
					// or unbind phrase.
					accountTypeName = "解绑" + accountTypeName + "收款账户";
				}
				else
				{
					accountTitle.setText("编辑" + accountTypeName + "收款账户");
					accountInput.setHint("请输入" + accountTypeName + "账户");
					accountTypeName = "绑定" + accountTypeName + "收款账户";
				}

				titleText.setText(accountTypeName);

				backButton = findViewById(R.id.content_bar_back);
				backButton.setOnClickListener(this);
			}

		}
	}
}
