package com.dalriria.uikit.feature.features.pullrefresh.core;

import android.content.Context;

import com.dalriria.uikit.feature.base.BaseFrameLayout;
import com.dalriria.uikit.feature.features.pullrefresh.effect.RefreshEffectFeature;
import com.dalriria.uikit.feature.features.pullrefresh.gesture.TouchGesture;

/**
 * Pull refresh of a frame layout: its header is a TouchGesture driven by the host's touches.
 */
public class PullRefreshFeature<T extends BaseFrameLayout> extends RefreshEffectFeature<T> {

    public PullRefreshFeature(Context context) {
        super(context);
    }

    public void setRefreshHeader(TouchGesture header) {
        setGesture(header);
    }
}
