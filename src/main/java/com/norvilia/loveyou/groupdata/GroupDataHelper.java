/*
 * Assembles display data for groups from local caches and the IM library. fillGroupMenu turns one
 * Group into a GroupMenuType entry, and buildGroupMenuSections calls it per group, then splits and
 * sorts the entries into three sections. toWMGroupMsg and toWMNodeLocal convert database rows into
 * WM models by joining node links, nodes, comments, users and photos. buildDataList flattens WM
 * group messages into adapter rows and then attaches the comments gathered along the way. Every
 * lookup goes through a cache singleton obtained with getInstance(context).
 */
package com.norvilia.loveyou.groupdata;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.dalriria.dblib.android.Comment;
import com.dalriria.dblib.android.Group;
import com.dalriria.dblib.android.GroupMember;
import com.dalriria.dblib.android.GroupMsg;
import com.dalriria.dblib.android.Message;
import com.dalriria.dblib.android.Node;
import com.dalriria.dblib.android.Node_GroupMsg;
import com.dalriria.dblib.android.Photo;
import com.dalriria.dblib.android.User;
import com.dalriria.leankit.core.IMConversationIdGetListener;
import com.dalriria.leankit.core.LeanIM;
import com.dalriria.leankit.model.message.IMAudioMessage;
import com.dalriria.leankit.model.message.IMImageMessage;
import com.dalriria.leankit.model.message.IMLocationMessage;
import com.dalriria.leankit.model.message.IMTextMessage;
import com.dalriria.leankit.model.message.IMVideoMessage;
import com.dalriria.leankit.util.MessageUtils;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.cache.CommentCache;
import com.norvilia.loveyou.cache.GroupMemberCache;
import com.norvilia.loveyou.cache.GroupMsgManager;
import com.norvilia.loveyou.cache.NodeGroupMsgManager;
import com.norvilia.loveyou.cache.NodeManager;
import com.norvilia.loveyou.cache.NodePhotoCache;
import com.norvilia.loveyou.cache.UserCache;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.model.WMGroupMsg;
import com.norvilia.loveyou.model.WMNode;
import com.norvilia.loveyou.model.WMNodeGroupMsg;
import com.norvilia.loveyou.model.WMUser;
import com.norvilia.loveyou.module.group.zone.adapter.groupmodel.data.AudioData;
import com.norvilia.loveyou.module.group.zone.adapter.groupmodel.data.BaseData;
import com.norvilia.loveyou.module.group.zone.adapter.groupmodel.data.CommentData;
import com.norvilia.loveyou.module.group.zone.adapter.groupmodel.data.GroupLimitData;
import com.norvilia.loveyou.module.group.zone.adapter.groupmodel.data.NodeData;
import com.norvilia.loveyou.module.home.adapter.model.GroupMenuType;
import com.norvilia.loveyou.module.im.cache.MessageDaoWrapper;
import com.norvilia.loveyou.utils.DateUtils2;
import com.norvilia.loveyou.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Group Data Helper
 * 拼装Group数据
 */
public class GroupDataHelper {

    /**
     * Log tag used when reporting the type of the last IM message.
     */
    public static final String TAG = GroupDataHelper.class.getSimpleName();

    /**
     * fill group menu
     *
     * @param context context
     * @param group group
     * @param groupMenu group menus
     * @return 0 if group is null, 99 if the menu was filled, 1 otherwise
     */
    public static int fillGroupMenu(final Context context, final Group group, final GroupMenuType groupMenu) {
        // A null group returns 0; buildGroupMenuSections drops every result of 1 or less, so 0 and
        // 1 both mean "no entry".
        if (group == null) return 0;

        // Only member statuses below 90 build an entry; other statuses return 1 and leave
        // groupMenu untouched. A status matching none of the three constants keeps whatever type
        // groupMenu already held.
        if (group.getMember_status() < 90) {
            if (group.getMember_status() == Group.STATUS_OK)                       groupMenu.type = GroupMenuType.TYPE_SPACE;
            else if (group.getMember_status() == Group.STATUS_UNCONFIMR)         groupMenu.type = GroupMenuType.TYPE_UNCONFIRM;
            else if (group.getMember_status() == Group.STATUS_HIDE)            groupMenu.type = GroupMenuType.TYPE_SAFE_SPACE;

            groupMenu.groupId = group.getGroupId();
            // A null or empty group name falls back to the default_group_name string resource.
            groupMenu.groupName = StringUtils.isEmptyOrNull(group.getGroupName()) ? context.getString(R.string.default_group_name) : group.getGroupName();
            groupMenu.background = group.getGroupBackground();
            // Counters and message list are reset first, so a reused menu object does not keep old
            // values if a later step returns early.
            groupMenu.unReadCount = 0;
            groupMenu.status = group.getStatus();
            groupMenu.timestamp = String.valueOf(group.getTimestamp());
            groupMenu.groupMsgs = null;
            groupMenu.meCareCount = 0;
            groupMenu.youCareCount = 0;
            groupMenu.msgCount = 0;

            // The member list is only replaced when other members exist; with none, an existing
            // list keeps its earlier contents and a null list becomes empty.
            List<GroupMember> others = GroupMemberCache.getInstance(context).listOtherMembers(group.getGroupId());
            boolean noOtherMember = others == null || others.size() == 0;
            if (groupMenu.members == null) groupMenu.members = new ArrayList<>();
            if (!noOtherMember) {
                groupMenu.members.clear();
                groupMenu.members.addAll(others);
            }

            GroupMember self = GroupMemberCache.getInstance(context).findSelfInGroup(group.getGroupId());
            // Returning here leaves the fields above already written, but the caller discards
            // results of 1, so a group without a self member never appears.
            if (self == null) return 1;

            // The avatar is the first other member's photo, or empty when the member list from the
            // cache was null or empty.
            groupMenu.avatar = noOtherMember ? "" : others.get(0).getPhoto();
            // Space and safe-space entries show a tip for the last IM message; unconfirmed entries
            // show the self member's request message instead.
            if (groupMenu.type == GroupMenuType.TYPE_SPACE
                    || groupMenu.type == GroupMenuType.TYPE_SAFE_SPACE)
                sendLastMessageTip(context, group.getGroupId(), noOtherMember, new MessageTipCallback() {
                    @Override
                    public void onTip(String tip, Long sendAt) {
                        groupMenu.message = tip;
                        // A sendAt of -1 means the tip has no message time, so the group's own
                        // timestamp is kept for sorting.
                        if (sendAt != -1) groupMenu.timestamp = String.valueOf(sendAt);
                        else groupMenu.timestamp = String.valueOf(group.getTimestamp());
                    }
                });
            else
                groupMenu.message = self.getRequestMessage();


            // Only group messages from the self member's enter time onward are read, and unread
            // ones are collected for the count.
            List<GroupMsg> msgs = GroupMsgManager.getInstance(context).listByGroup(group.getGroupId(), self.getEnterGroupTime());
            List<GroupMsg> unreadMsgs = new ArrayList<>();
            if (msgs != null && msgs.size() > 0) {
                groupMenu.groupMsgs = new ArrayList<>(msgs);
                groupMenu.msgCount = msgs.size();
                for (int i = 0, len = msgs.size(); i < len; i++)
                    if (msgs.get(i).isUnRead()) unreadMsgs.add(msgs.get(i));
            }

            // Unread count sums unread group messages and the IM unread count, e.g. 2 unread of 3
            // messages plus im_unread 5 gives 7.
            groupMenu.unReadCount = unreadMsgs.size() + group.getIm_unread();

            // 99 is the only result that buildGroupMenuSections keeps.
            return 99;
        }

        return 1;
    }


    /**
     * get local user
     *
     * @param context application context
     * @param uid user id
     * @return user
     */
    private static User getUser(final Context context, final String uid) {
        // An empty or null uid skips the cache lookup and yields null.
        return  StringUtils.isEmptyOrNull(uid) ? null :
                UserCache.getInstance(context).findByUid(uid);
    }


    /**
     * group msg --> group data
     *
     * @param context application context
     * @param msg group msg
     * @return wm group msg
     */
    public static WMGroupMsg toWMGroupMsg(final Context context, final GroupMsg msg) {
        // Returns null for a null message, an empty group message id, or when the link lookup
        // returns null.
        if (msg == null) return null;
        List<Node_GroupMsg> nodeGroupMsgs = !StringUtils.isEmptyOrNull(msg.getGroupMsgId())
                ? NodeGroupMsgManager.getInstance(context).listByGroupMsgId(msg.getGroupMsgId()) : null;
        if (nodeGroupMsgs == null) return null;

        WMGroupMsg groupMsg = new WMGroupMsg();
        // A null message type is stored as -1.
        groupMsg.type = msg.getType() == null ? -1 : msg.getType();
        groupMsg.effectTime = msg.getEffectTime();
        groupMsg.groupId = msg.getGroupId();
        groupMsg.groupMsgId = msg.getGroupMsgId();
        groupMsg.showTimestamp = msg.getShowTimestamp();
        groupMsg.status = msg.getStatus();
        groupMsg.message = msg.getMessage();
        groupMsg.source = msg.getSource();
        groupMsg.setUnRead(msg.isUnRead());
        /* user */
        WMUser user = new WMUser(getUser(context, msg.getSenderUid()));
        user.setUid(msg.getSenderUid());
        groupMsg.sender = user;

        // For node messages each link's native node id resolves a node; for comment messages each
        // link's node_id is used as a comment id and the comment's node is added. Empty or missing
        // nodes are skipped, and groupMsg.comments holds the last comment found.
        for (int i = 0; i < nodeGroupMsgs.size(); i++) {
            if (groupMsg.type == WMGroupMsg.TYPE_NODE) {
                /* node */
                WMNode node = NodeManager.getInstance(context).findWMByNativeId(nodeGroupMsgs.get(i).getNative_node_id());
                if (node != null && !node.isEmpty()) groupMsg.addWMNode(new WMNodeGroupMsg(nodeGroupMsgs.get(i)), node);
            } else if (groupMsg.type == WMGroupMsg.TYPE_COMMENT) {
                Comment comment = CommentCache.getInstance(context).findByCommentId(nodeGroupMsgs.get(i).getNode_id());
                if (comment != null) {
                    groupMsg.comments = comment;
                    /* node */
                    WMNode node = NodeManager.getInstance(context).findWMByNodeId(groupMsg.comments.getNode_id());
                    if (node != null && !node.isEmpty()) groupMsg.addWMNode(new WMNodeGroupMsg(nodeGroupMsgs.get(i)), node);
                }
            }

        }

        // A message that WMGroupMsg considers empty after the join is returned as null.
        return groupMsg.isEmpty() ? null : groupMsg;
    }


    /**
     * node --> wm node
     *
     * @param context application context
     * @param node node
     * @return wm node
     */
    public static WMNode toWMNode(final Context context, final Node node) {
        // Delegates with localOnly false, so a node without a database id is refreshed from
        // NodeManager and photos come from loadPhotos.
        return toWMNodeLocal(context, node, false);
    }

    /**
     * node > wm node
     *
     * @param context application context
     * @param target target node
     * @param localOnly local photo only
     * @return wm node
     */
    public static WMNode toWMNodeLocal(final Context context, final Node target, final boolean localOnly) {
        // Stays null, and is returned as null, when context or target is null.
        WMNode node = null;
        Node n = target;
        if (context != null && n != null) {
            // A node lacking a database id is swapped for the stored copy with the same native id;
            // if none is found, the given node is used as is.
            if (n.getId() == null && !localOnly) {
                Node nd = NodeManager.getInstance(context).findByNativeId(n.getNative_id());
                if (null != nd) n = nd;
            }

            node = new WMNode(n);
            // Shared nodes take their poster from the publishing user when that user is cached.
            if (node.isFromShare()) {
                User shareUser = getUser(context, n.getPublish_uid());
                if (shareUser != null) node.postUser = new WMUser(shareUser);
            }

            // Any node still without a poster gets the current session user.
            if (node.postUser == null) {
                node.postUser = new WMUser();
                node.postUser.setNickName(UserSession.getNickName());
                node.postUser.setPhoto(UserSession.getAvatar());
                node.postUser.setRealName(UserSession.getRealName());
                node.postUser.setUid(UserSession.getUserId());
            }

            // Without a share user, the poster is used for both roles.
            if (node.shareUser == null) node.shareUser = node.postUser;
            // localOnly reads photos with getPhotosByNode; otherwise loadPhotos is called.
            if (localOnly) {
                node.setPhoto(NodePhotoCache.getInstance(context).getPhotosByNode(node.native_id));
            } else {
                node.setPhoto(NodePhotoCache.getInstance(context).loadPhotos(node.native_id));
            }
        }

        return node;
    }

    /**
     * build group menu sections
     *
     * @param context application context
     * @param groups groups
     * @return group menu sections
     */
    public static ArrayList<ArrayList<GroupMenuType>> buildGroupMenuSections(final Context context, final List<Group> groups) {
        // Null or empty input returns null rather than empty sections.
        if (groups == null || groups.size() == 0) return null;

        ArrayList<GroupMenuType> hideGroupMenus = new ArrayList<>();
        ArrayList<GroupMenuType> normalGroupMenus = new ArrayList<>();
        ArrayList<GroupMenuType> unconfirmGroupMenus = new ArrayList<>();
        /* fill group menu */

        for (Group group : groups) {
            GroupMenuType menu = new GroupMenuType();
            int result = GroupDataHelper.fillGroupMenu(context, group, menu);

            // Groups with results of 0 or 1 are skipped; only 99 adds an entry.
            if (result <= 1) continue;
            // Unconfirmed entries, safe-space entries and all other types go to separate lists.
            if (menu.type == GroupMenuType.TYPE_UNCONFIRM) unconfirmGroupMenus.add(menu);
            else if (menu.type == GroupMenuType.TYPE_SAFE_SPACE) hideGroupMenus.add(menu);
            else normalGroupMenus.add(menu);
        }

        // Reverse comparison of the timestamp strings puts larger values first, e.g. "1500" before
        // "1200".
        Collections.sort(normalGroupMenus, new Comparator<GroupMenuType>() {
            @Override
            public int compare(GroupMenuType m1, GroupMenuType m2) {
                return m2.timestamp.compareTo(m1.timestamp);
            }
        });

        // Hidden entries are ordered the same way; unconfirmed entries keep input order.
        Collections.sort(hideGroupMenus, new Comparator<GroupMenuType>() {
            @Override
            public int compare(GroupMenuType m1, GroupMenuType m2) {
                return m2.timestamp.compareTo(m1.timestamp);
            }
        });

        // Sections are always in the order unconfirmed, normal, hidden, and any of them may be
        // empty.
        ArrayList<ArrayList<GroupMenuType>> groupMenuTypes = new ArrayList<>();
        groupMenuTypes.add(unconfirmGroupMenus);
        groupMenuTypes.add(normalGroupMenus);
        groupMenuTypes.add(hideGroupMenus);

        return groupMenuTypes;
    }

    /**
     * build data list
     *
     * @param wmGroupMsgs group msg
     * @return data list
     */
    public static List<BaseData> buildDataList(List<WMGroupMsg> wmGroupMsgs) {
        // Never returns null; null input gives an empty list.
        List<BaseData> data = new ArrayList<>();

        if (wmGroupMsgs == null) return data;
        // Comments are grouped by native node id in the first pass and attached to node and audio
        // rows in the second.
        Map<String, List<Comment>> comments = new HashMap<>();
        NodeData nodeData;
        AudioData audioData;
        for (WMGroupMsg groupMsg : wmGroupMsgs) {
            // Messages that WMGroupMsg reports as empty produce no row.
            if (groupMsg.isEmpty()) continue;
            if (groupMsg.type == WMGroupMsg.TYPE_COMMENT) {
                // A comment message becomes one row describing its first node, with day set to the
                // first ten characters of the formatted node time.
                CommentData commentData = new CommentData(2);
                commentData.setMsg_id(groupMsg.groupMsgId);
                commentData.setNative_node_id(groupMsg.nodes.get(0).native_id);
                commentData.setUser(groupMsg.sender);
                commentData.setUnRead(groupMsg.isUnRead());
                commentData.setPublishTime(groupMsg.nodes.get(0).getLongTimestamp());
                commentData.setShowTimestamp(groupMsg.showTimestamp);
                commentData.setDay(StringUtils.substringRange(DateUtils2.formatTime(groupMsg.nodes.get(0).getLongTimestamp()), 0, 10));

                // The comment is appended to the list for this node so that the node's row can
                // show it later.
                List<Comment> mComments = comments.get(groupMsg.nodes.get(0).native_id);
                if (mComments == null) mComments = new ArrayList<>();
                if (groupMsg.comments != null){
                    mComments.add(groupMsg.comments);
                    commentData.setMessage(groupMsg.comments.getContent());
                }
                comments.put(groupMsg.nodes.get(0).native_id, mComments);

                // Rows are only added when checkArgs passes.
                GroupDataHelper.addIfValid(data, commentData);
            } else {
                // A message with a positive effect time becomes a single limit row timed by
                // showTimestamp, and its nodes are not expanded.
                if (groupMsg.effectTime > 0) {
                    GroupLimitData gl = new GroupLimitData(1);
                    gl.setUnRead(groupMsg.isUnRead());
                    gl.setGroupMsg(groupMsg);
                    gl.setUser(groupMsg.sender);
                    gl.setPublishTime(groupMsg.showTimestamp);
                    gl.setShowTimestamp(groupMsg.showTimestamp);
                    gl.setDay(StringUtils.substringRange(DateUtils2.formatTime(groupMsg.showTimestamp), 0, 10));

                    GroupDataHelper.addIfValid(data, gl);
                } else {
                    // Index i is read from both nodes and node_groupMsgs, so the two lists must
                    // stay in the same order and length.
                    for (int i = 0; i < groupMsg.nodes.size(); i++) {

                        WMNode node = groupMsg.nodes.get(i);

                        // activeNode 0 gives a node row, 2 gives an audio row only when the node
                        // has an audio photo, and other values give no row.
                        if (node.activeNode == 0) {
                            nodeData = new NodeData(0, 3);
                            nodeData.setNode(node);
                            nodeData.setMsgId(groupMsg.node_groupMsgs.get(i).getGroup_msg_id());
                            // A row is unread only when both the message and its node link are
                            // unread.
                            nodeData.setUnRead(groupMsg.isUnRead() && groupMsg.node_groupMsgs.get(i).isUnRead());
                            nodeData.setUser(groupMsg.sender);
                            nodeData.setPublishTime(node.getLongTimestamp());
                            nodeData.setShowTimestamp(groupMsg.showTimestamp);
                            nodeData.setDay(StringUtils.substringRange(DateUtils2.formatTime(node.getLongTimestamp()), 0, 10));

                            GroupDataHelper.addIfValid(data, nodeData);
                        } else if (node.activeNode == 2) {
                            Photo audioPhoto = node.getAudioPhoto();
                            if (audioPhoto != null) {
                                audioData = new AudioData(3, 3);

                                audioData.setUnRead(groupMsg.isUnRead() && groupMsg.node_groupMsgs.get(i).isUnRead());
                                audioData.setMsg_id(groupMsg.node_groupMsgs.get(i).getGroup_msg_id());
                                audioData.setUser(groupMsg.sender);
                                audioData.setPublishTime(node.getLongTimestamp());
                                audioData.setShowTimestamp(groupMsg.showTimestamp);
                                audioData.setAudioPhoto(audioPhoto);
                                audioData.setNative_node_id(node.native_id);
                                audioData.setDay(StringUtils.substringRange(DateUtils2.formatTime(node.getLongTimestamp()), 0, 10));

                                GroupDataHelper.addIfValid(data, audioData);
                            }
                        }
                    }


                }
            }
        }
        // 评论的数据设置
        for (BaseData baseData : data)
            if (baseData instanceof NodeData) {
                // Each node row receives the comments for its native id, sorted by post date in
                // ascending order, or null when there are none. Comment rows later in the list
                // still count because the map is complete before this pass.
                List<Comment> cs = comments.get(((NodeData) baseData).getNode().native_id);
                if (cs != null && cs.size() > 0) {
                    Collections.sort(cs, new Comparator<Comment>() {
                        @Override
                        public int compare(Comment comment, Comment otherComment) {
                            return comment.getPost_date().compareTo(otherComment.getPost_date());
                        }
                    });
                }
                ((NodeData) baseData).setComments(cs);
            }else if (baseData instanceof AudioData){
                // Audio rows are matched by their native node id in the same way.
                List<Comment> cs = comments.get(((AudioData) baseData).getNative_node_id());
                if (cs != null && cs.size() > 0) {
                    Collections.sort(cs, new Comparator<Comment>() {
                        @Override
                        public int compare(Comment comment, Comment otherComment) {
                            return comment.getPost_date().compareTo(otherComment.getPost_date());
                        }
                    });
                }
            ((AudioData) baseData).setComments(cs);
            }

        // Rows keep the order of the input messages.
        return data;
    }

    /**
     * Receives a tip text and its send time; -1 marks a tip without a usable time.
     */
    private interface MessageTipCallback {
        void onTip(String tip, Long sendAt);
    }

    /**
     * find message to tip
     *
     * @param context application context
     * @param groupId group id
     * @param callback tip cb
     */
    private static void sendLastMessageTip(final Context context, String groupId, final boolean noMembers, final MessageTipCallback callback) {
        // A null callback means nothing is looked up.
        if (callback == null) return;
        // The tip is computed only once LeanIM hands back the conversation id for the group.
        LeanIM.getInstance().obtainConversationIdByGroupId(groupId, new IMConversationIdGetListener() {
            @Override
            public void onGet(String conversationId) {
                tipFor(conversationId, noMembers, callback);
            }

            private void tipFor(final String conversationId, final boolean noMembers, @NonNull final MessageTipCallback callback) {
                List<Message> messages = null;
                // An empty conversation id skips loading, which leads to the invite or chat tip
                // below.
                if (!StringUtils.isEmptyOrNull(conversationId))
                    messages = MessageDaoWrapper.getInstance(context).loadMessagesBefore(conversationId, 0, null, 1);

                if (messages != null && messages.size() > 0) {
                    Message message = messages.get(messages.size() - 1);
                    // Known media types map to string resources and text shows its own text, all
                    // with the message time. Type 0 shows the not-supported tip with the time,
                    // while other types use -1 so the group timestamp is kept.
                    switch (message.getMessageType()) {
                        case IMAudioMessage.TYPE:
                            callback.onTip(context.getString(R.string.tip_audio), message.getTimestamp());
                            break;
                        case IMImageMessage.TYPE:
                            callback.onTip(context.getString(R.string.tip_image), message.getTimestamp());
                            break;
                        case IMLocationMessage.TYPE:
                            callback.onTip(context.getString(R.string.tip_location), message.getTimestamp());
                            break;
                        case IMTextMessage.TYPE:
                            IMTextMessage imTextMessage = MessageUtils.messageToIMTextMessage(message);
                            callback.onTip(imTextMessage.getText(), imTextMessage.getTimestamp());
                            break;
                        case IMVideoMessage.TYPE:
                            callback.onTip(context.getString(R.string.tip_video), message.getTimestamp());
                            break;
                        case 0:
                            callback.onTip(context.getString(R.string.tip_not_support), message.getTimestamp());
                            break;
                        default:
                            callback.onTip(context.getString(R.string.tip_not_support), -1L);
                            break;
                    }
                    Log.i(TAG, "type:" + message.getMessageType());
                } else {
                    // With no messages, the tip invites a friend when the group has no other
                    // members and otherwise invites chatting.
                    if (noMembers) callback.onTip(context.getString(R.string.tip_invite_friend), -1L);
                    else callback.onTip(context.getString(R.string.tip_chat_to_new_friend), -1L);
                }
            }
        });

    }

    /**
     * valid add
     *
     * @param list list
     * @param data data
     */
    private static void addIfValid(List<BaseData> list, BaseData data) {
        // A null row, or one failing checkArgs, is dropped without notice.
        if (data != null && data.checkArgs()) list.add(data);
    }


}
