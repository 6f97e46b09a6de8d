package com.lantenix.lexiang.model;

/**
 * One row of the locally kept history of opened jobs (table HistoryJobList).
 */
public class HistoryModel {

	private int jobid;
	private String title;
	private String prize;
	private String ad;
	private String time;
	private String pname;
	private int pid;
	private String showtime;
	private String none;

	public int getJobid() {
		return jobid;
	}

	public void setJobid(int jobid) {
		this.jobid = jobid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrize() {
		return prize;
	}

	public void setPrize(String prize) {
		this.prize = prize;
	}

	public String getAd() {
		return ad;
	}

	public void setAd(String ad) {
		this.ad = ad;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getShowtime() {
		return showtime;
	}

	public void setShowtime(String showtime) {
		this.showtime = showtime;
	}

	public String getNone() {
		return none;
	}

	public void setNone(String none) {
		this.none = none;
	}
}
