/*
 * Describes one recommended app, held in private fields with plain getters and setters: its title,
 * package name, id, icon, description, download price, two links, download and install flags and
 * source. Unlike the Gson-annotated models, it has no annotations and no parent class.
 */
package com.lantenix.lexiang.model;

/**
 * 推荐应用模型
 * 
 */
public class RecommendAppModel {
	/** 应用标题名称 */
	private String title;
	/** 佣金显示 */
	private String num;
	/** 包名 */
	private String packagename;
	/** 应用id */
	private int aid;
	/** 应用icon地址 */
	private String logo;
	/** 介绍说明 */
	private String synopsis;
	/** 下载价格 */
	private int downloadprice;
	/** 下载页面链接 */
	private String link1;
	/** 应用下载连接 */
	private String link2;
	/** 是否下载 */
	private int isdown;
	/** 是否安装 */
	private int isinstall;
	/** 来源 */
	private String source;

	public int getAid() {
		return aid;
	}

	public int getDownloadprice() {
		return downloadprice;
	}

	/**
	 * isdown and isinstall are ints rather than booleans, and the class gives no meaning to
	 * particular values, so the caller's convention decides what counts as downloaded or
	 * installed.
	 */
	public int getIsdown() {
		return isdown;
	}

	public int getIsinstall() {
		return isinstall;
	}

	public String getLink1() {
		return link1;
	}

	public String getLink2() {
		return link2;
	}

	public String getLogo() {
		return logo;
	}

	/**
	 * num is the commission text while downloadprice is an int, and the two are never converted
	 * into each other here.
	 */
	public String getNum() {
		return num;
	}

	public String getPackagename() {
		return packagename;
	}

	public String getSource() {
		return source;
	}

	public String getSynopsis() {
		return synopsis;
	}

	public String getTitle() {
		return title;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public void setDownloadprice(int downloadprice) {
		this.downloadprice = downloadprice;
	}

	public void setIsdown(int isdown) {
		this.isdown = isdown;
	}

	public void setIsinstall(int isinstall) {
		this.isinstall = isinstall;
	}

	public void setLink1(String link1) {
		this.link1 = link1;
	}

	public void setLink2(String link2) {
		this.link2 = link2;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setSynopsis(String synopsis) {
		this.synopsis = synopsis;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
