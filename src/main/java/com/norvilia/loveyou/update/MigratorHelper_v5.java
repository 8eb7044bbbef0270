/*
 * Upgrades the schema by adding an integer TOP_TYPE column, defaulting to 0, to GROUP_MEMBER; the
 * before and after hooks do nothing.
 */
package com.norvilia.loveyou.update;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalriria.dblib.helper.AbstractMigratorHelper;

public class MigratorHelper_v5
    extends AbstractMigratorHelper
{

    protected void afterUpgrade(Context context, SQLiteDatabase database)
    {
    }

    protected void beforeUpgrade(Context context, SQLiteDatabase database)
    {
    }

    protected boolean onUpgrade(Context context, SQLiteDatabase database)
    {
        // SQLite fills the added column with its default, so every existing member row reads
        // TOP_TYPE as 0.
        database.execSQL("ALTER TABLE 'GROUP_MEMBER' ADD COLUMN 'TOP_TYPE' INTEGER DEFAULT(0);");
        return false;
    }
}
