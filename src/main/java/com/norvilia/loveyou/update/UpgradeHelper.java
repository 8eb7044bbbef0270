/*
 * SQLite open helper that upgrades the database one version at a time. For each version after the
 * old one up to the new one, it loads the class MigratorHelper_v<version> by name and runs it. An
 * exception in any step is reported through MobclickAgent and answered by dropping and recreating
 * every DaoMaster table; later steps still run. Afterwards it reports the timing, sets the
 * PublicConfig update flag if any step returned true or failed, and notifies the optional
 * listener.
 */
package com.norvilia.loveyou.update;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalriria.config.Logger;
import com.dalriria.dblib.android.DaoMaster;
import com.dalriria.dblib.helper.AbstractMigratorHelper;
import com.norvilia.loveyou.app.analytics.EventBuilder;
import com.norvilia.loveyou.app.config.AppConfig;
import com.norvilia.loveyou.app.config.PublicConfig;
import com.umeng.analytics.MobclickAgent;

/**
 * 数据库升级
 */
public class UpgradeHelper extends DaoMaster.OpenHelper {

    /**
     * Public static flag that is true only while onUpgrade runs.
     */
    public static boolean inUpgrade = false;

    Context context;

    UpgradeListener upgradeListener;

    public UpgradeHelper(Context context, String name,
                         SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
        this.context = context;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Logger.logAlways("onUpgrade", "from " + oldVersion + " to " + newVersion);

        inUpgrade = true;

        long btime = System.currentTimeMillis();
        boolean isDbUpgrade = false;
        // Example: upgrading from 2 to 4 runs v3 and then v4. A version with no matching class
        // throws ClassNotFoundException and is handled like a failed step.
        for (int v = oldVersion + 1; v <= newVersion; v++) {
            try {
                Object obj = Class.forName(
                        "com.norvilia.loveyou.update.MigratorHelper_v" + v)
                        .newInstance();
                AbstractMigratorHelper migratorHelper = (AbstractMigratorHelper) obj;
                // handleUpgrade is evaluated before isDbUpgrade, so every step runs even after an
                // earlier one set the flag. Once set, the flag stays true.
                if (migratorHelper != null
                        && (migratorHelper.handleUpgrade(context, db) || isDbUpgrade)) {
                    isDbUpgrade = true;
                }
            } catch (Exception e) {
                MobclickAgent.reportError(context, "VERSION:" + AppConfig.versionName + " onUpgrade at:" + v + "   [:from " + oldVersion + " to " + newVersion + "] e:"+e.getMessage());
                MobclickAgent.reportError(context, e);
                // Resets the schema to the current DaoMaster definition and loses all data; the
                // remaining versions are still attempted on the new tables.
                DaoMaster.dropAllTables(db,true);
                DaoMaster.createAllTables(db,true);
                e.printStackTrace();
                isDbUpgrade = true;

            }
            Logger.logAlways("onUpgrade", "at " + v);
        }
        long upgrade = System.currentTimeMillis() - btime;
        String upgradeString = "from" + oldVersion + "to" + newVersion;
        EventBuilder.create("DATABASE_UPDATE_MESSAGE2").put("upgrade", upgradeString).put("time", upgradeString + ";" + upgrade).put("channel","qq").report();
        inUpgrade = false;
        if (isDbUpgrade) {
            PublicConfig.setDbUpdate(true);
        }
        if(upgradeListener != null){
            upgradeListener.onUpgrade(oldVersion,newVersion);
        }

    }

    public void setUpgradeListener(UpgradeListener upgradeListener) {
        this.upgradeListener = upgradeListener;
    }

    public interface UpgradeListener {
        void onUpgrade(int oldVersion, int newVersion);
    }
}
