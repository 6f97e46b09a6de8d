package com.lantenix.lexiang.model;

/**
 * One reason a publisher can give for refusing a task order.
 */
public class RefuseReasonModel {

	private String id;
	private String reason;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
