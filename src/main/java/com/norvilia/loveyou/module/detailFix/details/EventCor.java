/*
 * Map from view id to a small action map keyed by CLICK or LONG_CLICK. It also holds a visibility
 * flag, whose changes are reported to an optional OnToggleListener.
 */
package com.norvilia.loveyou.module.detailFix.details;

import android.view.View;

import com.norvilia.loveyou.module.app.callback.OnToggleListener;

import java.util.HashMap;

public class EventCor extends HashMap<Integer,HashMap<String,Object>>{

    public static final String CLICK = "cor_click";

    public static final String LONG_CLICK = "cor_long_click";

    public OnToggleListener visibilityListener;

    public boolean visible = true;
    public boolean isVisible() {
        return visible;
    }

    /**
     * Replaces any earlier entry for the id, so if a click and a long click are registered on the
     * same id, only the later one is kept.
     */
    public void put(Integer viewId, View.OnClickListener listener){
        HashMap<String,Object> actions = new HashMap<>();
        actions.put(EventCor.CLICK,listener);
        super.put(viewId, actions);
    }

    public void put(Integer viewId, View.OnLongClickListener listener){
        HashMap<String,Object> actions = new HashMap<>();
        actions.put(EventCor.LONG_CLICK,listener);
        super.put(viewId, actions);
    }

    public void setVisibilityListener(OnToggleListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    public void setVisible(boolean visible) {
        if(this.visible!=visible){
            this.visible = visible;
        }
        // The listener fires on every call, even when the value did not change.
        if(visibilityListener!=null)visibilityListener.onToggled(visible);
    }
}
