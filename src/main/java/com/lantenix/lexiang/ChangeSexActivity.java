/*
 * Edits the user's sex field and hands the new value back to the caller. onCreate reads category
 * and categoryval from the starting intent, shows a check mark for the current value and copies
 * that value into selectedSex. Tapping the male or female area updates selectedSex and recolors
 * the save text through updateSaveButton, where grey means there is nothing to save. Saving sends
 * the category key mapped to the new value, with uid and scode, through User.updateUserInfo. On
 * code 0, updateListener stores the value in categoryValue and finishWithResult returns it with
 * result code 1001.
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.User;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ChangeSexActivity extends Activity implements View.OnClickListener {
	private View backView, maleArea, femaleArea;
	private TextView titleView, saveView;
	private ImageView maleCheck, femaleCheck;
	private Context context;
	private MsgAndCode response;
	private String category, categoryValue;
	private String userName;
	private String userId;
	private String securityCode, userType;
	private String label;
	/**
	 * Starts empty so the save text stays disabled until onCreate copies the current value in or
	 * the user taps an area.
	 */
	private String selectedSex = "";

	HttpHelper.HttpStatusListener updateListener = new HttpHelper.HttpStatusListener() {

		@Override
		public void failed(String result) {
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void success(String result) {
			response = MsgAndCode.StringToModel(result);
			System.out.println(result);
			if (response.getcode() != 0) {
				Toast.makeText(context, response.getmsg(), Toast.LENGTH_SHORT)
						.show();
			} else {
				// categoryValue changes only after the server accepts, so the value returned to
				// the caller is the one that was saved.
				categoryValue = selectedSex;
				Toast.makeText(context, "修改" + label + "成功", Toast.LENGTH_SHORT)
						.show();

				finishWithResult();
			}
		}
	};

	/**
	 * The caller receives result code 1001 with the saved value as categoryval; category is passed
	 * back unchanged from the starting intent.
	 */
	private void finishWithResult() {

		Intent i = new Intent();
		i.putExtra("categoryval", categoryValue);
		i.putExtra("category", category);
		setResult(1001, i);
		finish();
	}

	/**
	 * Grey (0xFFC0C0C0) when the choice is empty or equals the current value, white otherwise. For
	 * example, with a current value of 男, tapping male keeps it grey and tapping female turns it
	 * white.
	 */
	private void updateSaveButton() {
		if (categoryValue.equals(selectedSex) || selectedSex.equals("")) {
			saveView.setTextColor(0xFFC0C0C0);
		} else {
			saveView.setTextColor(0xFFFFFFFF);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.content_bar_back:
			this.finish();
			break;
		case R.id.content_bar_right:
			// The text color doubles as the enabled flag set by updateSaveButton. A grey save text
			// ignores the tap without a toast, so the checks below run only when it is white.
			if (saveView.getTextColors().getDefaultColor() == 0xFFC0C0C0)
				break;
			if (selectedSex.equals("")) {
				Toast.makeText(context, label + "不能为空", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (categoryValue.equals(selectedSex)) {
				Toast.makeText(context, label + "未更改", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// Only the two literal values that the male and female areas assign are sent.
			if (!(selectedSex.equals("男") || selectedSex.equals("女"))) {
				Toast.makeText(context, label + "参数错误", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			Map<String, String> data = new HashMap<String, String>();
			// The server field name is whatever category the caller passed in, not a fixed key.
			data.put(category, selectedSex);
			data.put("uid", userId);
			data.put("scode", securityCode);
			User.updateUserInfo(data, updateListener);
			break;
		case R.id.malearea:
			maleCheck.setVisibility(View.VISIBLE);
			femaleCheck.setVisibility(View.GONE);
			selectedSex = "男";
			updateSaveButton();
			break;
		case R.id.femalearea:
			femaleCheck.setVisibility(View.VISIBLE);
			maleCheck.setVisibility(View.GONE);
			selectedSex = "女";
			updateSaveButton();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Map<String, String> vres = toolsActivity.validatelogin();
		if (vres.containsKey("login")) {
			startActivity(new Intent(this, LoginActivityNew.class));
			this.finish();
		} else {
			userType = vres.get("mtype").toString();
			if (userType.equals("0")) {
				startActivity(new Intent(this, IdentitySelection.class));
				this.finish();
			} else {
				userId = vres.get("uid").toString();
				securityCode = vres.get("scode").toString();
				userName = vres.get("uname").toString();
				setContentView(R.layout.user_edit_sex);
				this.context = this;
				Intent i = getIntent();
				if (i.equals(null)) {
					// do nothing
				} else {
					category = i.getStringExtra("category");
					categoryValue = i.getStringExtra("categoryval");
				}
				label = "性别";
				maleArea = this.findViewById(R.id.malearea);
				saveView = (TextView) this.findViewById(R.id.content_bar_right);
				femaleArea = this.findViewById(R.id.femalearea);
				maleCheck = (ImageView) this.findViewById(R.id.malecheck);
				femaleCheck = (ImageView) this.findViewById(R.id.femalecheck);
				saveView.setVisibility(View.VISIBLE);
				saveView.setText("保存");
				saveView.setTextColor(0xFFC0C0C0);
				saveView.setOnClickListener(this);
				maleArea.setOnClickListener(this);
				femaleArea.setOnClickListener(this);
				// At most one check mark is shown for the current value; any other value leaves
				// both marks hidden.
				switch (categoryValue) {
				case "男":
					maleCheck.setVisibility(View.VISIBLE);
					break;
				case "女":
					femaleCheck.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				titleView = (TextView) this
						.findViewById(R.id.content_bar_title);
				titleView.setText("修改" + label);
				backView = this.findViewById(R.id.content_bar_back);
				backView.setOnClickListener(this);
				// For mtype "1" with an empty category or value, selectedSex stays empty and the
				// save text stays grey. Otherwise the current value is preselected, so saving
				// stays disabled until the other option is tapped.
				if (userType.equals("1")
						&& (category.equals("") || categoryValue.equals(""))) {
					Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show();
				} else {
					selectedSex = categoryValue;
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume so the analytics agent can measure time spent on this
		// page.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
