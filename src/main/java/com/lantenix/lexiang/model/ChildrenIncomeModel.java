/*
 * Plain mutable holder of six string fields with one getter and one setter each. Values are stored
 * exactly as given, and unset fields read back as null.
 */
package com.lantenix.lexiang.model;

public class ChildrenIncomeModel
{
	private String face;
	/**
	 * Stored as a String rather than a number, so arithmetic or sorting needs an explicit parse
	 * that handles null or non-numeric text.
	 */
	private String point;
	private String sex;
	private String time;
	private String uid;
	private String uname;
	public String getFace()
	{
		return face;
	}
	public String getPoint()
	{
		return point;
	}
	public String getSex()
	{
		return sex;
	}
	public String getTime()
	{
		return time;
	}
	public String getUid()
	{
		return uid;
	}
	public String getUname()
	{
		return uname;
	}
	public void setFace(String face)
	{
		this.face = face;
	}
	public void setPoint(String point)
	{
		this.point = point;
	}
	public void setSex(String sex)
	{
		this.sex = sex;
	}
	public void setTime(String time)
	{
		this.time = time;
	}
	public void setUid(String uid)
	{
		this.uid = uid;
	}
	public void setUname(String uname)
	{
		this.uname = uname;
	}

}
