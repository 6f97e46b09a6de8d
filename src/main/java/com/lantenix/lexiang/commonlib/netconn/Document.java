package com.lantenix.lexiang.commonlib.netconn;

import java.util.Map;

/**
 * Static wrappers for the document ("scenes") endpoints, in the same form as Task: each method
 * adds a fixed path to HttpHelper.theurlnew and passes the listener and parmslist straight on.
 * Reads go under /document/info, actions under /document/action.
 */
public class Document {
	// 全部动态列表
	public static void getAllList(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/document/info/listall",true,listener, parmslist,true);
	}
	// 最新动态
	public static void getNewmsgDocument(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/document/info/listnew",true,listener, parmslist,true);
	}
	// 动态详情
	public static void getDocument(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/document/info/detail",true,listener, parmslist,true);
	}
	// 我发布的动态
	public static void getMyPublishList(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/document/info/listpub",true,listener, parmslist,true);
	}
	// 删除动态
	public static void delDocumentInfo(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/document/info/deletedoc",true,listener, parmslist,true);
	}
	// 发布动态
	public static void ArticleSend(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/document/action/publish",true,listener, parmslist,true);
	}
	// 评论/回复
	public static void sendreply(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/document/action/reply",true,listener, parmslist,true);
	}
	// 删除评论
	public static void del_reply(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/document/action/del_reply",true,listener, parmslist,true);
	}
	// 推(点赞/取消)
	public static void sendgoodpost(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/document/action/goodpost",true,listener, parmslist,true);
	}
	// 关注
	public static void add_follow(Map parmslist, HttpHelper.HttpStatusListener listener){
		HttpHelper.HttpPostParmsnew(HttpHelper.theurlnew+"/document/action/add_follow",true,listener, parmslist,true);
	}
}
