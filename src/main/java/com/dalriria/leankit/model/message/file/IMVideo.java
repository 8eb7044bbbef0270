/*
 * Holds a video's source and key, its thumbnail's source address and key, its pixel width and
 * height, and its duration. key and thumb_key have getters but no setters; as package-private
 * fields they can only be filled from this package or by reflection, as Gson does.
 */
package com.dalriria.leankit.model.message.file;

public class IMVideo {
    String source;
    String key;
    /**
     * If Gson serializes this class, the underscored field names become the JSON keys as written.
     */
    String thumb_sourceAddr;
    String thumb_key;
    int width;
    int height;
    int duration;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getKey() {
        return key;
    }

    public String getThumb_sourceAddr() {
        return thumb_sourceAddr;
    }

    public void setThumb_sourceAddr(String thumb_sourceAddr) {
        this.thumb_sourceAddr = thumb_sourceAddr;
    }

    public String getThumb_key() {
        return thumb_key;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getDuration() {
        return duration;
    }
}
