/*
 * A feature list view with a shadow feature that every constructor adds, and whose visibility
 * callers toggle through setShadowVisible.
 */
package com.norvilia.loveyou.ui.listview;

import android.content.Context;
import android.util.AttributeSet;

import com.norvilia.loveyou.ui.listview.feature.ShadowFeature;

public class PinnedSectionListView extends WMFeatureListView {

    ShadowFeature shadowFeature;

    public PinnedSectionListView(Context context) {
        this(context, null);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFeature();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFeature();
    }

    private void initFeature() {
        shadowFeature = new ShadowFeature(getContext());
        addFeature(shadowFeature);
    }

    /**
     * This relies on initFeature having run in the constructor, so shadowFeature is already set by
     * the time this method can be called.
     */
    public void setShadowVisible(boolean visible) {
        shadowFeature.showShadow(visible);
    }
}
