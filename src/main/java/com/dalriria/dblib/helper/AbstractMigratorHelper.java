/*
 * Template for a database upgrade in three steps (before, main and after), which handleUpgrade
 * runs in that order; subclasses supply the steps.
 */
package com.dalriria.dblib.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库升级的帮助类
 */

public abstract class AbstractMigratorHelper {

    /**
     * 执行升级完成后的操作
     *
     * @param context
     * @param db
     */
    protected abstract void afterUpgrade(Context context, SQLiteDatabase db);

    /**
     * 执行升级时，升级前的准备操作
     *
     * @param context
     * @param db
     */
    protected abstract void beforeUpgrade(Context context, SQLiteDatabase db);

    /**
     * 执行升级，如果准备操作抛出异常，则仅执行默认的升级
     *
     * @return 升级返回值，true为成功，false为失败
     */
    public final boolean handleUpgrade(Context context, SQLiteDatabase db) {
        // An exception from beforeUpgrade also skips afterUpgrade; exceptions from the other two
        // steps propagate to the caller.
        try {
            beforeUpgrade(context, db);
        } catch (Exception e) {
            //prepare异常表示预处理升级操作失败，仅执行默认升级操作。
            return onUpgrade(context, db);
        }
        boolean upgrade = onUpgrade(context, db);
        // Runs even when onUpgrade returned false, and its outcome does not change the returned
        // value.
        afterUpgrade(context, db);
        return upgrade;
    }

    /**
     * 执行升级
     *
     * @return 升级返回值，true为成功，false为失败
     */
    protected abstract boolean onUpgrade(Context context, SQLiteDatabase db);
}
