/*
 * Publishes a node in two stages: a native build request, then a dialog that uploads the built
 * node. publish checks the network, runs requestNodeBuild and, on status 1, opens the dialog with
 * the Node returned as the first result value. The dialog's progress callback records an outcome
 * status. Its dismiss listener turns that status into a call on the caller's UploadCallback and,
 * on failure, deletes the local node. All steps share the activity, which detach clears.
 */
package com.norvilia.loveyou.module.publish.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalriria.dblib.android.Node;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.cache.NodeManager;
import com.norvilia.loveyou.model.WMNode;
import com.norvilia.loveyou.module.publish.upload.callback.UploadCallback;
import com.norvilia.loveyou.module.publish.dialog.PublishDialog;
import com.norvilia.loveyou.module.share.callback.ShareIndexCallback;
import com.norvilia.loveyou.request.NATIVE_REQUEST;
import com.norvilia.loveyou.request.RequestParams;
import com.norvilia.loveyou.request.ResultCallback;
import com.norvilia.loveyou.utils.NetworkUtils;

public class TextNodePublisher {

    private BaseActivity activity;

    public TextNodePublisher(BaseActivity activity) {
        this.activity = activity;
    }

    private void showPublishDialog(final Node node, final String groupId, final UploadCallback callback) {

        // With no usable activity no dialog is shown, onSuccess is reported at once and the stored
        // node is kept.
        if (getActivity() == null || getActivity().isFinishingOrDestroyed()) {
            if (callback != null) callback.onSuccess(node.getNative_id());
            return;
        }
        final PublishDialog dialog = new PublishDialog(getActivity());
        dialog.setCancelable(false);
        dialog.setMode(1);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            // The outcome reaches the caller only when the dialog is dismissed; a status other
            // than 2 or 3 reports nothing.
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // status is set by the callback below: 2 on result 200, 3 otherwise
                switch (dialog.getStatus()) {
                    case 2:
                        if (callback != null) callback.onWarning(node.getNative_id());
                        break;
                    case 3:
                        NodeManager.getInstance(getActivity()).deleteByNativeId(node.getNative_id());
                        if (callback != null) callback.onSuccess(node.getNative_id());
                        break;
                }
            }
        });

        dialog.setCallback(new ShareIndexCallback() {
            @Override
            public void onProgress(int progress) {
                // Progress 200 means success and any other value failure. The broadcast falls back
                // to the dialog's context if the activity was detached during the upload.
                if (progress == 200) {
                    dialog.setStatus(2);
                    Context context = getActivity() == null ? dialog.getContext() : getActivity();
                    if (context != null) {
                        Intent intent = new Intent("ACTION_REFRESH_ZONE");
                        intent.putExtra("node_native_id", node.getNative_id());
                        context.sendBroadcast(intent);
                    }
                } else {
                    dialog.setStatus(3);
                }
            }
        });
        dialog.show();
        dialog.uploadNode(new WMNode(node));
        // onError fires right after the upload starts, before its outcome, which follows later
        // through the dismiss listener.
        if (callback != null) callback.onError(node.getNative_id());
    }

    private BaseActivity getActivity() {
        return activity;
    }

    public void detach() {
        this.activity = null;
    }

    /**
     * A null node returns with no callback. Without network onCode(0) is reported; a build status
     * other than 1 deletes the local node and reports onCode(1). On status 1, onMessage is
     * reported before the dialog opens, and data[0] is cast to Node, so such a result must carry
     * it first.
     */
    public void publish(final WMNode node, final String groupId, final UploadCallback callback) {
        if (node == null) return;
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            if (callback != null) callback.onCode(0);
            return;
        }
        requestNodeBuild(node, groupId, new ResultCallback() {
            @Override
            public void onResult(int status, Object... data) {
                if (status != 1) {
                    NodeManager.getInstance(activity).deleteByNativeId(node.native_id);
                    if (callback != null) callback.onCode(1);
                    return;
                }
                if (callback != null) callback.onMessage(node.native_id);
                showPublishDialog((Node) data[0], groupId, callback);
            }
        });
    }

    /**
     * Sends the node and group id and passes the status and data on unchanged.
     */
    public void requestNodeBuild(WMNode node, String groupId, final ResultCallback callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("node", node);
        requestParams.put("group_id", groupId);
        NATIVE_REQUEST.NODE_BUILD.execute(requestParams, new ResultCallback() {
            @Override
            public void onResult(int status, Object... data) {
                if (callback != null) callback.onResult(status, data);
            }
        });
    }

}
