/*
 * Enumerates the native request kinds and offers three ways to run work off the main thread, each
 * reporting through a ResultCallback. The two static execute overloads run caller-supplied
 * ValueSupplier code on an AsyncTask and report status 1 with the produced values, or status 0 if
 * anything throws. The instance execute hands this constant and its RequestParams to
 * RequestManager.dispatch on the shared cached pool, and substitutes a logging-only callback when
 * none is given.
 */
package com.norvilia.loveyou.request;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.dalriria.config.Logger;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public enum NATIVE_REQUEST {

    INCREMENT_UPDATE,
    TIMELINE_DETAIL,
    IMPORT_PHOTO,
    NODE_BUILD;


    /**
     * Used by every instance execute call; a cached pool starts a new thread when no idle one
     * exists instead of queueing requests behind each other.
     */
    public static Executor threadPool = Executors.newCachedThreadPool();

    /**
     * Runs supplier before node on one background thread; if supplier throws, node never runs and
     * only status 0 is posted.
     */
    public static void execute(@NonNull final ValueSupplier supplier, @NonNull final ValueSupplier node, final ResultCallback callback) {
        new AsyncTask<Void, Integer, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Object result = supplier.get();
                    Object node_result = node.get();
                    // Status 1 carries two results in order: supplier's value, then node's value.
                    if (callback != null) callback.notifyResult(1, result, node_result);
                } catch(Exception e){
                    if(callback != null) callback.notifyResult(0);
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    public static void execute(@NonNull final ValueSupplier supplier, final ResultCallback callback) {
        new AsyncTask<Void, Integer, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Object result = supplier.get();
                    if (callback != null) callback.notifyResult(1, result);
                } catch(Exception e){
                    if(callback != null) callback.notifyResult(0);
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }


    /**
     * Unlike the static overloads, this runs on threadPool, so several requests can be in flight
     * at once.
     */
    public void execute(final RequestParams params, final ResultCallback callback) {
        new AsyncTask<Void, Integer, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Dispatch is called directly on the pool thread, so each handler's work starts
                // off the main thread.
                RequestManager.getInstance().dispatch(NATIVE_REQUEST.this, params, callback == null ? new ResultCallback() {
                    @Override
                    public void onResult(int status, Object... results) {
                        Logger.logDebugTagged("NATIVE_REQUEST","status = " + status);
                    }
                } : callback);
                return null;
            }
        }.executeOnExecutor(threadPool);
    }


    public interface ValueSupplier{
        Object get();
    }
}
