/*
 * Lets the user choose hobby tags and saves the selection to their profile. onCreate checks the
 * login, reads the field key ("category") and the stored value ("categoryval") from the intent,
 * and requests the tag list. tagsListener parses that list and builds one toggleable view per tag,
 * pre-selecting those already stored. Tag clicks flip membership in selectedTags and recolor the
 * save button depending on whether the selection still equals the stored value. Saving needs at
 * least three tags and sends them as a JSON array under the category key; updateListener then
 * returns the new value as result 1001.
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.User;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: ChangeNatureActivity
 * @Description: 用户修改喜好标签的界面
 * 
 */
public class ChangeNatureActivity extends Activity implements View.OnClickListener {
	private View backButton;
	private TextView titleView;
	private String uid;
	private String uname;
	private String scode;
	private TextView saveBtn;
	private Context activity;
	private MsgAndCode result;
	private String category;
	private String categoryVal;
	private String natureName;

	/**
	 * Container for every tag view; tagsListener fills it through addAllTags and addTagView.
	 */
	private FlowLayout tagLayout;

	// 所有喜好标签
	private String[] tags = { "动漫", "钉宫理惠", "灼眼的夏娜", "绯弹的亚里亚", "零之使魔",
			"夕阳染红的街道" };

	// 被选中的喜好标签
	private HashMap selectedTags = new HashMap();

	/**
	 * Sent as "firstnature" on save. addTagView switches it to "yes" when the stored value is
	 * empty, "null" or [""].
	 */
	private String firstNature = "no";

	private String selectedTagNames = "";
	private String selectedTagsValue = "";

	/**
	 * 获得用户喜好标签列表
	 */
	HttpHelper.HttpStatusListener tagsListener = new HttpHelper.HttpStatusListener() {
		@Override
		public void failed(String msg) {
			Toast.makeText(activity, "请检查网络", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void success(String result) {
			try {
				System.out.println(result);
				JSONObject obj = new JSONObject(result);

				if (obj.getInt("code") == 0 && obj.has("items")) {
					String tagsList = obj.getString("items");
					Log.e("favor", tagsList);
					// Turns a string such as ["a","b","c"] into tags. substring drops two
					// characters at each end, leaving a","b","c, and splitting on the
					// quote-comma-quote separator yields a, b and c. A tag name that itself
					// contains that separator is split apart.
					if (!tagsList.equals("null") && !tagsList.equals("[\"\"]")) {
						String tagsListSubstring = tagsList.substring(2,
								tagsList.length() - 2);
						Log.e("favor", tagsListSubstring);
						tags = tagsListSubstring.split("\",\"");
						Log.e("favor", "" + tags.length);
						addAllTags();// 填充标签列表
					}

				} else {
					Toast.makeText(activity, obj.getString("msg"),
							Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	// 监听器-用户修改喜好标签信息
	HttpHelper.HttpStatusListener updateListener = new HttpHelper.HttpStatusListener() {

		@Override
		public void failed(String msg) {
			backButton.setEnabled(true);
			Toast.makeText(activity, "请检查网络", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void success(String response) {
			result = MsgAndCode.StringToModel(response);
			System.out.println(response);
			if (result.getcode() == 0) {
				// The value returned after a save is the space-joined names, such as " 动漫 零之使魔",
				// not the JSON array that was sent.
				categoryVal = selectedTagNames;
				Toast.makeText(activity, "修改" + natureName + "成功",
						Toast.LENGTH_SHORT).show();

				returnResult();
			} else {
				backButton.setEnabled(true);
				Toast.makeText(activity, result.getmsg(), Toast.LENGTH_SHORT)
						.show();
			}
		}

	};

	/**
	 * 
	 * @Title: returnResult
	 * @Description:返回信息设定：给上一个界面回传信息
	 */
	private void returnResult() {
		Intent intent = new Intent();
		intent.putExtra("categoryval", categoryVal);
		intent.putExtra("category", category);
		setResult(1001, intent);
		finish();
	}

	/**
	 * Whether the stored value holds the tag as a whole item, not as part of a longer one.
	 */
	private boolean containsTag(String value, String tag) {
		// Splits on runs of whitespace, brackets, quotes and commas, so both ["动漫","零之使魔"] and "
		// 动漫 零之使魔" match 动漫 exactly, while 动 matches neither. A tag containing any of those
		// characters can never match.
		for (String item : value.split("[\\s\\[\\]\",]+")) {
			if (item.equals(tag)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * @Title: addAllTags
	 * @Description: 填充标签列表
	 */
	public void addAllTags() {
		// 添加所有喜好标签
		for (String tag : tags) {
			addTagView(tag);
		}
	}

	/**
	 * 
	 * @Title: addTagView
	 * @Description: 在喜好标签中添加一个喜好标签
	 * @param tag 标签名
	 */
	public void addTagView(String tag) {
		TextView tagView = (TextView) LayoutInflater.from(this).inflate(
				R.layout.tv, tagLayout, false);
		tagView.setText(tag);
		// categoryVal must be non-null from here on, so the "categoryval" extra has to be
		// supplied.
		System.out.println(categoryVal);

		// 用户尚未设置过喜好时标记为首次设置
		if (categoryVal.equals("") || categoryVal.equals("null")
				|| categoryVal.equals("[\"\"]")) {
			firstNature = "yes";
		}

		// 如果这个标签已经被选中则显示为选中状态
		if (containsTag(categoryVal, tag)) {
			// The view id doubles as selection state, with 0 for selected and -1 for not; the
			// default branch of onClick reads it back.
			tagView.setId(0);
			tagView.setTextColor(0xffffffff);
			tagView.setBackgroundResource(R.drawable.bg);
			selectedTags.put(tag, tag);
		} else {
			tagView.setId(-1);
			tagView.setTextColor(0xffc0c0c0);
			tagView.setBackgroundResource(R.drawable.round_transparent);
		}
		tagView.setOnClickListener(this);
		tagLayout.addView(tagView);
	}

	/**
	 * 标题栏按钮及标签点击的监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.content_bar_back:
			finish();
			break;
		case R.id.content_bar_right:
			// 0xfff1f1f1 marks an unchanged selection. The initial 0x00fff1f1 set in onCreate
			// differs in alpha, so saving is possible before any tag is toggled.
			if (saveBtn.getTextColors().getDefaultColor() != 0xfff1f1f1) {
				int count = 0;
				// 获取已选中的标签
				if (selectedTags != null) {
					selectedTagNames = "";
					Set<Map.Entry<String, String>> tmpEntry = selectedTags
							.entrySet();
					for (Map.Entry entry : tmpEntry) {
						// Each name gets a leading space and follows HashMap iteration order; the
						// default branch builds the same form for its comparison.
						selectedTagNames += " " + entry.getValue();
						count++;
					}
					selectedTagsValue = HobbyFormatter.toJsonArray(selectedTags);
				}
				// Fewer than three selected tags blocks the request.
				if (count < 3) {
					Toast.makeText(this, "请至少选择3个喜好标签",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// 参数
				Map<String, String> paramsMap = new HashMap<String, String>();
				// The parameter key is the field name taken from the "category" extra, not a fixed
				// string.
				paramsMap.put(category, selectedTagsValue);
				paramsMap.put("uid", uid);
				paramsMap.put("scode", scode);
				paramsMap.put("firstnature", firstNature);
				Log.e("firstnature=", firstNature);
				// The back button stays disabled while the update runs, and both failure paths in
				// updateListener re-enable it.
				backButton.setEnabled(false);
				User.updateUserInfo(paramsMap, updateListener);

			}
			break;
		default:
			// Any click that is neither back nor save comes from a tag view.
			int id = v.getId();
			TextView tagView = (TextView) v;
			String tagName = (String) tagView.getText();
			// 当前状态为未被选中状态
			if (id == -1) {
				tagView.setId(0);
				tagView.setTextColor(0xffffffff);
				tagView.setBackgroundResource(R.drawable.bg);
				selectedTags.put(tagName, tagName);
			} else {
				tagView.setId(-1);
				tagView.setTextColor(0xffc0c0c0);
				tagView.setBackgroundResource(R.drawable.round_transparent);
				selectedTags.remove(tagName);
			}

			Iterator iter = selectedTags.entrySet().iterator();
			String selectedTagsNow = "";
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				Object val = entry.getValue();
				selectedTagsNow += " " + val;
			}
			Log.e("nature", selectedTagsNow);
			Log.e("nature", categoryVal);
			Log.e("nature", "" + selectedTagsNow.equals(categoryVal));
			// This matches only when categoryVal is in the same space-joined form and order, as
			// after a save. A stored value in JSON form never equals it, so the button turns dark.
			if (selectedTagsNow.equals(categoryVal)) {
				saveBtn.setTextColor(0xfff1f1f1);
			} else {
				saveBtn.setTextColor(0xff333333);
			}

			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		/**********验证用户登录************/
		Map<String, String> MapUser = toolsActivity.validatelogin();
		if (MapUser.containsKey("login")) {
			startActivity(new Intent(ChangeNatureActivity.this,
					LoginActivityNew.class));
			finish();
		} else {
			if (MapUser.get("mtype").toString().equals("0")) {
				startActivity(new Intent(ChangeNatureActivity.this,
						com.lantenix.lexiang.IdentitySelection.class));
				finish();
			} else {
				uid = MapUser.get("uid").toString();
				scode = MapUser.get("scode").toString();
				uname = MapUser.get("uname").toString();
				setContentView(R.layout.user_edit_hobby);
				activity = this;
				// 获取传入的intent
				Intent intent = getIntent();
				if (!intent.equals(null)) {
					category = intent.getStringExtra("category");
					categoryVal = intent.getStringExtra("categoryval");
				}
				natureName = "喜好";
				saveBtn = (TextView) this.findViewById(R.id.content_bar_right);
				saveBtn.setVisibility(View.VISIBLE);
				saveBtn.setText("保存");
				saveBtn.setOnClickListener(this);
				saveBtn.setTextColor(0x00fff1f1);

				tagLayout = (FlowLayout) this.findViewById(R.id.flow_layout);

				// 获取喜好标签列表
				Map<String, String> paramsMap = new HashMap<String, String>();
				// Sent with no parameters. categoryVal and tagLayout are set above because
				// tagsListener uses both.
				User.getFavorTag(paramsMap, tagsListener);

				// 获取标题栏标题控件
				titleView = (TextView) this.findViewById(R.id.content_bar_title);
				titleView.setText("修改" + natureName);
				backButton = this.findViewById(R.id.content_bar_back);
				// 为标题栏返回按钮添加OnClickListener
				backButton.setOnClickListener(this);

				// 标签差错
				if (category.equals("")) {
					// An empty category only shows a toast here, because the tag request has
					// already been sent.
					Toast.makeText(activity, "参数错误", Toast.LENGTH_SHORT).show();
					return;
				}

			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
