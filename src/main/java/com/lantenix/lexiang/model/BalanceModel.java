/*
 * Holds one balance record as three Strings (a time, an amount and a type), read and written
 * through plain accessors with no parsing.
 */
package com.lantenix.lexiang.model;

public class BalanceModel {
	private String time;
	
	public String gettime() {
		return time;
	}
	
	private String balance;
	
	public String getbalance() {
		return balance;
	}
	
	private String type;
	
	public String gettype() {
		return type;
	}
	
	public void settime(String value) {
		this.time = value;
	}
	
	public void setbalance(String value) {
		this.balance = value;
	}
	
	public void settype(String value) {
		this.type = value;
	}
}
