/*
 * Callback contract delivering a result list together with any AVException.
 */
package com.dalriria.leankit.model.query;

import com.avos.avoscloud.AVException;

import java.util.List;

public interface CallBack<T>{
    public void done(List<T> objectList, AVException avException);
}
