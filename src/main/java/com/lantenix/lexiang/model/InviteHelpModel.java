/*
 * Holds two Integer and two String values. The Integer fields are boxed, so they stay null until
 * set, and unboxing either to int before then throws NullPointerException.
 */
package com.lantenix.lexiang.model;

public class InviteHelpModel
{
	private Integer jiangli;
	private Integer num;
	private String rankinfo;
	private String shouyi;
	public Integer getJiangli()
	{
		return jiangli;
	}
	public Integer getNum()
	{
		return num;
	}
	public String getRankinfo()
	{
		return rankinfo;
	}
	public String getShouyi()
	{
		return shouyi;
	}
	public void setJiangli(Integer jiangli)
	{
		this.jiangli = jiangli;
	}
	public void setNum(Integer num)
	{
		this.num = num;
	}
	public void setRankinfo(String rankinfo)
	{
		this.rankinfo = rankinfo;
	}
	public void setShouyi(String shouyi)
	{
		this.shouyi = shouyi;
	}
	
}
