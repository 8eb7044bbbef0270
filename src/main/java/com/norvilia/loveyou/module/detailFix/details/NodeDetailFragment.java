/*
 * Shows one timeline node's detail and its comment thread in a pull-refresh list, and lets the
 * user post or delete comments. onCreate resolves the node from the "detail_bao" argument through
 * NodeManager. It also registers a receiver that reloads the detail when a matching refresh
 * broadcast arrives. onActivityCreated builds the list and adapter, wires comment taps and starts
 * loadNodeDetail, whose result is stored in detail, handed to the adapter and turns on
 * detailLoaded. Comment inserts and deletes go to the server first; CommentCache and the adapter
 * change only in the success callbacks. Audio playback is stopped whenever the fragment is hidden
 * or paused.
 */
package com.norvilia.loveyou.module.detailFix.details;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalriria.config.Logger;
import com.dalriria.dblib.android.Comment;
import com.dalriria.dblib.android.User;
import com.dalriria.uikit.feature.features.pullrefresh.handler.IPtrUpdateHandler;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.cache.CommentCache;
import com.norvilia.loveyou.cache.NodeGroupMsgManager;
import com.norvilia.loveyou.cache.NodeManager;
import com.norvilia.loveyou.cache.UserCache;
import com.norvilia.loveyou.common.LoadingDialog;
import com.norvilia.loveyou.handler.IncrementHandler;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.http.ErrorToastCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.model.TimeLineDetail;
import com.norvilia.loveyou.model.WMNode;
import com.norvilia.loveyou.module.app.base.LifecycleAsyncTask;
import com.norvilia.loveyou.module.detailFix.dialog.CommentInputDialog;
import com.norvilia.loveyou.module.detailFix.adapter.NodeBao;
import com.norvilia.loveyou.module.detailFix.adapter.TimelineDetailAdapter;
import com.norvilia.loveyou.module.media.audio.AudioPlayer;
import com.norvilia.loveyou.request.NATIVE_REQUEST;
import com.norvilia.loveyou.request.RequestParams;
import com.norvilia.loveyou.request.ResultCallback;
import com.norvilia.loveyou.ui.dialog.MessageDialog;
import com.norvilia.loveyou.ui.listview.WMFeatureListView;
import com.norvilia.loveyou.ui.listview.feature.PullRefreshFeature;
import com.norvilia.loveyou.utils.EmptyLayoutUtil;
import com.norvilia.loveyou.utils.JsonWrapper;
import com.norvilia.loveyou.utils.NetworkUtils;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;

import java.util.List;

import org.json.JSONObject;

public class NodeDetailFragment extends BaseDetailFragment {

    /**
     * Starts false and is set in onDetailLoaded; isCorEnabled returns it, so it reports false
     * until a detail request has succeeded.
     */
    private boolean detailLoaded = false;

    /**
     * Resolved in onCreate from the argument's native node id and replaced by the refresh
     * receiver. When it is null, onActivityCreated sets up no list, adapter or request.
     */
    private WMNode node;
    /**
     * Created in onActivityCreated only when node is non-null, which is why onDestroy checks it
     * for null.
     */
    private TimelineDetailAdapter commentAdapter;
    private TimeLineDetail detail;
    protected WMFeatureListView listView;

    /**
     * Puts the list's empty view into its loading state, then requests TIMELINE_DETAIL for the
     * given native node id. The callback does nothing once isFinishingOrDestroyed is true.
     */
    private void loadNodeDetail(String nativeNodeId) {
        RequestParams params = new RequestParams();
        params.put("native_node_id", nativeNodeId);

        EmptyLayoutUtil.showLoading(listView.getEmptyView());
        NATIVE_REQUEST.TIMELINE_DETAIL.execute(params, new ResultCallback() {
            @Override
            public void onResult(int resultCode, Object... args) {
                if (!isFinishingOrDestroyed()) {
                    // Only result code 1 with non-null args counts as success, and args[0] is then
                    // cast to TimeLineDetail.
                    if (resultCode == 1 && args != null) {
                        TimeLineDetail wmNode = (TimeLineDetail) args[0];
                        onDetailLoaded(wmNode);
                    }
                    // Runs after every result, success or failure, moving the empty view out of
                    // its loading state.
                    EmptyLayoutUtil.showEmpty(listView.getEmptyView());
                }
            }
        });
    }

    public void removeCachedComment(final Comment comment) {
        NodeGroupMsgManager.getInstance(getActivity()).deleteByNodeId(comment.getComment_id());
    }

    /**
     * Does nothing for a null comment. Otherwise it adds the current user id and the comment's
     * node and comment ids to params, shows a loading dialog and posts COMMENT_DEL.
     */
    public void deleteComment(final Params params, final Comment comment) {
        if (comment != null) {
            params.put("uid", UserSession.getUserId());
            params.put("node_id", comment.getNode_id());
            params.put("comment_id", comment.getComment_id());

            LoadingDialog.showLoadingText(getActivity(), getString(R.string.deleting));
            HTTP_REQUEST.COMMENT_DEL.execute(params, new ErrorToastCallback() {
                @Override
                public void onSuccess() {
                    // Both success callbacks dismiss the dialog, so it closes whichever of them
                    // runs.
                    LoadingDialog.dismissLoading();
                }

                @Override
                public void onSuccessData(JSONObject data) {
                    LoadingDialog.dismissLoading();

                    //Do Delete comment
                    CommentCache.getInstance(getActivity()).markDeleted(comment.getComment_id());
                    commentAdapter.removeComment(comment);

                    //Remove Cache
                    removeCachedComment(comment);
                }
            });
        }
    }


    /**
     * Precondition: params already holds "group_id", which is copied into the new comment. It
     * returns early with a toast when there is no network, or when the node has no server nodeId
     * yet. The server call fails in that second case because there is no id to attach the comment
     * to.
     */
    public void insertComment(final Params params, String content, final Comment comment) {
        if(!isFinishingOrDestroyed()) {
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                ToastUtils.showToast(R.string.connect_network_fail);
                return;
            }

            if (StringUtils.isEmptyOrNull(node.nodeId)) {
                ToastUtils.showToast("节点未上传，无法评论");
                return;
            }

            final Comment newComment = new Comment();
            newComment.setSender_id(UserSession.getUserId());
            // A comment is top-level (to_commented_id "-1", recv_id empty) when there is no target
            // or the target is the user's own comment. Otherwise it replies to the target. For
            // example, tapping another user's comment with id "42" sends pre_comment_id "42" and
            // that user's id as recv_uid.
            newComment.setTo_commented_id(comment == null || UserSession.getUserId().equals(comment.getSender_id()) ? "-1" : comment.getComment_id());
            newComment.setPost_date(System.currentTimeMillis());
            // Content is cut by substringRange(content, 0, 100), and the same cut is applied again
            // when comment_content is put into params.
            newComment.setContent(StringUtils.substringRange(content, 0, 100));
            newComment.setNode_id(node.nodeId);
            newComment.setGroupId(params.get("group_id"));

            String recv_id = comment == null || UserSession.getUserId().equals(comment.getSender_id()) ? "" : comment.getSender_id();
            newComment.setRecv_id(recv_id);

            params.put("node_id", newComment.getNode_id());
            params.put("recv_uid", recv_id);

            params.put("comment_content", StringUtils.substringRange(newComment.getContent(), 0, 100));
            params.put("pre_comment_id", newComment.getTo_commented_id());
            params.put("pre_commet_id", newComment.getTo_commented_id());
            LoadingDialog.showLoadingText(getActivity(), "正在提交评论");
            HTTP_REQUEST.COMMENT_INSERT.execute(params, new EmptyResponseCallback() {
                @Override
                public void onSuccess() {
                    LoadingDialog.dismissLoading();
                }

                @Override
                public void onSuccessData(JSONObject data) {
                    // The response data supplies commentId and preCommentId. Only a non-empty
                    // commentId gives the local comment its server ids and saves it to
                    // CommentCache. The comment is added to the adapter either way.
                    if (!isFinishingOrDestroyed()) {
                        JsonWrapper jData = new JsonWrapper(data).getData();

                        String insertCommentId = jData.getString("commentId");
                        String preCommentId = jData.getString("preCommentId");

                        if (!StringUtils.isEmptyOrNull(insertCommentId)) {
                            newComment.setComment_id(insertCommentId);
                            newComment.setTo_commented_id(preCommentId);
                            CommentCache.getInstance(getActivity()).saveComment(newComment);
                        }

                        new IncrementHandler(getActivity()).importReadGroupMsgs(jData);
                        commentAdapter.addComment(newComment);
                        // getCount is read when the runnable runs 200 ms later, so the selection
                        // targets whatever the last row is at that moment.
                        postDelayedSafe(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelection(commentAdapter.getCount() - 1);
                            }
                        }, 200);
                    }
                }
            });
        }
    }

    /**
     * Stores the detail and hands it to the adapter before setting detailLoaded and calling
     * registerCor, so isCorEnabled already returns true by the time registerCor runs.
     */
    protected void onDetailLoaded(TimeLineDetail wmNode) {
        detail = wmNode;
        commentAdapter.setDetail(detail);
        detailLoaded = true;
        registerCor();

        Logger.logDebugTagged("INIT_DETAIL", "DD:" + detail);
    }

    /**
     * Returns at once when either id is null or empty. Otherwise it reads the matching comments
     * from CommentCache in the background through LifecycleAsyncTask and gives the list to the
     * adapter on success.
     */
    protected void loadComments(final String groupId, final String nodeId) {
        if (StringUtils.isEmptyOrNull(groupId) || StringUtils.isEmptyOrNull(nodeId)) {
            return;
        }
        new LifecycleAsyncTask<Void, List<Comment>>(getActivity()) {
            @Override
            public List<Comment> runInBackground(Void... params) {
                return CommentCache.getInstance(getActivity()).findByGroupAndNode(groupId, nodeId);
            }

            @Override
            public void onSuccess(List<Comment> comments) {
                commentAdapter.setComments(comments);
            }
        }.execute();
    }

    @Override
    public boolean isCorEnabled() {
        return detailLoaded;
    }

    @Override
    public EventCor createCor() {
        return new EventCor();
    }

    public void refreshComments() {

    }

    public boolean hasMoreComments() {
        return false;
    }

    /**
     * Returns null until the first successful detail load.
     */
    public TimeLineDetail getDetail() {
        return detail;
    }

    /**
     * All view setup depends on node having been resolved in onCreate. With a null node the list,
     * adapter and request are all skipped.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (node != null) {
            listView = findViewTyped(android.R.id.list);
            PullRefreshFeature refreshFeature = new PullRefreshFeature(getActivity());
            refreshFeature.setUpdateHandler(new IPtrUpdateHandler() {
                @Override
                public void onPullDown() {

                }

                @Override
                public void onPullUp() {
                    // Only pulling up has an action; pulling down is a no-op.
                    refreshComments();
                }
            });
            listView.addFeature(refreshFeature);
            // status_layout is the view that loadNodeDetail switches between its loading and empty
            // states.
            listView.setEmptyView(findViewSafe(R.id.status_layout));
            commentAdapter = new TimelineDetailAdapter(getActivity());
            listView.setAdapter(commentAdapter);
            commentAdapter.setCommentClickListener(new TimelineDetailAdapter.CommentClickListener() {
                @Override
                public void onCommentClick(final Comment comment) {

                    // Own comments (or ones without sender) are offered for deletion, others get a reply dialog
                    if (UserSession.getUserId().equals(comment.getSender_id()) || StringUtils.isEmptyOrNull(comment.getSender_id())) {
                        final MessageDialog dialog = new MessageDialog(getActivity());
                        dialog.setMessage("确定要删除吗?");
                        dialog.setCancelButton(getString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }).setSureButton(getString(R.string.delete), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A fresh Params is enough here, because deleteComment fills in
                                // the user, node and comment ids itself.
                                deleteComment(new Params(), comment);
                                dialog.dismiss();
                            }
                        }).show();
                        return;
                    }

                    CommentInputDialog inputDialog = new CommentInputDialog(getActivity());
                    User to;
                    // The reply dialog needs a User. When UserCache has no entry for the sender, a
                    // bare User carrying only the sender's uid is bound instead.
                    to = UserCache.getInstance(getActivity()).findByUid(comment.getSender_id());
                    if (to == null) {
                        to = new User();
                        to.setUid(comment.getSender_id());
                    }
                    inputDialog.bindUser(to);
                    inputDialog.setCommentListener(new CommentInputDialog.CommentListener() {
                        @Override
                        public void onSubmit(String content) {
                            // The Params holds only the tapped comment's group_id, which
                            // insertComment reads into the new comment.
                            final Params params = new Params();
                            params.put("group_id", comment.getGroupId());
                            insertComment(params, content, comment);
                        }
                    });
                    inputDialog.show();
                }
            });
            // Runs last, after commentAdapter exists, because onDetailLoaded calls
            // commentAdapter.setDetail.
            loadNodeDetail(node.native_id);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutId(R.layout.fragment_node_detail_view);
        // The arguments must carry a NodeBao under "detail_bao". node stays null when NodeManager
        // finds no node for its native id.
        NodeBao bao = (NodeBao) getArguments().getSerializable("detail_bao");
        node = NodeManager.getInstance(getActivity()).findWMByNativeId(bao.native_node_id);
        // Listens for ACTION_REFRESH_ZONE. It reloads only when the broadcast's "node_native_id"
        // equals the current node's native id and NodeManager still finds the node. The fresh node
        // replaces the field before the reload starts.
        registerFilteredReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String native_node_id = intent.getStringExtra("node_native_id");
                if (NodeDetailFragment.this.node != null && NodeDetailFragment.this.node.native_id.equals(native_node_id)) {
                    WMNode wmNode = NodeManager.getInstance(getActivity()).findWMByNativeId(native_node_id);
                    if (wmNode != null) {
                        node = wmNode;
                        loadNodeDetail(native_node_id);
                    }
                }
            }
        }, new String[]{"ACTION_REFRESH_ZONE"});
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (commentAdapter != null) {
            commentAdapter.clearData();
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Playback stops when the fragment is hidden, in the same way onPause stops it.
            AudioPlayer.stop();
        }
    }

    @Override
    public void onPause() {
        AudioPlayer.stop();
        super.onPause();
    }
}
