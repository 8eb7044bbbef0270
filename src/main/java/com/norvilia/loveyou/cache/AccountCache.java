/*
 * Caches Account rows keyed by the account string, reading an in-memory cache from the base helper
 * before querying the database. Saving first resolves an existing row with the same account, so
 * the record is updated rather than duplicated. It then refreshes the in-memory copy.
 */
package com.norvilia.loveyou.cache;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dalriria.dblib.android.Account;
import com.dalriria.dblib.android.AccountDao;
import com.dalriria.dblib.android.BaseBean;
import com.norvilia.loveyou.utils.StringUtils;

import de.greenrobot.dao.query.QueryBuilder;

public class AccountCache extends BaseCache {

    private static AccountCache instance;
    private AccountDao accountDao;

    private AccountCache(Context context) {
        super(context);
    }

    /**
     * Rebuilds the singleton when either it or its DAO is missing. The context is only used for
     * that build, and the DAO comes from the helper's session.
     */
    public static AccountCache getInstance(Context context) {
        if (instance == null || instance.accountDao == null) {
            synchronized (AccountCache.class) {
                if (instance == null || instance.accountDao == null) {
                    instance = new AccountCache(context);
                    instance.accountDao = instance.getSession().getAccountDao();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for an empty or null account. Otherwise a cache hit wins, and only a miss
     * queries the database for the single row whose Account column matches; unlike the other
     * caches, no user filter is applied.
     */
    public Account findByAccount(String account) {
        if (StringUtils.isEmptyOrNull(account)) {
            return null;
        }

        Account accounts = null;
        if (null != getInCache(account)) {
            accounts = (Account) getInCache(account);
        } else {
            QueryBuilder<Account> qb = accountDao.queryBuilder();
            qb.where(AccountDao.Properties.Account.eq(account));
            accounts = (Account) unique(qb);
        }
        return accounts;
    }

    public String accountKey(@NonNull Account account){
        return account.getAccount();
    }

    @Override
    public void saveBean(BaseBean baseBean){
        saveAccount((Account)baseBean);
    }

    public void saveAccount(Account account) {
        if (null != account) {
            // A bean without an id borrows the id of a stored row with the same account, so the
            // branch below updates that row instead of inserting a second one.
            if (account.getId() == null) {
                Account dup = findByAccount(account.getAccount());
                if (dup != null) {
                    account.setId(dup.getId());
                }
            }

            if (account.getId() == null) {
                accountDao.insertOrReplace(account);
            } else {
                accountDao.update(account);
            }
            // After the database write, the bean goes into the memory cache under getUniqueKey,
            // which is the account string.
            super.saveBean(account);
        }
    }

    @Override
    public String getUniqueKey(BaseBean baseBean) {
        return accountKey((Account) baseBean);
    }
}
