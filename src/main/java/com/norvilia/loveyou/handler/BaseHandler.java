/*
 * Base for handlers; stores the application context taken from whichever context is passed in.
 */
package com.norvilia.loveyou.handler;

import android.content.Context;

public abstract class BaseHandler {
    private Context context;
    public BaseHandler(Context context){
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
