/*
 * Migration step to database version 4 that rebuilds the COMMENT table from scratch. It drops any
 * existing table, recreates it with an autoincrement _id plus text and integer columns, and
 * indexes COMMENT_ID. UpgradeHelper finds the class by its version-suffixed name.
 */
package com.norvilia.loveyou.update;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalriria.dblib.helper.AbstractMigratorHelper;

//评论数据库
public class MigratorHelper_v4 extends AbstractMigratorHelper {

    @Override
    protected void beforeUpgrade(Context context, SQLiteDatabase database) {

    }

    @Override
    protected boolean onUpgrade(Context context, SQLiteDatabase database) {
        // Dropping first guarantees that the create below defines the full column set, at the cost
        // of every existing comment row.
        String sql = "DROP TABLE IF EXISTS 'COMMENT'";
        database.execSQL(sql);
        String sql1 = "CREATE TABLE " + "IF NOT EXISTS " + "'COMMENT' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "'UID' TEXT," +
                "'COMMENT_ID' TEXT," +
                "'SENDER_ID' TEXT," +
                "'TO_COMMENTED_ID' TEXT," +
                "'RECV_ID' TEXT," +
                "'CONTENT' TEXT," +
                "'POST_DATE' INTEGER," +
                "'STATUS' INTEGER," +
                "'NODE_ID' TEXT," +
                "'GROUP_ID' TEXT);";

        database.execSQL(sql1);

        // create index
        String sql2 = "CREATE INDEX " + "IF NOT EXISTS " + "IDX_COMMENT_COMMENT_ID ON COMMENT (COMMENT_ID);";
        database.execSQL(sql2);

        return true;
    }

    @Override
    protected void afterUpgrade(Context context, SQLiteDatabase database) {

    }
}
