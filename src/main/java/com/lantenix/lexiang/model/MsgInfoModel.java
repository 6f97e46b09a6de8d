/*
 * Holds one message record as six strings: content, a sender id, m_id, mark, a send time and a
 * task id. Each sits behind a plain getter and setter, and unset values stay null.
 */
package com.lantenix.lexiang.model;

public class MsgInfoModel
{
	private String content;
	private String from_user_id;
	private String m_id;
	private String mark;
	/**
	 * send_time is text in whatever form it was set, so ordering messages by it needs a parse
	 * first.
	 */
	private String send_time;
	private String task_id;
	public String getContent()
	{
		return content;
	}
	public String getFrom_user_id()
	{
		return from_user_id;
	}
	public String getM_id()
	{
		return m_id;
	}
	public String getMark()
	{
		return mark;
	}
	public String getSend_time()
	{
		return send_time;
	}
	public String getTask_id()
	{
		return task_id;
	}
	public void setContent(String content)
	{
		this.content = content;
	}
	public void setFrom_user_id(String from_user_id)
	{
		this.from_user_id = from_user_id;
	}
	public void setM_id(String m_id)
	{
		this.m_id = m_id;
	}
	public void setMark(String mark)
	{
		this.mark = mark;
	}
	public void setSend_time(String send_time)
	{
		this.send_time = send_time;
	}
	public void setTask_id(String task_id)
	{
		this.task_id = task_id;
	}
	
	
}
