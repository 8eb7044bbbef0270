/*
 * Detail screen for one group message, built on NodeDetailFragment. onCreate resolves the GroupMsg
 * and the local Node from the NodeBao in the arguments, and every later handler shares these two
 * fields. Depending on the effect time, it marks read either the message link alone, or the node
 * and its cached comments, then loads comments. createCor wires the bottom bar, and comment insert
 * and delete add the group ids before delegating.
 */
package com.norvilia.loveyou.module.detailFix.details;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalriria.dblib.android.Comment;
import com.dalriria.dblib.android.GroupMsg;
import com.dalriria.dblib.android.Node;
import com.dalriria.dblib.android.Node_GroupMsg;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.analytics.EventAgent;
import com.norvilia.loveyou.cache.CommentCache;
import com.norvilia.loveyou.cache.GroupMsgManager;
import com.norvilia.loveyou.cache.NodeGroupMsgManager;
import com.norvilia.loveyou.cache.NodeManager;
import com.norvilia.loveyou.common.LoadingDialog;
import com.norvilia.loveyou.groupdata.GroupDataHelper;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.ResponseCallback;
import com.norvilia.loveyou.model.TimeLineDetail;
import com.norvilia.loveyou.model.WMNode;
import com.norvilia.loveyou.module.app.callback.OnToggleListener;
import com.norvilia.loveyou.module.detailFix.DetailSnapshotActivity;
import com.norvilia.loveyou.module.detailFix.dialog.CommentInputDialog;
import com.norvilia.loveyou.module.detailFix.dialog.MoreFunctionDialog;
import com.norvilia.loveyou.module.detailFix.adapter.NodeBao;
import com.norvilia.loveyou.module.publish.PublishTimeLineActivity;
import com.norvilia.loveyou.module.share.EmptyShareActivity;
import com.norvilia.loveyou.ui.dialog.MessageDialog;
import com.norvilia.loveyou.utils.NetworkUtils;
import com.norvilia.loveyou.utils.ScreenUtils;
import com.norvilia.loveyou.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupMsgDetailFragment extends NodeDetailFragment {

    private GroupMsg groupMsg;

    /**
     * Local node for this message, found by its native id. Its node id keys the comment lookups
     * and the read marking.
     */
    private Node storedNode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments that carry a NodeBao under detail_bao, the same key BaseDetailFragment
        // reads later in onActivityCreated.
        NodeBao nodeBao = (NodeBao) getArguments().getSerializable("detail_bao");
        groupMsg = GroupMsgManager.getInstance(getActivity()).findByGroupMsgId(nodeBao.msg_id);
        storedNode = NodeManager.getInstance(getActivity()).findByNativeId(nodeBao.native_node_id);
        // The local node must exist: `storedNode` is dereferenced here and in every handler below
        // without a null check.
        storedNode.setEffectTime(nodeBao.effectTime);
        if(this.groupMsg!=null){
            // The effect time copied onto storedNode above is what createCor later reads for the
            // countdown. If it is positive, only the Node_GroupMsg link for this message and node
            // is marked read; if it is zero or less, the node and its comment nodes are marked
            // read by node id instead.
            if(nodeBao.effectTime>0){
                NodeGroupMsgManager mgr = NodeGroupMsgManager.getInstance(getActivity());
                Node_GroupMsg node_groupMsg = mgr.findByGroupMsgAndNode(groupMsg.getGroupMsgId(), storedNode.getNode_id());
                mgr.markRead(node_groupMsg);
            }else{
                removeLocalNode();
            }
        }else{
            ToastUtils.showToast("找不到内容");
            finishActivity();
        }

        // Runs even after finishActivity was requested; refreshGroupMsg returns early when
        // groupMsg is null.
        refreshGroupMsg();
    }

    private void refreshGroupMsg() {
        if(this.groupMsg==null)return;
        // Comments are fetched per group and node through the inherited loadComments.
        loadComments(this.groupMsg.getGroupId(),storedNode.getNode_id());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void deleteComment(Params params, Comment comment) {
        // Creates params if none were given, then always adds group_id. The link is looked up
        // using the comment id as a node id, and group_msg_id is added only when such a link
        // exists.
        if(params==null) params = new Params(); params.put("group_id",groupMsg.getGroupId());
        Node_GroupMsg node_groupMsg = NodeGroupMsgManager.getInstance(getActivity()).findByNodeId(comment.getComment_id());
        if(node_groupMsg!=null)params.put("group_msg_id",node_groupMsg.getGroupMsgId());
        super.deleteComment(params,comment);
    }

    /**
     * Always tags the new comment with this message's group and message ids. Replies also log a
     * reply event before the base class sends the comment.
     */
    @Override
    public void insertComment(Params params, String content, Comment reply) {
        if(params==null) params = new Params();
        params.put("group_id", groupMsg.getGroupId());
        params.put("group_msg_id", groupMsg.getGroupMsgId());
        if(reply!=null){
            EventAgent.logEvent("GROUP_DETAIL_REPLY2");
        }
        super.insertComment(params, content, reply);
    }

    @Override
    public EventCor createCor() {
        // registerCor caches the result. timeLineInfo decides which buttons get handlers: more
        // only when there is no audio, delete and share only for the author, and the countdown
        // only for others whose node has a positive effect time.
        final EventCor cor = new EventCor();
        final TimeLineDetail timeLineInfo = getDetail();

        cor.put(R.id.action_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });
        cor.put(R.id.bottom_item_comment, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventAgent.logEvent("GROUP_DETAIL_COMMENT2");
                final CommentInputDialog commentDialog = new CommentInputDialog(getActivity());
                commentDialog.setCommentListener(new CommentInputDialog.CommentListener() {
                    @Override
                    public void onSubmit(String content) {
                        insertComment(new Params(), content, null);
                    }
                });
                commentDialog.show();
            }
        });
        // With audio, no entry is put for bottom_item_more, so that button gets no handler.
        if(!timeLineInfo.hasAudio()){
            cor.put(R.id.bottom_item_more, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final MoreFunctionDialog moreDialog = new MoreFunctionDialog(getActivity());
                    moreDialog.addFunction(getString(R.string.long_pic_save), 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventAgent.logEvent("GROUP_DETAIL_SAVE2");
                            ArrayList<WMNode> wmNodes = new ArrayList<>();
                            // The snapshot and share screens take a list, so the single node is
                            // wrapped in a one-element WMNode list.
                            wmNodes.add(GroupDataHelper.toWMNode(getActivity(), storedNode));
                            DetailSnapshotActivity.launch(getActivity(), wmNodes);
                            moreDialog.dismiss();
                        }
                    });
                    if(timeLineInfo.isSelf){
                        moreDialog.addFunction(getString(R.string.detail_edit), 0, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // hasMoreComments is the edit gate. It returns true only when the
                                // network is up and no comments are cached for the node, and shows
                                // a toast otherwise; the dialog closes in both cases.
                                if (hasMoreComments()) {
                                    EventAgent.logEvent("GROUP_DETAIL_EDIT2");
                                    Intent intent = new Intent(getActivity(), PublishTimeLineActivity.class);
                                    intent.putExtra("edit", true);
                                    intent.putExtra("node_native_id", storedNode.getNative_id());
                                    startActivity(intent);
                                }
                                moreDialog.dismiss();
                            }
                        });
                    }

                    moreDialog.show();
                }
            });
        }
        // Keeps the bottom padding of listView in step with the bar: 48dp while the bar is
        // visible, 0 when it is hidden. The listener is set before the countdown branch calls
        // setVisible(false), so that call already clears the padding.
        cor.setVisibilityListener(new OnToggleListener() {
            @Override
            public void onToggled(boolean visible) {
                if (visible) {
                    listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop(), listView.getPaddingRight(), ScreenUtils.dpToPx(48.0F));
                } else {
                    listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop(), listView.getPaddingRight(), 0);
                }
            }
        });
        // Authors get delete, behind a confirmation dialog, and share; other users get neither.
        if(timeLineInfo.isSelf){
            cor.put(R.id.bottom_item_delete, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventAgent.logEvent("GROUP_DETAIL_DELETE2");
                    final MessageDialog messageDialog = new MessageDialog(getActivity());
                    messageDialog.setDialogTitleRes(R.string.tip);
                    messageDialog.setMessage("确定要删除吗?")
                            .setCancelButton(getString(R.string.cancel), null)
                            .setSureButton(getString(R.string.sure), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    messageDialog.dismiss();
                                    deleteGroupMsg();
                                }
                            }).show();
                }
            });
            cor.put(R.id.bottom_item_share, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventAgent.logEvent("GROUP_DETAIL_SHARE2");
                    ArrayList<WMNode> wmNodes = new ArrayList<>();
                    wmNodes.add(GroupDataHelper.toWMNode(getActivity(), storedNode));
                    EmptyShareActivity.start(getActivity(),wmNodes,null);
                }
            });
        }else if(storedNode.getEffectTime()>0){
            // Time-limited content: hide the bottom bar and count down, then close
            cor.setVisible(false);
            final TextView countDownButton = findViewTyped(R.id.count_down_button);
            countDownButton.setText("还剩" + storedNode.getEffectTime() + "秒");
            countDownButton.setVisibility(View.VISIBLE);
            countDownButton.setOnClickListener(null);

            // Example with an effect time of 3: the label starts at 3, then shows 2, 1 and 0 at
            // one-second steps. Because remaining is now 0, the next run comes 300 ms later,
            // broadcasts ACTION_LIMIT_NODE_FINISH and closes the activity, about 3.3 s after the
            // start.
            postDelayedSafe(new Runnable() {

                // Counts down a copy, so `storedNode`'s effect time stays unchanged.
                int remaining = storedNode.getEffectTime();

                @Override
                public void run() {
                    // Stops the chain once the fragment is finishing or destroyed, so no broadcast
                    // or finish happens after the user leaves.
                    if(isFinishingOrDestroyed())return;
                    if(remaining==0){
                        sendBroadcastSafe(new Intent("ACTION_LIMIT_NODE_FINISH"));
                        getActivity().finish();
                    }else{
                        countDownButton.setText("还剩" + (--remaining) + "秒");
                        postDelayedSafe(this, remaining == 0 ? 300 : 1000);
                    }
                }
            }, 1000);
        }
        return cor;
    }

    private void deleteGroupMsg() {
        // Shows a non-cancelable loading dialog, which onSuccess below dismisses.
        LoadingDialog.showLoading(getActivity(), getString(R.string.deleting), false);
        final Params params = new Params();
        params.put("group_msg_id",groupMsg.getGroupMsgId());
        params.put("group_id",groupMsg.getGroupId());
        HTTP_REQUEST.GROUP_MSG_REMOVE.execute(params,new ResponseCallback(){

            @Override
            public void onSuccess() {
                LoadingDialog.dismissLoading();
            }

            @Override
            public void onSuccessData(JSONObject jsonObject) {
                // On a data response, the local message status is set to 99, other receivers get
                // ACTION_DELETE_GROUP_MSG with the message id, and the activity closes 100 ms
                // later.
                GroupMsgManager.getInstance(getActivity()).updateStatus(groupMsg.getGroupMsgId(), 99);
                sendBroadcastSafe(new Intent("ACTION_DELETE_GROUP_MSG").putExtra("groupMsgId", groupMsg.getGroupMsgId()));
                postDelayedSafe(new Runnable() {
                    @Override
                    public void run() {
                        finishActivity();
                    }
                }, 100);
            }
        });
    }

    @Override
    public void refreshComments() {
        // Overrides the base refresh so it reloads this message's comments by group and node.
        refreshGroupMsg(); //刷新评论
    }

    public void removeLocalNode(){
        // Runs off the main thread on AsyncTask's default executor. Each cached comment id is
        // passed to markReadByNodeId, then the node's own id, so both the comment links and the
        // node's link end up read.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                NodeGroupMsgManager nodeGroupMsgManager = NodeGroupMsgManager.getInstance(getActivity());
                List<Comment> comments = CommentCache.getInstance(getActivity()).listByNode(storedNode.getNode_id());
                if(comments!=null){
                    for(Comment comment : comments){
                        nodeGroupMsgManager.markReadByNodeId(comment.getComment_id());
                    }
                }
                nodeGroupMsgManager.markReadByNodeId(storedNode.getNode_id());
            }
        });
    }

    @Override
    public boolean hasMoreComments() {
        if(!NetworkUtils.isNetworkAvailable(getActivity())){
            ToastUtils.showToast("请检查网络是否正常");
            return false;
        }else{
            List<Comment> commentList = CommentCache.getInstance(getActivity()).listByNode(storedNode.getNode_id());
            if (commentList != null && !commentList.isEmpty()) {
                ToastUtils.showToast("重新编辑，目前不支持已有“评论”的信息");
                return false;
            }
        }
        return true;
    }
}
