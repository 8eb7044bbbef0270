/*
 * Opens a full-screen popup window holding a black image view and loads the picture into it
 * through ImageLoader, passing both the local path and the URL. The popup is shown centred. A
 * click anywhere on the image dismisses it, and the popup is also returned so the caller can close
 * it.
 */
package com.norvilia.loveyou.ui.popup;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.common.WMImageView;
import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageSize;

/**
 * Full-screen view of a finished PiTu picture (local path first, else its URL); a tap closes it.
 */
public class PiTuPopup {

    public static ActivityPopupWindow show(BaseActivity activity, View anchor, String path, String url) {
        WMImageView imageView = new WMImageView(activity);
        imageView.setBackgroundColor(Color.BLACK);
        // FIT_CENTER keeps the whole picture visible at its aspect ratio, with the black
        // background filling the leftover bars.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        final ActivityPopupWindow popup = new ActivityPopupWindow(imageView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // The listener captures the final popup, so the window has to exist before the listener is
        // set.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        ImageLoader.getInstance().displayUrl(imageView, ImageSize.SIZE_L, path, url);
        // Gravity.CENTER with zero offsets centres the window. The anchor only identifies which
        // window to show it in.
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        return popup;
    }
}
