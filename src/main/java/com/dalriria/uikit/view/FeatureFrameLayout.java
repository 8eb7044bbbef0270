package com.dalriria.uikit.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dalriria.uikit.feature.base.BaseFrameLayout;

/**
 * FrameLayout to which features (refresh effect, pull refresh) are added with addFeature.
 */
public class FeatureFrameLayout extends BaseFrameLayout {

    public FeatureFrameLayout(Context context) {
        super(context);
    }

    public FeatureFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeatureFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
