/*
 * Checks the saved login by reading the stored user and, when uid and scode are non-empty, asking
 * the server for that user's info. Results go into one static map shared by every call, and
 * validatelogin returns that map. The keys uid, scode and mtype are set directly. The keys login,
 * uname, mtype and face are filled by the HTTP callback whenever it runs, so they may appear after
 * the method has returned.
 */
package com.lantenix.lexiang.commonlib.activity;

import android.app.Activity;
import android.util.Log;

import com.lantenix.lexiang.commonlib.ClApplication;
import com.lantenix.lexiang.commonlib.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.model.UserInfoModel;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class toolsActivity extends Activity{
	/**
	 * Static and shared, so values from an earlier call stay until they are overwritten.
	 */
	static Map result = new HashMap();
	/**
	 * 登录验证
	 */
	public static Map validatelogin(){
		 
		Log.e("login", "登录验证");
		UserInfoModel user1 = ClApplication.getuser();
		String uid =user1.getuid();
		String scode =user1.getScode();
		// A missing member type defaults to "1".
		String mtype = null;
		if(user1.getMtype()==null){
			mtype = "1";
		}else{
			mtype = user1.getMtype();
		}
		Log.e("login", mtype);
		
		if(user1 !=null  &&uid.equals("")==false &&scode.equals("")==false  ){
			// Removes the previous "login" flag so the server check can decide it again.
			if (result.containsKey("login")  ) {
				result.remove("login");
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid",uid);
			params.put("scode",scode);
			// 定义httpstatuListener对象
			HttpHelper.HttpStatusListener hslistener = new HttpHelper.HttpStatusListener() {
				@Override
				public void success(String response) {
					Log.e("login", response);
					MsgAndCode msg =  MsgAndCode.StringToModel(response);
					// A non-zero code sets "login" to true; a zero code leaves the key absent.
					if (msg.getcode()!=0  ) {
						toolsActivity.result.put("login", true);
					}
					
					
					System.out.println(response);
					try {
						JSONObject obj = new JSONObject(response);
						// The user fields may come wrapped under "items"; if so that inner string
						// is parsed, otherwise the whole response is.
						if (obj.has("items")) {
							response = obj.getString("items");
						}
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
					UserInfoModel  user2 = UserInfoModel.StringToModel(response);
					
					result.put("uname", user2.getuname());
					result.put("mtype", user2.getMtype());
					result.put("face", user2.getface());
					
				}
				
				@Override
				public void failed(String msg) {
				}
			};
			User.getUserInfo(params, hslistener);
		}else{
			// An empty uid or scode sets "login" to true without contacting the server.
			result.put("login", true);
		}
		// This mtype from the stored user can later be overwritten by the value from the callback.
		result.put("mtype", mtype);

		result.put("uid", uid);
		result.put("scode", scode);
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}

}
