package com.dalriria.leankit.engine.imageloader;

/** Where an image comes from: a local path, a storage key or a url, and its placeholder. */
public class ImgOpt {
    private String path;
    private String key;
    private String url;
    private int defaultImg;

    public ImgOpt ofKey(String key) {
        this.key = key;
        return this;
    }

    public ImgOpt ofPath(String path) {
        this.path = path;
        return this;
    }

    public ImgOpt ofUrl(String url) {
        this.url = url;
        return this;
    }

    public String getPath() {
        return path;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public int getDefaultImg() {
        return defaultImg;
    }

    @Override
    public String toString() {
        return "ImgOpt{path=" + path + ", key=" + key + ", url=" + url + "}";
    }
}
