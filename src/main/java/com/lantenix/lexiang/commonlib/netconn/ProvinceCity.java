package com.lantenix.lexiang.commonlib.netconn;

import java.util.Map;

/**
 * Static wrappers for the province and city lists, in the same form as Task.
 */
public class ProvinceCity {
	// 省份列表(含每省动态数)
	public static void getProvinceList(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/province/info/getprovincelist",true,listener, parmslist,true);
	}
	// 城市列表
	public static void getCityList(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/province/info/getcitylist",true,listener, parmslist,true);
	}
}
