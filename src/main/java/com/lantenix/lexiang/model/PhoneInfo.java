/*
 * Holds device details as plain fields with getters and setters; nothing here reads them from the
 * device, so a caller fills them in. The one setter with logic is setVersion, which also
 * overwrites major, minor, micro and build from the dot-separated parts of the version string.
 * Calling setMajor or its siblings before setVersion lets setVersion replace those values, while
 * calling them afterwards keeps the caller's values.
 */
package com.lantenix.lexiang.model;

//获取手机信息的类

public class PhoneInfo {
	private String imei;// 设备号
	private String imsi;// 当前用户Id
	private String ip;// ip
	private String brand;// 品牌
	private String model;// 手机型号
	private String version;// android版本
	private String major;
	private String minor;
	private String micro;
	private String build;
	private String androidId;// androidid
	private String operator;// 运营商
	private String networktype;// 网络类型
	private String mac;// mac地址	
	private int devicewidth;// 屏幕宽
	private int deviceheight;// 屏幕高

	public String getAndroidId() {
		return androidId;
	}

	public String getBrand() {
		return brand;
	}

	public String getBuild() {
		return build;
	}

	public int getDeviceheight() {
		return deviceheight;
	}

	public int getDevicewidth() {
		return devicewidth;
	}

	public String getImei() {
		return imei;
	}

	public String getImsi() {
		return imsi;
	}

	public String getIp() {
		return ip;
	}

	public String getMac() {
		return mac;
	}

	public String getMajor() {
		return major;
	}

	public String getMicro() {
		return micro;
	}

	public String getMinor() {
		return minor;
	}

	public String getModel() {
		return model;
	}

	public String getNetworktype() {
		return networktype;
	}

	public String getOperator() {
		return operator;
	}

	public String getVersion() {
		return version;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setBuild(String build) {
		this.build = build;
	}

	public void setDeviceheight(int deviceheight) {
		this.deviceheight = deviceheight;
	}

	public void setDevicewidth(int devicewidth) {
		this.devicewidth = devicewidth;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public void setMicro(String micro) {
		this.micro = micro;
	}

	public void setMinor(String minor) {
		this.minor = minor;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setNetworktype(String networktype) {
		this.networktype = networktype;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	/**
	 * Stores the full version, then splits it on literal dots, since the regex escape makes the
	 * dot literal. It copies up to four leading parts, and version must not be null because split
	 * is called on it.
	 */
	public void setVersion(String version) {
		this.version = version;
		String[] versionArr = version.split("\\.");
		// 获取版本号
		if (versionArr.length > 0) {
			this.major = versionArr[0];
		}
		// For "8.1" the array has two parts, so major becomes "8" and minor "1", while micro and
		// build keep whatever they held before. Parts past the fourth, as in "1.2.3.4.5", are
		// ignored.
		if (versionArr.length >= 2) {
			this.minor = versionArr[1];
		}
		if (versionArr.length >= 3) {
			this.micro = versionArr[2];
		}
		if (versionArr.length >= 4) {
			this.build = versionArr[3];
		}
	}

}
