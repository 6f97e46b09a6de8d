package com.lantenix.lexiang.commonlib.netconn;

import java.util.Map;

/**
 * Static wrapper for the product list endpoint, in the same form as Task.
 */
public class Shop {
	// 商品列表
	public static void getAllList(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/shop/info/listall",true,listener, parmslist,true);
	}
}
