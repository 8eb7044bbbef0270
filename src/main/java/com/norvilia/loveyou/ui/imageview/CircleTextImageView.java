package com.norvilia.loveyou.ui.imageview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round avatar under the name the zone, detail and share screens use for it.
 */
public class CircleTextImageView extends CircleImageView {

    public CircleTextImageView(Context context) {
        super(context);
    }

    public CircleTextImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleTextImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
