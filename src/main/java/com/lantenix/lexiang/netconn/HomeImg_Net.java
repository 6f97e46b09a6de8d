/*
 * Fetches home-page image entries. GetNewest posts account, password and lv to "/Earn/HomeImg",
 * and the reply goes to the listener. StringToList turns that JSON array into HomeImg models.
 */
package com.lantenix.lexiang.netconn;

import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.model.HomeImg;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper.HttpStatusListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeImg_Net {

	// 获取首页图片地址
	public static void GetNewest(final String account,final String password,final int lv,
			final HttpStatusListener listener) {
		String url = HttpHelper.theurl
				+ "/Earn/HomeImg";
		String[] params = new String[] { "action", "GetNewest","account",account,"password",password,"lv",String.valueOf(lv)};
		// 调用HTTP
		HttpHelper.HttpPostParms(url, true, listener, params);
	}
	
	/**
	 * Each element needs clickurl, imgurl, lv, title and type. The first element missing one ends
	 * parsing and returns the models before it. Unparsable text gives an empty list.
	 */
	public static List<HomeImg> StringToList(String str){
		List<HomeImg> models = new ArrayList<HomeImg>();
		try {
			JSONArray jarray = new JSONArray(str);
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject jsonobj = jarray.getJSONObject(i);
				HomeImg model = new HomeImg();
				model.setclickurl(jsonobj.getString("clickurl"));
				model.setimgurl(jsonobj.getString("imgurl"));
				model.setlv(jsonobj.getInt("lv"));
				model.settitle(jsonobj.getString("title"));
				model.settype(jsonobj.getInt("type"));
				models.add(model);
			}
		} catch (Exception e) {
		}
		
		return models;
	}
}
