/*
 * Sends wall-task requests to a single endpoint on the theurl base. Each method posts a flat
 * key/value String array, holding its action pair and the caller's credentials, through
 * HttpPostParms.
 */
package com.lantenix.lexiang.netconn;

import com.lantenix.lexiang.commonlib.netconn.HttpHelper;

public class Wall_Net {

	
	public static void GetList(String account,String password,HttpHelper.HttpStatusListener httpStatusListener){
		// The path starts with a capital "/Earn", unlike the lowercase "/earn" paths in the other
		// request classes.
		String url = HttpHelper.theurl + "/Earn/MissionWallAction";
		String [] strings = {"action","List","account",account,"password",password};
		HttpHelper.HttpPostParms(url, true, httpStatusListener, strings);
	}
	
	/**
	 * Insert and Sign send the same fields and differ only in the action value; id is sent as
	 * decimal text under "earnid", and number under "deviceid".
	 */
	public static void Insert(String account,String password,int id,String number,HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurl + "/Earn/MissionWallAction";
		String [] strings ={"action","Insert","account",account,"password",password,"earnid",String.valueOf(id),"deviceid",number};
		HttpHelper.HttpPostParms(url, true, httpStatusListener, strings);
	}
	
	public static void Sign(String account,String password,int id,String number,HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurl + "/Earn/MissionWallAction";
		String [] strings ={"action","Sign","account",account,"password",password,"earnid",String.valueOf(id),"deviceid",number};
		HttpHelper.HttpPostParms(url, true, httpStatusListener, strings);
	}
	
}
