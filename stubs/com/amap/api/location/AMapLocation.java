/*
 * Stand-in for the AMap location SDK's fix (see AMapLocationClient).
 */
package com.amap.api.location;

public class AMapLocation {

    private final int errorCode;
    private final double latitude;
    private final double longitude;

    private AMapLocation(int errorCode, double latitude, double longitude) {
        this.errorCode = errorCode;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Parses "lat,lon" (spaces trimmed) to error 0; null, not two parts or non-numeric gives error
     * 12 at 0,0.
     */
    static AMapLocation fromSetting(String setting) {
        if (setting != null) {
            String[] parts = setting.split(",");
            if (parts.length == 2) {
                try {
                    return new AMapLocation(0, Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
                } catch (NumberFormatException e) {
                    return new AMapLocation(12, 0, 0);
                }
            }
        }
        return new AMapLocation(12, 0, 0);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return "AMapLocation{errorCode=" + errorCode + ", lat=" + latitude + ", lon=" + longitude + "}";
    }
}
