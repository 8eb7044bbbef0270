/*
 * Declares a one-method callback that receives progress as an int percent.
 */
package com.norvilia.loveyou.module.share.callback;

public interface ShareProgressCallback {
    public void onProgress(int percent);
}
