/*
 * Pager adapter that inflates one zoomable photo page per WMPhoto, loads its image through the app
 * ImageLoader with a circular progress bar, and caches the image view and the loaded bitmap by
 * position. instantiateItem stores the view, starts the load and, if setPendingTransform was
 * called beforehand, plays an entry transform once on the focus page. destroyItem removes both
 * cache entries for its position, so getBitmap and applyTransform only see pages that are
 * currently instantiated. release clears the listener and caches and nulls the inflater, and
 * instantiateItem needs that inflater, so release must come after the pager stops creating pages.
 */
package com.norvilia.loveyou.ui.popup.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.model.WMPhoto;
import com.norvilia.loveyou.module.app.imageloader.ImageLoadListener;
import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageOptions;
import com.norvilia.loveyou.module.app.imageloader.ImageSize;
import com.norvilia.loveyou.ui.imageview.TransformImageView;
import com.norvilia.loveyou.ui.view.CircularProgressBar;
import com.norvilia.loveyou.ui.viewpager.BasePageAdapter;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import uk.co.senab.photoview.PhotoViewAttacher;

import java.util.List;

public class PhotoAdapter extends BasePageAdapter {

    /**
     * Receives taps and long presses on a loaded photo together with the page position; both are
     * wired only after a load succeeds.
     */
    public interface OnPhotoActionListener {

        public void onPhotoClick(int pos, View v);

        public void onPhotoLongClick(int pos, View v);

    }

    private LayoutInflater inflater;

    private List<WMPhoto> photos;

    private OnPhotoActionListener listener;

    /**
     * Filled in instantiateItem and removed in destroyItem; applyTransform looks views up here.
     */
    private SparseArray<TransformImageView> imageViews;

    /**
     * Holds an entry only for pages whose load succeeded and that have not been destroyed.
     */
    private SparseArray<Bitmap> bitmaps;

    /**
     * The page that setPendingTransform targets; it is checked only while hasPendingTransform is
     * true.
     */
    private int focusPosition;

    private TransformImageView.TransForm pendingTransform;

    private boolean hasPendingTransform = false;

    public PhotoAdapter(Context context, List<WMPhoto> photos) {
        this.inflater = LayoutInflater.from(context);
        this.photos = photos;
        this.bitmaps = new SparseArray<>();
        this.imageViews = new SparseArray<TransformImageView>();
    }

    /**
     * Sets up the bar, then asks for a large image with the photo's sourceAddr as path and
     * photoAddr as URL, a view reset, and a fully transparent placeholder colour.
     */
    private void loadPhoto(View item, WMPhoto photo, final int position) {

        final TransformImageView imageView = (TransformImageView) item.findViewById(R.id.index_image);
        final CircularProgressBar progressBar = (CircularProgressBar) item.findViewById(R.id.circular_progressbar);
        // Stays hidden until onLoadingStarted, so a load that never starts shows no progress ring.
        progressBar.setVisibility(View.GONE);

        ImageOptions options = ImageOptions.getDefaultOption();
        options.ofImageSize(ImageSize.SIZE_L);
        options.ofPath(photo.sourceAddr);
        options.ofUrl(photo.photoAddr);
        options.ofResetView(true);
        options.ofEmptyColor(Color.argb(0, 0, 0, 0));

        ImageLoader.getInstance().display(imageView, options, new ImageLoadListener() {
            @Override
            public void onLoadingStarted(String url, View view) {
                progressBar.setMax(100);
                progressBar.setBackgroundColor(Color.argb(68, 255, 255, 255));
                progressBar.setPrimaryColor(Color.WHITE);
                progressBar.setCircleWidth(3.0f);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
            }

            @Override
            public void onLoaded(int type, String url, final View view, Bitmap bitmap) {
                if (bitmaps != null) {
                    progressBar.setVisibility(View.GONE);
                    // Zoom, tap and long press are only attached once a bitmap exists, so pages
                    // that fail to load give no photo callbacks.
                    PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
                    attacher.setMaximumScale(20.0f);
                    imageView.setImageBitmap(bitmap);
                    bitmaps.put(position, bitmap);
                    attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View tapView, float x, float y) {
                            if (listener != null) {
                                // Reports the view passed to onLoaded rather than tapView.
                                listener.onPhotoClick(position, view);
                            }
                        }
                    });

                    attacher.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onPhotoLongClick(position, view);
                            }
                            // Returning true consumes the long press.
                            return true;
                        }
                    });
                }
            }

            @Override
            public void onLoadFailed(String url, View view) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String url, View view) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCached(String url, View view, Bitmap bitmap) {
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String s, View view, int current, int total) {
                // Progress is only drawn while the view's window has focus.
                if (view.hasWindowFocus()) {
                    // Integer percentage: 512 of 2048 gives 512*100/2048 = 25; when the total is
                    // unknown (0 or less) the ring jumps to 100.
                    if (total > 0) {
                        progressBar.setProgress((current * 100 / total));
                    } else {
                        progressBar.setProgress(100);
                    }
                }
            }
        });
    }

    /**
     * Returns null for a page that is not loaded yet or has been destroyed.
     */
    public Bitmap getBitmap(int index) {
        return bitmaps.get(index);
    }

    public void release() {
        this.listener = null;
        if (imageViews != null) {
            imageViews.clear();
        }
        if (bitmaps != null) {
            bitmaps.clear();
        }
        inflater = null;
    }

    public void setPendingTransform(int position, TransformImageView.TransForm o) {
        this.focusPosition = position;
        this.pendingTransform = o;
        hasPendingTransform = true;
    }

    /**
     * Plays the exit transform on a live page; with no view or no drawable yet, the listener still
     * gets an end call, with -1, so the caller is not left waiting.
     */
    public void applyTransform(int pos, TransformImageView.TransForm transform, TransformImageView.TransformEndListener listener) {
        TransformImageView imageView = imageViews.get(pos);
        if (imageView == null || imageView.getDrawable() == null) {
            if (listener != null) {
                listener.onTransformEnd(-1);
            }
        } else {
            imageView.setOriginalInfo(transform);
            imageView.transformOut();
            imageView.setOnTransformListener(listener);
        }
    }

    public void setOnPhotoActionListener(OnPhotoActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Drops the cached view and bitmap so later lookups for this position come back null until
        // it is rebuilt.
        imageViews.remove(position);
        if (bitmaps != null) {
            bitmaps.remove(position);
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    /**
     * POSITION_NONE makes the pager rebuild every page on a data change, which also refills both
     * caches.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching, because the view is added to the container explicitly below.
        View item = inflater.inflate(R.layout.pager_item_photo_view, container, false);
        TransformImageView imageView = (TransformImageView) item.findViewById(R.id.index_image);
        imageViews.put(position, imageView);
        loadPhoto(item, photos.get(position), position);
        // the pending entry transform is played only once, on the focused page
        if (hasPendingTransform && position == focusPosition) {
            imageView.setOriginalInfo(pendingTransform);
            imageView.transformIn();
            hasPendingTransform = false;
        }
        // The item view itself is returned as the page key that destroyItem later receives.
        container.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return item;
    }
}
