/*
 * Holds one prize-grab entry, each part behind a plain getter and setter with no checks: a numeric
 * state, the prize text, how many grabs remain, an image address, a round label and a server time.
 */
package com.lantenix.lexiang.model;

/**
 * 抢奖品信息实体类
 * 
 */
public class QiangModel {

	private int state;
	private String prize;// 奖品
	private int frequency;// 可抢次数
	private String imgurl;
	private String round;// 轮次
	/**
	 * Kept as a long, so values beyond the int range fit.
	 */
	private long servertime;
	public int getFrequency() {
		return frequency;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getPrize() {
		return prize;
	}

	public String getRound() {
		return round;
	}

	
	public long getServertime() {
		return servertime;
	}

	public int getState() {
		return state;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public void setPrize(String prize) {
		this.prize = prize;
	}

	public void setRound(String round) {
		this.round = round;
	}

	
	public void setServertime(long servertime) {
		this.servertime = servertime;
	}

	public void setState(int state) {
		this.state = state;
	}

}
