/*
 * AsyncTask that registers itself in TaskRegistry under its activity's or fragment's hashCode when
 * constructed. It unregisters when it finishes or is cancelled; subclasses supply runInBackground
 * and onSuccess.
 */
package com.norvilia.loveyou.module.app.base;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.norvilia.loveyou.module.app.services.TaskRegistry;

public abstract class LifecycleAsyncTask<A,C> extends AsyncTask<A,Void,C> {

    int ownerId;

    public LifecycleAsyncTask(Activity activity) {
        ownerId=activity.hashCode();
        TaskRegistry.register(ownerId,this);
    }

    public LifecycleAsyncTask(Fragment fragment){
        ownerId=fragment.hashCode();
        TaskRegistry.register(ownerId,this);
    }

    @Override
    protected C doInBackground(A... params) {
        return runInBackground(params);
    }

    public abstract C runInBackground(A... params);

    public abstract void onSuccess(C c);


    @Override
    public void onCancelled(C c) {
        super.onCancelled(c);
        TaskRegistry.unregister(ownerId,this);
    }

    /**
     * onSuccess runs on the main thread before the task leaves the registry.
     */
    @Override
    protected void onPostExecute(C c) {
        onSuccess(c);
        TaskRegistry.unregister(ownerId,this);
    }


}
