/*
 * Puts an image on an ImageView from a local path or a URL, driven by ImageOptions. display tries
 * these sources in order: the memory cache through BitmapLoader, the view's drawing cache when its
 * tag already names the same image, an async decode of a local file on a nine-thread pool, and
 * finally a network load through Universal Image Loader. The view's tag records which image the
 * view should show, and async results are applied only while the tag still matches. At most one
 * LoadTask per view is kept in tasks.
 */
package com.norvilia.loveyou.module.app.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.dalriria.leankit.model.message.file.IMGif;
import com.norvilia.loveyou.common.WMImageView;
import com.norvilia.loveyou.module.app.services.FileCacheManager;
import com.norvilia.loveyou.utils.StringUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ImageLoader {
    private static ImageLoader instance;
    /**
     * Live decode tasks, keyed by the view's hashCode. A task drops its own entry when it
     * finishes, is cancelled or is replaced.
     */
    private ConcurrentHashMap<Integer, LoadTask> tasks = new ConcurrentHashMap(9);
    private Executor executor = Executors.newFixedThreadPool(9);

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (BitmapLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Must run on the UI thread. Does nothing once the view's tag no longer equals this image's
     * path tag. A null bitmap falls back to the default image when one is set, and otherwise
     * clears the view.
     */
    private void showBitmap(ImageView imageView, ImageOptions options, Bitmap bitmap) {
        if (options.getPathTag().equals(imageView.getTag())) {
            if (bitmap != null) {
                if (imageView instanceof WMImageView) {
                    ((WMImageView) imageView).setImageBitmapOptionally(bitmap, options.getFadeDur() == 0);
                } else {
                    imageView.setImageBitmap(bitmap);
                    // With no fade, the placeholder background is cleared at once. Otherwise
                    // fadeIn clears it after the fade when transparentBg is set.
                    if (options.getFadeDur() == 0)
                        imageView.setBackgroundColor(0);

                }
                ImageEffects.fadeIn(imageView, options.getFadeDur(), options.isTransparentBg());
            } else if (options.getDefaultImage() != 0) {
                imageView.setImageResource(options.getDefaultImage());
            } else {
                imageView.setImageDrawable(null);
            }
        }
    }


    private void loadAsync(final ImageView imageView, final ImageLoadListener listener, final ImageOptions options) {
        // Starting a load for a view cancels the load still running for it, so only the latest
        // request can reach the view.
        int key = imageView.hashCode();
        LoadTask oldTask = tasks.get(key);
        if (oldTask != null) {
            oldTask.cancelLoad();
        }
        LoadTask task = new LoadTask(key) {
            @Override
            public Bitmap decode(BitmapFactory.Options bitmapOptions) {
                // Runs on a pool thread. Passing bitmapOptions through lets cancelLoad abort the
                // decode while it is in progress.
                Bitmap bitmap = BitmapLoader.getInstance().load(options.getPath(), bitmapOptions, options.getImageSize());
                return bitmap;
            }

            // Runs on the UI thread from onPostExecute. A view with a null context is left
            // untouched.
            public void onLoaded(Bitmap bitmap) {
                final Context context = imageView.getContext();
                if (context != null) {
                    // A cancelled task only notifies the listener through onLoadingCancelled and never touches the
                    // view.
                    if (isStopped()) {
                        if (listener != null) {
                            listener.onLoadingCancelled(options.getPath(), imageView);
                        }
                    } else {
                        //直接显示图片或仅回调 - 以供在网络图片加载完成前显示
                        if (listener == null || options.isDisplayImage()) {
                            showBitmap(imageView, options, bitmap);
                        }
                        //加载完成回调
                        if (listener != null) {
                            if (options.getPathTag().equals(imageView.getTag())) {//Tag标记 - 是否为同一对象，防止view被复用但图片未加载完
                                if (bitmap != null) {
                                    listener.onLoaded(ImageLoadListener.SOURCE_ASYNC, options.getPath(), imageView, bitmap);
                                } else {
                                    listener.onLoadFailed(options.getPath(), imageView);
                                }
                            } else {
                                listener.onLoadingCancelled(options.getPath(), imageView);
                            }
                        }
                        //未能及早显示网络模糊图片，待本地模糊图片完成后再显示
                        else if (options.getBlurSize() > 0) {
                            ImageEffects.applyBlur(imageView, options, bitmap);
                        }
                    }
                }
            }
        };
        // The task is registered before it executes, so a later call for the same view can find it
        // and cancel it.
        tasks.put(key, task);
        task.executeOnExecutor(executor);
    }

    public void display(ImageView imageView, ImageOptions options) {
        // Only this overload defaults the size to SIZE_S. The other overloads need a size whenever
        // path or url is non-empty, because findCached and the URL branch both read it.
        if (options.getImageSize() == null)
            options.ofImageSize(ImageSize.SIZE_S);
        display(imageView, options, null, null);
    }

    public void display(ImageView imageView, ImageOptions options, ImageLoadListener listener) {
        display(imageView, options, listener, null);
    }

    public void display(final ImageView imageView, @NonNull final ImageOptions options, final ImageLoadListener listener, com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener progressListener) {
        if (imageView instanceof WMImageView) {
            ((WMImageView) imageView).setOptions(options);
        }
        // Fixed dimensions apply only when both are positive, and the view must already have
        // layout params.
        if (options.getHeight() > 0 && options.getWidth() > 0) {
            imageView.getLayoutParams().width = options.getWidth();
            imageView.getLayoutParams().height = options.getHeight();
            imageView.requestLayout();
        }

        // When there is neither a path nor a url, the listener gets onLoadFailed with an empty
        // URI.
        if (options.isEmpty()) {
            if (options.getDefaultImage() != 0) {
                imageView.setImageResource(options.getDefaultImage());
            }
            if (listener != null)
                listener.onLoadFailed("", imageView);
        } else {
            if (!StringUtils.isEmptyOrNull(options.getPath())) {
                // A memory-cache hit is shown at once with no fade. Tagging the view makes any
                // older pending decode for a different image fail the tag check in showBitmap.
                Bitmap cachedBitmap = BitmapLoader.getInstance().findCached(options.getPath(), options.getImageSize());
                if (cachedBitmap != null) {
                    imageView.setTag(options.getPathTag());
                    imageView.setImageBitmap(cachedBitmap);
                    if (listener != null)
                        listener.onLoaded(ImageLoadListener.SOURCE_CACHE, options.getPath(), imageView, cachedBitmap);
                    // With a blur set, the cached plain bitmap shows first and is then replaced by
                    // the blurred one.
                    if (options.getBlurSize() > 0) {
                        ImageEffects.applyBlur(imageView, options, cachedBitmap);
                    }
                    return;
                }
            }

            // The tag already names this image. If a drawing-cache bitmap exists, the view counts
            // as already showing it, the listener gets onCached and nothing reloads.
            // getDrawingCache returns null unless the view's drawing cache is enabled.
            if (!StringUtils.isEmptyOrNull(options.getPathTag()) && options.getPathTag().equals(imageView.getTag())) {
                Bitmap bitmap = imageView.getDrawingCache();
                if (bitmap != null && !bitmap.isRecycled()) {
                    if (listener != null)
                        listener.onCached(options.getPath(), imageView, bitmap);
                    return;
                }
            }

            // While loading, resetView blanks the view and paints emptyColor behind it.
            if (options.isResetView()) {
                imageView.setImageDrawable(null);
                imageView.setBackgroundColor(options.getEmptyColor());
            }

            // A local file wins over the URL. The tag set here is what showBitmap compares when
            // the decode finishes.
            if (!StringUtils.isEmptyOrNull(options.getPath()) && FileCacheManager.fileExists(options.getPath())) {
                imageView.setTag(options.getPathTag());
                loadAsync(imageView, listener, options);
            } else if (!StringUtils.isEmptyOrNull(options.getUrl())) {
                // The URL gets the size's query suffix, and the same string serves as both the tag
                // and the URI passed to the network loader. For example, url u with SIZE_S becomes
                // u?imageView2/0/w/480/h/480|imageMogr2/auto-orient.
                imageView.setTag(options.getUrl() + options.getImageSize().toString());
                ImageLoaderUtils.displayWithListeners(
                        options.getUrl() + options.getImageSize().toString(),
                        imageView,
                        options.buildUrlImageOptions(), listener, progressListener
                );
            } else {
                // Any pending local decode carries a non-empty path tag, so clearing the tag stops
                // it from matching this view.
                imageView.setTag("");
                imageView.setImageDrawable(null);
                if (options.getDefaultImage() != 0) {
                    imageView.setImageResource(options.getDefaultImage());
                }
                if (listener != null)
                    listener.onLoadFailed(options.getPath(), imageView);
            }
        }
    }

    public void displayWithSize(ImageView imageView, ImageSize size, ImageOptions options) {
        options.ofImageSize(size);
        display(imageView, options, null, null);
    }

    public void displayPath(ImageView imageView, ImageSize size, String path) {
        displayPath(imageView, size, path, (ImageLoadListener) null);
    }

    /**
     * A GIF emoji by its key: a local file when the key names one, otherwise the key as a URL.
     */
    public void loadGif(ImageView imageView, IMGif gif) {
        // A null gif or an empty key leaves the view untouched.
        String key = gif == null ? null : gif.getGifKey();
        if (StringUtils.isEmptyOrNull(key)) return;
        ImageLoaderUtils.display(FileCacheManager.fileExists(key) ? "file://" + key : key, imageView);
    }

    public void displayPlaceholder(ImageView imageView, ImageSize size, String path, @DrawableRes int defaultImage) {
        // The same string goes to both path and url. Because ofPath moves an http(s) string to url
        // and clears path, a given string loads either a local file or a remote image. An empty
        // colour of 0 leaves the background transparent while loading.
        ImageOptions options = ImageOptions.getDefaultOption();
        options.ofPath(path).
                ofUrl(path).
                ofImageSize(size).
                ofDefaultImage(defaultImage).
                ofResetView(true).
                ofEmptyColor(0);
        display(imageView, options, null, null);
    }

    public void displayPath(ImageView imageView, ImageSize size, String path, ImageLoadListener listener) {
        displayPath(imageView, size, path, listener, null);
    }

    public void displayPath(ImageView imageView, ImageSize size, String path, ImageLoadListener listener, com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener progressListener) {
        displayWithOptions(imageView, size, path, true, listener, progressListener);
    }

    public void displayUrl(ImageView imageView, ImageSize size, String path, String url) {
        ImageOptions options = ImageOptions.getDefaultOption();
        options.ofPath(path).
                ofUrl(url).
                ofImageSize(size);
        display(imageView, options, null, null);
    }

    public void displayWithOptions(ImageView imageView, ImageSize size, String path, boolean transparentBg, ImageLoadListener listener, com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener progressListener) {
        ImageOptions options = ImageOptions.getDefaultOption();
        if (!StringUtils.isEmptyOrNull(path) && (path.startsWith("http:") || path.startsWith("https:") || path.startsWith("file://"))) {
            options.ofUrl(path);
            if (path.startsWith("file://"))
                options.ofPath(path);
        } else {
            options.ofPath(path);
        }

        // When a listener is given, the view is neither blanked nor faded.
        if (listener != null) {
            options.ofResetView(false).ofFadeDur(0);
        }
        options.ofTransparentBg(transparentBg);
        options.ofImageSize(size);
        display(imageView, options, listener, progressListener);
    }

    /**
     * One local decode for one view. decode runs on a pool thread and onLoaded runs on the UI
     * thread. The stopped flag and AsyncTask cancellation together make up isStopped, which the
     * subclass checks before it touches the view.
     */
    abstract class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private int cacheKey;
        private boolean stopped = false;
        /**
         * Created on the decode thread and kept so that cancelLoad can reach a decode in progress.
         */
        private BitmapFactory.Options bitmapOptions;

        public LoadTask(int key) {
            this.cacheKey = key;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return runDecode(params);
        }

        protected Bitmap runDecode(Void... params) {
            Bitmap bitmap = null;
            // A task cancelled before its turn in the pool skips decoding and yields null.
            if (!isStopped()) {
                bitmapOptions = new BitmapFactory.Options();
                bitmap = decode(bitmapOptions);
            }
            return bitmap;
        }

        public abstract Bitmap decode(BitmapFactory.Options bitmapOptions);

        /**
         * Drops the map entry before the caller puts the replacement task. cancel(true) interrupts
         * the thread, and requestCancelDecode asks BitmapFactory to abandon the decode.
         */
        public void cancelLoad() {
            stopped = true;
            tasks.remove(cacheKey);
            super.cancel(true);
            if (bitmapOptions != null)
                bitmapOptions.requestCancelDecode();
        }

        public abstract void onLoaded(Bitmap bitmap);

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            finish(bitmap);
        }

        /**
         * A replaced task has been cancelled and reaches onCancelled rather than this method, so
         * here the key still maps to this task.
         */
        protected void finish(Bitmap bitmap) {
            onLoaded(bitmap);
            this.stopped = true;
            tasks.remove(cacheKey);
        }

        public boolean isStopped() {
            return super.isCancelled() || stopped;
        }

        @Override
        public void onCancelled(Bitmap bitmap) {
            onCancelledWith(bitmap);
        }

        public void onCancelledWith(Bitmap bitmap) {
            super.onCancelled(bitmap);
            this.stopped = true;
            // remove(key, this) drops the entry only if it still points at this task, so a newer
            // task for the same view stays in place.
            tasks.remove(cacheKey, this);
        }
    }
}
