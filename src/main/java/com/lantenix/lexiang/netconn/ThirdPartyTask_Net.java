/*
 * Builds request calls for task, Weibo and exchange endpoints. Each method builds an endpoint URL
 * from one of HttpHelper's two base fields and passes it, with the caller's listener, to an
 * HttpHelper post or upload call, and returns void. Methods on theurl pack their parameters into a
 * flat String array of alternating key and value entries. The server action goes either as an
 * "action" pair inside that array or as a separate string argument to HttpPostParms. Methods on
 * theurlnew forward a Map the caller built, unchanged. No state is kept between calls, so this
 * class imposes no order on them.
 */
package com.lantenix.lexiang.netconn;

import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.google.gson.Gson;
import com.lantenix.lexiang.model.Earn_Detail_Model;
import com.lantenix.lexiang.model.Earn_Phone_Model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ThirdPartyTask_Net {
	
	/**
	 * Posts to UserAction rather than ThirdPartyTask. The time argument is sent under the key
	 * "count", and type becomes text by string concatenation, so a type of 3 goes out as "3".
	 */
	public static void BuyVip(String account,String password,int type,String time,HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurl + "/earn/UserAction";
		String [] strings ={"action","BuyVip","account",account,"password",password,"type",type+"","count",time};
		HttpHelper.HttpPostParms(url, true, httpStatusListener, strings);
	}
	
	/**
	 * Passes the action name as the second HttpPostParms argument instead of as an "action" pair,
	 * so the array holds only data pairs; i is sent under "befornext" as its decimal text.
	 */
	public static void ExamineOneBefOrNext(String account,String password,int id,int earnid,int i,HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurl + "/earn/ThirdPartyTask";
		String [] strings = {"account",account,"password",password,"id",String.valueOf(id),"earnid",String.valueOf(earnid),"befornext",String.valueOf(i)};
		HttpHelper.HttpPostParms(url, "ExamineOneBefOrNext", httpStatusListener, strings);
	}
	
	/**
	 * The stopwords argument is sent under the shorter key "stop"; id and type go out as decimal
	 * text.
	 */
	public static void ExamineUser(String account,String password,int id,int type,String words,String stopwords,HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurl + "/earn/ThirdPartyTask";
		String [] strings = {"account",account,"password",password,"id",String.valueOf(id),"type",String.valueOf(type),"words",words,"stop",stopwords};
		HttpHelper.HttpPostParms(url, "ExamineUser", httpStatusListener, strings);
	}
	
	/**
	 * The id parameter is sent under the key "earnid", not "id", ahead of the credentials.
	 */
	public static void GetDetail(int id,String account,String password,HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurl + "/earn/ThirdPartyTask";
		String [] strings = {"earnid",String.valueOf(id),"account",account,"password",password};
		HttpHelper.HttpPostParms(url, "GetDetail", httpStatusListener, strings);
	}
	
	public static void GetEarnText(String account,String password,int earnId,HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurl + "/earn/ThirdPartyTask";
		String [] strings = {"account",account,"password",password,"earnid",String.valueOf(earnId)};
		HttpHelper.HttpPostParms(url, "GetEarnText", httpStatusListener, strings);
	}
	
	/**
	 * Floats become text through String.valueOf, so a lat of 31.5f is sent as "31.5"; index is
	 * sent under "pindex", and version and groupid are copied as given.
	 */
	public static void GetList(String account,String password,float lat,float lng,int index,int type,String version,String groupid,HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurl + "/earn/ThirdPartyTask";
		String [] strings = {"account",account,"password",password,"pindex",String.valueOf(index),"lat",String.valueOf(lat),"lng",String.valueOf(lng),
				 			 "version",version,"type",String.valueOf(type),"groupid",groupid};
		HttpHelper.HttpPostParms(url, "GetList", httpStatusListener, strings);
	}
	
	/**
	 * Forwards the caller's Map as is to the task endpoint on theurlnew. The Map-based methods
	 * after this one have the same shape and differ only in path and in the final boolean, which
	 * is false here and true only in SubmitExchangeOrder within this class.
	 */
	public static void GetTask(Map params,HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurlnew + "/openapi/task";
	    HttpHelper.HttpPostParmsnew(url, true, httpStatusListener, params,false); 	
	}

	public static void GetNews(Map params,HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurlnew + "/openapi/news";
		HttpHelper.HttpPostParmsnew(url, true, httpStatusListener, params,false);
	}

	public static void GetWealthDetail(Map params,HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurlnew + "/openapi/task/income";
		HttpHelper.HttpPostParmsnew(url, true, httpStatusListener, params,false);
	}

	public static void GetGift(Map params,HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurlnew + "/openapi/task/gift";
		HttpHelper.HttpPostParmsnew(url, true, httpStatusListener, params,false);
	}

	public static void SubmitExchangeOrder(Map params,HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurlnew + "/openapi/task/order";
		// Unlike the other Map-based calls in this class, passes true as the last HttpPostParmsnew
		// argument.
		HttpHelper.HttpPostParmsnew(url, true, httpStatusListener, params,true);
	}

	/**
	 * Sends a single File through UploadFilenew; the path keeps its trailing slash.
	 */
	public static void UploadPic(File file,HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurlnew + "/file/upload/";
		HttpHelper.UploadFilenew(url, true, httpStatusListener, file,false);
	}

	/**
	 * Sends the same fields as GetEarnText and GetOneUnExamine; only the action name passed to
	 * HttpPostParms differs.
	 */
	public static void GetModelForEdit(String account,String password,int id,HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurl + "/earn/ThirdPartyTask";
		String [] strings = {"account",account,"password",password,"earnid",String.valueOf(id)};
		HttpHelper.HttpPostParms(url, "GetModelForEdit", httpStatusListener, strings);
	}
	
	public static void GetOneUnExamine(String account,String password,int id,HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurl + "/earn/ThirdPartyTask";
		String [] strings = {"account",account,"password",password,"earnid",String.valueOf(id)};
		HttpHelper.HttpPostParms(url, "GetOneUnExamine", httpStatusListener, strings);
	}
	
	/**
	 * The action name sent is "WbGetList", which is not the method's own name.
	 */
	public static void GetWBList(String account,String password,int type,int pageIndex,String version,HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurl + "/earn/ThirdPartyTask";
		String [] strings ={"account",account,"password",password,"type",String.valueOf(type),"pindex",String.valueOf(pageIndex),
					"version",version};
		HttpHelper.HttpPostParms(url, "WbGetList", httpStatusListener, strings);
	}
	
	/**
	 * Carries its action "WbExist" inside the array and uses the boolean overload of
	 * HttpPostParms.
	 */
	public static void GetWeiBoTask(String account,String password,HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurl + "/earn/ThirdPartyTask";
		String [] strings ={"action","WbExist","account",account,"password",password};
		HttpHelper.HttpPostParms(url, true, httpStatusListener, strings);
	}
	
	/**
	 * Serializes the step list and the phone model to JSON with a fresh Gson instance, so a null
	 * list or model is sent as the text "null". It then posts every field, together with the files
	 * named in fileList, through PostUploadFiles.
	 */
	public static void Modify(String account,String password,String addr,int days,int count,float lat,float lng,int types,List<Earn_Detail_Model> list,
					   Earn_Phone_Model earn_Phone_Model,ArrayList<String> fileList,HttpHelper.HttpStatusListener httpStatusListener){
		Gson mGson = new Gson();
		String liststring = mGson.toJson(list);
		String taskstring = mGson.toJson(earn_Phone_Model);
		String url  = HttpHelper.theurl+"/earn/ThirdPartyTask";
		// Matches Publish field for field except for the action value; version is the fixed
		// literal "19" and is not taken from a parameter.
		String[] strings = {"action","Modify","account",account,"password",password,"days",String.valueOf(days),"addr",addr,"count",String.valueOf(count),
							"type",String.valueOf(types),"lat",String.valueOf(lat),"lng",String.valueOf(lng),"steplist",
								liststring,"task",taskstring,"version","19"}; 
		HttpHelper.PostUploadFiles(url, true, httpStatusListener, fileList, strings);
	}
	
	/**
	 * Builds the same request as Modify but with the action "publish", written in lowercase; the
	 * JSON serialization, fixed version and file upload are identical.
	 */
	public static void Publish(String account,String password,String addr,int days,int count,float lat,float lng,int type,List<Earn_Detail_Model> list,
							   Earn_Phone_Model earn_Phone_Model,ArrayList<String> fileList,HttpHelper.HttpStatusListener httpStatusListener){
		
		Gson mGson = new Gson();
		String liststring = mGson.toJson(list);
		String taskstring = mGson.toJson(earn_Phone_Model);
		String url  = HttpHelper.theurl+"/earn/ThirdPartyTask";
		String[] strings = {"action","publish","account",account,"password",password,"days",String.valueOf(days),"addr",addr,"count",String.valueOf(count),
							"type",String.valueOf(type),"lat",String.valueOf(lat),"lng",String.valueOf(lng),"steplist",
								liststring,"task",taskstring,"version","19"}; 
		HttpHelper.PostUploadFiles(url, true, httpStatusListener, fileList, strings);
		
	}
	
	
	/**
	 * Wraps the single picture path in a new one-element list because PostUploadFiles takes a list
	 * of paths; the array carries only the action and the credentials.
	 */
	public static void PublishTaskPic(String account,String password,String pic,HttpHelper.HttpStatusListener httpStatusListener){
		ArrayList<String> belist = new ArrayList<String>();
		belist.add(pic);
		String url  = HttpHelper.theurl+"/earn/ThirdPartyTask";
		String [] strings = {"action","PublishTaskPic","account",account,"password",password};
		HttpHelper.PostUploadFiles(url, true, httpStatusListener, belist, strings);
	}

	
	/**
	 * Every value arrives as a string and goes out unchanged, but two keys are renamed: wbavater
	 * is sent as "wbavatar" and expl as "exists".
	 */
	public static void PublishWB(String account,String password,String type,String count,String version,String themoney,String condition,String wbid,String wbnickname,
						  String detail,String wbavater,String expl,HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurl + "/earn/ThirdPartyTask";
		String [] strings ={"action","WbPublish","account",account,"password",password,"type",type,"count",count,"version",version,
			   "themoney"	,themoney,"condition",condition,"wbid",wbid,"wbnickname",wbnickname,"detail",detail,"wbavatar",wbavater,"exists",expl};
		HttpHelper.HttpPostParms(url, true, httpStatusListener, strings);
	}
	
	/**
	 * Posts to MissionAction with the action "WbMissionSubmitFail"; taskid is sent under "earnid".
	 */
	public static void WbMissionRemove(String account,String password,String taskid,HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurl + "/earn/MissionAction";
		String [] strings ={"action","WbMissionSubmitFail","account",account,"password",password,"earnid",taskid};
		HttpHelper.HttpPostParms(url, true, httpStatusListener, strings);
	}
	
	/**
	 * The submitid argument is sent under the key "type", and taskid under "earnid".
	 */
	public static void WbMissionSubmit(String account,String password,String taskid,String submitid,HttpHelper.HttpStatusListener httpStatusListener){
		String url = HttpHelper.theurl + "/earn/MissionAction";
		String [] strings ={"action","WbMissionSubmit","account",account,"password",password,"earnid",taskid,"type",submitid};
		HttpHelper.HttpPostParms(url, true, httpStatusListener, strings);
	}
}
