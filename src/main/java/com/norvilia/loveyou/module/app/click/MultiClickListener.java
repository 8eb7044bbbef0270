/*
 * Counts taps on a view and reports them through onClicks. Reaching getRequiredClicks within
 * intervalMs reports at once. Otherwise resetTask clears the count 600 ms after the last tap,
 * which also cancels dispatchTask, so a lone tap with a 1000 ms interval reports nothing.
 */
package com.norvilia.loveyou.module.app.click;

import android.view.View;

import com.norvilia.loveyou.module.app.base.SafeHandler;

public abstract class MultiClickListener implements View.OnClickListener {
    private int clickCount=0;
    private SafeHandler handler=new SafeHandler();
    private int intervalMs=1000;
    private int resetDelayMs=600;
    private long firstClickTime=0;
    private int requiredClicks=0;

    public MultiClickListener(int clickInterval) {
        // The window is never shorter than resetDelayMs plus 10, so 300 becomes 610 and 1000 stays
        // 1000.
        this.intervalMs=Math.max(clickInterval,resetDelayMs+10);
    }

    public abstract void onClicks(int clicks);

    public int getRequiredClicks() {
        return requiredClicks;
    }

    public void setRequiredClicks(int requiredClicks) {
        this.requiredClicks = requiredClicks;
    }

    Runnable dispatchTask=new Runnable() {
        @Override
        public void run() {
            if(clickCount>0){
                onClicks(clickCount);
                clickCount=0;
            }
            reset();
        }
    };

    public void reset(){
        clickCount=0;
        firstClickTime=0;
        handler.clearAll();
    }

    @Override
    public void onClick(View v) {
        if(clickCount==0){
            firstClickTime=System.currentTimeMillis();
            handler.postDelayed(dispatchTask,intervalMs);
        }
        clickCount++;
        handler.removeCallbacks(resetTask);
        handler.postDelayed(resetTask,resetDelayMs);
        // With requiredClicks left at 0 this never matches, since the count is at least 1 here.
        if(clickCount == getRequiredClicks()){
            if(System.currentTimeMillis() - firstClickTime <= intervalMs){
                onClicks(getRequiredClicks());
                reset();
            }
        }
    }

    Runnable resetTask=new Runnable() {
        @Override
        public void run() {
            reset();
        }
    };
}
