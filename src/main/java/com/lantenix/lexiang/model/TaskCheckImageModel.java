/*
 * Carries one picture a user submitted for a task: the submission id, the submitting user's id and
 * name, the task id, the picture address and the submission time, all held as plain strings with
 * getters and setters. Every field is marked @Expose, so a Gson instance built to skip unexposed
 * fields still reads and writes all six.
 */
package com.lantenix.lexiang.model;

import com.google.gson.annotations.Expose;

/**
 * 做任务单张图片
 * 
 */
public class TaskCheckImageModel {
	/** id */
	@Expose
	private String o_id;
	/** 用户id */
	@Expose
	private String o_uid;
	/** 用户姓名 */
	@Expose
	private String o_uname;
	/** 任务对应的id */
	@Expose
	private String t_id;
	/** 提交图片的地址 */
	@Expose
	private String o_task_script;
	/** 任务提交时间 */
	@Expose
	private String o_task_time;

	/**
	 * All ids, including o_uid and t_id, are strings and are never parsed here.
	 */
	public String getO_id() {
		return o_id;
	}

	public String getO_task_script() {
		return o_task_script;
	}

	public String getO_task_time() {
		return o_task_time;
	}

	public String getO_uid() {
		return o_uid;
	}

	public String getO_uname() {
		return o_uname;
	}

	public String getT_id() {
		return t_id;
	}

	public void setO_id(String o_id) {
		this.o_id = o_id;
	}

	public void setO_task_script(String o_task_script) {
		this.o_task_script = o_task_script;
	}

	public void setO_task_time(String o_task_time) {
		this.o_task_time = o_task_time;
	}

	public void setO_uid(String o_uid) {
		this.o_uid = o_uid;
	}

	public void setO_uname(String o_uname) {
		this.o_uname = o_uname;
	}

	public void setT_id(String t_id) {
		this.t_id = t_id;
	}
}
