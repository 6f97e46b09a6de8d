// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location): one location result,
// built by the LocationClient stand-in from the lexiang.* system properties.
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final String city;
    private final String addrStr;

    BDLocation(double latitude, double longitude, String city, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.addrStr = addrStr;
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
