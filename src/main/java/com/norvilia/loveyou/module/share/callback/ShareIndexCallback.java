/*
 * Declares a one-method callback through which a caller receives progress as an int percent.
 */
package com.norvilia.loveyou.module.share.callback;

public interface ShareIndexCallback {
    public void onProgress(int percent);
}
