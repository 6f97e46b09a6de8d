/*
 * Holds one listing record with many independent fields: ids for the item, its group and a pid, a
 * name and money text, descriptions and images, time fields, counts, status and review values, a
 * location, and an optional Earn_Phone_Extends with further fields. Every member is a plain getter
 * or setter. Unset fields keep Java defaults: 0, 0.0f, false or null.
 */
package com.lantenix.lexiang.model;

import java.io.Serializable;

/**
 * Serializable. Every field is a primitive, a String or the Serializable Earn_Phone_Extends, so
 * the whole object graph can be written out.
 */
public class Earn_Phone_Model implements Serializable{
	private int id;
	
	public int getid() {
		return id;
	}
	
	private String prizename;
	
	public String getprizename() {
		return prizename;
	}
	
	private String themoney;
	
	public String getthemoney() {
		return themoney;
	}
	
	private String detail;
		
	public String getdetail() {
		return detail;
	}
	
	private String imgurl;
	
	public String getimgurl() {
		return imgurl;
	}
	
	private String thetime;
	
	public String getthetime() {
		return thetime;
	}
	
	private int review;
	
	public int getreview() {
		return review;
	}
	
	private String missionrequire;
	
	public String getmissionrequire() {
		return missionrequire;
	}
	
	private int status;
	
	public int getstatus() {
		return status;
	}
	
	private boolean wenjuan;
	
	public boolean getwenjuan() {
		return wenjuan;
	}
	
	private int groupid;
	
	public int getgroupid() {
		return groupid;
	}
	
	private int pid;
	
	public int getPid() {
		return pid;
	}
	
	public void setPid(int value) {
		this.pid = value;
	}
	
	/**
	 * All images sit in one String, and nothing in this class splits it into parts.
	 */
	private String imglist;
	
	public String getImglist() {
		return imglist;
	}
	
	public void setImglist(String value) {
		this.imglist = value;
	}
	
	private String forrbid;
	
	public String getForrbid() {
		return forrbid;
	}
	
	public void setForrbid(String value) {
		this.forrbid = value;
	}
	
	private int type;
	
	public int getType() {
		return type;
	}
	
	public void setType(int value) {
		this.type = value;
	}
	
	private String showtime;
	
	public String getShowtime() {
		return showtime;
	}
	
	public void setShowtime(String value) {
		this.showtime = value;
	}
	
	private String condition;
	
	public String getcondition() {
		return condition;
	}
	
	private String day;
	
	public String getDay() {
		return day;
	}
	
	public void setDay(String value) {
		this.day = value;
	}
	
	/**
	 * count and day are kept as Strings, not numbers, so no parsing or range check happens here.
	 */
	private String count;
	
	public String getCount() {
		return count;
	}
	
	public void setCount(String value) {
		this.count = value;
	}
	
	/**
	 * A float keeps about 7 significant digits, so a coordinate such as 116.397128 is held only to
	 * about five decimal places, roughly one metre.
	 */
	private float lat;
	
	public float getLat() {
		return lat;
	}
	
	public void setLat(float value) {
		this.lat = value;
	}
	
    private float lng;
	
	public float getLng() {
		return lng;
	}
	
	public void setLng(float value) {
		this.lng = value;
	}
    
    private String pname;
	
	public String getPname() {
		return pname;
	}
	
	public void setPname(String value) {
		this.pname = value;
	}
	
	/**
	 * Null until setextendmodel is called, so code reading its fields must expect null.
	 */
	private Earn_Phone_Extends extendmodel;
	
	public Earn_Phone_Extends getextendmodel() {
		return extendmodel;
	}
	
	public void setid(int value) {
		this.id = value;
	}
	
	public void setprizename(String value) {
		this.prizename = value;
	}
	
	public void setthemoney(String value) {
		this.themoney = value;
	}
	
	public void setdetail(String value) {
		this.detail = value;
	}
	
	public void setimgurl(String value) {
		this.imgurl = value;
	}
	
	public void setthetime(String value) {
		this.thetime = value;
	}
	
	public void setreview(int value) {
		this.review = value;
	}
	
	public void setmissionrequire(String value) {
		this.missionrequire = value;
	}
	
	public void setstatus(int value) {
		this.status = value;
	}
	
	public void setwenjuan(boolean value) {
		this.wenjuan = value;
	}
	
	public void setgroupid(int value) {
		this.groupid = value;
	}
	
	public void setcondition(String value) {
		this.condition = value;
	}
	
	public void setextendmodel(Earn_Phone_Extends value) {
		this.extendmodel = value;
	}
}
