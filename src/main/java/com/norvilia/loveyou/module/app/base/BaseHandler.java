/*
 * Adds removeAll as another name for SafeHandler's clearAll.
 */
package com.norvilia.loveyou.module.app.base;

public class BaseHandler extends SafeHandler {

    public void removeAll() {
        clearAll();
    }
}
