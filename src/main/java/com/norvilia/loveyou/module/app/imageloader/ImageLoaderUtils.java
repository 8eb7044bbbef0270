/*
 * Wraps the singleton Universal Image Loader. initLoader configures it once with memory and disk
 * caches. Every display method then passes the URL through trimImageSuffix before handing it and
 * the view to the loader. initLoader must run before any display call, because the singleton is
 * configured only there. The display variants differ only in which options and listeners reach the
 * library.
 */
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


    /**
     * Cuts "?imageView2/" and everything after it from URLs that do not start with "http", so the
     * bare path is loaded and cached. For example, "img/a.jpg?imageView2/1/w/200" becomes
     * "img/a.jpg". Null, any "http" URL, and a string that begins with the marker itself (index 0)
     * come back unchanged.
     */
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
        // Only the first call builds a configuration; later calls leave the existing one in place.
        if (ImageLoader.getInstance().isInited() == false) {
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).resetViewBeforeLoading(false).cacheOnDisk(true)
                    .build();
            // Three loader threads take tasks in FIFO order. The LRU memory cache holds 2 * 1024 *
            // 1024 = 2,097,152 bytes and keeps one decoded size per image. The disk cache has no
            // size limit, stores files in the directory from FileCacheManager, and names each file
            // by an MD5 hash.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .threadPoolSize(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.FIFO).defaultDisplayImageOptions(defaultOptions)
                    .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(2 * 1024 * 1024))
                    .diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(FileCacheManager.getInstance(context).getImageLoaderDir()))
                    .memoryCacheSize(2 * 1024 * 1024).build();
            ImageLoader.getInstance().init(config);
        }
    }

    public static void display(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(trimImageSuffix(url), imageView);
    }

    public static void displayWithResId(String url, ImageView imageView, @DrawableRes int resId) {
        // The same drawable is shown while loading and when loading fails; the caches stay on as
        // in the defaults.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(resId)
                .showImageOnFail(resId).resetViewBeforeLoading(false)
                .cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(trimImageSuffix(url), imageView, options);
    }

    public static void displayWithOptions(String url, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(trimImageSuffix(url), imageView, options);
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
                                       com.nostra13.universalimageloader.core.listener.ImageLoadingListener loadingListener,
                                       com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener progressListener) {
        // A null progress listener selects the overload that takes only the loading listener.
        if (progressListener != null) {
            ImageLoader.getInstance().displayImage(trimImageSuffix(url), imageView, options, loadingListener, progressListener);
        } else {
            ImageLoader.getInstance().displayImage(trimImageSuffix(url), imageView, options, loadingListener);
        }
    }
}
