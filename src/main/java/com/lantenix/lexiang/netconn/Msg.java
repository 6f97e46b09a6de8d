package com.lantenix.lexiang.netconn;

import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.model.MsgAndCode;
import com.lantenix.lexiang.model.SuoPing_Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Version check and lock-screen mission parsing for the legacy screens.
 */
public class Msg {

	// 检查版本
	/**
	 * Blocking: call it off the main thread. The answer's code is the newest version code, msg the
	 * update prompt and lv the lowest plugin level still accepted. A failed request or an
	 * unreadable answer gives a model with code 0 and lv 0.
	 */
	public static MsgAndCode CheckVision() {
		String url = HttpHelper.theurl + "/Earn/VersionAction";
		String extstr = HttpHelper.PostToWeb(url, "action=CheckVision");
		MsgAndCode model = MsgAndCode.StringToModel(extstr);
		try {
			JSONObject obj = new JSONObject(extstr);
			if (obj.has("lv")) {
				model.setlv(obj.getInt("lv"));
			}
		} catch (Exception e) {
		}
		return model;
	}

	// 把Json转换成SuoPing_Model的实体类
	/**
	 * Never returns null. Malformed JSON or a missing key in any element ends parsing, and only
	 * the missions read before it are returned.
	 */
	public static List<SuoPing_Model> StringToSuoPingList(String jsonstr) {
		List<SuoPing_Model> list = new ArrayList<SuoPing_Model>();
		try {
			JSONArray jarray = new JSONArray(jsonstr);
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject obj = jarray.getJSONObject(i);
				SuoPing_Model model = new SuoPing_Model();
				model.setId(obj.getInt("id"));
				model.setPid(obj.getInt("pid"));
				model.setTitle(obj.getString("title"));
				model.setDetail(obj.getString("detail"));
				model.setType(obj.getInt("type"));
				model.setPrice(obj.getString("price"));
				model.setRandom(obj.getInt("random"));
				model.setHid(obj.getInt("hid"));
				model.setImgurl(obj.getString("imgurl"));
				model.setUpdtime(obj.optString("updtime"));
				model.setPpid(obj.getInt("ppid"));
				model.setPname(obj.getString("pname"));
				model.setShowtime(obj.getString("showtime"));
				model.setTname(obj.getString("tname"));
				list.add(model);
			}
		} catch (Exception e) {
		}
		return list;
	}
}
