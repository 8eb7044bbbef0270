/*
 * Final display step for images that Universal Image Loader fetches when the options ask for a
 * fade or a blur.
 */
package com.norvilia.loveyou.module.app.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.norvilia.loveyou.common.WMImageView;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

// 图片解析后就交给 BlurDisplayer 处理，这里完成图片的模糊特效
public class BlurDisplayer implements BitmapDisplayer {
	private ImageOptions options;

	public BlurDisplayer(ImageOptions options) {
		this.options = options;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware,LoadedFrom loadedFrom) {
		// The wrapped view is cast straight to ImageView, so this displayer only suits image
		// views.
		ImageView imageView = (ImageView) (imageAware.getWrappedView());

		if (bitmap != null && options.getBlurSize() > 0) {
			ImageEffects.applyBlur(imageView, options, bitmap);
		} else {
			// With no blur, a WMImageView gets the bitmap through its own setter, flagged when the
			// fade duration is zero.
			if (imageAware.getWrappedView() instanceof WMImageView) {
				((WMImageView) imageAware.getWrappedView()).setImageBitmapOptionally(bitmap, options.getFadeDur() == 0);
			} else {
				imageAware.setImageBitmap(bitmap);
			}
			// Bitmaps from the library's memory cache appear at once; all others fade in over
			// fadeDur.
			if (loadedFrom != LoadedFrom.MEMORY_CACHE) {
				ImageEffects.fadeIn(imageView, options.getFadeDur(),options.isTransparentBg());
			}
		}
	}
}
