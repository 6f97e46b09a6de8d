/*
 * Holds one scratch card purchase record: the card id, its text, picture address, purchase time,
 * amount and memo, the red-packet figures, and a payment status. It extends BaseModel, and each of
 * its ten fields is marked @Expose, so Gson configured to honor only exposed fields still maps
 * them all.
 */
package com.lantenix.lexiang.model;

import com.google.gson.annotations.Expose;
import com.lantenix.lexiang.commonlib.model.BaseModel;

/**
 * 刮刮卡model
 * 
 */
public class ScratchcardModel extends BaseModel {

	/** 购买id */
	@Expose
	private int cardid;
	/** 购买的内容 */
	@Expose
	private String scratch_text;
	/** 购买的图片地址 */
	@Expose
	private String picurl;
	/** 购买时间 */
	@Expose
	private String buy_time;
	/** 金额 */
	@Expose
	private int amount;
	/** 购买的附加信息 */
	@Expose
	private String memo;
	/** 可领红包人数 */
	@Expose
	private int receive_people;
	/** 已领取红包金额 */
	@Expose
	private int received_amount;
	/** 已领取红包数 */
	@Expose
	private int received_num;
	/** 支付状态 */
	@Expose
	private int pay_status;

	/**
	 * amount and received_amount are ints whose unit is not stated here. Nothing in this class
	 * relates received_amount to amount or received_num to receive_people.
	 */
	public int getAmount() {
		return amount;
	}

	/**
	 * The purchase time stays a string and is not parsed into a date.
	 */
	public String getBuy_time() {
		return buy_time;
	}

	public int getCardid() {
		return cardid;
	}

	public String getMemo() {
		return memo;
	}

	public int getPay_status() {
		return pay_status;
	}

	public String getPicurl() {
		return picurl;
	}

	public int getReceive_people() {
		return receive_people;
	}

	public int getReceived_amount() {
		return received_amount;
	}

	public int getReceived_num() {
		return received_num;
	}

	public String getScratch_text() {
		return scratch_text;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setBuy_time(String buy_time) {
		this.buy_time = buy_time;
	}

	public void setCardid(int cardid) {
		this.cardid = cardid;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setPay_status(int pay_status) {
		this.pay_status = pay_status;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public void setReceive_people(int receive_people) {
		this.receive_people = receive_people;
	}

	public void setReceived_amount(int received_amount) {
		this.received_amount = received_amount;
	}

	public void setReceived_num(int received_num) {
		this.received_num = received_num;
	}

	public void setScratch_text(String scratch_text) {
		this.scratch_text = scratch_text;
	}

}
