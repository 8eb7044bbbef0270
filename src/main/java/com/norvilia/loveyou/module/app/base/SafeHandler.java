/*
 * Handler whose clearAll drops every pending callback and message at once.
 */
package com.norvilia.loveyou.module.app.base;

import android.os.Handler;

public class SafeHandler extends Handler {
    public void clearAll(){
        super.removeCallbacksAndMessages(null);
    }
}
