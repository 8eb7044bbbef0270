package com.norvilia.loveyou.ui.imageview;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;

import com.norvilia.loveyou.common.WMImageView;
import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageOptions;
import com.norvilia.loveyou.module.app.imageloader.ImageSize;

/**
 * Image view showing a picture by address: a remote URL or a local "file://" path.
 */
public class UrlImageView extends WMImageView {

    public UrlImageView(Context context) {
        super(context);
    }

    public UrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UrlImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setUrl(String url) {
        setUrlWithDefault(url, 0);
    }

    public void setUrlWithDefault(String url, @DrawableRes int defaultImage) {
        ImageLoader.getInstance().displayPlaceholder(this, ImageSize.SIZE_L, url, defaultImage);
    }

    /**
     * A small copy (avatar size) of the picture, the placeholder until it arrives.
     */
    public void loadImage(String url, @DrawableRes int defaultImage) {
        ImageLoader.getInstance().displayPlaceholder(this, ImageSize.SIZE_S, url, defaultImage);
    }

    /**
     * The picture decoded at most size px square.
     */
    public void loadImage(String url, int size, @DrawableRes int defaultImage) {
        ImageOptions options = ImageOptions.getDefaultOption();
        options.ofPath(url).ofUrl(url).ofWidth(size).ofHeight(size)
                .ofDefaultImage(defaultImage).ofResetView(true).ofEmptyColor(0);
        ImageLoader.getInstance().display(this, options);
    }
}
