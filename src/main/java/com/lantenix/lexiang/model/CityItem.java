package com.lantenix.lexiang.model;

import com.lantenix.lexiang.commonlib.widget.ContactItemInterface;

/**
 * One city row in the indexed city list: the city name as shown (nickName) and its pinyin
 * (fullName), which is the index key. Search matches on both.
 */
public class CityItem implements ContactItemInterface {

	private String nickName;
	private String fullName;

	public CityItem(String nickName, String fullName) {
		this.nickName = nickName;
		this.fullName = fullName;
	}

	@Override
	public String getItemForIndex() {
		return fullName;
	}

	@Override
	public String getDisplayInfo() {
		return nickName;
	}

	public String getNickName() {
		return nickName;
	}

	public String getFullName() {
		return fullName;
	}
}
