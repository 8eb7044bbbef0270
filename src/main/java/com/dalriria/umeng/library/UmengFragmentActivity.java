/*
 * Reports each resume and pause of the activity to MobclickAgent so that analytics can time its
 * sessions; subclasses that override these must call super.
 */
package com.dalriria.umeng.library;

import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * FragmentActivity that reports its sessions to the analytics service.
 */
public class UmengFragmentActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
