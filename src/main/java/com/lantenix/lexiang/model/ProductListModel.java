/*
 * Carries one product entry of a category list, with its links, coupon details and sales figures,
 * as string fields behind getters and setters. It extends BaseModel, and every field carries
 * Gson's @Expose, so a Gson instance configured to exclude fields without that annotation still
 * reads and writes all thirteen of them.
 */
package com.lantenix.lexiang.model;

import com.google.gson.annotations.Expose;
import com.lantenix.lexiang.commonlib.model.BaseModel;

/**
 * 分类商品列表
 * 
 */
public class ProductListModel extends BaseModel {

	/** 商品ID */
	@Expose
	private String productId;
	/** 商品名称 */
	@Expose
	private String productName;
	/** 商品图片 */
	@Expose
	private String image;
	/** 商品详情地址 */
	@Expose
	private String itemUrl;
	/** 原价 */
	@Expose
	private String marketPrice;
	/** 商品的优惠券面额 */
	@Expose
	private String quan;
	/** 商品优惠券链接 */
	@Expose
	private String couponClickurl;
	/** 商品优惠券短链地址 */
	@Expose
	private String couponShorturl;
	/** 商品优惠券剩余量 */
	@Expose
	private String couponRemaincount;
	/** 商品优惠券淘口令 */
	@Expose
	private String taoKouling;
	/** 商品淘客链接 */
	@Expose
	private String tbkClickurl;
	/** 商品淘客短链 */
	@Expose
	private String tbkShorturl;
	/** 商品已销售量 */
	@Expose
	private String sellCount;

	public String getCouponClickurl() {
		return couponClickurl;
	}

	/**
	 * The remaining coupon count is text, not a number, so a caller that compares or sums it has
	 * to parse it first and decide what an empty or null value means.
	 */
	public String getCouponRemaincount() {
		return couponRemaincount;
	}

	public String getCouponShorturl() {
		return couponShorturl;
	}

	public String getImage() {
		return image;
	}

	public String getItemUrl() {
		return itemUrl;
	}

	/**
	 * The original price is kept as a string and no numeric conversion happens here, so formatting
	 * such as decimals is exactly what was stored.
	 */
	public String getMarketPrice() {
		return marketPrice;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	/**
	 * quan holds the coupon face value, also as text, and no price after the coupon is computed
	 * anywhere in this class.
	 */
	public String getQuan() {
		return quan;
	}

	/**
	 * The sold count is stored as text like the other figures.
	 */
	public String getSellCount() {
		return sellCount;
	}

	public String getTaoKouling() {
		return taoKouling;
	}

	public String getTbkClickurl() {
		return tbkClickurl;
	}

	public String getTbkShorturl() {
		return tbkShorturl;
	}

	public void setCouponClickurl(String couponClickurl) {
		this.couponClickurl = couponClickurl;
	}

	public void setCouponRemaincount(String couponRemaincount) {
		this.couponRemaincount = couponRemaincount;
	}

	public void setCouponShorturl(String couponShorturl) {
		this.couponShorturl = couponShorturl;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setItemUrl(String itemUrl) {
		this.itemUrl = itemUrl;
	}

	public void setMarketPrice(String marketPrice) {
		this.marketPrice = marketPrice;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setQuan(String quan) {
		this.quan = quan;
	}

	public void setSellCount(String sellCount) {
		this.sellCount = sellCount;
	}

	public void setTaoKouling(String taoKouling) {
		this.taoKouling = taoKouling;
	}

	public void setTbkClickurl(String tbkClickurl) {
		this.tbkClickurl = tbkClickurl;
	}

	public void setTbkShorturl(String tbkShorturl) {
		this.tbkShorturl = tbkShorturl;
	}

}
