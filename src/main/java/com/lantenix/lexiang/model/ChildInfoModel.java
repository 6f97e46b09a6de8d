/*
 * Plain mutable holder of five string fields with one getter and one setter each. Nothing is
 * validated or converted, and unset fields read back as null.
 */
package com.lantenix.lexiang.model;

public class ChildInfoModel
{
	private String face;
	/**
	 * Kept as a String, so any time format passes through unchanged and callers must parse it
	 * themselves.
	 */
	private String r_addtime;
	private String sex;
	private String uid;
	private String uname;
	public String getFace()
	{
		return face;
	}
	public String getR_addtime()
	{
		return r_addtime;
	}
	public String getSex()
	{
		return sex;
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
	public void setR_addtime(String r_addtime)
	{
		this.r_addtime = r_addtime;
	}
	public void setSex(String sex)
	{
		this.sex = sex;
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
