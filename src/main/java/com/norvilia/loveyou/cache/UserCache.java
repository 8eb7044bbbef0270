/*
 * Keeps user records keyed by uid, loading them from the DAO by uid as the primary key, and sets
 * the base cache size to 256 in the constructor. saveUser merges an incoming user with the stored
 * one and writes only when the merged result differs.
 */
package com.norvilia.loveyou.cache;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dalriria.dblib.android.BaseBean;
import com.dalriria.dblib.android.User;
import com.dalriria.dblib.android.UserDao;
import com.norvilia.loveyou.utils.StringUtils;

public class UserCache extends BaseCache {

    private static UserCache instance = null;

    public static UserCache getInstance(Context context) {
        if (instance == null || instance.userDao == null) {
            synchronized (UserCache.class) {
                if (instance == null || instance.userDao == null) {
                    instance = new UserCache(context);
                    instance.userDao = instance.getSession().getUserDao();
                }
            }
        }
        return instance;
    }

    private UserCache(Context context) {
        super(context);
        this.setCacheSize(256);
    }

    private UserDao userDao;

    /**
     * A cache hit returns without touching the database. Otherwise the row is loaded by uid and
     * stored in the cache under that uid before it is returned.
     */
    public User findByUid(String uid) {
        if (StringUtils.isEmptyOrNull(uid)) return null;
        if (getInCache(uid) != null)
            return (User) getInCache(uid);
        User u = userDao.load(uid);
        putInCache(uid,u);
        return u;
    }

    public String buildKey(@NonNull User data) {
        return data.getUid();
    }

    @Override
    public void save(BaseBean baseBean) {
        saveUser((User) baseBean);
    }

    /**
     * Ignores a null user or one without a uid; the stored row is always loaded by uid, whether or
     * not the incoming user has one.
     */
    public void saveUser(User user) {

        if (user != null && !StringUtils.isEmptyOrNull(user.getUid())) {
            User old = null;
            old = userDao.load(user.getUid());


            // Keep stored values for fields the new data leaves empty
            if (old != null) {
                // For example, if the stored nick is "Ann" and the incoming nick is empty, the
                // saved nick stays "Ann", while a non-empty incoming value replaces the stored
                // one.
                user.setMobile(StringUtils.isEmptyOrNull(user.getMobile()) ? old.getMobile() : user.getMobile());
                user.setRemark(StringUtils.isEmptyOrNull(user.getRemark()) ? old.getRemark() : user.getRemark());
                user.setNick(StringUtils.isEmptyOrNull(user.getNick()) ? old.getNick() : user.getNick());
                user.setReal_name(StringUtils.isEmptyOrNull(user.getReal_name()) ? old.getReal_name() : user.getReal_name());
                user.setPhoto(StringUtils.isEmptyOrNull(user.getPhoto()) ? old.getPhoto() : user.getPhoto());
            }

            // Change is detected by comparing toString forms, and a missing stored row gives the
            // string "null". A new user is inserted or replaced, an existing one updated, and then
            // the base class save runs.
            if (!String.valueOf(user).equals(String.valueOf(old))) {
                if (old == null)
                    userDao.insertOrReplace(user);
                else
                    userDao.update(user);
                super.save(user);
            }
        }


    }

    @Override
    public String getUniqueKey(BaseBean data) {
        return buildKey((User) data);
    }

}
