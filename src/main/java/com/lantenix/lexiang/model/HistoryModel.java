/*
 * A plain holder with one setter per field and no getters, so values only go in through the
 * setters.
 */
package com.lantenix.lexiang.model;

/**
 * One row of the locally kept history of opened jobs (table HistoryJobList).
 */
public class HistoryModel {

	/**
	 * jobid and pid are the only int fields; every other field, including time and showtime, is a
	 * String.
	 */
	private int jobid;
	private String title;
	private String prize;
	private String ad;
	private String time;
	private String pname;
	private int pid;
	private String showtime;
	private String none;

	public void setJobid(int jobid) {
		this.jobid = jobid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPrize(String prize) {
		this.prize = prize;
	}

	public void setAd(String ad) {
		this.ad = ad;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setShowtime(String showtime) {
		this.showtime = showtime;
	}

	public void setNone(String none) {
		this.none = none;
	}
}
