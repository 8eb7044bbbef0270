/*
 * Paints a vertical gradient at the top of the host in dispatchDraw, fading from a resource colour
 * to transparent across the host's width, while a visible flag is on. showShadow flips the flag
 * and redraws the host only when the value changes. The shadow height is read from resources once,
 * at construction.
 */
package com.norvilia.loveyou.ui.listview.feature;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;

import com.dalriria.uikit.feature.base.AbsFeature;
import com.dalriria.uikit.feature.base.BaseListView;
import com.norvilia.loveyou.R;

/**
 * Draws a shadow along the top edge of the list while shown.
 */
public class ShadowFeature extends AbsFeature<BaseListView> {

    /**
     * An adapter whose header rows the shadow is not drawn over.
     */
    public interface HeaderAware {
        boolean isHeader(int position);
    }

    private final GradientDrawable shadow;
    private final int shadowHeight;
    private boolean visible;

    public ShadowFeature(Context context) {
        super(context);
        // An end colour of 0 is fully transparent, so the shadow fades out downwards.
        shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{context.getResources().getColor(R.color.ui_shadow_start), 0});
        shadowHeight = context.getResources().getDimensionPixelSize(R.dimen.ui_shadow_height);
    }

    public void showShadow(boolean show) {
        // A repeat call with the same value does nothing. Before the feature is attached, only the
        // flag changes, and the first draw picks it up.
        if (visible != show) {
            visible = show;
            if (getHost() != null) {
                getHost().invalidate();
            }
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (visible && getHost() != null) {
            // Bounds are set on each draw so the shadow follows any change in host width. It
            // starts at y 0 of the host canvas.
            shadow.setBounds(0, 0, getHost().getWidth(), shadowHeight);
            shadow.draw(canvas);
        }
    }
}
