/*
 * Turns the completion state of a list of TaskProgressListener children into an overall percentage
 * and done/undone counts, and passes them to the two abstract callbacks each time dispatchProgress
 * runs.
 */
package com.norvilia.loveyou.module.upload.b;

import java.util.List;

public abstract class GroupProgress {

    List<TaskProgressListener> children;

    public final void dispatchProgress() {
        if (children == null || children.size() <= 0) return;
        double progress = 0;
        int done = 0;
        double currentBytes = 0;
        double totalBytes = 0;
        for (TaskProgressListener child : children) {
            done = done + (child.complete ? 1 : 0);
            // Each child is weighted by the square root of its bytes, and a child counts only once
            // it is complete. For example, children of 100 and 400 bytes with only the first done
            // give 10*100/30, about 33.3.
            currentBytes += child.complete ? Math.sqrt(Math.abs(child.bytes) * 1.0) : 0;
            totalBytes += Math.sqrt(Math.abs(child.bytes) * 1.0);
        }
        if (totalBytes > 0) {
            currentBytes *= 100.0;
            progress = currentBytes / totalBytes;
            progress = Math.min(progress, 100d);
            onAggregateProgress(progress);
        }
        int childCount = children.size();
        onAggregateCount(done, childCount - done, childCount);
    }

    public abstract void onAggregateProgress(double progress);

    public abstract void onAggregateCount(int done, int undone, int total);
}
