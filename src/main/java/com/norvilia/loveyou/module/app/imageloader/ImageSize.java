/*
 * Size presets. Each one gives a query string for remote image URLs and a suffix for local path
 * tags. It also carries the sample size, decode size and cache-search priority that BitmapLoader
 * uses.
 */
package com.norvilia.loveyou.module.app.imageloader;

public enum ImageSize {
    SIZE_L(0,0,0, 3, 1280,2),
    SIZE_S(0,480,480,2, 600,4),
    SIZE_SSS(0,200,200,-1, 300,8);

    public int pri;
    private int type;
    private int width;
    private int height;
    public int size;
    public int inSampleSize;

    private ImageSize(int type, int width, int height, int pri, int size, int inSampleSize) {
        this.type = type;
        this.width = width;
        this.height = height;
        this.pri = pri;
        this.size = size;
        this.inSampleSize = inSampleSize;
    }

    public String toPathString() {
        return "_"+size +"_ "+inSampleSize;
    }

    @Override
    public String toString() {
        // SIZE_L, whose width and height are zero, asks only for auto-orient at quality 85.
        if ((width*height) <= 0)
            return "?imageMogr2/auto-orient/quality/85";
        return "?imageView2/" + type + "/w/" + width + "/h/" + height + "|imageMogr2/auto-orient";
    }
}
