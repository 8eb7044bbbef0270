/*
 * Holds one half of a two-half picture: the image, its source address, a status, a date and a
 * location, each with a getter and setter. toJson turns the whole object into JSON with a new Gson
 * each call, so the field names become the JSON keys and renaming a field changes the output.
 */
package com.dalriria.leankit.model.message.file;

import com.google.gson.Gson;

/** One half of a two-half picture. status 1 = shot. */
public class IMHalfPiTu {
    String image;
    String sourceAddr;
    int status;
    long date;
    String location;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSourceAddr() {
        return sourceAddr;
    }

    public void setSourceAddr(String sourceAddr) {
        this.sourceAddr = sourceAddr;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String toJson() {
        // Gson's default settings leave null fields out of the JSON.
        return new Gson().toJson(this);
    }
}
