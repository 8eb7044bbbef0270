/*
 * Abstract application base that initializes the app config, then hands the database library one
 * shared DAO session and a source for the current user id.
 */
package com.norvilia.loveyou.base;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.dalriria.dblib.android.DaoMaster;
import com.dalriria.dblib.android.DaoSession;
import com.dalriria.dblib.config.DbConfig;
import com.dalriria.dblib.config.DbLibOptions;
import com.dalriria.dblib.config.UidProvider;
import com.norvilia.loveyou.app.config.AppConfig;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.update.UpgradeHelper;

public abstract class BaseApplication extends MultiDexApplication {

    private static DaoSession daoSession;

    /**
     * Opened once per process on the first call, which is the only call that uses the given
     * context. Later calls return the same session over the writable love_you-db database.
     */
    public static DaoSession getDaoSession(Context context){
        if(daoSession == null){
            UpgradeHelper helper = new UpgradeHelper(context, "love_you-db", null);
            daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
        }
        return daoSession;
    }

    public BaseApplication() {
        super();
    }

    @Override
    public void onCreate() {
        // AppConfig.init runs before super.onCreate, ahead of anything the base class does on
        // create.
        AppConfig.init(this);
        super.onCreate();
        // The uid is read from UserSession on every getUid call, so it follows the signed-in user
        // rather than the one at startup.
        DbConfig.setOptions(new DbLibOptions().setUidProvider(new UidProvider() {
            @Override
            public String getUid() {
                return UserSession.getUserId();
            }
        }));
        DbConfig.setDaoSession(getDaoSession(this));
    }
}
