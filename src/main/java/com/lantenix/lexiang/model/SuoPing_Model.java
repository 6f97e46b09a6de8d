/*
 * Holds one lock screen entry, all as private fields behind getters and setters with no logic and
 * no annotations: ids, title, type, price, image address, detail text, show and update times, type
 * and parent names, and a random value.
 */
package com.lantenix.lexiang.model;

/**
 * 锁屏 Model
 * 
 */
public class SuoPing_Model {
	private int id;
	private String title;
	private int type;
	private int hid;
	private int pid;
	private String price;
	private String imgurl;
	private String detail;
	private String showtime;
	private String updtime;
	private String tname;
	private String pname;
	private int ppid;
	private int random;

	public String getDetail() {
		return detail;
	}

	public int getHid() {
		return hid;
	}

	public int getId() {
		return id;
	}

	public String getImgurl() {
		return imgurl;
	}

	public int getPid() {
		return pid;
	}

	public String getPname() {
		return pname;
	}

	public int getPpid() {
		return ppid;
	}

	/**
	 * Price is text while the ids and type are ints, so no arithmetic on price happens here.
	 */
	public String getPrice() {
		return price;
	}

	/**
	 * random is only stored and returned; this class never generates it.
	 */
	public int getRandom() {
		return random;
	}

	/**
	 * showtime and updtime are strings and are not parsed or compared here.
	 */
	public String getShowtime() {
		return showtime;
	}

	public String getTitle() {
		return title;
	}

	public String getTname() {
		return tname;
	}

	public int getType() {
		return type;
	}

	public String getUpdtime() {
		return updtime;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setHid(int hid) {
		this.hid = hid;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public void setPpid(int ppid) {
		this.ppid = ppid;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setRandom(int random) {
		this.random = random;
	}

	public void setShowtime(String showtime) {
		this.showtime = showtime;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUpdtime(String updtime) {
		this.updtime = updtime;
	}

}
