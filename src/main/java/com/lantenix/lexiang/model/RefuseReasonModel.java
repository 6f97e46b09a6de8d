package com.lantenix.lexiang.model;

/**
 * One reason a publisher can give for refusing a task order.
 */
public class RefuseReasonModel {

	private String reason;

	public String getReason() {
		return reason;
	}
}
