package com.norvilia.loveyou.module.app.imageloader;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.norvilia.loveyou.module.app.services.FileCacheManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class ImageLoaderUtils {


    private static String trimImageSuffix(String url) {
        if (url != null && !url.startsWith("http") && url.contains("?imageView2/")) {
            int suffixIndex = url.indexOf("?imageView2/");
            if (suffixIndex > 0) {
                url = url.substring(0, suffixIndex);
            }
        }
        return url;
    }

    public static void initLoader(Context context) {
        if (ImageLoader.a().b() == false) {
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .b(true).a(false).c(true)
                    .a();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .a(3)
                    .a()
                    .a(new com.nostra13.universalimageloader.a.a.b.c())
                    .tasksProcessingOrder(QueueProcessingType.FIFO).defaultDisplayImageOptions(defaultOptions)
                    .a(new com.nostra13.universalimageloader.a.b.a.b(2 * 1024 * 1024))
                    .a(new com.nostra13.universalimageloader.a.a.a.b(FileCacheManager.getInstance(context).getImageLoaderDir()))
                    .b(2 * 1024 * 1024).b();
            ImageLoader.a().init(config);
        }
    }

    public static void display(String url, ImageView imageView) {
        ImageLoader.a().displayImage(trimImageSuffix(url), imageView);
    }

    public static void displayWithResId(String url, ImageView imageView, @DrawableRes int resId) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .b(true)
                .b(resId)
                .a(resId).a(false)
                .c(true).a();
        ImageLoader.a().displayImage(trimImageSuffix(url), imageView, options);
    }

    public static void displayWithOptions(String url, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.a().displayImage(trimImageSuffix(url), imageView, options);
    }

    /**
     * 图片加载入口
     *
     * @param url             图片地址
     * @param imageView       图片视图
     * @param options         显示配置
     * @param loadingListener 加载状态监听
     * @param progressListener 加载进度监听
     */
    public static void displayWithListeners(String url, ImageView imageView, DisplayImageOptions options,
                                       com.nostra13.universalimageloader.core.d.a loadingListener,
                                       com.nostra13.universalimageloader.core.d.b progressListener) {
        if (progressListener != null) {
            ImageLoader.a().displayImage(trimImageSuffix(url), imageView, options, loadingListener, progressListener);
        } else {
            ImageLoader.a().displayImage(trimImageSuffix(url), imageView, options, loadingListener);
        }
    }
}
