/*
 * Holds one group entry: an id, an item count, an image URL, a name and a money amount. The amount
 * is kept as a String, so no arithmetic or formatting happens here. Unlike the other models it is
 * not Serializable.
 */
package com.lantenix.lexiang.model;

public class Earn_Group_Model {
	private int id;
	
	public int getid() {
		return id;
	}
	
	private int count;
	
	public int getcount() {
		return count;
	}
	
	private String groupimg;
	
	public String getgroupimg() {
		return groupimg;
	}
	
	private String groupname;
	
	public String getgroupname() {
		return groupname;
	}
	
	private String themoney;
	
	public String getthemoney() {
		return themoney;
	}
	
	public void setid(int value) {
		this.id = value;
	}
	
	public void setcount(int value) {
		this.count = value;
	}
	
	public void setgroupimg(String value) {
		this.groupimg = value;
	}
	
	public void setgroupname(String value) {
		this.groupname = value;
	}
	
	public void setthemoney(String value) {
		this.themoney = value;
	}
}
