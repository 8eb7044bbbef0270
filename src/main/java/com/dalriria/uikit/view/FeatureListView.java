package com.dalriria.uikit.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dalriria.uikit.feature.base.BaseListView;

/**
 * ListView to which features (pull refresh, load more, shadow...) are added with addFeature.
 */
public class FeatureListView extends BaseListView {

    public FeatureListView(Context context) {
        super(context);
    }

    public FeatureListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeatureListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
