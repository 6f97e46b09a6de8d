/*
 * Maps client actions for tasks, scratch cards, account binding, ads, sharing and gifts to server
 * paths. Each path is appended to HttpHelper.theurlnew, and the caller's parameters and listener
 * are passed on to HttpHelper. No method keeps state, checks its arguments or calls another, so
 * they can be used in any order. Every method returns void, so a caller learns the outcome only
 * through the listener it passes. All but UploadPic post a map through HttpPostParmsnew with both
 * flags true, while UploadPic sends a File through UploadFilenew with its last flag false.
 */
package com.lantenix.lexiang.commonlib.netconn;

import java.io.File;
import java.util.Map;

/**
 * Has only static methods and no fields, so callers use it without creating an instance and
 * nothing is shared between calls.
 */
public class Task {
	public static void publishtask(Map parmslist, HttpHelper.HttpStatusListener listener){
		// Each path starts with a slash and is joined to theurlnew by plain string concatenation.
		// If theurlnew ended in a slash, the result would contain a double slash, for example
		// "…//task/publish/apppublish".
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/publish/apppublish",true,listener, parmslist,true);
	}

	public static void GetJiekuAdv(Map parmslist, HttpHelper.HttpStatusListener listener){
		// Shares the /task/adn prefix with getFocusPic and getSplashAdv. The map is handed on
		// untouched by this class, so its keys must already match what this path expects.
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/adn/jiekuadvapi",true,listener, parmslist,true);
	}
	// 分步发布
	public static void publishtaskstep(Map parmslist, HttpHelper.HttpStatusListener listener){
		// Uses a different path from publishtask. Nothing here records progress between calls, so
		// any step information can travel only inside parmslist.
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/publish/apppublishstep",true,listener, parmslist,true);
	}
	// 热门任务列表
	public static void getAllList(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/info/listall",true,listener, parmslist,true);
	}

	// 购买刮刮卡免费接口
	public static void buydefaultscratch(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/Scratchcard/createdefault",true,listener, parmslist,true);
	}

	// 刮刮卡作品列表
	public static void scratchcardlist(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/info/scratchcardlist",true,listener, parmslist,true);
	}

	// 获取刮刮卡图片
	public static void getscratchcardImage(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/info/getscratchcardpng",true,listener, parmslist,true);
	}

	// 查看刮刮卡赚钱列表
	public static void getscratchmoneylist(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/info/getscratchmoneylist",true,listener, parmslist,true);
	}

	// 刮刮卡图片列表
	public static void getscratchpiclist(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/info/getscratchpiclist",true,listener, parmslist,true);
	}

	//微信支付
	public static void buyscratchcard(Map parmslist, HttpHelper.HttpStatusListener listener){
		// Despite the method name, this posts to a WxApp path rather than the /task/Scratchcard
		// path used by buydefaultscratch.
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/WxApp/getwxpayparam",true,listener, parmslist,true);
	}

	//是否绑定
	public static void checkbind(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/user/bind/isbind",true,listener, parmslist,true);
	}
	//绑定微信
	public static void bindwx(Map parmslist, HttpHelper.HttpStatusListener listener){
		// WeChat and Weibo binding post to /openapi/task paths, while checkbind and unbind use
		// /user/bind, so the binding flow reaches two different server areas.
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/openapi/task/wxAccessToken",true,listener, parmslist,true);
	}
	//绑定微博
	public static void bindwb(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/openapi/task/wbAccessToken",true,listener, parmslist,true);
	}
	//解绑
	public static void unbind(Map parmslist, HttpHelper.HttpStatusListener listener){
				// This path uses lowercase "bind", while the gradeverify family in User uses
				// "Bind". Each path is sent exactly as written, so changing the case changes the
				// string the server receives.
				HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew + "/user/bind/unbind", true, listener, parmslist, true);
		}
	public static void searchTask(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/info/search",true,listener, parmslist,true);
	}
	public static void getMediaTaskList(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/info/listjoin",true,listener, parmslist,true);
	}
	public static void getMyHomeDataList(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/info/getmyhomelist",true,listener, parmslist,true);
	}
	public static void getMyPubTaskList(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/info/listpub",true,listener, parmslist,true);
	}
	public static void getNewsList(Map parmslist, HttpHelper.HttpStatusListener listener){
		// This path uses lowercase "tags", while the methods below use "Tags". Each is sent as
		// written.
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/tags/listall",true,listener, parmslist,true);
	}
	public static void getNewsTagList(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/Tags/getnewtaglist",true,listener, parmslist,true);
	}
	public static void getCityAllList(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/Tags/getallcity",true,listener, parmslist,true);
	}
	public static void getTagAllList(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/Tags/getalllist",true,listener, parmslist,true);
	}
	public static void getTagList(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/Tags/getshowlist",true,listener, parmslist,true);
	}
	public static void getFocusPic(Map parmslist, HttpHelper.HttpStatusListener listener){
		// Posts to the bare /task/adn prefix that GetJiekuAdv and getSplashAdv extend with their
		// own endings.
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/adn",true,listener, parmslist,true);
	}
	public static void getmoney(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/info/fortune",true,listener, parmslist,true);
	}
	public static void GetWealthDetail(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/info/income",true,listener, parmslist,true);
	}
	public static void GetUserTaskList(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/info/getusertasklist",true,listener, parmslist,true);
	}
	/**
	 *  获取应用推荐列表
	 * @param parmslist
	 */
	public static void GetRecommentApp( Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/info/getrecommendapp",true,listener, parmslist,true);
	}
	/**
	 * 获取落地页广告信息
	 * @param parmslist
	 * @param listener
	 */
	public static void getSplashAdv(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/adn/getsplashadv",true,listener, parmslist,true);
	}
	public static void getTaskInfo(Map parmslist, HttpHelper.HttpStatusListener listener){
		// Posts to the bare /task/info prefix that many other methods in this class extend.
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/info",true,listener, parmslist,true);
	}
	public static void joinTask(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/action/jointask",true,listener, parmslist,true);
	}
	public static void UpdateRecommendAppinstall(Map parmslist, HttpHelper.HttpStatusListener listener){
		// The path is spelled "recommand", while UpdateRecommendAppdown's path says "recommend".
		// The strings are sent as written, so editing either one changes the endpoint reached.
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/info/updaterecommandappinstall",true,listener, parmslist,true);
	}
	public static void UpdateRecommendAppdown(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/info/updaterecommendappdown",true,listener, parmslist,true);
	}
	public static void UploadPic(File file, HttpHelper.HttpStatusListener listener){
		// This is the only request here that carries a File instead of a map, so no extra
		// parameters can be attached. Its final flag is false, while every map request in this
		// class passes true.
		HttpHelper.UploadFilenew(HttpHelper.theurlnew+"/openapi/upload/upimg",true,listener, file,false);
	}
	public static void getTaskUnCheckedImage(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/info/gettaskuncheckimage",true,listener, parmslist,true);
	}
	public static void VerifyTaskOrder(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/action/verifytaskorder",true,listener, parmslist,true);
	}
	public static void getWxShare(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/info/getshare",true,listener, parmslist,true);
	}
	public static void getWxUserShare(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/user/info/getshare",true,listener, parmslist,true);
	}
	public static void getTaskRefuseReason(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/info/getrefusetext",true,listener, parmslist,true);
	}
	public static void delTaskInfo(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/info/deletetask",true,listener, parmslist,true);
	}
	public static void appealReason(Map parmslist, HttpHelper.HttpStatusListener listener){
		// The path contains an underscore, unlike its neighbours, and is sent as written.
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/action/add_userappeal",true,listener, parmslist,true);
	}
	public static void getVoteTaskLimitString(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/task/info/getvotetaskprice",true,listener, parmslist,true);
	}
	public static void getGiftList(Map parmslist, HttpHelper.HttpStatusListener listener){
		// The gift methods from here to the end share the /gift prefix with capitalised Info and
		// Action segments.
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/gift/Info/list",true,listener, parmslist,true);
	}
	public static void getWeixinGiftList(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/gift/Info/listwx",true,listener, parmslist,true);
	}
	public static void exchange(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/gift/Action/exchange",true,listener, parmslist,true);
	}
	public static void exchangeList(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/gift/Info/exchangeList",true,listener, parmslist,true);
	}
	public static void getUserGiftOrderNum(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/gift/Info/getuserordernum",true,listener, parmslist,true);
	}
	public static void getGiftOrderState(Map parmslist, HttpHelper.HttpStatusListener listener){
		// The path ends in "exchangestatenew" and is sent as written.
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/gift/Info/exchangestatenew",true,listener, parmslist,true);
	}
}
