/*
 * Delivers a typed result, and onError is optional: it does nothing unless overridden.
 */
package com.norvilia.loveyou.module.group.service;

public abstract class ResultCallback<T> {
    public abstract void onResult(T data);

    public void onError(String message) {
    }
}
