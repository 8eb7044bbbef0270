package com.norvilia.loveyou.module.app.base;

import android.app.Activity;
import android.content.Context;

/**
 * LifecycleAsyncTask for an Activity given as a Context; the result arrives in onResult.
 */
public abstract class BaseAsyncTask<A, C> extends LifecycleAsyncTask<A, C> {

    public BaseAsyncTask(Context context) {
        super((Activity) context);
    }

    public abstract void onResult(C c);

    @Override
    public void onSuccess(C c) {
        onResult(c);
    }
}
