package com.norvilia.loveyou.update;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MigratorTest {

    @Test
    public void v5AddsTopTypeToGroupMembers() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE 'GROUP_MEMBER' ('_id' INTEGER PRIMARY KEY, 'UID' TEXT)");
        db.execSQL("INSERT INTO 'GROUP_MEMBER' ('UID') VALUES ('u1')");

        new MigratorHelper_v5().handleUpgrade(context, db);

        Cursor cursor = db.rawQuery("SELECT TOP_TYPE FROM GROUP_MEMBER", null);
        assertTrue(cursor.moveToFirst());
        assertTrue(cursor.getInt(0) == 0);
        cursor.close();
    }
}
