/*
 * Ties together the fourteen DAOs of schema version 5. createAllTables and dropAllTables call each
 * DAO's static table method, passing the same if-exists flag to all of them. The constructor
 * registers each DAO class, which fills the daoConfigMap that newSession hands to DaoSession.
 * OpenHelper links SCHEMA_VERSION to SQLiteOpenHelper so a new database gets all tables.
 * DevOpenHelper answers any version change by dropping and recreating every table, which loses the
 * stored rows.
 */
package com.dalriria.dblib.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 5): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * SQLiteOpenHelper compares this with the version stored in the database file. Raising it, for
     * example from 5 to 6, makes an existing database run onUpgrade the next time it is opened.
     */
    public static final int SCHEMA_VERSION = 5;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Every call gets the same ifNotExists value. With false, the first table that already
        // exists makes execSQL throw, and the tables after it are not created.
        AccountDao.createTable(db, ifNotExists);
        CommentDao.createTable(db, ifNotExists);
        FriendDao.createTable(db, ifNotExists);
        GroupDao.createTable(db, ifNotExists);
        GroupChatDao.createTable(db, ifNotExists);
        GroupMemberDao.createTable(db, ifNotExists);
        GroupMsgDao.createTable(db, ifNotExists);
        MessageDao.createTable(db, ifNotExists);
        NodeDao.createTable(db, ifNotExists);
        Node_GroupMsgDao.createTable(db, ifNotExists);
        Node_PhotoDao.createTable(db, ifNotExists);
        PhotoDao.createTable(db, ifNotExists);
        ThirdAccountDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        AccountDao.dropTable(db, ifExists);
        CommentDao.dropTable(db, ifExists);
        FriendDao.dropTable(db, ifExists);
        GroupDao.dropTable(db, ifExists);
        GroupChatDao.dropTable(db, ifExists);
        GroupMemberDao.dropTable(db, ifExists);
        GroupMsgDao.dropTable(db, ifExists);
        MessageDao.dropTable(db, ifExists);
        NodeDao.dropTable(db, ifExists);
        Node_GroupMsgDao.dropTable(db, ifExists);
        Node_PhotoDao.dropTable(db, ifExists);
        PhotoDao.dropTable(db, ifExists);
        ThirdAccountDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
    }

    /**
     * Left abstract because it supplies onCreate but not SQLiteOpenHelper's abstract onUpgrade. A
     * subclass must decide how an older database is migrated.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because onCreate runs only for a database that has no version yet. A
            // table already present at this point would make execSQL throw.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Runs for any version difference, and oldVersion is only logged. IF EXISTS lets the
            // drops succeed even for tables missing from an older schema, and onCreate then
            // rebuilds the full set with no rows.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Each registered class gets a DaoConfig entry in daoConfigMap, keyed by the DAO class.
     * DaoSession looks up exactly these keys, so a DAO it uses must also be registered here.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AccountDao.class);
        registerDaoClass(CommentDao.class);
        registerDaoClass(FriendDao.class);
        registerDaoClass(GroupDao.class);
        registerDaoClass(GroupChatDao.class);
        registerDaoClass(GroupMemberDao.class);
        registerDaoClass(GroupMsgDao.class);
        registerDaoClass(MessageDao.class);
        registerDaoClass(NodeDao.class);
        registerDaoClass(Node_GroupMsgDao.class);
        registerDaoClass(Node_PhotoDao.class);
        registerDaoClass(PhotoDao.class);
        registerDaoClass(ThirdAccountDao.class);
        registerDaoClass(UserDao.class);
    }

    public DaoSession newSession() {
        // Uses IdentityScopeType.Session. The overload below lets the caller choose a different
        // scope for that session's DAOs.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
