/*
 * Holds extra fields that hang off an Earn_Phone_Model through its extendmodel property. These are
 * a signprice and early text, a status, an inorout value, an earnid, a download URL, an app
 * package name and an integer allmoney.
 */
package com.lantenix.lexiang.model;

import java.io.Serializable;

/**
 * Must stay Serializable: Earn_Phone_Model is Serializable and holds this type as a field. If this
 * type were not serializable, serializing a model with a non-null extendmodel would fail with
 * NotSerializableException.
 */
public class Earn_Phone_Extends implements Serializable {
	private String signprice;
	
	public String getsignprice() {
		return signprice;
	}
	
	private String early;
	
	public String getearly() {
		return early;
	}
	
	private int status;
	
	public int getstatus() {
		return status;
	}
	
	private int inorout;
	
	public int getinorout() {
		return inorout;
	}
	
	private int earnid;
	
	public int getearnid() {
		return earnid;
	}
	
	private String downurl;
	
	public String getdownurl() {
		return downurl;
	}
	
	private String apppackage;
	
	public String getapppackage() {
		return apppackage;
	}
	
	private int allmoney;
	
	public int getallmoney() {
		return allmoney;
	}
	
	public void setsignprice(String value) {
		this.signprice = value;
	}
	
	public void setearly(String value) {
		this.early = value;
	}
	
	public void setstatus(int value) {
		this.status = value;
	}
	
	public void setinorout(int value) {
		this.inorout = value;
	}
	
	public void setearnid(int value) {
		this.earnid = value;
	}
	
	public void setdownurl(String value) {
		this.downurl = value;
	}
	
	public void setapppackage(String value) {
		this.apppackage = value;
	}
	
	public void setallmoney(int value) {
		this.allmoney = value;
	}
}
