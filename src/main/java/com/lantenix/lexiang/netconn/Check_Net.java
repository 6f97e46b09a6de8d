/*
 * Wraps the red-envelope endpoints. The three request methods post a flat key/value array to
 * HttpHelper.theurl plus "/Earn/BonusAction", and the reply goes to the listener. gpstoaddr
 * instead calls a reverse-geocoding web API directly and returns the parsed address text.
 */
package com.lantenix.lexiang.netconn;

import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper.HttpStatusListener;

import org.json.JSONObject;

public class Check_Net {
	//获取红包列表
	public static void GetBonusList(final int page,final HttpStatusListener listener){
		String url = HttpHelper.theurl
				+ "/Earn/BonusAction";
		// Entries alternate key and value, and "action" picks the operation, so page 3 is posted
		// as action=GetList, pindex=3.
		String[] params = new String[] { "action", "GetList","pindex",String.valueOf(page)};
		// 调用HTTP
		HttpHelper.HttpPostParms(url, true, listener, params);
	}
	
	//抢红包
	public static void GrabBonus(final String account,final String password,final int id,final HttpStatusListener listener){
		String url = HttpHelper.theurl
				+ "/Earn/BonusAction";
		String[] params = new String[] { "action", "grabbonus","id",String.valueOf(id), "account",account,"password",password};
		// 调用HTTP
		HttpHelper.HttpPostParms(url, true, listener, params);
	}
	
	//发红包
	public static void fahongbao(final String account,final String password,final String words,final int money,
			final int count,final String earnid,final HttpStatusListener listener){
		String url = HttpHelper.theurl
				+ "/Earn/BonusAction";
		String[] params = new String[] { "action", "fahongbao",
				"words",words,"money",String.valueOf(money),
				"count",String.valueOf(count),"account",account,
				"password",password,"earnid",earnid};
		// 调用HTTP
		HttpHelper.HttpPostParms(url, true, listener, params);
	}
	
	//gps转中文地址
	public static String gpstoaddr(float lat,float lng){
		// The floats are joined with a comma, so lat 39.9 and lng 116.4 give location=39.9,116.4.
		String url = "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&location="
				+ lat + "," + lng + "&output=json&pois=0";
		String datastr="";
		String extstr = HttpHelper.PostToWeb(url, datastr);
		String addr = "";
		try {
			JSONObject obj = new JSONObject(extstr);
			int status = obj.getInt("status");
			// Only status 0 yields an address; any other status, or any parse exception, returns
			// "".
			if (status == 0) {
				JSONObject resultobj = new JSONObject(obj.getString("result"));
				addr = resultobj.getString("formatted_address");
			}
		} catch (Exception e) {
			// 解析失败时返回空地址
		}
		return addr;
	}
}
