/*
 * Stores third-party login accounts for the signed-in user through greenDAO, and every query is
 * filtered by the current user id. findByLoginType and listValid consider only accounts whose
 * status is below 90. Saving reuses the stored row's id for the same open id, writes
 * unconditionally, and then passes the account to the base class save.
 */
package com.norvilia.loveyou.cache;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dalriria.dblib.android.BaseBean;
import com.dalriria.dblib.android.ThirdAccount;
import com.dalriria.dblib.android.ThirdAccountDao;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.utils.StringUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class ThirdAccountCache extends BaseCache {

    private static ThirdAccountCache instance = null;

    public static ThirdAccountCache getInstance(Context context) {
        if (instance == null || instance.thirdAccountDao == null) {
            synchronized (ThirdAccountCache.class) {
                if (instance == null || instance.thirdAccountDao == null) {
                    instance = new ThirdAccountCache(context);
                    instance.thirdAccountDao = instance.getSession().getThirdAccountDao();
                }
            }
        }
        return instance;
    }

    private ThirdAccountCache(Context context) {
        super(context);
    }

    private ThirdAccountDao thirdAccountDao;

    /**
     * Only accounts of this login type with a status below 90 count; the single result comes from
     * the base class unique helper.
     */
    public ThirdAccount findByLoginType(int login_type) {
        QueryBuilder<ThirdAccount> where = thirdAccountDao.queryBuilder();
        where.where(ThirdAccountDao.Properties.Uid.eq(UserSession.getUserId()), ThirdAccountDao.Properties.LoginType.eq(login_type), ThirdAccountDao.Properties.Status.lt(90));
        return (ThirdAccount) unique(where);
    }

    /**
     * The open id is also the cache key, matching buildKey, so a cached account is returned before
     * any query runs.
     */
    public ThirdAccount findByOpenId(String openid) {
        if (StringUtils.isEmptyOrNull(openid)) return null;
        if (getInCache(openid) != null)
            return (ThirdAccount) getInCache(openid);
        QueryBuilder<ThirdAccount> where = thirdAccountDao.queryBuilder();
        where.where(ThirdAccountDao.Properties.Uid.eq(UserSession.getUserId()), ThirdAccountDao.Properties.OpenId.eq(openid));
        return (ThirdAccount) unique(where);
    }

    public String buildKey(@NonNull ThirdAccount data) {
        return data.getOpenId();
    }

    /**
     * Returns every current-user account with a status below 90.
     */
    public List<ThirdAccount> listValid() {
        QueryBuilder<ThirdAccount> where = thirdAccountDao.queryBuilder();
        where.where(ThirdAccountDao.Properties.Uid.eq(UserSession.getUserId()), ThirdAccountDao.Properties.Status.lt(90));
        return where.list();
    }

    @Override
    public void save(BaseBean baseBean) {
        saveAccount((ThirdAccount) baseBean);
    }

    /**
     * Unlike the photo caches, this does no content comparison. A non-null account is always
     * written, as an update when it has or inherits an id, and as an insert-or-replace otherwise.
     */
    public void saveAccount(ThirdAccount account) {
        if (account != null) {
            if (account.getId() == null) {
                ThirdAccount old = findByOpenId(account.getOpenId());
                if (old != null) {
                    account.setId(old.getId());
                }
            }
            if (account.getId() != null) {
                thirdAccountDao.update(account);
            } else {
                thirdAccountDao.insertOrReplace(account);
            }

            super.save(account);
        }
    }

    @Override
    public String getUniqueKey(BaseBean data) {
        return buildKey((ThirdAccount) data);
    }

}
