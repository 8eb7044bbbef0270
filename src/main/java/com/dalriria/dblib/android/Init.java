/*
 * Fills freshly built entities with default field values before they are used or stored; each
 * initX method sets fields on the object passed in and returns nothing. Most of them stamp the uid
 * from DbConfig's options, several stamp System.currentTimeMillis, and some take an id from
 * Utils.randomId. DEFAULT_READ_STATUS is shared, mutable state. initGroupMsg, initMessage,
 * initNodeGroupMsg and initPhoto read it at call time, so changing it affects only objects
 * initialised afterwards.
 */
package com.dalriria.dblib.android;

import android.os.Build;

import com.dalriria.dblib.config.DbConfig;
import com.dalriria.dblib.util.Utils;

public class Init {
    /**
     * UNREAD and READED are the two values written into read-status fields, and the default starts
     * as READED.
     */
    public static final int UNREAD = 1;
    public static final int READED = 0;
    public static int DEFAULT_READ_STATUS = READED;

    public static void initAccount(Account account) {
        // One clock read, so a new account's first and last timestamps are equal (first login).
        long now = System.currentTimeMillis();
        account.setFirstTimestamp(now);
        account.setLastTimestamp(now);
        account.setStatus(0);
    }

    public static void initComment(Comment comment) {
        comment.setUid(DbConfig.getOptions().getUid());
        comment.setSender_id(DbConfig.getOptions().getUid());
        comment.setStatus(0);
        comment.setPost_date(System.currentTimeMillis());
    }

    public static void initFriend(Friend friend) {
        friend.setUid(DbConfig.getOptions().getUid());
        friend.setRole(0);
        friend.setStatus(0);
        friend.setFriendType(-1);
        friend.setInstallStatus(0);
        friend.setSex(0);
    }

    public static void initGroup(Group group) {
        group.setStatus(0);
        group.setUid(DbConfig.getOptions().getUid());
        // timestamp and createTime come from two separate clock reads, so they can differ
        // slightly, unlike the single read in initAccount.
        group.setTimestamp(System.currentTimeMillis());
        group.setCreateTime(System.currentTimeMillis());
        group.setGroupMsgSize(0);
        group.setMaxGroupPersonNum(2);
        group.setIm_unread(0);
        group.setNode_unread(0);
        group.setMember_status(-1);
    }

    public static void initGroupChat(GroupChat groupChat) {
        groupChat.setUid(DbConfig.getOptions().getUid());
        groupChat.setStatus(1);
    }

    public static void initGroupMember(GroupMember groupMember) {
        groupMember.setUid(DbConfig.getOptions().getUid());
        groupMember.setRole(1);
        groupMember.setCommentShowStatus(1);
        groupMember.setDisturbStatus(0);
        groupMember.setMobileHideStatus(0);
        groupMember.setScreenLockStatus(1);
        groupMember.setUserStatus(0);
        groupMember.setEnterGroupTime(0l);
        groupMember.setFirstEnterGroupTime(0l);
        groupMember.setRefreshEnterTime(0l);
    }

    public static void initGroupMsg(GroupMsg groupMsg) {
        groupMsg.setStatus(0);
        groupMsg.setUid(DbConfig.getOptions().getUid());
        // New group messages start with updateRead true, which GroupMsgDao stores as 1 in
        // UPDATE_READ.
        groupMsg.setUpdateRead(true);
        groupMsg.setLocal_read_status(DEFAULT_READ_STATUS);
        groupMsg.setEffectTime(0);
        groupMsg.setType(0);
        groupMsg.setSource(1);
        groupMsg.setNodeTimestamp(0l);
    }

    public static void initMessage(Message message) {
        message.setUid(DbConfig.getOptions().getUid());
        message.setStatus(0);
        message.setNativeMessageId(Utils.randomId());
        // The timestamp is the creation time in milliseconds, while receiptTimestamp below starts
        // at 0.
        message.setTimestamp(System.currentTimeMillis());
        message.setMessageType(0);
        message.setReceiptTimestamp(0l);
        message.setIoType(0);
        message.setHide(0);
        message.setReceiveStatus(0);
        message.setReadStatus(DEFAULT_READ_STATUS);
    }

    public static void initNode(Node node) {
        node.setUid(DbConfig.getOptions().getUid());
        node.setStatus(0);
        node.setUpload(1);
        node.setNative_id(Utils.randomId());
        node.setEffectTime(0);
        node.setSource(1);
        node.setPost_type(0);
        node.setTimestamp(System.currentTimeMillis());
        node.setPublish_uid(DbConfig.getOptions().getUid());
        node.setFrom_source(1);
        node.setActiveNode(0);
        node.setFrom_group("");
        node.setLat("");
        node.setLon("");
        node.setIm_embody(0);
        // Must come after setUid above, because from_uid copies the uid already set on the node,
        // which is the DbConfig uid.
        node.setFrom_uid(node.getUid());
    }
    public static void initNodeGroupMsg(Node_GroupMsg groupMsg) {
        groupMsg.setStatus(0);
        groupMsg.setUid(DbConfig.getOptions().getUid());
        groupMsg.setLocal_read_status(DEFAULT_READ_STATUS);
    }

    public static void initNodePhoto(Node_Photo photo) {
        photo.setUid(DbConfig.getOptions().getUid());
        photo.setStatus(0);
    }

    public static void initPhoto(Photo p) {
        p.setUid(DbConfig.getOptions().getUid());
        p.setPhoto_id(null);
        // Build.SERIAL is the hardware serial string that Android reports for the device.
        p.setDevice_token(Build.SERIAL);
        p.setNative_id(Utils.randomId());
        p.setSize(0);
        p.setWidth(0);
        p.setHeight(0);
        p.setPosition("");
        p.setVideo_addr("");
        p.setVideoUrl("");
        p.setType(1);
        p.setLocal_read_status(DEFAULT_READ_STATUS);
    }

    public static void initThirdAccount(ThirdAccount thirdAccount) {
        thirdAccount.setStatus(0);
        thirdAccount.setUid(DbConfig.getOptions().getUid());
        thirdAccount.setLoginType(0);
    }
}
