// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location): one location result,
// built by the LocationClient stand-in from the lexiang.* system properties.
package com.baidu.location;

public class BDLocation {

    /** A fix (the stand-in's fixes come from a setting, reported as a network fix). */
    public static final int TypeNetWorkLocation = 161;
    /** No fix could be made (no location setting). */
    public static final int TypeCriteriaException = 62;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String city;
    private final String addrStr;

    BDLocation(int locType, double latitude, double longitude, String city, String addrStr) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.addrStr = addrStr;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }

    /** The stand-in knows no district. */
    public String getDistrict() {
        return null;
    }

    /** The place description: the address, when one is set. */
    public String getLocationDescribe() {
        return addrStr;
    }
}
