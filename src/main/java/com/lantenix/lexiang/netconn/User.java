/*
 * Wraps the user account endpoints on the theurlnew base. Each method appends a fixed path and
 * passes the caller's Map and listener straight to HttpHelper.HttpPostParmsnew, so the caller
 * builds every parameter and this class adds no keys or checks. Every call passes true as the
 * final argument except getFavorTag, which passes false. No state is held, so the order of calls
 * is left to the caller.
 */
package com.lantenix.lexiang.netconn;

import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import java.util.Map;

public class User {

	/**
	 * Uses the /user/register prefix, which it shares with regist; the two are separate calls, and
	 * this class does not link them.
	 */
	public static void getRegistSmsCode(Map params, HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurlnew + "/user/register/authcode";
		HttpHelper.HttpPostParmsnew(url, true, httpStatusListener, params,true);
	}

	/**
	 * The password reset uses three paths under /user/password: authcode here, codecheck in
	 * checkFindpwdSmsCode and change in changepwd. This class does not enforce their order.
	 */
	public static void getFindpwdSmsCode(Map params, HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurlnew + "/user/password/authcode";
		HttpHelper.HttpPostParmsnew(url, true, httpStatusListener, params,true);
	}

	public static void checkFindpwdSmsCode(Map params, HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurlnew + "/user/password/codecheck";
		HttpHelper.HttpPostParmsnew(url, true, httpStatusListener, params,true);
	}

	public static void changepwd(Map params, HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurlnew + "/user/password/change";
		HttpHelper.HttpPostParmsnew(url, true, httpStatusListener, params,true);
	}

	public static void regist(Map params, HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurlnew + "/user/register/mobile";
	    HttpHelper.HttpPostParmsnew(url, true, httpStatusListener, params,true);
	}

	public static void login(Map params, HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurlnew + "/user/login/mobile";
		HttpHelper.HttpPostParmsnew(url, true, httpStatusListener, params,true);
	}

	public static void updateUserInfo(Map params, HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurlnew + "/user/info/set";
		HttpHelper.HttpPostParmsnew(url, true, httpStatusListener, params,true);
	}

	/**
	 * Posts to /user/info itself, while updateUserInfo posts to /user/info/set and getFavorTag to
	 * /user/info/favortag.
	 */
	public static void getUserInfo(Map params, HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurlnew + "/user/info";
		HttpHelper.HttpPostParmsnew(url, true, httpStatusListener, params,true);
	}

	/**
	 * The only method in this class that passes false as the last HttpPostParmsnew argument.
	 */
	public static void getFavorTag(Map params, HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurlnew + "/user/info/favortag";
		HttpHelper.HttpPostParmsnew(url, true, httpStatusListener, params,false);
	}

	/**
	 * The Bind paths keep their mixed case (getGrade, getfirstBind, gradeverify) exactly as
	 * written in the path strings, so the casing must be kept when they are edited.
	 */
	public static void getGrade(Map params, HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurlnew + "/user/Bind/getGrade";
		HttpHelper.HttpPostParmsnew(url, true, httpStatusListener, params,true);
	}

	public static void getFirstBind(Map params, HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurlnew + "/user/Bind/getfirstBind";
		HttpHelper.HttpPostParmsnew(url, true, httpStatusListener, params,true);
	}

	public static void gradeverify(Map params, HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurlnew + "/user/Bind/gradeverify";
		HttpHelper.HttpPostParmsnew(url, true, httpStatusListener, params,true);
	}

	/**
	 * Queries /user/Sign/getsign, while sign posts to /user/Sign/index.
	 */
	public static void issign(Map params, HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurlnew + "/user/Sign/getsign";
		HttpHelper.HttpPostParmsnew(url, true, httpStatusListener, params,true);
	}

	public static void sign(Map params, HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurlnew + "/user/Sign/index";
	    HttpHelper.HttpPostParmsnew(url, true, httpStatusListener, params,true);
	}

	public static void getFillRank(Map params, HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurlnew + "/user/Rank/index";
		HttpHelper.HttpPostParmsnew(url, true, httpStatusListener, params,true);
	}

	/**
	 * The three message calls share the /user/Message prefix and differ only in the last path
	 * segment: list, count or updateStatus.
	 */
	public static void getMessage(Map params, HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurlnew + "/user/Message/list";
		HttpHelper.HttpPostParmsnew(url, true, httpStatusListener, params,true);
	}

	public static void getMessageCount(Map params, HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurlnew + "/user/Message/count";
		HttpHelper.HttpPostParmsnew(url, true, httpStatusListener, params,true);
	}

	public static void updateMessageStatus(Map params, HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurlnew + "/user/Message/updateStatus";
		HttpHelper.HttpPostParmsnew(url, true, httpStatusListener, params,true);
	}

	/**
	 * Unlike the other paths in this class, this one sits directly under the base URL rather than
	 * under /user.
	 */
	public static void checkApkVersion(Map params, HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurlnew + "/UpdateSoft/get_newsoft";
		HttpHelper.HttpPostParmsnew(url, true, httpStatusListener, params,true);
	}

}
