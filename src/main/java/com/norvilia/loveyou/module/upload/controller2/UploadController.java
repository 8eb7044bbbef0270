/*
 * Static entry point that starts uploads and gates them. The submit methods register NodeFile or
 * ItemFile objects with UploadListenerRegistry before starting them. The autoUpload and paused
 * flags decide isBlocked. setPaused and setAutoUpload ask the registered UploadCheckService to
 * rescan pending nodes when a change unblocks uploads, and reset QiNiuManager whenever uploads
 * remain blocked.
 */
package com.norvilia.loveyou.module.upload.controller2;

import android.content.Context;

import com.dalriria.config.Logger;
import com.norvilia.loveyou.module.app.services.QiNiuManager;
import com.norvilia.loveyou.module.upload.UploadCheckService;
import com.norvilia.loveyou.module.upload.b.UploadListenerRegistry;
import com.norvilia.loveyou.module.upload.model.ItemFile;
import com.norvilia.loveyou.module.upload.model.NodeFile;

import java.util.List;

public class UploadController {
    private static boolean autoUpload = true;
    private static boolean paused = false;
    /**
     * Set by UploadCheckService.onStartCommand and cleared in its onDestroy; while it is null,
     * unblocking triggers no rescan.
     */
    public static UploadCheckService checkService;

    public static void pauseUploads() {
        paused = true;
        QiNiuManager.getInstance().reset();
    }

    public static void submitNode(Context context, String nativeId, int priority) {
        NodeFile node = new NodeFile(context, nativeId, priority);
        UploadListenerRegistry.registerNode(node);
        node.start();
    }

    public static void submitNodeLogged(Context context, String nativeId, int priority, String tag) {
        UploadController.submitNode(context, nativeId, priority);
        Logger.logDebugTagged("UploadController", tag + " ;uploadNode: [[" + nativeId);
    }

    public static void submitPhotos(List<ItemFile> itemFiles, UploadListenerRegistry.ItemBatchCallback callback) {
        UploadListenerRegistry.startItems(itemFiles, callback);
        for (ItemFile item : itemFiles) {
            item.start();
        }
    }

    public static void submitNodes(List<NodeFile> nodeFiles, UploadListenerRegistry.NodeBatchCallback callback) {
        UploadListenerRegistry.startNodes(nodeFiles, callback);
        for (NodeFile node : nodeFiles) {
            node.start();
        }
    }


    /**
     * Compares the blocked state before and after the change. For example, moving paused from true
     * to false with autoUpload on goes from blocked to unblocked and queues a rescan, while
     * setting false when already unblocked only stores the flag.
     */
    public static void setPaused(boolean paused) {
        boolean blocked = UploadController.isBlocked(0);
        if (blocked) {
            UploadController.paused = paused;
            blocked = UploadController.isBlocked(0);
            // uploading just became allowed again: resume the pending nodes
            if (!blocked) {
                if (checkService != null) {
                    checkService.uploadUnsyncedNodesAsync();
                }
            }
        } else {
            UploadController.paused = paused;
        }
        blocked = UploadController.isBlocked(0);
        if (blocked) {
            QiNiuManager.getInstance().reset();
        }
    }

    /**
     * Priority 0 is held back by either flag; any other priority is held back only when autoUpload
     * is off.
     */
    public static boolean isBlocked(int networkPriority) {
        return !autoUpload || (networkPriority == 0 && paused);
    }


    /**
     * Uses the same transition logic as setPaused, but for autoUpload; turning it off blocks every
     * priority and resets QiNiuManager.
     */
    public static void setAutoUpload(boolean autoUpload) {
        boolean blocked = UploadController.isBlocked(0);
        if (blocked) {
            UploadController.autoUpload = autoUpload;
            blocked = UploadController.isBlocked(0);
            // uploading just became allowed again: resume the pending nodes
            if (!blocked) {
                if (checkService != null) {
                    checkService.uploadUnsyncedNodesAsync();
                }
            }
        } else {
            UploadController.autoUpload = autoUpload;
        }
        blocked = UploadController.isBlocked(0);
        if (blocked) {
            QiNiuManager.getInstance().reset();
        }
    }
}
