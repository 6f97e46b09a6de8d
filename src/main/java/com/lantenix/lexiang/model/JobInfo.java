/*
 * Holds an int id and pass, plus time and title strings. The int fields default to 0 rather than
 * null, so an unset entry reads back as 0.
 */
package com.lantenix.lexiang.model;

public class JobInfo
{
	private int id;
	private int pass;
	private String time;
	private String title;
	public int getid()
	{
		return id;
	}
	public int getpass()
	{
		return pass;
	}
	public String gettime()
	{
		return time;
	}
	public String gettitle()
	{
		return title;
	}
	public void setid(int id)
	{
		this.id = id;
	}
	public void setpass(int pass)
	{
		this.pass = pass;
	}
	public void settime(String time)
	{
		this.time = time;
	}
	public void settitle(String title)
	{
		this.title = title;
	}
	
}
