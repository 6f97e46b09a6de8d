/*
 * Holds one detail step record: an id, a required flag, a step type, an image URL, a button label,
 * a JSON string and detail text, all set and read independently.
 */
package com.lantenix.lexiang.model;

import java.io.Serializable;

/**
 * Serializable, and every field is a primitive or a String, so the whole object can go through
 * Java serialization with no extra handling.
 */
public class Earn_Detail_Model implements Serializable{
	private int id;
	
	public int getid() {
		return id;
	}
	
	private boolean Required;
	
	public boolean getRequired() {
		return Required;
	}
	
	private int steptype;
	
	public int getsteptype() {
		return steptype;
	}
	
	private String imgurl;
	
	public String getimgurl() {
		return imgurl;
	}
	
	private String btnname;
	
	public String getbtnname() {
		return btnname;
	}
	
	private String jsonstr;
	
	public String getjsonstr() {
		return jsonstr;
	}
	
	private String detail;
	
	public String getdetail() {
		return detail;
	}
	
	public void setRequired(boolean value) {
		this.Required = value;
	}
	
	public void setsteptype(int value) {
		this.steptype = value;
	}
	
	public void setimgurl(String value) {
		this.imgurl = value;
	}
	
	public void setbtnname(String value) {
		this.btnname = value;
	}
	
	public void setjsonstr(String value) {
		this.jsonstr = value;
	}
	
	public void setdetail(String value) {
		this.detail = value;
	}
	
	public void setid(int id) {
		this.id = id;
	}
}
