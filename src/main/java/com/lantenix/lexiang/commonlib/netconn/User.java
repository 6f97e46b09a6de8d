/*
 * Maps user actions (registration, login, passwords, SMS codes, profile, messages, ranks, sign-in,
 * payments and version checks) to server paths. Each path is joined to HttpHelper.theurlnew and
 * posted through HttpPostParmsnew with the caller's map and listener. Every method is static and
 * void, so results reach the caller only through the listener. Four methods add a tmp query
 * parameter holding a random number from 0 to 4. getFavorTag alone passes false as its last flag,
 * and a few paths for task orders and user documents point into /task rather than /user.
 */
package com.lantenix.lexiang.commonlib.netconn;

import java.util.Map;
import java.util.Random;

/**
 * Has only static methods and no fields, so calls share no state and need no instance.
 */
public class User {
	public static void Bindmobile(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/user/info/bindmobile",true,listener, parmslist,true);
	}
	public static void regist(Map parmslist, HttpHelper.HttpStatusListener listener){
		// No SMS code is requested or checked here. A code obtained through getRegistSmsCode can
		// reach the server only inside parmslist.
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/user/register/mobile",true,listener, parmslist,true);
	}
	public static void login(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/user/login/mobile",true,listener, parmslist,true);
	}
	public static void  getMyChildren(Map parmslist, HttpHelper.HttpStatusListener listener){
		// Each call builds a new Random, and nextInt(5) yields 0 to 4, so the URL ends in one of
		// five forms such as "?tmp=3". With only five values, two calls often produce the
		// identical URL.
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/user/info/getUserChildren?tmp="+String.valueOf(new Random().nextInt(5)),true,listener, parmslist,true);
	}
	public static void  getMyChildrenIncome(Map parmslist, HttpHelper.HttpStatusListener listener){
		// Uses the same tmp scheme as getMyChildren. The mixed-case path (Rank,
		// getMychildMoneyList) is sent as written.
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/user/Rank/getMychildMoneyList?tmp="+String.valueOf(new Random().nextInt(5)),true,listener, parmslist,true);
	}
	public static void GetUserTaskAwardList(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/user/info/getusertaskaward",true,listener, parmslist,true);
	}
	public static void GetUserDocumentList(Map parmslist, HttpHelper.HttpStatusListener listener){
		// Although it sits in User, this call posts to a /task/info path.
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/info/getuserdocumentlist",true,listener, parmslist,true);
	}
	public static void getUserInfo(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/user/info",true,listener, parmslist,true);
	}
	public static void getFavorTag(Map parmslist, HttpHelper.HttpStatusListener listener){
		// This is the only HttpPostParmsnew call in User or Task whose last flag is false. What
		// that flag controls lives in HttpHelper, so check it there before aligning this call with
		// the others.
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/user/info/favortag",true,listener, parmslist,false);
	}
	public static void changepwd(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/user/password/change",true,listener, parmslist,true);
	}
	public static void changepaypwd(Map parmslist, HttpHelper.HttpStatusListener listener){
		// The password change and pay-password change share /user/password but differ in case
		// ("change" versus "ChangePaypwd"). Both are sent as written.
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/user/password/ChangePaypwd",true,listener, parmslist,true);
	}
	public static void gradeverify(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/user/Bind/gradeverify",true,listener, parmslist,true);
	}
	public static void getGrade(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/user/Bind/getGrade",true,listener, parmslist,true);
	}
	public static void getFirstBind(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/user/Bind/getfirstBind",true,listener, parmslist,true);
	}
	public static void getHomeUserInfo(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/user/info/homeuser",true,listener, parmslist,true);
	}
	public static void addloginlog(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/user/login/userloginlog",true,listener, parmslist,true);
	}
	public static void updateUserInfo(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/user/info/set",true,listener, parmslist,true);
	}
	public static void addSetupAppLog(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/user/register/setupapp",true,listener, parmslist,true);
	}
	public static void getMessageCount(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/user/Message/count",true,listener, parmslist,true);
	}
	public static void getMessage(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/user/Message/list",true,listener, parmslist,true);
	}
	public static void updateMessageStatus(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/user/Message/updateStatus",true,listener, parmslist,true);
	}
	public static void coop_consume(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/Cooperation/consume",true,listener, parmslist,true);
	}
	public static void getcoop_money(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/Cooperation/getcoopusermoney",true,listener, parmslist,true);
	}
	public static void getRegistSmsCode(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/user/register/authcode",true,listener, parmslist,true);
	}
	public static void getFindpwdSmsCode(Map parmslist, HttpHelper.HttpStatusListener listener){
		// The find-password code request and checkFindpwdSmsCode both live under /user/password.
		// This class does not enforce calling this one first.
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/user/password/authcode",true,listener, parmslist,true);
	}
	public static void getHomeMessageTip(Map parmslist, HttpHelper.HttpStatusListener listener){
		// Appends tmp=0 to 4 like getMyChildren. This is the only tmp path under /user/info
		// besides getUserChildren.
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/user/info/gethomemessage?tmp="+String.valueOf(new Random().nextInt(5)),true,listener, parmslist,true);
	}
	public static void TakeMyAward(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/user/info/drawsuseraward",true,listener, parmslist,true);
	}
	public static void getAlipaySign(Map parmslist, HttpHelper.HttpStatusListener listener){
		// Posts to alipay_rsasign. Nothing here passes its reply on to buyCardByAlipay; the caller
		// must carry any needed values across in parmslist.
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/Alipay/alipay_rsasign",true,listener, parmslist,true);
	}
	public static void buyCardByAlipay(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/Alipay/alipaybuycard",true,listener, parmslist,true);
	}

	public static void getwxapppay(Map parmslist, HttpHelper.HttpStatusListener listener){
		// Targets /WxApp/getwxapppay, a different endpoint from the /WxApp/getwxpayparam used by
		// Task.buyscratchcard.
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/WxApp/getwxapppay",true,listener, parmslist,true);
	}
	/**
	 * Posts to a top-level /wechatbind path outside /user/Bind, although getBindWxOpenid below
	 * reads the bound id from /user/Bind.
	 */
	public static void getWechatLogin(Map parmslist, HttpHelper.HttpStatusListener listener)
	{
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/wechatbind/wxuserinfo",true,listener, parmslist,true);
	}
	public static void getBindWxOpenid(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/user/Bind/getbindwxopenid",true,listener, parmslist,true);
	}
	public static void getUserAwardCount(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/user/info/getuserawardcount",true,listener, parmslist,true);
	}
	public static void delMyTaskOrder(Map parmslist, HttpHelper.HttpStatusListener listener){
		// Order deletion lives under /task/info, not /user. The single and list variants differ
		// only in path, so whether an id or a list is sent depends entirely on parmslist.
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/info/delorderbytid",true,listener, parmslist,true);
	}
	public static void delMyTaskOrderList(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/info/delorderlistbytid",true,listener, parmslist,true);
	}
	public static void delMessage(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/user/Message/deletebyid",true,listener, parmslist,true);
	}
	public static void delMessageList(Map parmslist, HttpHelper.HttpStatusListener listener){
		// As with the order methods, the single and list message deletions differ only in path.
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/user/Message/deletelistbyid",true,listener, parmslist,true);
	}
	public static void  checkApkVersion( Map parmslist, HttpHelper.HttpStatusListener listener){
		// Posts to an /UpdateSoft path outside /user. Any version comparison happens outside this
		// class, using what reaches the listener.
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/UpdateSoft/get_newsoft",true,listener, parmslist,true);
	}
	public static void getMyRankInfo(Map parmslist, HttpHelper.HttpStatusListener listener){
		// Appends tmp=0 to 4 like getMyChildren. getFillRank and getRankHelp below use plain paths
		// under the same /user/Rank prefix.
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/user/Rank/getmyrankinfo?tmp="+String.valueOf(new Random().nextInt(5)),true,listener, parmslist,true);
	}

	public static void getFillRank(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/user/Rank/index",true,listener, parmslist,true);
	}
	public static void getRankHelp(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/user/Rank/getrankhelp",true,listener, parmslist,true);
	}
	public static void sign(Map parmslist, HttpHelper.HttpStatusListener listener){
		// sign and issign share the /user/Sign prefix. This class places no order on them, so a
		// caller decides whether to query before posting.
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/user/Sign/index",true,listener, parmslist,true);
	}
	public static void issign(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/user/Sign/getsign",true,listener, parmslist,true);
	}
	public static void checkFindpwdSmsCode(Map parmslist, HttpHelper.HttpStatusListener listener){
		// Ends the find-password flow started by getFindpwdSmsCode. The code and phone number must
		// travel in parmslist, since nothing here stores them between the two calls.
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/user/password/codecheck",true,listener, parmslist,true);
	}

}
