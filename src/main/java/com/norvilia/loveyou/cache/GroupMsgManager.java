/*
 * Reads and writes the signed-in user's group messages (GroupMsg rows), with an in-memory cache
 * keyed by group message id in front of the greenDAO table. Lookups try the cache before querying.
 * Writes go through saveMsg, which merges an incoming message with the stored one and then hands
 * it to the base cache. Read state lives in local_read_status, where 1 means unread and 0 read,
 * and is kept in step with the message's node links held by NodeGroupMsgManager. The list queries
 * hide any message whose status is 90 or more, so updateStatus to 99 removes a message from every
 * list here.
 */
package com.norvilia.loveyou.cache;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dalriria.config.Logger;
import com.dalriria.dblib.android.BaseBean;
import com.dalriria.dblib.android.GroupMsg;
import com.dalriria.dblib.android.GroupMsgDao;
import com.dalriria.dblib.android.Node_GroupMsg;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.groupdata.GroupDataHelper;
import com.norvilia.loveyou.model.WMGroupMsg;
import com.norvilia.loveyou.module.group.zone.adapter.groupmodel.data.BaseData;
import com.norvilia.loveyou.module.group.zone.adapter.groupmodel.data.ItemDataDay;
import com.norvilia.loveyou.utils.DateUtils2;
import com.norvilia.loveyou.utils.StringUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

public class GroupMsgManager extends BaseCache {

    private static GroupMsgManager instance;
    private GroupMsgDao groupMsgDao;
    private GroupMsgManager(Context context) {
        super(context);
    }

    /**
     * Double-checked under the class lock so that concurrent first calls build one instance. The
     * DAO is taken from the new instance's session right after construction, and a null DAO makes
     * the next call build a fresh instance with that call's context.
     */
    public static GroupMsgManager getInstance(Context context) {
        if (instance == null || instance.groupMsgDao == null) {
            synchronized (GroupMsgManager.class) {
                if (instance == null || instance.groupMsgDao == null) {
                    instance = new GroupMsgManager(context);
                    instance.groupMsgDao = instance.getSession().getGroupMsgDao();
                }
            }
        }
        return instance;
    }

    /**
     * 动态成为已读动态
     */
    public int markAsRead(String groupMsgId) {
        // The return value counts changes: one per node link flipped to read, plus one when the
        // status is set to 99. Example: an unread message with two unread links, effectTime 5 and
        // status 0 returns 3, while an already read message with effectTime 0 returns 0.
        int count = 0;
        GroupMsg msg = findByGroupMsgId(groupMsgId);
        if (msg != null && msg.getLocal_read_status() == 1) {
            msg.setLocal_read_status(0);
            msg.setUpdateRead(true);
            saveMsg(msg);
            // Links are only cleared when the message itself moved from unread to read; a message
            // that was already read leaves its links untouched.
            NodeGroupMsgManager nodeGroupMsgManager = NodeGroupMsgManager.getInstance(getContext());
            List<Node_GroupMsg> node_groupMsgs = nodeGroupMsgManager.listByGroupMsgId(msg.getGroupMsgId());
            if (node_groupMsgs != null) {
                for (Node_GroupMsg node_groupMsg : node_groupMsgs) {
                    if (node_groupMsg.getLocal_read_status().intValue() != 0) {
                        node_groupMsg.setLocal_read_status(0);
                        nodeGroupMsgManager.saveNodeMsg(node_groupMsg);
                        count++;
                    }
                }
            }
        }
        // Independent of the read check: any message with a positive effectTime and a visible
        // status is retired to 99, which updateStatus also marks read and which drops it from
        // every status-below-90 query.
        if (msg != null && msg.getEffectTime() > 0 && msg.getStatus() < 90) {
            updateStatus(groupMsgId, 99);
            count++;
        }
        return count;
    }

    @Override
    public String getUniqueKey(BaseBean item) {
        // The key is the group message id, the same string findByGroupMsgId passes to getInCache.
        return keyOf((GroupMsg) item);
    }

    public String keyOf(@NonNull GroupMsg item) {
        return item.getGroupMsgId();
    }

    /**
     * 获取群的动态
     */
    public List<GroupMsg> listByGroup(final String groupId,long showTimestamp){
        // Returns null, not an empty list, for an empty group id. Otherwise it keeps the current
        // user's visible messages shown at or after showTimestamp, newest first; countUnread
        // passes 0 to take every non-negative timestamp.
        if (StringUtils.isEmptyOrNull(groupId)) return null;
        QueryBuilder<GroupMsg> builder = groupMsgDao.queryBuilder();
        builder.where(GroupMsgDao.Properties.GroupId.eq(groupId),
                                GroupMsgDao.Properties.Status.lt(90),
                                GroupMsgDao.Properties.Uid.eq(UserSession.getUserId()),
                                GroupMsgDao.Properties.ShowTimestamp.ge(showTimestamp))
                .orderDesc(GroupMsgDao.Properties.ShowTimestamp);
        List<GroupMsg> msgs = builder.list();
        return msgs;
    }

    public List<BaseData> toDisplayData(final List<GroupMsg> msgs){
        // A null input gives null; each message is logged before conversion.
        if(msgs == null) return null;
        for (GroupMsg msg : msgs) {
            Logger.logInfo("TTTT",msg.toString());
        }
        // Conversion runs inside one session transaction. Messages for which GroupDataHelper
        // returns null are dropped before buildDataList shapes the display items.
        return getSession().callInTxNoException(new Callable<List<BaseData>>() {
            @Override
            public List<BaseData> call() throws Exception {
                List<WMGroupMsg> list = new ArrayList<>();
                for (int i = 0; i < msgs.size(); i++) {
                    WMGroupMsg wmGroupMsg = GroupDataHelper.toWMGroupMsg(getContext(),msgs.get(i));
                    if (wmGroupMsg != null) {
                        list.add(wmGroupMsg);
                    }
                }
                return GroupDataHelper.buildDataList(list);
            }
        });
    }

    @Override
    public void save(BaseBean bean) {
        saveMsg((GroupMsg) bean);
    }

    /**
     * 更新动态的状态
     */
    public void updateStatus(final String groupMsgId,final int status){
        GroupMsg msg = findByGroupMsgId(groupMsgId);
        // This is a no-op when the message is missing or already has this status, so repeated
        // calls write nothing; a null stored status still counts as different.
        if (msg == null || (msg.getStatus() != null && msg.getStatus() == status)) return;
        msg.setStatus(status);
        // Statuses above 90, such as the 99 from markAsRead, also mark the message read, so a
        // hidden message is not left counted as unread.
        if (status > 90){
            msg.setLocal_read_status(0);
        }
        saveMsg(msg);
    }

    /**
     * 未读的动态个数
     */
    public int countUnread(String groupId){
        // Counts the listed messages whose local_read_status is 1. No message is changed.
        // The count is 0 when nothing is unread.
        List<GroupMsg> all = listByGroup(groupId,0);
        int count=0;
        // The null check in the loop condition covers the null that listByGroup returns for an
        // empty group id.
        for(int i=0; all!=null && i < all.size(); i++){
            if (all.get(i).getLocal_read_status() == 1) count++;
        }
        return count;
    }

    public List<ItemDataDay> groupByDay(List<GroupMsg> data){
        List<BaseData> finalList = toDisplayData(data);
        if (finalList == null) return new ArrayList<>();
        // Sorted newest first so that items from the same day sit next to each other for the
        // grouping loop below.
        Collections.sort(finalList,
                new Comparator<BaseData>() {
                    @Override
                    public int compare(BaseData lhs, BaseData rhs) {
                        return lhs.getPublishTime() == rhs.getPublishTime() ? 0 : (lhs.getPublishTime() > rhs.getPublishTime() ? -1 : 1);
                    }
                });
        List<ItemDataDay> lis = new ArrayList<ItemDataDay>();
        int i = 0;
        // Each pass takes a run of consecutive items whose formatted publish time shares its first
        // 10 characters and emits one ItemDataDay under that prefix. Example: items whose prefixes
        // are A, A, B give two days, A with two items and B with one.
        while (i < finalList.size()) {
            BaseData d = finalList.get(i);
            String key = StringUtils.substringRange(DateUtils2.formatTime(d.getPublishTime()), 0, 10);
            List<BaseData> dayData = new ArrayList<>();
            do {
                dayData.add(finalList.get(i));
                i++;
            } while (i < finalList.size()
                    && key.equals(StringUtils.substringRange(DateUtils2.formatTime(finalList.get(i).getPublishTime()), 0, 10)));
            if (dayData.size() > 0) {
                ItemDataDay item = new ItemDataDay(key,dayData);
                lis.add(item);
            }
        }
        return lis;
    }

    public void saveMsg(GroupMsg msg){
        if(msg==null) return;
        GroupMsg local = null;
        // An incoming message without a row id is matched to the stored row by group message id
        // and takes over that id, so a push updates the row instead of duplicating it. Read state
        // only moves toward read here: a locally read message stays read even when the incoming
        // copy says unread.
        if(msg.getId()==null){  //通过id确定push和本地缓存是否已经存在
            local = findByGroupMsgId(msg.getGroupMsgId());
            if(local!=null){
                msg.setId(local.getId());
                // 本地已读才保持已读
                if(local.getLocal_read_status().intValue() == 0)
                    msg.setLocal_read_status(0);
            }
        }
        // Skips both the write and the cache update when isSameContent reports no change. When the
        // message arrived with its own id, local is still null at this point.
        if(isSameContent(msg,local)) return;
        if(msg.getId()==null){   //未初始化id，说明不在本地
            groupMsgDao.insertOrReplace(msg);
        }else{  //本地已经存在， 如果有变则更新
            groupMsgDao.update(msg);
        }
        // The base cache is updated only after the database write.
        super.save(msg);
    }

    public GroupMsg findByGroupMsgId(final String groupMsgId){
        // A blank id returns null without a query. On a cache miss, the row must also belong to
        // the current user.
        if(StringUtils.isEmptyOrNull(groupMsgId)) return null;
        if (getInCache(groupMsgId) != null) {
            GroupMsg groupMsg = (GroupMsg) getInCache(groupMsgId);
            return groupMsg;
        }
        QueryBuilder<GroupMsg> builder = groupMsgDao.queryBuilder();
        builder.where(GroupMsgDao.Properties.GroupMsgId.eq(groupMsgId),GroupMsgDao.Properties.Uid.eq(UserSession.getUserId()));
        return (GroupMsg) unique(builder);
    }
    /**
     * 获取群的动态
     */
    public List<WMGroupMsg> listDisplayByGroup(final String groupId,long showTimestamp){
        // Uses the same filter and order as listByGroup, but returns converted WMGroupMsg items,
        // with unconvertible ones dropped, instead of grouped display data.
        if (StringUtils.isEmptyOrNull(groupId)) return null;
        QueryBuilder<GroupMsg> builder = groupMsgDao.queryBuilder();
        builder.where(GroupMsgDao.Properties.GroupId.eq(groupId),
                GroupMsgDao.Properties.Status.lt(90),
                GroupMsgDao.Properties.ShowTimestamp.ge(showTimestamp),
                GroupMsgDao.Properties.Uid.eq(UserSession.getUserId()))
                .orderDesc(GroupMsgDao.Properties.ShowTimestamp);
        final List<GroupMsg> msgs = builder.list();
        List<WMGroupMsg> list = getSession().callInTxNoException(new Callable<List<WMGroupMsg>>() {
            @Override
            public List<WMGroupMsg> call() throws Exception {
                List<WMGroupMsg> list = new ArrayList<>();
                for (int i = 0; i < msgs.size(); i++) {
                    WMGroupMsg wmGroupMsg = GroupDataHelper.toWMGroupMsg(getContext(),msgs.get(i));
                    if (wmGroupMsg != null) {
                        list.add(wmGroupMsg);
                    }
                }
                return list;
            }
        });
        return list;
    }

}
