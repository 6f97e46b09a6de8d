/*
 * Holds three two-letter string fields, a uid and a long servertime behind plain accessors.
 * Nothing is parsed or checked.
 */
package com.lantenix.lexiang.model;

public class PaiHangModel
{
	private String jf;
	private String jl;
	private String mc;
	/**
	 * A primitive long, so an unset value reads back as 0 rather than null.
	 */
	private long servertime;
	private String uid;
	public String getJf()
	{
		return jf;
	}
	public String getJl()
	{
		return jl;
	}
	public String getMc()
	{
		return mc;
	}
	public long getServertime()
	{
		return servertime;
	}
	public String getUid()
	{
		return uid;
	}
	public void setJf(String jf)
	{
		this.jf = jf;
	}
	public void setJl(String jl)
	{
		this.jl = jl;
	}
	public void setMc(String mc)
	{
		this.mc = mc;
	}
	public void setServertime(long servertime)
	{
		this.servertime = servertime;
	}
	public void setUid(String uid)
	{
		this.uid = uid;
	}
	
}
