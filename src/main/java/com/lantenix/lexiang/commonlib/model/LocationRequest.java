/*
 * Request bean for a map location and place search, with no validation and no defaults, so every
 * unset field stays null. Coordinates are kept as strings. Paging and radius use boxed Integer and
 * Float, so an unset value can be told apart from zero.
 */
package com.lantenix.lexiang.commonlib.model;

/**
 * 百度定位地理编码POJO 请求POJO
 *
 */
public class LocationRequest {

	private String ak;/*访问应用的AK*/
	private String filter;/*检索结果内容过滤*/
	/**
	 * Both coordinates are plain text, so neither format nor range is checked here.
	 */
	private String lat;/*纬度坐标位置*/
	private String lng;/*经度坐标位置*/
	private String output;/*输出格式类型*/
	/**
	 * Both paging fields may be null, so unboxing them without a check throws.
	 */
	private Integer page_num;/*分页页码*/
	private Integer page_size;/*单次召回POI数量*/
	private String query;/*检索关键字*/
	private Float radius;/*检索中心点的范围半径*/
	private String scope;/*检索结果详细程序*/
	private String tag;/*检索POI关键字*/

	public String getAk() {
		return ak;
	}

	public String getFilter() {
		return filter;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getOutput() {
		return output;
	}

	public Integer getPage_num() {
		return page_num;
	}

	public Integer getPage_size() {
		return page_size;
	}

	public String getQuery() {
		return query;
	}

	public Float getRadius() {
		return radius;
	}

	public String getScope() {
		return scope;
	}

	public String getTag() {
		return tag;
	}

	public void setAk(String ak) {
		this.ak = ak;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public void setOutput(String output) {
		this.output = output;
	}

	public void setPage_num(Integer page_num) {
		this.page_num = page_num;
	}

	public void setPage_size(Integer page_size) {
		this.page_size = page_size;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public void setRadius(Float radius) {
		this.radius = radius;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}


}
