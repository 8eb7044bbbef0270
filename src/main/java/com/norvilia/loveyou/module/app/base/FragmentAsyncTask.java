package com.norvilia.loveyou.module.app.base;

import android.support.v4.app.Fragment;

/**
 * LifecycleAsyncTask owned by a Fragment; the result arrives in onResult.
 */
public abstract class FragmentAsyncTask<A, C> extends LifecycleAsyncTask<A, C> {

    public FragmentAsyncTask(Fragment fragment) {
        super(fragment);
    }

    public abstract void onResult(C c);

    @Override
    public void onSuccess(C c) {
        onResult(c);
    }
}
