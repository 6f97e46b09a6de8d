/*
 * Holds four string values for one image entry, with path and thum_path side by side. The plain
 * getters and setters neither check nor copy anything, so unset values read back as null.
 */
package com.lantenix.lexiang.model;

public class DocumentDetailImageList 
{
	private String aid;
	private String path;
	private String thum_path;
	private String uid;
	public String getAid()
	{
		return aid;
	}
	public String getPath()
	{
		return path;
	}
	public String getThum_path()
	{
		return thum_path;
	}
	public String getUid()
	{
		return uid;
	}
	public void setAid(String aid)
	{
		this.aid = aid;
	}
	public void setPath(String path)
	{
		this.path = path;
	}
	public void setThum_path(String thum_path)
	{
		this.thum_path = thum_path;
	}
	public void setUid(String uid)
	{
		this.uid = uid;
	}
	
}
