/*
 * Maps GroupMsg objects to rows of the GROUP_MSG SQLite table through greenDAO's AbstractDao,
 * keyed by a Long row id. Property ordinals 0 to 14, the column list in createTable, the 1-based
 * bind slots in bindValues and the cursor offsets in both readEntity methods all follow one order.
 * A column that is added or moved must therefore change in all four places together. Writes go
 * through bindValues and reads through readEntity and readKey. After an insert,
 * updateKeyAfterInsert copies the new row id back onto the entity.
 */
package com.dalriria.dblib.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "GROUP_MSG".
*/
public class GroupMsgDao extends AbstractDao<GroupMsg, Long> {

    /**
     * The SQL in createTable and dropTable repeats this name as a literal, so both must change
     * along with this constant.
     */
    public static final String TABLENAME = "GROUP_MSG";

    /**
     * Properties of entity GroupMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property takes the ordinal, Java type, entity field name, primary-key flag and
         * column name; only Id is a key, and it maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property GroupId = new Property(2, String.class, "groupId", false, "GROUP_ID");
        public final static Property GroupMsgId = new Property(3, String.class, "groupMsgId", false, "GROUP_MSG_ID");
        public final static Property EffectTime = new Property(4, Integer.class, "effectTime", false, "EFFECT_TIME");
        public final static Property SenderUid = new Property(5, String.class, "senderUid", false, "SENDER_UID");
        public final static Property GroupName = new Property(6, String.class, "groupName", false, "GROUP_NAME");
        public final static Property Status = new Property(7, Integer.class, "status", false, "STATUS");
        public final static Property Type = new Property(8, Integer.class, "type", false, "TYPE");
        public final static Property ShowTimestamp = new Property(9, Long.class, "showTimestamp", false, "SHOW_TIMESTAMP");
        public final static Property Message = new Property(10, String.class, "message", false, "MESSAGE");
        public final static Property Source = new Property(11, Integer.class, "source", false, "SOURCE");
        public final static Property Local_read_status = new Property(12, Integer.class, "local_read_status", false, "LOCAL_READ_STATUS");
        /**
         * UpdateRead is a Boolean stored in an INTEGER column: bindValues writes 1 or 0, and
         * readEntity turns any non-zero value back into true.
         */
        public final static Property UpdateRead = new Property(13, Boolean.class, "updateRead", false, "UPDATE_READ");
        public final static Property NodeTimestamp = new Property(14, Long.class, "nodeTimestamp", false, "NODE_TIMESTAMP");
    };


    public GroupMsgDao(DaoConfig config) {
        super(config);
    }
    
    public GroupMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS 'GROUP_MSG' (...), so
        // calling it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns an id when none is bound and
        // does not reuse the ids of deleted rows; every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "'GROUP_MSG' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'UID' TEXT," + // 1: uid
                "'GROUP_ID' TEXT," + // 2: groupId
                "'GROUP_MSG_ID' TEXT," + // 3: groupMsgId
                "'EFFECT_TIME' INTEGER," + // 4: effectTime
                "'SENDER_UID' TEXT," + // 5: senderUid
                "'GROUP_NAME' TEXT," + // 6: groupName
                "'STATUS' INTEGER," + // 7: status
                "'TYPE' INTEGER," + // 8: type
                "'SHOW_TIMESTAMP' INTEGER," + // 9: showTimestamp
                "'MESSAGE' TEXT," + // 10: message
                "'SOURCE' INTEGER," + // 11: source
                "'LOCAL_READ_STATUS' INTEGER," + // 12: local_read_status
                "'UPDATE_READ' INTEGER," + // 13: updateRead
                "'NODE_TIMESTAMP' INTEGER);"); // 14: nodeTimestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL throws if the table is not there.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GROUP_MSG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GroupMsg entity) {
        // The statement is reused across entities; clearing it first sets every slot to NULL, so a
        // field left unbound below is stored as NULL rather than keeping the previous entity's
        // value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Slot 1 is _id; when id is null it stays NULL and SQLite picks the id on insert.
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(3, groupId);
        }
 
        String groupMsgId = entity.getGroupMsgId();
        if (groupMsgId != null) {
            stmt.bindString(4, groupMsgId);
        }
 
        Integer effectTime = entity.getEffectTime();
        if (effectTime != null) {
            // Integer fields go through bindLong, which widens them without loss; each slot is the
            // property ordinal plus one, so EffectTime, ordinal 4, goes to slot 5.
            stmt.bindLong(5, effectTime);
        }
 
        String senderUid = entity.getSenderUid();
        if (senderUid != null) {
            stmt.bindString(6, senderUid);
        }
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(7, groupName);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(8, status);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(9, type);
        }
 
        Long showTimestamp = entity.getShowTimestamp();
        if (showTimestamp != null) {
            stmt.bindLong(10, showTimestamp);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(11, message);
        }
 
        Integer source = entity.getSource();
        if (source != null) {
            stmt.bindLong(12, source);
        }
 
        Integer local_read_status = entity.getLocal_read_status();
        if (local_read_status != null) {
            stmt.bindLong(13, local_read_status);
        }
 
        Boolean updateRead = entity.getUpdateRead();
        if (updateRead != null) {
            // SQLite has no boolean type, so true is stored as 1 and false as 0.
            stmt.bindLong(14, updateRead ? 1l: 0l);
        }
 
        Long nodeTimestamp = entity.getNodeTimestamp();
        if (nodeTimestamp != null) {
            stmt.bindLong(15, nodeTimestamp);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(GroupMsg entity) {
        // A null entity yields null rather than throwing, and so does an entity whose id is not
        // yet set.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao refill existing objects through the three-argument
        // readEntity.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public GroupMsg readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's _id column, so the same code reads a plain
        // row (offset 0) or a block inside a wider row; isNull is checked first so NULL columns
        // become null instead of a number.
        GroupMsg entity = new GroupMsg( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // groupId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // groupMsgId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // effectTime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // senderUid
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // groupName
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // status
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // type
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // showTimestamp
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // message
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // source
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // local_read_status
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // updateRead
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14) // nodeTimestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GroupMsg entity, int offset) {
        // Uses the same column mapping as the other readEntity but writes into an existing object
        // through its setters, overwriting every field and setting null for NULL columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGroupId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGroupMsgId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEffectTime(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setSenderUid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGroupName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStatus(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setType(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setShowTimestamp(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setMessage(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSource(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setLocal_read_status(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        // With offset 0, an UPDATE_READ value of 1 reads as true, 0 reads as false, and NULL stays
        // null.
        entity.setUpdateRead(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setNodeTimestamp(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GroupMsg entity, long rowId) {
        // Storing SQLite's row id on the entity lets getKey find this row in later updates or
        // deletes.
        entity.setId(rowId);
        return rowId;
    }
    
}
