/*
 * Runs a share flow as a bare overlay. It reads nodes and an initial receiver from the launching
 * intent and fills in missing server ids from the local cache. It then opens ShareReceiverActivity
 * for a target choice under request code 17. When a choice comes back, the load dialog is set
 * ready and shown, and the ready action registered on it calls doShare. doShare either hands off
 * to a third-party platform through ShareController or posts the nodes to groups through
 * NodeShareSender. Dismissing the dialog finishes the activity, so the dialog's lifetime and the
 * activity's lifetime are tied together.
 */
package com.norvilia.loveyou.module.share;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalriria.dblib.android.Group;
import com.dalriria.dblib.android.Node;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.analytics.EventAgent;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.cache.NodeManager;
import com.norvilia.loveyou.http.ErrorToastCallback;
import com.norvilia.loveyou.model.WMNode;
import com.norvilia.loveyou.module.share.adapter.Receiver;
import com.norvilia.loveyou.module.share.controller.ShareController;
import com.norvilia.loveyou.module.share.dialog.ShareLoadDialog;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;
import com.norvilia.social.callback.ShareCallback;
import com.norvilia.social.share.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EmptyShareActivity extends BaseActivity {

    private ArrayList<WMNode> nodes;
    private Receiver receiver;
    private ShareLoadDialog loadDialog;
    private ShareController shareController;

    /**
     * Returns a new list. Nodes that already have a nodeId are kept. Nodes without one are kept
     * only if NodeManager finds a cached node by native_id, and their nodeId is filled in place.
     * Nodes with neither are dropped, so the result can be shorter than the input.
     */
    private ArrayList<WMNode> resolveNodes(ArrayList<WMNode> fromList){

        ArrayList<WMNode> models = new ArrayList<>();

        for (WMNode node : fromList) {

            if(StringUtils.isNullOrEmpty(node.nodeId)){
                // 没有节点id的，从本地缓存里按本地id查出
                Node cache = NodeManager.getInstance(getBaseActivity()).findByNativeId(node.native_id);
                if(cache != null){
                    node.nodeId = cache.getNode_id();
                    models.add(node);
                }
            }
            else{
                models.add(node);
            }
        }

        return models;
    }

    /**
     * The "nodes" and "receiver" keys must match the ones onCreate reads. Nodes come back through
     * getParcelableArrayListExtra and the receiver as a serializable extra.
     */
    public static void start(Activity activity, ArrayList<WMNode> nodes, Receiver receiver){

        Intent intent = new Intent(activity, EmptyShareActivity.class);

        intent.putExtra("nodes", nodes);
        intent.putExtra("receiver", receiver);

        activity.startActivity(intent);
    }

    /**
     * A missing or empty receiver shows a toast and ends the activity. A positive third-party type
     * goes to the platform share. Anything else is treated as a group share built from the
     * receiver's group list.
     */
    private void doShare() {

        if(receiver == null || receiver.isEmpty()){
            ToastUtils.showToast("请选择分享对象");
            finish();
            return;
        }

        if(receiver.getThirdType() > 0){

            shareController.share(receiver.getThirdType(), 0, new ShareCallback() {

                // Gives the retry button's listener a handle on this anonymous callback, so a
                // retry reuses the same result handling.
                ShareCallback self(){
                    return this;
                }

                @Override
                public void onShareResult(final SHARE_MEDIA platform, Object response, int stCode) {

                    // Status code 200 switches the dialog to status 2 with retry and finish
                    // buttons. Any other code dismisses the dialog, which finishes the activity
                    // through the dismiss listener. It then toasts the response when that is a
                    // String, or a cancel message otherwise.
                    if(stCode == 200){
                        EventAgent.logEvent("GROUP_DETAIL_SHARE_SUCCESS2");
                        loadDialog.showStatus(2);
                        loadDialog.setCancelButton(R.string.retry_once, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareController.getShareHelper().shareTo(platform, self());
                            }
                        });
                        loadDialog.setSureButton(R.string.finish, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    }
                    else{
                        loadDialog.dismiss();
                        if(response != null && response instanceof String){
                            ToastUtils.showToast((String)response);
                        }
                        else{
                            ToastUtils.showToast(R.string.cancel_share);
                        }
                    }
                }
            });
        }
        else {

            List<NodeShareSender.ShareTarget> targets = new ArrayList<>();

            // Group targets are added only when getGroup is non-null. Otherwise the send goes out
            // with an empty target list.
            if(receiver.getGroup() != null){
                List<Group> groups = receiver.getGroupList();
                for (Group group : groups) {
                    targets.add(new NodeShareSender.ShareTarget(NodeShareSender.ShareTarget.GROUP, group.getGroupId()));
                }
            }

            // An expiry of 0 is sent as live_time. An error dismisses the dialog and so finishes
            // the activity. Data success moves the dialog to status 2, as on the third-party path.
            NodeShareSender.send(getBaseActivity(), nodes, 0, targets, new ErrorToastCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(int code, String message) {
                    if(loadDialog != null){
                        loadDialog.dismiss();
                    }
                }

                @Override
                public void onSuccessData(JSONObject data) {
                    loadDialog.showStatus(2);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Request code 17 matches the one onCreate passes to ShareReceiverActivity.start.
        // RESULT_OK replaces the receiver with the returned choice and shows the dialog unless it
        // is already showing. Any other result, such as backing out, finishes the activity.
        if(reqCode == 17){
            if(resultCode == RESULT_OK){
                receiver = (Receiver)data.getSerializableExtra("receiver");

                if(loadDialog != null && !loadDialog.isShowing()){
                    loadDialog.setReady(true);
                    loadDialog.show();
                }
            }
            else{
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a nodes extra the activity ends before the dialog or the controller is created,
        // which is why onDestroy null-checks shareController.
        ArrayList<WMNode> tempList = getIntent().getParcelableArrayListExtra("nodes");
        if(tempList == null){
            ToastUtils.showToast("节点为空");
            finish();
            return;
        }

        // A tap anywhere on the root content finishes the activity.
        findViewWithClick(android.R.id.content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setLockOnResume(false);


        this.nodes = resolveNodes(tempList);
        this.receiver = (Receiver)getIntent().getSerializableExtra("receiver");
        // A missing receiver extra becomes an empty Receiver, so the receiver screen is always
        // handed a non-null value.
        if(this.receiver == null){
            this.receiver = new Receiver();
        }

        loadDialog = new ShareLoadDialog(getBaseActivity());
        loadDialog.setReadyAction(new Runnable() {
            @Override
            public void run() {
                doShare();
            }
        });
        loadDialog.setKnownButton(getString(R.string.iknown), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDialog.dismiss();
            }
        });
        loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        loadDialog.startUpload(getBaseActivity().hashCode());

        // 分享控制器
        shareController = new ShareController(getBaseActivity());
        // Nodes are enqueued on the controller before the receiver screen opens, ahead of any
        // doShare call.
        shareController.enqueue(nodes);

        ShareReceiverActivity.start(this, 17, this.receiver, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The controller is null when onCreate returned early. Nulling it after release keeps a
        // second release from happening.
        if(shareController != null){
            shareController.release();
            shareController = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        UserSession.setLockPassed(true);
    }
}
