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

	public void setGiftid(String giftid) {
		this.giftid = giftid;
	}

	public String getGiftname() {
		return giftname;
	}

	public void setGiftname(String giftname) {
		this.giftname = giftname;
	}

	public String getGiftImage() {
		return giftImage;
	}

	public void setGiftImage(String giftImage) {
		this.giftImage = giftImage;
	}

	public String getCoin() {
		return coin;
	}

	public void setCoin(String coin) {
		this.coin = coin;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getStatus_ch() {
		return status_ch;
	}

	public void setStatus_ch(String status_ch) {
		this.status_ch = status_ch;
	}
}
