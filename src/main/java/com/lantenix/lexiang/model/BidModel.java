/*
 * Holds three string values for one record behind plain getters and setters. Nothing is checked or
 * converted, so each field stays null until its setter is called.
 */
package com.lantenix.lexiang.model;

public class BidModel
{
	private String bidprice;
	private String taskname;
	private String timearea;

	public String getBidprice()
	{
		return bidprice;
	}

	public String getTaskname()
	{
		return taskname;
	}

	public String getTimearea()
	{
		return timearea;
	}

	public void setBidprice(String bidprice)
	{
		this.bidprice = bidprice;
	}

	public void setTaskname(String taskname)
	{
		this.taskname = taskname;
	}

	public void setTimearea(String timearea)
	{
		this.timearea = timearea;
	}

	
}
