/*
 * Caches group members under a key that joins group id and member uid, with rows scoped to the
 * logged-in user. saveMember merges with a stored row and skips unchanged content. When the saved
 * member is the current user, it copies the member's user status into the group's membership
 * status through GroupCache, which moves the group between GroupCache's lists. The list methods
 * return members of a group or groups of a member; some exclude the current user or order by
 * RefreshEnterTime. refreshSelfInfo pushes the session's nickname, mobile and avatar into each
 * membership row of the current user.
 */
package com.norvilia.loveyou.cache;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dalriria.dblib.android.BaseBean;
import com.dalriria.dblib.android.Group;
import com.dalriria.dblib.android.GroupMember;
import com.dalriria.dblib.android.GroupMemberDao;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.UserSyncUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberCache extends BaseCache {

    private static GroupMemberCache instance;

    private GroupMemberDao memberDao;

    private GroupMemberCache(Context context) {
        super(context);
    }

    /**
     * Uses the same lazy rebuild as the other caches: a missing DAO also forces a new instance.
     */
    public static GroupMemberCache getInstance(Context context) {
        if (instance == null || instance.memberDao == null) {
            synchronized (GroupMemberCache.class) {
                if (instance == null || instance.memberDao == null) {
                    instance = new GroupMemberCache(context);
                    instance.memberDao = instance.getSession().getGroupMemberDao();
                }
            }
        }
        return instance;
    }

    /**
     * Only the group id is checked for emptiness. The cache key is a plain concatenation that
     * matches memberKey; for example, group "g1" and member "u2" give "g1u2". A miss queries by
     * group, member and current user id.
     */
    public GroupMember findMember(String group_unique_id, String member_uid) {
        if (StringUtils.isEmptyOrNull(group_unique_id)) {
            return null;
        }

        GroupMember result = null;
        if (null != getInCache(group_unique_id + member_uid)) {
            result = (GroupMember)getInCache(group_unique_id + member_uid);
        } else {
            QueryBuilder<GroupMember> qb = memberDao.queryBuilder();
            qb.where(GroupMemberDao.Properties.GroupId.eq(group_unique_id), GroupMemberDao.Properties.MemberUid.eq(member_uid), GroupMemberDao.Properties.Uid.eq(UserSession.getUserId()));
            result = (GroupMember) unique(qb);
        }
        return result;
    }

    public String memberKey(@NonNull GroupMember member) {
        return member.getGroupId() + member.getMemberUid();
    }

    /**
     * Returns an empty list rather than null for an empty id. Otherwise it returns other members
     * with UserStatus 1, excluding the current user, in database order.
     */
    public List<GroupMember> listActiveMembers(String group_unique_id){
        if (StringUtils.isEmptyOrNull(group_unique_id)) {
            return new ArrayList<GroupMember>();
        }

        QueryBuilder<GroupMember> qb = memberDao.queryBuilder();
        qb.where(GroupMemberDao.Properties.GroupId.eq(group_unique_id), GroupMemberDao.Properties.UserStatus.eq(1), GroupMemberDao.Properties.MemberUid.notEq(UserSession.getUserId()), GroupMemberDao.Properties.Uid.eq(UserSession.getUserId()));
        List<GroupMember> members = qb.list();
        return members;
    }

    /**
     * Each row returned already has an id, so saveMember skips the stored-row lookup. dup stays
     * null and isSameContent reports a change, so every row is rewritten and synced, and the group
     * status is checked for each one.
     */
    public void refreshSelfInfo(){
        QueryBuilder<GroupMember> qb = memberDao.queryBuilder();
        qb.where(GroupMemberDao.Properties.MemberUid.eq(UserSession.getUserId()), GroupMemberDao.Properties.Uid.eq(UserSession.getUserId()));
        List<GroupMember> members = qb.list();
        int size = members == null ? 0 : members.size();
        for (int i = 0; i < size; i++) {
            GroupMember member = members.get(i);
            member.setNickName(UserSession.getNickName());
            member.setMobile(UserSession.getMobile());
            member.setPhoto(UserSession.getAvatar());

            saveMember(member);
        }
    }

    @Override
    public void saveBean(BaseBean baseBean){
        saveMember((GroupMember)baseBean);
    }

    /**
     * Returns an empty list for an empty id. Otherwise it returns every member row of the group
     * for the current user, in database order.
     */
    public List<GroupMember> listMembersByGroup(String group_unique_id) {
        // 自己肯定被返回了
        List<GroupMember> members = new ArrayList<>();
        if (StringUtils.isEmptyOrNull(group_unique_id)) {
            return members;
        }
        QueryBuilder<GroupMember> qb = memberDao.queryBuilder();
        qb.where(GroupMemberDao.Properties.GroupId.eq(group_unique_id), GroupMemberDao.Properties.Uid.eq(UserSession.getUserId()));
        members = qb.list();
        return members;
    }

    public void saveMember(GroupMember member) {
        if (null != member) {
            // Members without a group id or member uid are dropped, since they would give an
            // incomplete cache key.
            if (StringUtils.isEmptyOrNull(member.getGroupId()) || StringUtils.isEmptyOrNull(member.getMemberUid())) {
                return;
            }

            GroupMember dup = null;
            if (member.getId() == null) {
                dup = findMember(member.getGroupId(), member.getMemberUid());
                if (dup != null) {
                    // Keeps the later enter time of the two. For example, incoming 100 and stored
                    // 250 save 250, so a stale update cannot move the member down lists ordered by
                    // RefreshEnterTime.
                    member.setRefreshEnterTime(Math.max(member.getRefreshEnterTime(), dup.getRefreshEnterTime()));
                    member.setId(dup.getId());
                }
            }

            // dup is set only for beans without an id that matched a stored row. Otherwise it is
            // null, and the save always goes ahead.
            if (isSameContent(member, dup)) {
                return;
            }

            // For the cache's own user, the group's membership status is set to the member's user
            // status and saved only if they differ. saveGroup may then join the conversation, and
            // the group moves between GroupCache's lists.
            if(getUid().equals(member.getMemberUid())){
                Group group = GroupCache.getInstance(this.getContext()).findByGroupId(member.getGroupId());
                if(group != null && !group.getMember_status().equals(member.getUserStatus())){
                    group.setMember_status(member.getUserStatus());
                    GroupCache.getInstance(this.getContext()).saveGroup(group);
                }
            }

            if (member.getId() == null) {
                memberDao.insertOrReplace(member);
            } else {
                memberDao.update(member);
            }
            // The memory cache and UserSyncUtils get the member only after the database write.
            super.saveBean(member);
            UserSyncUtils.syncGroupMember(member);
        }
    }

    public GroupMember findSelfInGroup(String group_unique_id) {
        return findMember(group_unique_id, UserSession.getUserId());
    }

    /**
     * Returns null for an empty id. Otherwise it returns the group's members excluding the current
     * user, most recently entered first.
     */
    public List<GroupMember> listOtherMembers(String group_unique_id) {
        if (StringUtils.isEmptyOrNull(group_unique_id)) {
            return null;
        }

        QueryBuilder<GroupMember> qb = memberDao.queryBuilder();
        qb.where(GroupMemberDao.Properties.GroupId.eq(group_unique_id), GroupMemberDao.Properties.MemberUid.notEq(UserSession.getUserId()), GroupMemberDao.Properties.Uid.eq(UserSession.getUserId())
        ).orderDesc(GroupMemberDao.Properties.RefreshEnterTime);
        List<GroupMember> members = qb.list();
        return members;
    }

    /**
     * Returns null for an empty uid. Otherwise it returns every membership row of that member
     * under the current user, most recently entered first.
     */
    public List<GroupMember> listMembershipsOf(String member_uid) {
        if (StringUtils.isEmptyOrNull(member_uid)) {
            return null;
        }

        QueryBuilder<GroupMember> qb = memberDao.queryBuilder();
        qb.where(GroupMemberDao.Properties.MemberUid.eq(member_uid), GroupMemberDao.Properties.Uid.eq(UserSession.getUserId())
        ).orderDesc(GroupMemberDao.Properties.RefreshEnterTime);
        List<GroupMember> members = qb.list();
        return members;
    }

    @Override
    public String getUniqueKey(BaseBean baseBean) {
        return memberKey((GroupMember) baseBean);
    }
}
