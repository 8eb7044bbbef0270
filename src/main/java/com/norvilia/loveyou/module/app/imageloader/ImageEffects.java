/*
 * Two view effects shared by the loaders. One is an alpha fade-in of the view's current drawable.
 * The other is a blur of a bitmap, whose result is cached in BitmapMemoryCache under the options'
 * blur key.
 */
package com.norvilia.loveyou.module.app.imageloader;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.norvilia.loveyou.module.app.click.AnimatorEndAdapter;
import com.norvilia.loveyou.utils.BlurUtils;

public class ImageEffects {

    /**
     * Does nothing when fadeDur is zero or less, the view is null or it has no drawable yet, so
     * call it after the bitmap is set. It animates the drawable's alpha from 0 to 255 over fadeDur
     * milliseconds.
     */
    public static void fadeIn(final ImageView view, int fadeDur, boolean transparent) {
        if (fadeDur > 0 && view != null) {
            Drawable drawable = view.getDrawable();
            if (drawable != null) {
                ObjectAnimator animator = ObjectAnimator.ofInt(drawable, "alpha", new int[]{0, 255});
                if (transparent) {
                    animator.addListener(new AnimatorEndAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // When transparent is set, the placeholder background is cleared to
                            // colour 0 only after the fade ends, and only while the view still has
                            // a context.
                            if (view.getContext() != null)
                                view.setBackgroundColor(0);
                        }
                    });
                }
                animator.setDuration(fadeDur).start();
            }
        }
    }

    public static void applyBlur(final ImageView imageView, final ImageOptions options, final Bitmap bitmap) {
        if (bitmap == null) {
            imageView.setImageDrawable(null);
        } else {
            // A cached blur is reused directly. Otherwise the blur runs on a background thread and
            // is cached under the same key, then onPostExecute sets it on the UI thread.
            Bitmap blurBitmap = BitmapMemoryCache.getInstance().get(options.getBlurPath());
            if (blurBitmap == null) {
                new AsyncTask<Bitmap, Bitmap, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(Bitmap... params) {
                        return blurBitmap(params);
                    }

                    protected Bitmap blurBitmap(Bitmap... params) {
                        Bitmap blurBitmap = BlurUtils.blur(params[0], options.getBlurSize(), imageView);
                        BitmapMemoryCache.getInstance().put(options.getBlurPath(), blurBitmap);
                        return blurBitmap;
                    }

                    @Override
                    protected void onPostExecute(Bitmap blurBitmap) {
                        showResult(blurBitmap);
                    }

                    protected void showResult(Bitmap blurBitmap) {
                        imageView.setImageBitmap(blurBitmap);
                    }
                }.execute(bitmap);
            } else {
                imageView.setImageBitmap(blurBitmap);
            }
        }
    }
}
