/*
 * Holds one message entry with two ints and four strings behind lowercase-named accessors. Ints
 * default to 0 and strings to null until set.
 */
package com.lantenix.lexiang.model;

public class OfflineMsg
{
	private int ID;
	private String Msg;
	private String name;
	private String thetime;
	private int type;
	private String url;
	public int getID()
	{
		return ID;
	}
	public String getMsg()
	{
		return Msg;
	}
	public String getname()
	{
		return name;
	}
	public String getthetime()
	{
		return thetime;
	}
	public int gettype()
	{
		return type;
	}
	public String geturl()
	{
		return url;
	}
	public void setID(int ID)
	{
		this.ID = ID;
	}
	public void setMsg(String msg)
	{
		// The field Msg differs from the parameter msg only in case, so this assignment reaches
		// the field without a this. prefix.
		Msg = msg;
	}
	public void setname(String name)
	{
		this.name = name;
	}
	public void setthetime(String thetime)
	{
		this.thetime = thetime;
	}
	public void settype(int type)
	{
		this.type = type;
	}
	public void seturl(String url)
	{
		this.url = url;
	}
	
}
