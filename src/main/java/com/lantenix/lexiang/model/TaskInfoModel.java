/*
 * Holds a task's details as string fields and builds them from JSON object text through the static
 * StringToModel, which copies each known key into the matching setter. All fields are strings,
 * including prices, counts and times, so callers parse them as needed. StringToModel never returns
 * null: it starts from an empty model and returns it even when parsing stops early. A caller can
 * therefore tell a failed parse from a task whose keys were absent only by checking fields for
 * null.
 */
package com.lantenix.lexiang.model;

import org.json.JSONObject;

/**
 * 任务详情model
 * 
 */
public class TaskInfoModel {

	/**
	 * Every field starts null and stays null unless its setter is called, either directly or from
	 * StringToModel.
	 */
	private String t_id;
	private String t_name;
	private String t_price;
	private String t_desc;
	private String t_material;
	private String t_memo;
	private String t_limit;
	private String t_start_time;
	private String t_end_time;
	private String t_release_time;
	private String t_hot;
	private String t_join_user;
	private String t_ad_owner;
	private String t_channel;
	private String t_stat;
	private String t_task_type;
	private String t_ttype;// 任务类型，对应json中的t_type
	private String t_info;
	private String t_share_text;
	private String t_share_link;
	private String t_share_pic;
	private String canJoin; // 应接单数
	private String alreadyJoin; // 已接单数
	private String orderstatus; // 订单状态

	/**
	 * Parses with org.json, reading keys one at a time in the fixed order below. Each key is
	 * copied only if present, so missing keys leave their fields null rather than causing an
	 * error.
	 */
	public static TaskInfoModel StringToModel(String json) {
		TaskInfoModel infoModel = new TaskInfoModel();
		try {
			// A string that is not JSON object text makes this constructor throw, and the catch
			// below then returns the model with every field still null.
			JSONObject jsonObject = new JSONObject(json);

			if (jsonObject.has("t_id")) {
				infoModel.setT_id(jsonObject.getString("t_id"));
			}
			if (jsonObject.has("t_name")) {
				infoModel.setT_name(jsonObject.getString("t_name"));
			}
			if (jsonObject.has("t_price")) {
				infoModel.setT_price(jsonObject.getString("t_price"));
			}
			if (jsonObject.has("t_desc")) {
				infoModel.setT_desc(jsonObject.getString("t_desc"));
			}
			if (jsonObject.has("t_material")) {
				infoModel.setT_material(jsonObject.getString("t_material"));
			}
			if (jsonObject.has("t_memo")) {
				infoModel.setT_memo(jsonObject.getString("t_memo"));
			}
			if (jsonObject.has("t_limit")) {
				infoModel.setT_limit(jsonObject.getString("t_limit"));
			}
			if (jsonObject.has("t_start_time")) {
				infoModel.setT_start_time(jsonObject
						.getString("t_start_time"));
			}
			if (jsonObject.has("t_end_time")) {
				infoModel.setT_end_time(jsonObject.getString("t_end_time"));
			}
			if (jsonObject.has("t_release_time")) {
				infoModel
						.setT_release_time(jsonObject.getString("t_release_time"));
			}
			if (jsonObject.has("t_hot")) {
				infoModel.setT_hot(jsonObject.getString("t_hot"));
			}
			if (jsonObject.has("t_join_user")) {
				infoModel.setT_join_user(jsonObject.getString("t_join_user"));
			}
			if (jsonObject.has("t_ad_owner")) {
				infoModel.setT_ad_owner(jsonObject.getString("t_ad_owner"));
			}
			// The share keys are read here, between t_ad_owner and t_channel, so the order of
			// reads does not follow the field order. That order decides which fields are kept if a
			// read throws partway.
			if (jsonObject.has("t_share_pic")) {
				infoModel.setT_share_pic(jsonObject.getString("t_share_pic"));
			}
			if (jsonObject.has("t_share_link")) {
				infoModel.setT_share_link(jsonObject.getString("t_share_link"));
			}
			if (jsonObject.has("t_share_text")) {
				infoModel.setT_share_text(jsonObject.getString("t_share_text"));
			}
			if (jsonObject.has("t_channel")) {
				infoModel.setT_channel(jsonObject.getString("t_channel"));
			}
			if (jsonObject.has("t_stat")) {
				infoModel.setT_stat(jsonObject.getString("t_stat"));
			}
			// canJoin, alreadyJoin and orderstatus are read from keys without the t_ prefix,
			// matching their field names.
			if (jsonObject.has("canJoin")) {
				infoModel.setCanJoin( jsonObject.getString("canJoin"));
			}
			if (jsonObject.has("t_task_type")) {
				infoModel.setT_task_type(jsonObject.getString("t_task_type"));
			}
			if (jsonObject.has("alreadyJoin")) {
				infoModel.setAlreadyJoin(jsonObject.getString("alreadyJoin"));
			}
			if (jsonObject.has("orderstatus")) {
				infoModel.setOrderstatus(jsonObject.getString("orderstatus"));
			}
			// This is the last key read, so any exception on an earlier key leaves t_ttype null.
			if (jsonObject.has("t_type")) {
				infoModel.setT_ttype(jsonObject.getString("t_type"));
			}

		} catch (Exception e) {
			// 解析失败时返回已解析的部分
		}
		// Every read sits in one try block, so an exception on one key skips all later keys. For
		// example, if reading t_hot threw, t_id through t_release_time would be set while t_hot
		// and everything after it stay null.
		return infoModel;

	}

	public String getAlreadyJoin() {
		return alreadyJoin;
	}

	/**
	 * canJoin and alreadyJoin are both text, so comparing them as counts needs parsing first.
	 */
	public String getCanJoin() {
		return canJoin;
	}

	public String getOrderstatus() {
		return orderstatus;
	}

	public String getT_ad_owner() {
		return t_ad_owner;
	}

	public String getT_channel() {
		return t_channel;
	}

	public String getT_desc() {
		return t_desc;
	}

	public String getT_end_time() {
		return t_end_time;
	}

	public String getT_hot() {
		return t_hot;
	}

	public String getT_id() {
		return t_id;
	}

	/**
	 * No key in StringToModel fills t_info, so after parsing it is null unless setT_info is called
	 * afterwards.
	 */
	public String getT_info() {
		return t_info;
	}

	public String getT_join_user() {
		return t_join_user;
	}

	public String getT_limit() {
		return t_limit;
	}

	public String getT_material() {
		return t_material;
	}

	public String getT_memo() {
		return t_memo;
	}

	public String getT_name() {
		return t_name;
	}

	/**
	 * Price is held as text, and nothing in this class converts it to a number.
	 */
	public String getT_price() {
		return t_price;
	}

	public String getT_release_time() {
		return t_release_time;
	}

	public String getT_share_link() {
		return t_share_link;
	}

	public String getT_share_pic() {
		return t_share_pic;
	}

	public String getT_share_text() {
		return t_share_text;
	}

	public String getT_start_time() {
		return t_start_time;
	}

	public String getT_stat() {
		return t_stat;
	}

	public String getT_task_type() {
		return t_task_type;
	}

	public String getT_ttype() {
		return t_ttype;
	}

	public void setAlreadyJoin(String alreadyJoin) {
		this.alreadyJoin = alreadyJoin;
	}

	public void setCanJoin(String canJoin) {
		this.canJoin = canJoin;
	}

	public void setOrderstatus(String orderstatus) {
		this.orderstatus = orderstatus;
	}

	public void setT_ad_owner(String t_ad_owner) {
		this.t_ad_owner = t_ad_owner;
	}

	public void setT_channel(String t_channel) {
		this.t_channel = t_channel;
	}

	public void setT_desc(String t_desc) {
		this.t_desc = t_desc;
	}

	public void setT_end_time(String t_end_time) {
		this.t_end_time = t_end_time;
	}

	public void setT_hot(String t_hot) {
		this.t_hot = t_hot;
	}

	public void setT_id(String t_id) {
		this.t_id = t_id;
	}

	public void setT_info(String t_info) {
		this.t_info = t_info;
	}

	public void setT_join_user(String t_join_user) {
		this.t_join_user = t_join_user;
	}

	public void setT_limit(String t_limit) {
		this.t_limit = t_limit;
	}

	public void setT_material(String t_material) {
		this.t_material = t_material;
	}

	public void setT_memo(String t_memo) {
		this.t_memo = t_memo;
	}

	public void setT_name(String t_name) {
		this.t_name = t_name;
	}

	public void setT_price(String t_price) {
		this.t_price = t_price;
	}

	public void setT_release_time(String t_release_time) {
		this.t_release_time = t_release_time;
	}

	public void setT_share_link(String t_share_link) {
		this.t_share_link = t_share_link;
	}

	public void setT_share_pic(String t_share_pic) {
		this.t_share_pic = t_share_pic;
	}

	public void setT_share_text(String t_share_text) {
		this.t_share_text = t_share_text;
	}

	public void setT_start_time(String t_start_time) {
		this.t_start_time = t_start_time;
	}

	public void setT_stat(String t_stat) {
		this.t_stat = t_stat;
	}

	public void setT_task_type(String t_task_type) {
		this.t_task_type = t_task_type;
	}

	public void setT_ttype(String t_ttype) {
		this.t_ttype = t_ttype;
	}

}
