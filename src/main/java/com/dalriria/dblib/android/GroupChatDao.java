/*
 * Maps GroupChat objects to the SQLite table GROUP_CHAT through greenDAO's AbstractDao, keyed by
 * the Long id stored in _id. createTable and dropTable manage the table. bindValues writes an
 * entity's fields into statement parameters, readEntity and readKey turn cursor rows back into
 * objects and keys, and updateKeyAfterInsert puts the new rowid into the entity. The five columns
 * keep one order, _id, UID, CHAT_ID, GROUP_ID, STATUS at positions 0 to 4, and every method here
 * follows it.
 */
package com.dalriria.dblib.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "GROUP_CHAT".
*/
public class GroupChatDao extends AbstractDao<GroupChat, Long> {

    public static final String TABLENAME = "GROUP_CHAT";

    /**
     * Properties of entity GroupChat.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 4 are the column positions used by createTable and the readEntity offsets.
         * Id is the primary key, stored in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property ChatId = new Property(2, String.class, "chatId", false, "CHAT_ID");
        public final static Property GroupId = new Property(3, String.class, "groupId", false, "GROUP_ID");
        public final static Property Status = new Property(4, Integer.class, "status", false, "STATUS");
    };


    public GroupChatDao(DaoConfig config) {
        super(config);
    }
    
    public GroupChatDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true makes creating an existing table do nothing; false makes execSQL throw
        // instead.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id lets an insert without an id receive a new key; the other four
        // columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "'GROUP_CHAT' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'UID' TEXT," + // 1: uid
                "'CHAT_ID' TEXT," + // 2: chatId
                "'GROUP_ID' TEXT," + // 3: groupId
                "'STATUS' INTEGER);"); // 4: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists false makes dropping a missing table throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GROUP_CHAT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GroupChat entity) {
        // Clears the values left from the previous entity. Null fields below stay unbound and are
        // stored as NULL, and a null id lets AUTOINCREMENT choose the key. Each bind index is the
        // column position plus one, so status at position 4 binds to 5.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String chatId = entity.getChatId();
        if (chatId != null) {
            stmt.bindString(3, chatId);
        }
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(4, groupId);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(5, status);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(GroupChat entity) {
        // Returns null for a null entity and for one without an id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets AbstractDao update existing GroupChat rows.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public GroupChat readEntity(Cursor cursor, int offset) {
        // Uses the constructor that skips Init.initGroupChat, and turns NULL columns into null.
        // offset shifts the whole row, so with offset 2 status is read from column 6.
        GroupChat entity = new GroupChat( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // chatId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // groupId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GroupChat entity, int offset) {
        // Overwrites every field of the given entity, setting null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setChatId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGroupId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset; a NULL there gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GroupChat entity, long rowId) {
        // Copies the rowid of the insert into the entity and returns it; for example, rowid 12
        // makes getId() return 12.
        entity.setId(rowId);
        return rowId;
    }
    
}
