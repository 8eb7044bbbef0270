/*
 * Stores contacts as Friend rows keyed by the friend's uid and scoped to the logged-in user.
 * saveUser converts user profiles into friends, and every save ends in saveFriend. saveFriend
 * merges the incoming bean with any stored one and writes only when the merged content differs.
 * Only after such a write does it update the memory cache and call UserSyncUtils.syncFriend.
 */
package com.norvilia.loveyou.cache;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dalriria.dblib.android.BaseBean;
import com.dalriria.dblib.android.Friend;
import com.dalriria.dblib.android.FriendDao;
import com.dalriria.dblib.android.User;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.UserSyncUtils;

import de.greenrobot.dao.query.QueryBuilder;

public class FriendCache extends BaseCache {

    private static FriendCache instance;

    private FriendDao friendDao;

    public FriendCache(Context context) {
        super(context);
        // Only this cache sets a cache size here; the other caches keep whatever the helper uses
        // by default.
        setCacheSize(256);
    }

    public static FriendCache getInstance(Context context) {
        if (instance == null || instance.friendDao == null) {
            synchronized (FriendCache.class) {
                if (instance == null || instance.friendDao == null) {
                    instance = new FriendCache(context);
                    instance.friendDao = instance.getSession().getFriendDao();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for an empty uid. A cache hit is returned as it is; a miss queries by friend
     * uid and the current user id.
     */
    public Friend findByFriendUid(String friendUid) {
        if (StringUtils.isEmptyOrNull(friendUid)) {
            return null;
        }

        Friend result = null;
        if (null != getInCache(friendUid)) {
            result = (Friend) getInCache(friendUid);
        } else {
            QueryBuilder<Friend> qb = friendDao.queryBuilder();
            qb.where(FriendDao.Properties.FriendUid.eq(friendUid), FriendDao.Properties.Uid.eq(UserSession.getUserId()));
            result = (Friend) unique(qb);
        }
        return result;
    }

    public String friendKey(@NonNull Friend friend){
        return friend.getFriendUid();
    }

    @Override
    public void saveBean(BaseBean baseBean){
        saveFriend((Friend)baseBean);
    }

    /**
     * Ignores null users and users without a uid. Starts from the stored friend when one exists,
     * so fields not copied here, such as IdCode, keep their stored values.
     */
    public void saveUser(User user) {
        if (user == null || StringUtils.isEmptyOrNull(user.getUid())) {
            return;
        }

        Friend friend = findByFriendUid(user.getUid());
        if (friend == null) {
            friend = new Friend();
        }

        friend.setFriendUid(user.getUid());
        friend.setMobile(user.getMobile());
        friend.setPhoto(user.getPhoto());
        friend.setRealName(user.getReal_name());
        friend.setRemark(user.getRemark());
        friend.setNickName(user.getNick());

        saveFriend(friend);
    }

    public void saveFriend(Friend friend) {
        if (null != friend) {
            if (StringUtils.isEmptyOrNull(friend.getFriendUid())) {
                return;
            }

            // Unlike the other caches, the stored row is looked up even when the bean already has
            // an id, and the stored id always replaces it.
            Friend dup = findByFriendUid(friend.getFriendUid());
            if (dup != null) {
                friend.setId(dup.getId());

                // Empty incoming fields fall back to stored values, so a partial update never
                // blanks data. For example, an empty incoming mobile keeps the stored number,
                // while a non-empty one replaces it.
                friend.setMobile(StringUtils.isEmptyOrNull(friend.getMobile()) ? dup.getMobile() : friend.getMobile());
                friend.setRemark(StringUtils.isEmptyOrNull(friend.getRemark()) ? dup.getRemark() : friend.getRemark());
                friend.setNickName(StringUtils.isEmptyOrNull(friend.getNickName()) ? dup.getNickName() : friend.getNickName());
                friend.setRealName(StringUtils.isEmptyOrNull(friend.getRealName()) ? dup.getRealName() : friend.getRealName());
                friend.setPhoto(StringUtils.isEmptyOrNull(friend.getPhoto()) ? dup.getPhoto() : friend.getPhoto());
                friend.setIdCode(StringUtils.isEmptyOrNull(friend.getIdCode()) ? dup.getIdCode() : friend.getIdCode());
            }

            // With no stored row, dup is null, so isSameContent returns false and the friend is
            // inserted. A stored row is rewritten only when the merged content differs.
            if (!isSameContent(friend, dup)) {
                if (friend.getId() == null) {
                    friendDao.insertOrReplace(friend);
                } else {
                    friendDao.update(friend);
                }

                // The memory cache and the sync call run only when a database write happened.
                super.saveBean(friend);

                // 同步好友资料
                UserSyncUtils.syncFriend(friend);
            }
        }
    }

    @Override
    public String getUniqueKey(BaseBean baseBean) {
        return friendKey((Friend) baseBean);
    }
}
