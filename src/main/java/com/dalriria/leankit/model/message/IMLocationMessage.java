/*
 * Location message of type 5 with latitude, longitude and an address line; it carries no file, so
 * it may be sent right away.
 */
package com.dalriria.leankit.model.message;

public class IMLocationMessage extends IMCustomMessage {
    public static final int TYPE = 5;
    double latitude;
    double longitude;
    String address;

    public IMLocationMessage() {
        super(TYPE);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }
}
