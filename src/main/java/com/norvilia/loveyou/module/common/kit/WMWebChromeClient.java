/*
 * Drives a progress bar for a WebView and lets a page show a full-screen custom view in the
 * WebView's place. Reported progress and a timed runnable both advance the shared currProgress.
 * The runnable creeps the bar forward while loading and fades it out at 100, and onProgressChanged
 * restarts that cycle for each new page. Steps are posted on a SafeHandler, so clear cancels any
 * that are pending.
 */
package com.norvilia.loveyou.module.common.kit;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.norvilia.loveyou.module.app.base.SafeHandler;

public class WMWebChromeClient extends WebChromeClient {

    /**
     * Holds the custom view while it replaces the WebView; null otherwise.
     */
    private View myView = null;
    private ProgressBar progressbar;
    private WebView mWebView;
    private SafeHandler mHandler;
    /**
     * A value of -1 means no progress has been reported yet. The first report starts the timer,
     * and so does the first report of a new page after the previous one reached 100.
     */
    private int currProgress = -1;
    public WMWebChromeClient(WebView mWebView,ProgressBar progressbar){
        this.mHandler = new SafeHandler();
        this.progressbar = progressbar;
        this.mWebView =  mWebView;

    }

    public void clear(){
        mHandler.clearAll();
    }

    // Creeps the bar forward up to 80 while loading, then fades it out once it reaches 100
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(currProgress < 80){
                progressbar.setProgress(currProgress);
                ++currProgress;
                // Each step waits 40 ms below 20, then twice the current value. At 50, for
                // example, the next step comes 100 ms later, so the creep slows as it nears 80.
                mHandler.postDelayed(this, currProgress < 20 ? 40 : currProgress*2);
            }else if(currProgress == 100){
                // Only exactly 100 starts this 250 ms fade, after which the bar is hidden.
                final AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(250);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        progressbar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                progressbar.startAnimation(animation);
            }else{
                // Between 80 and 99 the runnable only polls every 10 ms until reported progress
                // brings the value to 100.
                mHandler.postDelayed(this, 10);
            }
        }
    };

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Swaps the WebView out for the custom view in the same parent and gives the custom view a
        // black background.
        ViewGroup parent = (ViewGroup) mWebView.getParent();
        parent.removeView(mWebView);
        parent.addView(view);
        myView = view;
        myView.setBackgroundColor(Color.BLACK);
    }

    @Override
    public void onHideCustomView() {
        // A hide with no custom view showing does nothing.
        if(myView != null){
            ViewGroup parent = (ViewGroup) myView.getParent();
            parent.removeView(myView);
            parent.addView(mWebView);
            myView = null;
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Restarts on the first report, or on a report below 100 after the previous page reached
        // 100. Pending steps and the fade are cancelled, the bar is shown again, and the creep
        // starts after 200 ms.
        if (currProgress < 0 || (currProgress == 100 && newProgress < 100)) {
            currProgress = 0;
            mHandler.clearAll();
            progressbar.clearAnimation();
            if (progressbar.getVisibility() == View.GONE ||
                    progressbar.getVisibility() == View.INVISIBLE) {
                progressbar.setVisibility(View.VISIBLE);
            }

            mHandler.postDelayed(runnable, 200);
        }

        // Close the remaining gap to 100 in proportion to the reported page progress
        currProgress = 100 - (int)((100 - currProgress) * (1.0 - newProgress / 100.0));
        // For example, from 30 with a report of 10 this gives 100 - (int)(70 * 0.9) = 37. A report
        // of 100 always gives 100, which lets the runnable fade the bar.
        progressbar.setProgress(currProgress);
        super.onProgressChanged(view, newProgress);
    }

}
