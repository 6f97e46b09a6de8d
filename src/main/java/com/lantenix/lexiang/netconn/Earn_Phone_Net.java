/*
 * Wraps the mission endpoints and parses their replies. Each request method builds a flat
 * key/value array whose "action" entry selects the operation. Every request carries account and
 * password. It posts to HttpHelper.theurl plus "/Earn/MissionAction", "/Earn/MissionWallAction" or
 * "/Earn/JobInfo", and the reply reaches the caller through the HttpStatusListener. The String*
 * methods then turn reply JSON text into models. Each catches and ignores exceptions and returns
 * whatever it had built when parsing stopped.
 */
package com.lantenix.lexiang.netconn;

import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantenix.lexiang.model.Earn_Detail_Model;
import com.lantenix.lexiang.model.Earn_Group_Model;
import com.lantenix.lexiang.model.Earn_Phone_Extends;
import com.lantenix.lexiang.model.Earn_Phone_Model;
import com.lantenix.lexiang.model.FileModel;
import com.lantenix.lexiang.model.JobInfo;
import com.lantenix.lexiang.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper.HttpStatusListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Earn_Phone_Net {

	// 审核职位
	public static void ExamineOneJob(final String account,
			final String password, final int id, final boolean status,
			final HttpStatusListener listener) {
		String url = HttpHelper.theurl + "/Earn/MissionAction";
		// The boolean is sent as the text "true" or "false" via String.valueOf.
		String[] params = new String[] { "action", "ExamineJob", "account",
				account, "password", password, "id", String.valueOf(id),"status",String.valueOf(status) };
		// 调用HTTP
		HttpHelper.HttpPostParms(url, true, listener, params);
	}
	
	// 获取审核信息
	public static void ExamineInfo(final String account,
			final String password,
			final HttpStatusListener listener) {
		String url = HttpHelper.theurl + "/Earn/MissionAction";
		String[] params = new String[] { "action", "ExamineInfo", "account",
				account, "password", password};
		// 调用HTTP
		HttpHelper.HttpPostParms(url, true, listener, params);
	}

	// 撤销任务抢占
	public static void MissionUnDo(final String account,
			final String password, final HttpStatusListener listener) {
		String url = HttpHelper.theurl + "/Earn/MissionAction";
		String[] params = new String[] { "action", "MissionUnDone", "account",
				account, "password", password };
		// 调用HTTP
		HttpHelper.HttpPostParms(url, true, listener, params);
	}

	// 获取任务列表
	public static void MissionSuoPing(final String account,
			final String password, final HttpStatusListener listener) {
		String url = HttpHelper.theurl + "/Earn/MissionAction";
		String[] params = new String[] { "action", "MissionList", "account",
				account, "password", password };
		// 调用HTTP
		HttpHelper.HttpPostParms(url, true, listener, params);
	}

	// 提交任务
	public static void MissionSubmit(final String account,
			final String password, final int earnid, final String detail,final String deviceid,
			Map<Integer, FileModel> fileList, final HttpStatusListener listener) {
		// 根据Map 重新创建存放文件的ArrayList
		List<FileModel> filelist = new ArrayList<FileModel>();
		// Only the map's values are kept and the Integer keys are dropped. Files are listed in the
		// map's entry iteration order, so that order, not the key values, decides the upload
		// order.
		Set<Map.Entry<Integer, FileModel>> mySet = fileList.entrySet();
		List<Map.Entry<Integer, FileModel>> list = new ArrayList<Map.Entry<Integer, FileModel>>(
				mySet);
		for (int i = 0; i < list.size(); i++) {
			filelist.add(list.get(i).getValue());
		}
		// This URL ends with a slash. The request goes through PostUploadFile, which receives the
		// file list along with the same style of flat params.
		String url = HttpHelper.theurl+"/Earn/MissionAction/";
		String[] params = new String[] { "action", "MissionSubmit", "account",
				account, "password", password, "earnid",
				String.valueOf(earnid), "detail", detail,"deviceid",deviceid};
		// 调用HTTP
		HttpHelper.PostUploadFile(url, true, listener, filelist, params);
	}

	// 佣金包举报
	public static void MissionJubao(final String account,
			final String password, final int id, final String msg,
			final HttpStatusListener listener) {
		String url = HttpHelper.theurl + "/Earn/MissionAction";
		// The report text and the target id travel as "msg" and "id"; unlike the other mission
		// calls, there is no earnid here.
		String[] params = new String[] { "action", "JuBao", "account", account,
				"password", password, "id", String.valueOf(id), "msg", msg };
		HttpHelper.HttpPostParms(url, true, listener, params);
	}

	// 佣金包修改状态
	public static void MissionStatus(final String account,
			final String password, final int status,
			final HttpStatusListener listener) {
		String url = HttpHelper.theurl + "/Earn/MissionAction";
		String[] params = new String[] { "action", "MissionApply", "account",
				account, "password", password, "status", String.valueOf(status) };
		// MissionStatus passes false as the second argument, as do GetDetail, GetPhone and
		// GetGroup; every other request in these files passes true.
		HttpHelper.HttpPostParms(url, false, listener, params);
	}

	// 佣金包每日签到
	public static void SignWallDay(final String account,
			final String password,final String deviceid, final HttpStatusListener listener) {
		String url = HttpHelper.theurl + "/Earn/MissionWallAction";
		// The daily sign-in goes to MissionWallAction rather than MissionAction and also sends the
		// device id.
		String[] params = new String[] { "action", "Sign", "account", account,
				"password", password, "earnid", String.valueOf(2),"deviceid",deviceid };// 每天签到的id为2
		HttpHelper.HttpPostParms(url, true, listener, params);
	}

	// 佣金包推荐
	public static void MissionRecommend(final String account,
			final String password, final String version, final HttpStatusListener listener) {
		String url = HttpHelper.theurl + "/Earn/MissionAction";
		String[] params = new String[] { "action", "MissionRecommend",
				"account", account, "password", password, "version",
				version };
		HttpHelper.HttpPostParms(url, true, listener, params);
	}

	// 佣金包已完成任务
	public static void MissionDone(final String account,
			final String password, final HttpStatusListener listener) {
		String url = HttpHelper.theurl + "/Earn/MissionAction";
		String[] params = new String[] { "action", "MissionDone", "account",
				account, "password", password };
		HttpHelper.HttpPostParms(url, true, listener, params);
	}

	// 佣金包详情页
	public static void WJDetail(final String account, final String password,
			final int earnid, final HttpStatusListener listener) {
		String url = HttpHelper.theurl + "/Earn/MissionAction";
		// The mission is identified by "earnid", the same key used by MissionSubmit, Urge and
		// GetDetail.
		String[] params = new String[] { "action", "WJDetail", "account",
				account, "password", password, "earnid", String.valueOf(earnid) };
		HttpHelper.HttpPostParms(url, true, listener, params);
	}

	// 佣金包催单
	public static void Urge(final String account, final String password,
			final int earnid, final HttpStatusListener listener) {
		String url = HttpHelper.theurl + "/Earn/MissionAction";
		String[] params = new String[] { "action", "Urge", "account", account,
				"password", password, "earnid", String.valueOf(earnid) };
		HttpHelper.HttpPostParms(url, true, listener, params);
	}

	// 佣金包详情
	public static void GetDetail(final String account,
			final String password, final int earnid,
			final HttpStatusListener listener) {
		String url = HttpHelper.theurl + "/Earn/MissionAction/";
		String[] params = new String[] { "action", "MissionDetail", "account",
				account, "password", password, "earnid", String.valueOf(earnid) };
		HttpHelper.HttpPostParms(url, false, listener, params);
	}

	// 获取佣金包列表
	public static void GetPhone(final String account,
			final String password, final int groupid,
			final HttpStatusListener listener) {
		// lv=1 is fixed in the query string, so it reaches the server outside the posted params.
		String url = HttpHelper.theurl + "/Earn/MissionAction/?lv=1";
		String[] params = new String[] { "action", "MissionEarnPhone",
				"account", account, "password", password, "groupid",
				String.valueOf(groupid) };
		HttpHelper.HttpPostParms(url, false, listener, params);
	}

	// 获取最新佣金包组
	public static void GetGroup(final String account, final String password,
			final String version, final HttpStatusListener listener) {
		String url = HttpHelper.theurl + "/Earn/MissionAction/";
		String[] params = new String[] { "action", "MissionNewGroup",
				"account", account, "password", password, "version", version };
		HttpHelper.HttpPostParms(url, false, listener, params);
	}
	
	// 佣金包获取审核对应职位的资料
	public static void GetJobInfoDetail(final String account, final String password,
			final int id, final HttpStatusListener listener) {
		// JobInfo requests use the "Detail" and "List" actions on a separate path; Detail
		// identifies the record by "id".
		String url = HttpHelper.theurl + "/Earn/JobInfo";
		String[] params = new String[] { "action", "Detail", "account",
				account, "password", password, "id", String.valueOf(id) };
		HttpHelper.HttpPostParms(url, true, listener, params);
	}
	
	// 佣金包获取其中一条审核的任务
	public static void GetRandomJob(final String account, final String password,
			final HttpStatusListener listener) {
		// The same timestamp goes into the "s" query parameter and the "timestamp" field. The two
		// values therefore always match, and each call uses a different URL.
		String timestamp = String.valueOf(System.currentTimeMillis());
		String url = HttpHelper.theurl + "/Earn/MissionAction?s="+timestamp;
		String[] params = new String[] { "action", "MissionExamine",
				"account", account, "password", password,"timestamp",timestamp };
		HttpHelper.HttpPostParms(url, true, listener, params);
	}
	
	// 佣金包获取现有资料的审核时间和状态
	public static void GetJobInfoList(final String account, final String password,
			final int page, final HttpStatusListener listener) {
		String url = HttpHelper.theurl + "/Earn/JobInfo";
		// The page number is posted as "pindex", the same key the bonus list uses.
		String[] params = new String[] { "action", "List", "account",
				account, "password", password, "pindex", String.valueOf(page) };
		HttpHelper.HttpPostParms(url, true, listener, params);
	}

	// 把Json转换成Earn_Phone_Model的实体类
	public static List<Earn_Phone_Model> StringToPhoneList(
			String jsonstr) {
		// Only "id" is read from each element, and each model gets a new empty Earn_Phone_Extends.
		// Null or malformed text gives an empty list. An array whose third element lacks "id"
		// gives two models.
		List<Earn_Phone_Model> earnlist = new ArrayList<Earn_Phone_Model>();
		try {
			JSONArray earnjsonlist = new JSONArray(jsonstr);
			for (int i = 0; i < earnjsonlist.length(); i++) {
				JSONObject obj = earnjsonlist.getJSONObject(i);
				Earn_Phone_Model model = new Earn_Phone_Model();
				model.setid(obj.getInt("id"));
				Earn_Phone_Extends extends_model = new Earn_Phone_Extends();
				model.setextendmodel(extends_model);
				earnlist.add(model);
			}
		} catch (Exception e) {
		}
		return earnlist;
	}

	// 把Json转换成examodel
	public static MsgAndCode.examodel StringToExaModel(String jsonstr) {
		// The model is returned even when parsing fails, holding the fields set before the
		// failure. For example, a missing "detail" still leaves id and title set.
		MsgAndCode.examodel model = new MsgAndCode.examodel();
		try {
			JSONObject obj = new JSONObject(jsonstr);
			model.setid(obj.getInt("id"));
			model.settitle(obj.getString("title"));
			model.setdetail(obj.getString("detail"));
		} catch (Exception e) {
		}
		
		return model;
	}
	
	// 把Json转换成Earn_Group_Model的实体类
	public static List<Earn_Group_Model> StringToGroupList(
			String jsonstr) {
		List<Earn_Group_Model> earnlist = new ArrayList<Earn_Group_Model>();
		// Null or empty text returns the empty list before JSONArray parsing is tried.
		if (jsonstr == null || jsonstr.equals("")) {
			return earnlist;
		}
		try {
			JSONArray earnjsonlist = new JSONArray(jsonstr);
			for (int i = 0; i < earnjsonlist.length(); i++) {
				JSONObject obj = earnjsonlist.getJSONObject(i);
				Earn_Group_Model model = new Earn_Group_Model();
				// All five keys are required. The first element missing one ends the loop, and the
				// groups parsed before it are kept.
				model.setid(obj.getInt("id"));
				model.setcount(obj.getInt("count"));
				model.setgroupimg(obj.getString("groupimg"));
				model.setgroupname(obj.getString("groupname"));
				model.setthemoney(obj.getString("themoney"));
				earnlist.add(model);
			}
		} catch (Exception e) {
		}
		return earnlist;
	}
	
	// 把Json转换成Earn_Detail_Model
	public static List<Earn_Detail_Model> StringToDetailList(
			String jsonstr) {
		List<Earn_Detail_Model> modellist = new ArrayList<Earn_Detail_Model>();
		try {
			JSONArray earnjsonlist = new JSONArray(jsonstr);
			for (int i = 0; i < earnjsonlist.length(); i++) {
				JSONObject obj = earnjsonlist.getJSONObject(i);
				Earn_Detail_Model model = new Earn_Detail_Model();
				model.setid(obj.getInt("id"));
				model.setdetail(obj.getString("detail"));
				model.setsteptype(obj.getInt("steptype"));
				model.setbtnname(obj.getString("btnname"));
				// A missing "Required" key, or a value org.json cannot read as a boolean, ends
				// parsing, and the models parsed before it are returned.
				model.setRequired(obj.getBoolean("Required"));
				model.setjsonstr(obj.getString("jsonstr"));
				model.setimgurl(obj.getString("imgurl"));
				modellist.add(model);
			}
		} catch (Exception e) {
		}
		return modellist;
	}

	/**
	 * Gson fills Earn_Group_Model by field name rather than through the setters used in
	 * StringToGroupList. If Gson throws, the empty list created first is returned.
	 */
	public static List<Earn_Group_Model> StringToList(String jsonstr) {

		List<Earn_Group_Model> earnlist = new ArrayList<Earn_Group_Model>();
		Gson gson = new Gson();
		try {
			earnlist = gson.fromJson(jsonstr,
					new TypeToken<List<Earn_Group_Model>>() {
					}.getType());

		} catch (Exception e) {
		}
		return earnlist;

	}
	
	// 把Json转换成JobInfo的实体类
	public static List<JobInfo> StringToJobInfoList(
			String jsonstr) {
		List<JobInfo> earnlist = new ArrayList<JobInfo>();
		try {
			JSONArray earnjsonlist = new JSONArray(jsonstr);
			for (int i = 0; i < earnjsonlist.length(); i++) {
				JSONObject obj = earnjsonlist.getJSONObject(i);
				JobInfo model = new JobInfo();
				model.setid(obj.getInt("id"));
				// "pass" is read as an int and "time" as text. A missing key ends parsing, and the
				// earlier entries are kept.
				model.setpass(obj.getInt("pass"));
				model.settime(obj.getString("time"));
				model.settitle(obj.getString("title"));
				earnlist.add(model);
			}
		} catch (Exception e) {
		}
		return earnlist;
	}
}
