/*
 * Frame that inflates a layout holding one ImageView and lets callers set that image's bitmap
 * directly.
 */
package com.norvilia.loveyou.module.pinTuCamera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norvilia.loveyou.R;

public class FrameImageView extends FrameLayout {

    /**
     * Assigned by init from the inflated layout.
     */
    ImageView imageView;

    public FrameImageView(Context context) {
        this(context, null);
    }

    public FrameImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This constructor calls init itself rather than chaining to the three-argument one, so
        // each constructor path runs init exactly once.
        init(context, attrs, 0);
    }

    public FrameImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        inflate(context, R.layout.frame_image_view, this);
        imageView = (ImageView) findViewById(R.id.frame_image);
    }

    public void setImageBitmap(Bitmap bitmap) {
        // The bitmap goes to the inner image, not to the frame.
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }
}
