/*
 * ViewPager whose page-change scrolling runs through a FixedSpeedScroller. The scroller is
 * installed by reflection during construction and starts with a scroll factor of 2.5. Callers and
 * subclasses can change the factor later through setDurationFactor.
 */
package com.norvilia.loveyou.ui.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import com.norvilia.loveyou.ui.view.FixedSpeedScroller;

import java.lang.reflect.Field;

public class PlayViewPager extends ViewPager {

    private int initialPage = 1;
    private boolean scrollEnabled = true;


    private FixedSpeedScroller mFixedScroller;

    public PlayViewPager(Context context) {
        super(context);
        initialize();
    }

    public PlayViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    private void initialize()
    {
        replaceScroller();
        mFixedScroller.setScrollFactor(2.5f);
    }

    // Swaps ViewPager's internal scroller (field "mScroller") for one whose speed can be scaled
    private void replaceScroller() {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);

            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);

            mFixedScroller = new FixedSpeedScroller(getContext(),
                    (Interpolator) interpolatorField.get(null));
            // The private scroller is replaced, and ViewPager's own static interpolator is reused
            // so that only the speed differs. If either field lookup fails, the exception is
            // printed and mFixedScroller stays null. The setScrollFactor call in initialize then
            // throws a NullPointerException.
            scrollerField.set(this, mFixedScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDurationFactor(float factor) {
        mFixedScroller.setScrollFactor(factor);
    }

}
