/*
 * Holds a server reply's code, msg and items. Items stays as raw JSON text for the caller to parse
 * further.
 */
package com.lantenix.lexiang.commonlib.model;

import org.json.JSONObject;

public class MsgAndCode {
	private int code;
	private String items;
	private int lv;
	private String msg;

/**
 * Only keys that are present are copied, so a missing code stays 0. Bad JSON is swallowed, and the
 * model keeps whatever was set before the failure. The lv field is never filled from JSON here.
 */
public static MsgAndCode StringToModel(String data){
	MsgAndCode model = new MsgAndCode();
	try{
		JSONObject obj = new JSONObject(data);
		if(obj.has("code")){
			model.setcode(obj.getInt("code"));
		}
		if(obj.has("msg")){
			model.setmsg(obj.getString("msg"));
		}
		if(obj.has("items")){
			model.setitems(obj.getString("items"));
		}
	}catch(Exception E){
		
	}
	
	
	return model;
}
	
	
	public int getcode() {
		return code;
	}

	public String getitems() {
		return items;
	}

	public int getlv() {
		return lv;
	}

	public String getmsg() {
		return msg;
	}

	public void setcode(int code) {
		this.code = code;
	}

	public void setitems(String items) {
		this.items = items;
	}

	public void setlv(int lv) {
		this.lv = lv;
	}

	public void setmsg(String msg) {
		this.msg = msg;
	}
	
	/**
	 * These fields start as an empty string and 0, not null.
	 */
	public static class examodel{
		private String detail ="";
		private int id = 0;
		private String title= "";
		public String getdetail(){return detail;}
		public int getid(){return id;}
		public String gettitle(){return title;}
		public void setdetail(String detail){this.detail=detail;}
		public void setid(int id){this.id=id;}
		public void settitle(String title){this.title=title;}
	}

}
