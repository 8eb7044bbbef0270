/*
 * Caches conversation groups keyed by group id, with database rows scoped to the logged-in user.
 * saveGroup merges with any stored row and keeps the stored membership status when the incoming
 * bean carries -1. It joins the messaging conversation for an active group the user belongs to,
 * and writes only when content changed. The list methods split groups by membership status and
 * sort them newest first by Timestamp, which updateTimestamp changes to move a group up.
 */
package com.norvilia.loveyou.cache;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dalriria.dblib.android.BaseBean;
import com.dalriria.dblib.android.Group;
import com.dalriria.dblib.android.GroupDao;
import com.dalriria.leankit.core.LeanIM;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.utils.StringUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class GroupCache extends BaseCache {

    private static GroupCache instance;

    private GroupDao groupDao;

    private GroupCache(Context context) {
        super(context);
    }

    public static GroupCache getInstance(Context context) {
        if (instance == null || instance.groupDao == null) {
            synchronized (GroupCache.class) {
                if (instance == null || instance.groupDao == null) {
                    instance = new GroupCache(context);
                    instance.groupDao = instance.getSession().getGroupDao();
                }
            }
        }
        return instance;
    }

    public Group findByGroupId(String group_unique_id) {
        if (StringUtils.isEmptyOrNull(group_unique_id)) {
            return null;
        }

        // The cache is read once. A miss queries by group id and the current user id.
        Group result = (Group)getInCache(group_unique_id);
        if (result == null) {
            QueryBuilder<Group> qb = groupDao.queryBuilder();
            qb.where(GroupDao.Properties.GroupId.eq(group_unique_id), GroupDao.Properties.Uid.eq(UserSession.getUserId()));
            result = (Group) unique(qb);
        }
        return result;
    }

    public String groupKey(@NonNull Group group){
        return group.getGroupId();
    }

    @Override
    public void saveBean(BaseBean baseBean){
        saveGroup((Group)baseBean);
    }

    public void saveGroup(Group group) {
        if (null != group) {
            // The stored row is looked up on every save, so its id is taken even when the incoming
            // bean already has one.
            Group dup = findByGroupId(group.getGroupId());
            if (dup != null) {
                group.setId(dup.getId());
                // An incoming membership status of -1 is replaced by the stored one. For example,
                // incoming -1 with stored STATUS_OK saves STATUS_OK.
                if (group.getMember_status() == -1) {
                    group.setMember_status(dup.getMember_status());
                }
            }

            if (!isSameContent(group, dup)) {
                // Joins the conversation only for a group with status 1 and membership STATUS_OK,
                // and only when the helper's uid equals LeanIM's own uid. The join happens before
                // the database write and only when content changed.
                if (group.getStatus() == 1 && group.getMember_status() == Group.STATUS_OK && getUid().equals(LeanIM.getInstance().selfUid())) {
                    LeanIM.getInstance().joinConversationByGroupId(group.getGroupId());
                }

                if (group.getId() == null) {
                    groupDao.insertOrReplace(group);
                } else {
                    groupDao.update(group);
                }
                super.saveBean(group);
            }
        }
    }

    /**
     * Empty ids and unknown groups are ignored. The new timestamp is saved through saveGroup, so
     * it reorders the list methods, which sort by Timestamp descending.
     */
    public void updateTimestamp(String group_unique_id, long timestamp) {
        if (StringUtils.isEmptyOrNull(group_unique_id)) {
            return;
        }

        Group group = findByGroupId(group_unique_id);
        if (group != null) {
            group.setTimestamp(timestamp);
            saveGroup(group);
        }
    }

    /**
     * Returns the current user's groups with status below 90 whose membership is from 0 to 89 and
     * not STATUS_CANCEL, newest first. Negative memberships such as -1 are left out.
     */
    public List<Group> listActiveGroups(){
        QueryBuilder<Group> qb = groupDao.queryBuilder();
        qb.where(GroupDao.Properties.Status.lt(90), GroupDao.Properties.Member_status.ge(0),
                GroupDao.Properties.Member_status.lt(90), GroupDao.Properties.Member_status.notEq(Group.STATUS_CANCEL),
                GroupDao.Properties.Uid.eq(UserSession.getUserId())
        ).orderDesc(GroupDao.Properties.Timestamp);
        List<Group> result = qb.list();
        return result;
    }

    /**
     * Returns groups whose membership is STATUS_HIDE, with the same status, user filter and
     * newest-first order.
     */
    public List<Group> listHiddenGroups(){
        QueryBuilder<Group> qb = groupDao.queryBuilder();
        qb.where(GroupDao.Properties.Status.lt(90), GroupDao.Properties.Member_status.eq(Group.STATUS_HIDE),
                GroupDao.Properties.Uid.eq(UserSession.getUserId())
        ).orderDesc(GroupDao.Properties.Timestamp);
        List<Group> result = qb.list();
        return result;
    }

    /**
     * Returns groups whose membership is exactly STATUS_OK, with the same status, user filter and
     * newest-first order.
     */
    public List<Group> listJoinedGroups(){
        QueryBuilder<Group> qb = groupDao.queryBuilder();
        qb.where(GroupDao.Properties.Status.lt(90), GroupDao.Properties.Member_status.eq(Group.STATUS_OK),
                GroupDao.Properties.Uid.eq(UserSession.getUserId())
        ).orderDesc(GroupDao.Properties.Timestamp);
        List<Group> result = qb.list();
        return result;
    }

    @Override
    public String getUniqueKey(BaseBean baseBean) {
        return groupKey((Group) baseBean);
    }
}
