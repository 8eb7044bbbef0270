/*
 * Wraps either an activity or a fragment, each constructor setting just one, so capture code can
 * start activities for result, register result listeners and check whether the host is still alive
 * through one API. For a fragment host, resolveActivity returns the fragment's activity.
 */
package com.norvilia.loveyou.module.media.capture;

import android.app.Activity;
import android.content.Intent;

import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.base.BaseFragment;

/**
 * 拍摄宿主
 */
public class CaptureHost {

    private BaseActivity activity;
    private BaseFragment fragment;

    public CaptureHost(BaseActivity activity) {
        this.activity = activity;
    }

    public CaptureHost(BaseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 宿主的activity
     */
    public Activity resolveActivity(){
        return activity != null ? activity : fragment != null ? fragment.getActivity() : null;
    }

    /**
     * 宿主跳转activity
     */
    public void startForResult(Intent intent, int requestCode){
        if(activity != null) activity.startActivityForResult(intent, requestCode);
        if(fragment != null) fragment.startActivityForResult(intent, requestCode);
    }

    public void addResultListener(BaseActivity.OnResultListener resultListener){
        if(activity != null) activity.addResultListener(resultListener);
        if(fragment != null) fragment.addResultListener(resultListener);
    }

    /**
     * 宿主是否已经结束
     */
    public boolean isHostFinished() {
        // A host built with a null activity and no fragment counts as finished, so callers skip
        // delivering results.
        return activity != null ? activity.isFinishingOrDestroyed() : fragment==null || fragment.isFinishingOrDestroyed();
    }
}
