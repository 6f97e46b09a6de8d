package com.lantenix.lexiang.model;

import com.google.gson.annotations.Expose;
import com.lantenix.lexiang.commonlib.model.BaseModel;

/**
 * One message of the user's message list (/user/Message). type "0" is a system notice, "10" a
 * document message (task_id holds the document id); other types point at a task (task_id,
 * task_type, shareChannel). status "0" marks an unread message. Parsed with Gson's
 * excludeFieldsWithoutExposeAnnotation, so every field is exposed.
 */
public class NewsModel extends BaseModel {

	@Expose
	private String m_id;
	@Expose
	private String type;
	@Expose
	private String content;
	@Expose
	private String task_id;
	@Expose
	private String task_type;
	@Expose
	private String shareChannel;
	@Expose
	private String from_name;
	@Expose
	private String from_user_id;
	@Expose
	private String send_time;
	@Expose
	private String pic;
	@Expose
	private String status;

	public String getM_id() {
		return m_id;
	}

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public String getTask_id() {
		return task_id;
	}

	public String getTask_type() {
		return task_type;
	}

	public String getShareChannel() {
		return shareChannel;
	}

	public String getFrom_name() {
		return from_name;
	}

	public String getFrom_user_id() {
		return from_user_id;
	}

	public String getSend_time() {
		return send_time;
	}

	public String getPic() {
		return pic;
	}

	public String getStatus() {
		return status;
	}
}
