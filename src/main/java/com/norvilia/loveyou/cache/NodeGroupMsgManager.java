/*
 * Stores the links between a group message and the nodes or comment it refers to (Node_GroupMsg
 * rows), queried per signed-in user, with an in-memory cache keyed by group message id followed by
 * node id. importMessage takes in incoming group messages: it saves the message through
 * GroupMsgManager, then replaces all of that message's links. Read state flows both ways. markRead
 * clears a link and, once no link of the message is unread, asks GroupMsgManager.markAsRead to
 * clear the message and its remaining links. deleteByNodeId removes links and announces each
 * affected message with a broadcast.
 */
package com.norvilia.loveyou.cache;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.dalriria.dblib.android.BaseBean;
import com.dalriria.dblib.android.Comment;
import com.dalriria.dblib.android.GroupMember;
import com.dalriria.dblib.android.GroupMsg;
import com.dalriria.dblib.android.Node;
import com.dalriria.dblib.android.Node_GroupMsg;
import com.dalriria.dblib.android.Node_GroupMsgDao;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.handler.model.UGroupMsg;
import com.norvilia.loveyou.receiver.PushNotifier;
import com.norvilia.loveyou.utils.StringUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class NodeGroupMsgManager extends BaseCache {

    private static NodeGroupMsgManager instance;
    private Node_GroupMsgDao nodeGroupMsgDao;
    private NodeGroupMsgManager(Context context) {
        super(context);
    }

    /**
     * Uses the same lazy, double-checked singleton as the other managers; a missing DAO rebuilds
     * the instance.
     */
    public static NodeGroupMsgManager getInstance(Context context) {
        if (instance == null || instance.nodeGroupMsgDao == null) {
            synchronized (NodeGroupMsgManager.class) {
                if (instance == null || instance.nodeGroupMsgDao == null) {
                    instance = new NodeGroupMsgManager(context);
                    instance.nodeGroupMsgDao = instance.getSession().getNode_GroupMsgDao();
                }
            }
        }
        return instance;
    }


    public Node_GroupMsg findByGroupMsgAndNode(String groupMsgId,String nodeId){
        if (StringUtils.isEmptyOrNull(groupMsgId) || StringUtils.isEmptyOrNull(nodeId)) return null;
        Node_GroupMsg msg = null;
        // The cache key is the plain concatenation that keyOf builds, so both ids must match the
        // stored link.
        if (getInCache(groupMsgId + nodeId) != null) {
            msg = (Node_GroupMsg) getInCache(groupMsgId + nodeId);
            return msg;
        }
        QueryBuilder<Node_GroupMsg> builder = nodeGroupMsgDao.queryBuilder();
        builder.where(Node_GroupMsgDao.Properties.GroupMsgId.eq(groupMsgId),
                                        Node_GroupMsgDao.Properties.Node_id.eq(nodeId),
                                        Node_GroupMsgDao.Properties.Uid.eq(UserSession.getUserId()));
        msg = (Node_GroupMsg) unique(builder);
        return msg;
    }

    @Override
    public String getUniqueKey(BaseBean item) {
        return keyOf((Node_GroupMsg) item);
    }

    public String keyOf(@NonNull Node_GroupMsg item) {
        return item.getGroupMsgId()+item.getNode_id();
    }

    @Override
    public void save(BaseBean bean) {
        saveNodeMsg((Node_GroupMsg)bean);
    }

    /**
     * 导入群动态及其关联的节点或评论
     */
    public void importMessage(UGroupMsg data){
        // Ignored when the payload has neither node ids nor comments. Type 1 carries nodes, and
        // any other type is handled as a comment.
        if (data == null || (data.getNodeIds() == null && data.getComments() == null)) return;
        GroupMsgManager groupMsgManager = GroupMsgManager.getInstance(getContext());
        if (data.getType() == 1){
            List<Node> nodes = new ArrayList<>();
            GroupMsg groupMsg = data.toGroupMsg(getContext());
            NodeManager nodeManager = NodeManager.getInstance(getContext());
            // Unknown node ids get a placeholder Node that holds only the server id, so a link can
            // still point at it. The message's node timestamp is overwritten on each pass, so the
            // last node in the list wins.
            for (int i = 0; i < data.getNodeIds().size(); i++) {
                Node node = nodeManager.findByNodeId(data.getNodeIds().get(i));
                if (node == null){
                    node = new Node();
                    node.setNode_id(data.getNodeIds().get(i));
                    nodeManager.saveNode(node);
                }
                nodes.add(node);
                groupMsg.setNodeTimestamp(node.getTimestamp());
            }
            if (groupMsg.isUnRead()) {
                // 未读且刚加入群，则设为已读
                GroupMemberCache groupMemberCache = GroupMemberCache.getInstance(getContext());
                GroupMember self = groupMemberCache.findSelfInGroup(data.getGroupId());
                // When the user's refresh enter time equals their enter group time, an unread
                // message is stored as read.
                if (self != null
                        && self.getRefreshEnterTime().equals(self.getEnterGroupTime())) {
                    groupMsg.setLocal_read_status(0);
                }
            }
            // Saved before the links are built, because saveMsg may keep a locally read state; the
            // links below copy the message's read status after that merge.
            groupMsgManager.saveMsg(groupMsg);
            //先把该动态之前的关系都删了
            deleteByGroupMsgId(groupMsg.getGroupMsgId());
            for (int i = 0; i < nodes.size(); i++) {
                Node_GroupMsg node_groupMsg = new Node_GroupMsg();
                node_groupMsg.setNative_node_id(nodes.get(i).getNative_id());
                node_groupMsg.setNode_id(nodes.get(i).getNode_id());
                node_groupMsg.setGroupMsgId(groupMsg.getGroupMsgId());
                node_groupMsg.setLocal_read_status(groupMsg.getLocal_read_status());
                saveNodeMsg(node_groupMsg);

            }
        }else {
            // Only the first comment is used. A comment already known by its id is reused as
            // stored, without touching its sender or receiver.
            if (data.getComments() == null || data.getComments().size() == 0) return;
            CommentCache commentCache = CommentCache.getInstance(getContext());
            Comment comment = commentCache.findByCommentId(data.getComments().get(0).getCommentId());
            if (comment == null) {
                comment = data.getComments().get(0).toComment();
                if (data.getSender()!=null) {
                    comment.setSender_id(data.getSender().getUid());
                }
                // An empty sender, or the value -1, falls back to the current user.
                if (StringUtils.isEmptyOrNull(comment.getSender_id()) || "-1".equals(comment.getSender_id())) {
                    comment.setSender_id(UserSession.getUserId());
                }
                // For a reply, the receiver is the sender of the parent comment, but only when
                // that parent is stored locally.
                if (!StringUtils.isEmptyOrNull(comment.getTo_commented_id())) {
                    Comment parentComment = CommentCache.getInstance(getContext()).findByCommentId(comment.getTo_commented_id());
                    if (parentComment != null) {
                        comment.setRecv_id(parentComment.getSender_id());
                    }
                }
                comment.setGroupId(data.getGroupId());
                commentCache.saveComment(comment);
            }
            GroupMsg groupMsg = data.toGroupMsg(getContext());
            groupMsgManager.saveMsg(groupMsg);
            deleteByGroupMsgId(groupMsg.getGroupMsgId());
            // A comment message gets exactly one link, whose node id is the comment id.
            Node_GroupMsg node_groupMsg = new Node_GroupMsg();
            node_groupMsg.setNode_id(comment.getComment_id());
            node_groupMsg.setGroupMsgId(groupMsg.getGroupMsgId());
            saveNodeMsg(node_groupMsg);
        }
    }

    public void deleteByGroupMsgId(String groupMsgId){
        // A blank id makes listByGroupMsgId return null, so nothing is deleted; otherwise rows go
        // one at a time through the base delete helper.
        List<Node_GroupMsg> list = listByGroupMsgId(groupMsgId);
        if (list != null && list.size() > 0) {
            for (Node_GroupMsg item : list) {
                delete(nodeGroupMsgDao,item);
            }
        }
    }

    public int deleteByNodeId(String nodeId){
        int count = 0;
        if(StringUtils.isEmptyOrNull(nodeId)) return count;
        QueryBuilder<Node_GroupMsg> builder = nodeGroupMsgDao.queryBuilder();
        builder.where(Node_GroupMsgDao.Properties.Node_id.eq(nodeId),
                Node_GroupMsgDao.Properties.Uid.eq(UserSession.getUserId()));
        List<Node_GroupMsg> all = builder.list();
        if(all!=null && all.size() > 0){
            for (Node_GroupMsg node_groupMsg : all) {
                // Each linked message is announced with an ACTION_DELETE_GROUP_MSG broadcast
                // carrying its groupMsgId before its link is deleted; the GroupMsg rows themselves
                // stay. The method returns the number of links removed, or 0 for a blank id.
                Intent intent = new Intent("ACTION_DELETE_GROUP_MSG");
                intent.putExtra("groupMsgId", node_groupMsg.getGroupMsgId());
                getContext().sendBroadcast(intent);
                delete(nodeGroupMsgDao, node_groupMsg);
            }
            count = all.size();
        }
        return count;
    }

    /**
     * 保存动态和动态节点的关系
     */
    public void saveNodeMsg(Node_GroupMsg node_groupMsg){
        if(node_groupMsg==null) return;
        // Unlike saveMsg, there is no comparison with the stored row. A link without a row id is
        // inserted (replacing any conflicting row), otherwise it is updated, and the base cache is
        // refreshed either way.
        if(node_groupMsg.getId()==null){
            nodeGroupMsgDao.insertOrReplace(node_groupMsg);
        }else{
            nodeGroupMsgDao.update(node_groupMsg);
        }
        super.save(node_groupMsg);
    }

    public Node_GroupMsg findByNodeId(final String nodeId){
        if (StringUtils.isEmptyOrNull(nodeId)) return null;
        Node_GroupMsg msg = null;
        // Skips the cache and goes straight to the database, matching on node id and current user.
        QueryBuilder<Node_GroupMsg> builder = nodeGroupMsgDao.queryBuilder();
        builder.where(Node_GroupMsgDao.Properties.Node_id.eq(nodeId),Node_GroupMsgDao.Properties.Uid.eq(UserSession.getUserId()));
        msg = (Node_GroupMsg) unique(builder);
        return msg;
    }

    public void markReadByNodeId(String nodeId){
        if (StringUtils.isEmptyOrNull(nodeId)) {
            return;
        }
        QueryBuilder<Node_GroupMsg> builder = nodeGroupMsgDao.queryBuilder();
        builder.where(Node_GroupMsgDao.Properties.Node_id.eq(nodeId),Node_GroupMsgDao.Properties.Uid.eq(UserSession.getUserId()));
        final List<Node_GroupMsg> msgs = builder.list();
        // The links are loaded before the transaction. Inside it, a link is marked read only when
        // its message is found and has an effectTime of 0, so links of messages with a positive
        // effectTime are not touched here.
        getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                GroupMsgManager groupMsgManager = GroupMsgManager.getInstance(getContext());
                for (Node_GroupMsg node_groupMsg : msgs) {
                    GroupMsg groupMsg = groupMsgManager.findByGroupMsgId(node_groupMsg.getGroupMsgId());
                    if (groupMsg != null && groupMsg.getEffectTime().intValue() == 0){
                        markRead(node_groupMsg);
                    }
                }
            }
        });

    }

    // 标记关系为已读，全部已读时动态也标记为已读
    public void markRead(Node_GroupMsg node_groupMsg){
        // Returns at once for a link that is already read, so the sibling check and the
        // notification cancel only run on a real change.
        if (node_groupMsg==null || node_groupMsg.getLocal_read_status().intValue() == 0) return;
        node_groupMsg.setLocal_read_status(0);
        saveNodeMsg(node_groupMsg);
        // The message's links are re-read, including the one just saved, and the message is marked
        // read only when none of them still has status 1. Example: with links A and B both unread,
        // marking A leaves B at 1 so the message stays unread, and marking B then triggers
        // markAsRead.
        List<Node_GroupMsg> groupMsgs = listByGroupMsgId(node_groupMsg.getGroupMsgId());
        if (groupMsgs != null) {
            boolean allRead = true;
            for (Node_GroupMsg item : groupMsgs) {
                if(item.getLocal_read_status().intValue() == 1){
                    allRead = false;
                    break;
                }
            }
            if (allRead) {
                GroupMsgManager groupMsgManager = GroupMsgManager.getInstance(getContext());
                groupMsgManager.markAsRead(node_groupMsg.getGroupMsgId());
            }
        }
        // Notifications tagged with the message id are cancelled even when other links of the
        // message remain unread.
        PushNotifier.cancelNotificationsByTag(getContext(),node_groupMsg.getGroupMsgId());
    }

    public List<Node_GroupMsg> listByGroupMsgId(String groupMsgId){
        // Returns null, not an empty list, for a blank id; callers check for null.
        if (StringUtils.isEmptyOrNull(groupMsgId)) {
            return null;
        }
        QueryBuilder<Node_GroupMsg> builder = nodeGroupMsgDao.queryBuilder();
        builder.where(Node_GroupMsgDao.Properties.GroupMsgId.eq(groupMsgId),Node_GroupMsgDao.Properties.Uid.eq(UserSession.getUserId()));
        return builder.list();
    }
}
