/*
 * Mutable, chainable description of one image request. It holds the source as a local path and/or
 * url, the size as an ImageSize plus optional fixed width and height, the loading look (default
 * image, empty colour, reset, fade) and an optional blur. ImageLoader reads it to pick a source,
 * derives view tags and cache keys from getPathTag and getBlurPath, and converts it into Universal
 * Image Loader options for URL loads.
 */
package com.norvilia.loveyou.module.app.imageloader;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

import com.dalriria.dblib.android.Photo;
import com.norvilia.loveyou.LoveApplication;
import com.norvilia.loveyou.cache.PhotoCache;
import com.norvilia.loveyou.model.GsonBean;
import com.norvilia.loveyou.module.app.services.FileCacheManager;
import com.norvilia.loveyou.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageOptions extends GsonBean {
    @DrawableRes
    int defaultImage = 0;
    @ColorInt
    int emptyColor = Color.rgb(241,241,241);
    private boolean resetView = false;
    private boolean transparentBg = true;
    /**
     * Fade-in duration in milliseconds; zero disables the fade.
     */
    private int fadeDur = 0;
    private String path;
    private String url;
    private int type = 1;//图片类型
    private ImageSize imageSize;
    private int width = 0;
    private int height = 0;

    private int blurSize = 0;


    /**
     * When true, a local load with a listener also shows the bitmap itself instead of leaving that
     * to the listener.
     */
    private boolean displayImage = false;

    /**
     * Defaults used by the display helpers: a 500 ms fade, the view reset while loading, and a
     * grey background.
     */
    public static ImageOptions getDefaultOption() {
        ImageOptions options = new ImageOptions();
        options.ofFadeDur(500).
                ofResetView(true).
                ofEmptyColor(Color.rgb(241,241,241));
        return options;
    }

    public DisplayImageOptions buildUrlImageOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().
                cacheInMemory(true).
                resetViewBeforeLoading(resetView).
                considerExifParams(false).
                cacheOnDisk(true);
        if (defaultImage != 0) {
            builder.showImageOnLoading(defaultImage).
                    showImageOnFail(defaultImage);
        }
        // A fade or a blur switches to BlurDisplayer; otherwise the library's default displayer is
        // used.
        if (fadeDur > 0 || blurSize > 0) {
            builder.displayer(new BlurDisplayer(this));
        }
        return builder.build();
    }

    public String getBlurPath() {
        // Key for the cached blur, where nulls print as "null". For example, path /x/a.jpg with no
        // url and blur 10 gives blur/x/a.jpg_null10.
        return "blur"+path+ "_"+url + blurSize;
    }

    public int getBlurSize() {
        return blurSize;
    }

    public int getDefaultImage() {
        return defaultImage;
    }

    @ColorInt
    public int getEmptyColor() {
        return emptyColor;
    }

    public int getFadeDur() {
        return fadeDur;
    }

    public int getHeight() {
        return height;
    }

    public ImageSize getImageSize() {
        return imageSize;
    }

    public String getPath() {
        return path;
    }

    public String getPathTag() {
        // View tag for local images. For example, /x/a.jpg with SIZE_S gives /x/a.jpg_600_ 4, and
        // a null size leaves the path alone.
        return path+ (imageSize == null ? "" : imageSize.toPathString());
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public boolean isDisplayImage() {
        return displayImage;
    }

    public boolean isEmpty() {
        return StringUtils.isEmptyOrNull(path) && StringUtils.isEmptyOrNull(url);
    }

    public boolean isResetView() {
        return resetView;
    }

    public boolean isTransparentBg() {
        return transparentBg;
    }

    public ImageOptions ofBlur(int blurSize) {
        this.blurSize = blurSize;
        return this;
    }

    public ImageOptions ofDefaultImage(int defaultImage) {
        this.defaultImage = defaultImage;
        return this;
    }

    /**
     * Returns nothing, so it cannot be chained.
     */
    public void ofDisplayImage(boolean displayImage) {
        this.displayImage = displayImage;
    }

    public ImageOptions ofEmptyColor(@ColorInt int emptyColor) {
        this.emptyColor = emptyColor;
        return this;
    }

    public ImageOptions ofFadeDur(int fadeDur) {
        this.fadeDur = fadeDur;
        return this;
    }

    public ImageOptions ofHeight(int height) {
        this.height = height;
        return this;
    }

    public ImageOptions ofImageSize(ImageSize imageSize) {
        this.imageSize = imageSize;
        return this;
    }

    public ImageOptions ofNativePhotoId(String photo_id) {
        // An unknown id leaves the options unchanged. ofPath runs after ofUrl, so a source address
        // that starts with http replaces the photo address as the url.
        Photo photo = PhotoCache.getInstance(LoveApplication.getInstance()).findByNativeId(photo_id);
        if (photo != null) {
            ofUrl(photo.getPhoto_addr()).
                    ofPath(photo.getSource_addr())
                    .ofType(photo.getType());
        }
        return this;
    }

    public ImageOptions ofPath(String path) {
        // A null path clears only the path; any url stays.
        if (path == null) {
            this.path = null;
        } else {
            if (path.startsWith("file://"))
                this.path = path.substring(7);
            else if (path.startsWith("http:") || path.startsWith("https:")){
                this.url = path;
                this.path = null;
            } else
                this.path = path;

            if (!StringUtils.isEmptyOrNull(this.path) && !FileCacheManager.fileExists(this.path)) {
                this.path = FileCacheManager.getInstance(LoveApplication.getInstance()).getTempPath(path);
            }
        }
        return this;
    }

    public ImageOptions ofResetView(boolean resetView) {
        this.resetView = resetView;
        return this;
    }

    public void ofTransparentBg(boolean transparentBg) {
        this.transparentBg = transparentBg;
    }

    public ImageOptions ofType(int type) {
        this.type = type;
        return this;
    }

    public ImageOptions ofUrl(String url) {
        this.url = url;
        return this;
    }

    public ImageOptions ofWidth(int width) {
        this.width = width;
        return this;
    }

    @Override
    public String toString() {
        // Lists the sources, size and loading look, but not blur, type or the display flags.
        return "ImageOptions{" +
                "defaultImage=" + defaultImage +
                ", emptyColor=" + emptyColor +
                ", resetView=" + resetView +
                ", fadeDur=" + fadeDur +
                ", path='" + path + '\'' +
                ", url='" + url + '\'' +
                ", imageSize=" + imageSize +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
