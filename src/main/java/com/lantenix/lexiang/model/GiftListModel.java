/*
 * Holds nine string fields describing one gift entry, each with a plain getter and setter. Nothing
 * is parsed, validated or defaulted, so every field reads back as null until it is set.
 */
package com.lantenix.lexiang.model;

public class GiftListModel
{
	private String giftAttention;
	/**
	 * The amount is kept as a String, as is giftWorth. Parse it before any arithmetic and expect
	 * null when it is unset.
	 */
	private String giftCash;
	private String giftDesc;
	private String giftId;
	private String giftImage;
	private String giftName;
	private String giftProcess;
	/**
	 * Free text. Nothing here restricts it to a fixed set of values, so comparisons must match the
	 * exact string.
	 */
	private String giftType;
	private String giftWorth;
	
	public String getGiftAttention()
	{
		return giftAttention;
	}
	public String getGiftCash()
	{
		return giftCash;
	}
	public String getGiftDesc()
	{
		return giftDesc;
	}
	public String getGiftId()
	{
		return giftId;
	}
	public String getGiftImage()
	{
		return giftImage;
	}
	public String getGiftName()
	{
		return giftName;
	}
	public String getGiftProcess()
	{
		return giftProcess;
	}
	public String getGiftType()
	{
		return giftType;
	}
	public String getGiftWorth()
	{
		return giftWorth;
	}
	public void setGiftAttention(String giftAttention)
	{
		this.giftAttention = giftAttention;
	}
	public void setGiftCash(String giftCash)
	{
		this.giftCash = giftCash;
	}
	public void setGiftDesc(String giftDesc)
	{
		this.giftDesc = giftDesc;
	}
	public void setGiftId(String giftId)
	{
		this.giftId = giftId;
	}
	public void setGiftImage(String giftImage)
	{
		this.giftImage = giftImage;
	}
	public void setGiftName(String giftName)
	{
		this.giftName = giftName;
	}
	public void setGiftProcess(String giftProcess)
	{
		this.giftProcess = giftProcess;
	}
	public void setGiftType(String giftType)
	{
		this.giftType = giftType;
	}
	public void setGiftWorth(String giftWorth)
	{
		this.giftWorth = giftWorth;
	}
	
	

}
