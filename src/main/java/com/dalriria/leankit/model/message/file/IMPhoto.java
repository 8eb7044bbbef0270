/*
 * Holds a photo's source, key, format and pixel width and height. key can be read but has no
 * setter; the fields are package-private, so key can only be filled from this package or by
 * reflection, as Gson does.
 */
package com.dalriria.leankit.model.message.file;

public class IMPhoto {
    String source;
    String key;
    String format;
    int width;
    int height;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getKey() {
        return key;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getFormat() {
        return format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
