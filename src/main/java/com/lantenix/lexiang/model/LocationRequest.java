/*
 * Gathers the parameters of one location query as plain fields with no defaults or checks:
 * coordinates, search text, paging, radius and output options. Each getter returns exactly what
 * the matching setter stored, so an unset value comes back as null.
 */
package com.lantenix.lexiang.model;

public class LocationRequest
{
	private String ak;
	private String filter;
	/**
	 * Coordinates are strings, so they are passed on exactly as given, with no range or format
	 * checks.
	 */
	private String lat;
	private String lng;
	private String output;
	/**
	 * Boxed, like page_size and radius, so null means unset. Auto-unboxing a null here into an int
	 * or float throws NullPointerException.
	 */
	private Integer page_num;
	private Integer page_size;
	private String query;
	private Float radius;
	private String scope;
	private String tag;
	public String getAk()
	{
		return ak;
	}
	public String getFilter()
	{
		return filter;
	}
	public String getLat()
	{
		return lat;
	}
	public String getLng()
	{
		return lng;
	}
	public String getOutput()
	{
		return output;
	}
	public Integer getPage_num()
	{
		return page_num;
	}
	public Integer getPage_size()
	{
		return page_size;
	}
	public String getQuery()
	{
		return query;
	}
	public Float getRadius()
	{
		return radius;
	}
	public String getScope()
	{
		return scope;
	}
	public String getTag()
	{
		return tag;
	}
	public void setAk(String ak)
	{
		this.ak = ak;
	}
	public void setFilter(String filter)
	{
		this.filter = filter;
	}
	public void setLat(String lat)
	{
		this.lat = lat;
	}
	public void setLng(String lng)
	{
		this.lng = lng;
	}
	public void setOutput(String output)
	{
		this.output = output;
	}
	public void setPage_num(Integer page_num)
	{
		this.page_num = page_num;
	}
	public void setPage_size(Integer page_size)
	{
		this.page_size = page_size;
	}
	public void setQuery(String query)
	{
		this.query = query;
	}
	public void setRadius(Float radius)
	{
		this.radius = radius;
	}
	public void setScope(String scope)
	{
		this.scope = scope;
	}
	public void setTag(String tag)
	{
		this.tag = tag;
	}
	
	
}
