/*
 * Holds three string values behind plain getters and setters, with points kept as text. Unset
 * fields read back as null.
 */
package com.lantenix.lexiang.model;

public class FillRankModel
{
	private String face;
	private String points;
	private String uname;
	public String getFace()
	{
		return face;
	}
	public String getPoints()
	{
		return points;
	}
	public String getUname()
	{
		return uname;
	}
	public void setFace(String face)
	{
		this.face = face;
	}
	public void setPoints(String points)
	{
		this.points = points;
	}
	public void setUname(String uname)
	{
		this.uname = uname;
	}
	
}
