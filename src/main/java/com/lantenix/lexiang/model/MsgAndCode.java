/*
 * Holds a parsed response envelope with a numeric code, a message and an items payload kept as
 * text, plus an lv value. StringToModel builds it from JSON, and examodel is a separate small
 * record.
 */
package com.lantenix.lexiang.model;

import org.json.JSONObject;

public class MsgAndCode{
	private int code;
	
	public int getcode() {return code;}
	
	private String msg;
	
	public String getmsg() {return msg;}
	
	private String items;
	
	public String getitems() {return items;}
	
	private int lv;
	public int getlv(){return this.lv;}
	public void setlv(int lv){ this.lv=lv;}
	public void setcode(int code) {this.code = code;}
	
	public void setitems(String items) {this.items = items;}
	
	public void setmsg(String msg) {this.msg = msg;}
	
	
	/**
	 * Reads code, msg and items in that order, each only if its key exists; absent keys leave 0 or
	 * null. Any exception is swallowed and the partly filled model is returned. For example, with
	 * {"code":"x","msg":"m"} the getInt call fails first, so msg stays null. lv is never set here.
	 */
	public static MsgAndCode StringToModel(String jsonstring) {
		 MsgAndCode model = new MsgAndCode();
		try{
			 JSONObject object = new JSONObject(jsonstring);
			 
			 if (object.has("code")) {
				 model.setcode(object.getInt("code"));
			 }
						
			 if (object.has("msg")) {
				 model.setmsg(object.getString("msg"));
			 }
			 
			 if (object.has("items")) {
				 model.setitems(object.getString("items"));
			 }
		}catch (Exception e) {
		 }
		
		return model;
	}

	
	/**
	 * Fields start at 0 and "", so the getters return empty text rather than null until a setter
	 * changes them.
	 */
	public static class examodel{
		
		private int id=0;
		public int getid(){return this.id;};
		
		private String detail="";
		public String getdetail(){return this.detail;}
		
		private String title="";
		public String gettitle(){return this.title;}
		
		public void setid(int id){ this.id=id; }
		public void setdetail(String detail){ this.detail=detail;}
		public void settitle(String title){this.title=title;}
		
	}
	
}
