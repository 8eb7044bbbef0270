/*
 * Checks that UpgradeHelper brings an older SQLite file up to DaoMaster.SCHEMA_VERSION when it is
 * opened. Each test builds a version-2 database by creating the current tables and dropping the
 * columns added later, closes it, then opens it through UpgradeHelper so its upgrade runs. One
 * test checks that rows survive and that the added columns read 0. The other starts with a table
 * missing and checks the tables are usable afterward. Both expect PublicConfig's update flag to be
 * set.
 */
package com.norvilia.loveyou.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalriria.dblib.android.DaoMaster;
import com.dalriria.dblib.android.DaoSession;
import com.dalriria.dblib.android.GroupMember;
import com.dalriria.dblib.android.Message;
import com.norvilia.loveyou.app.config.PublicConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpgradeHelperTest {

    /** A schema-2 database, as the app left it before migrators v3 to v5. */
    private SQLiteDatabase createVersion2(Context context, String name) {
        SQLiteDatabase db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        DaoMaster.createAllTables(db, false);
        // Dropping these two columns turns the current schema back into the version-2 one.
        db.execSQL("ALTER TABLE 'MESSAGE' DROP COLUMN 'RECEIVE_STATUS'");
        db.execSQL("ALTER TABLE 'GROUP_MEMBER' DROP COLUMN 'TOP_TYPE'");
        // The stored version 2 is what the helper compares against when it opens the file, so this
        // makes it see an older database.
        db.setVersion(2);
        return db;
    }

    @Test
    public void upgradesVersion2DatabaseKeepingItsRows() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = createVersion2(context, "v2-db");
        // One row written before the upgrade; its values must survive, and TOP_TYPE does not exist
        // yet.
        old.execSQL("INSERT INTO 'GROUP_MEMBER' ('UID','GROUP_ID','MEMBER_UID') VALUES ('u1','g1','u2')");
        old.close();
        // Clearing the flag first means the later assertTrue shows that the upgrade itself set it.
        PublicConfig.setDbUpdate(false);

        SQLiteDatabase db = new UpgradeHelper(context, "v2-db", null).getWritableDatabase();

        assertEquals(DaoMaster.SCHEMA_VERSION, db.getVersion());
        DaoSession session = new DaoMaster(db).newSession();
        GroupMember member = session.getGroupMemberDao().queryBuilder().unique();
        assertEquals("u2", member.getMemberUid());
        // TOP_TYPE was added by the upgrade, so the pre-existing row is expected to read 0 there.
        assertEquals(0, (int) member.getTopType());
        Message message = new Message();
        session.getMessageDao().insert(message);
        // A message inserted without a receive status is expected to read back 0 in the re-added
        // column.
        assertEquals(0, (int) session.getMessageDao().load(message.getId()).getReceiveStatus());
        assertTrue(PublicConfig.isDbUpdate());
    }

    @Test
    public void failedStepRebuildsTheTables() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = createVersion2(context, "broken-db");
        // With MESSAGE gone, upgrade steps on that table cannot succeed; the insert and count
        // below show the helper recreated it.
        old.execSQL("DROP TABLE 'MESSAGE'");
        old.close();

        SQLiteDatabase db = new UpgradeHelper(context, "broken-db", null).getWritableDatabase();

        DaoSession session = new DaoMaster(db).newSession();
        session.getMessageDao().insert(new Message());
        assertEquals(1, session.getMessageDao().count());
        assertTrue(PublicConfig.isDbUpdate());
    }
}
