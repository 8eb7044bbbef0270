/*
 * Calls onMultiClick when two clicks land within the 1000 ms window that MultiClickListener
 * enforces.
 */
package com.norvilia.loveyou.module.app.click;

public abstract class DoubleClickListener extends MultiClickListener {

    public DoubleClickListener() {
        super(1000);
        setRequiredClicks(2);
    }

    @Override
    public final void onClicks(int clicks) {
        if(clicks>=2){
            onMultiClick();
        }
    }

    public abstract void onMultiClick();
}
