/*
 * Holds one task's latest progress, byte count and completion flag, and makes its parent
 * GroupProgress recompute the group totals each time completion is reported.
 */
package com.norvilia.loveyou.module.upload.b;

import com.dalriria.config.Logger;

public abstract class TaskProgressListener {

    public double progress;

    public long bytes;
    public boolean complete;

    public String tag;

    GroupProgress parent;

    public final void reportProgress(double progress, long bytes) {
        // Lower values are dropped so reported progress never moves backwards; an equal value
        // still passes and refreshes bytes.
        if (progress < this.progress) return;
        this.progress = progress;
        // Kept at least 1 so a task that has reported always has a nonzero weight in the parent's
        // square-root sum.
        this.bytes = Math.max(bytes, 1L);
        onProgress(progress, this.bytes);
    }

    public final void reportComplete(boolean complete) {
        this.complete = complete;
        onComplete(complete);
        // The flag is set first because dispatchProgress reads complete from every child, this one
        // included.
        if (this.parent != null) {
            parent.dispatchProgress();
        }

        Logger.logDebugTagged("NativeLookUploadListener", tag + "]]:inComplete:" + complete);
    }

    public abstract void onProgress(double progress, long bytes);

    public abstract void onComplete(boolean success);


}
