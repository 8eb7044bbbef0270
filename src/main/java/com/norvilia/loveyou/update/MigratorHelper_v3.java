/*
 * Migration step to database version 3, loaded by name from UpgradeHelper: it adds an integer
 * RECEIVE_STATUS column, defaulting to 1, to the MESSAGE table.
 */
package com.norvilia.loveyou.update;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalriria.dblib.helper.AbstractMigratorHelper;

public class MigratorHelper_v3 extends AbstractMigratorHelper {

    @Override
    protected void beforeUpgrade(Context context, SQLiteDatabase database) {

    }

    @Override
    protected boolean onUpgrade(Context context, SQLiteDatabase database) {
        //添加一列
        database.execSQL("ALTER TABLE 'MESSAGE' ADD COLUMN 'RECEIVE_STATUS' INTEGER DEFAULT(1);");
        return false;
    }

    @Override
    protected void afterUpgrade(Context context, SQLiteDatabase database) {

    }
}
