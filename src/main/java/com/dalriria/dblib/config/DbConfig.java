/*
 * Holds process-wide static database settings: one greenDAO session and the library options that
 * the helpers read. The session is opened lazily on the database named by DB_NAME, unless one is
 * injected first with setDaoSession.
 */
package com.dalriria.dblib.config;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dalriria.dblib.android.DaoMaster;
import com.dalriria.dblib.android.DaoSession;

public class DbConfig {
    private static final String DB_NAME = "android-db";
    private static DaoSession daoSession;
    private static DbLibOptions options;

    private static DaoSession createDefaultDaoSession(Context context) {
        DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(context,
                DB_NAME, null);
        DaoMaster master = new DaoMaster(devOpenHelper.getWritableDatabase());
        return master.newSession();
    }

    public static DaoSession getDaoSession(Context context) {
        // The session is built once from the application context, so the context passed on later
        // calls is ignored; setDaoSession can replace it.
        if (daoSession == null) {
            daoSession = createDefaultDaoSession(context.getApplicationContext());
        }
        return daoSession;
    }

    @NonNull
    public static DbLibOptions getOptions() {
        // Without setOptions, each call returns a new default instance that is not stored, so
        // changes made to that instance are lost.
        if (options == null) {
            return new DbLibOptions();
        }
        return options;
    }

    public static void setDaoSession(DaoSession daoSession) {
        DbConfig.daoSession = daoSession;
    }

    public static void setOptions(DbLibOptions options) {
        DbConfig.options = options;
    }
}
