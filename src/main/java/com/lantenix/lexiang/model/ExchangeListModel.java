package com.lantenix.lexiang.model;

/**
 * One record of the user's gift exchanges: the gift, its price in coins, when it was exchanged and
 * the exchange status as display text (status_ch).
 */
public class ExchangeListModel {

	private String giftid;
	private String giftname;
	private String giftImage;
	private String coin;
	private String ctime;
	private String status_ch;

	public String getGiftid() {
		return giftid;
	}

	public String getGiftname() {
		return giftname;
	}

	public String getGiftImage() {
		return giftImage;
	}

	public String getCoin() {
		return coin;
	}

	public String getCtime() {
		return ctime;
	}

	public String getStatus_ch() {
		return status_ch;
	}
}
