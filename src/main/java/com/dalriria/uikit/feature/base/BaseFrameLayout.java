/*
 * Lets pluggable features see a FrameLayout's touch events before its children do. addFeature
 * registers each feature once and binds it to this host. dispatchTouchEvent asks the features in
 * the order they were added, and the first one that returns true consumes the event. A feature
 * that handles an event itself can still forward it to the children through
 * superDispatchTouchEvent, which skips the feature loop.
 */
package com.dalriria.uikit.feature.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * FrameLayout host of features: touch events pass through the added features first.
 */
public abstract class BaseFrameLayout extends FrameLayout {

    private final List<AbsFeature<? super BaseFrameLayout>> features = new ArrayList<>();

    public BaseFrameLayout(Context context) {
        super(context);
    }

    public BaseFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addFeature(AbsFeature<? super BaseFrameLayout> feature) {
        // A null or already added feature is ignored, so setHost runs at most once per feature.
        if (feature != null && !features.contains(feature)) {
            features.add(feature);
            feature.setHost(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (AbsFeature<? super BaseFrameLayout> feature : features) {
            if (feature.dispatchTouchEvent(ev)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Hands an event to the children, past the features.
     */
    public boolean superDispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
}
