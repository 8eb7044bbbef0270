/*
 * Maps Node_GroupMsg objects to rows of the NODE__GROUP_MSG SQLite table for greenDAO's
 * AbstractDao, which runs insert, update, load and query and calls back into the methods here. One
 * fixed column order ties everything together: the Properties ordinals, the column list in
 * createTable, the 1-based slots in bindValues and the cursor offsets in both readEntity methods.
 * Writing goes through bindValues, and reading goes through readEntity and readKey. After an
 * insert, updateKeyAfterInsert copies the new row id into the object.
 */
package com.dalriria.dblib.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "NODE__GROUP_MSG".
*/
public class Node_GroupMsgDao extends AbstractDao<Node_GroupMsg, Long> {

    /**
     * Must match the table name that createTable and dropTable repeat as a literal inside their
     * SQL.
     */
    public static final String TABLENAME = "NODE__GROUP_MSG";

    /**
     * Properties of entity Node_GroupMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column's position and must match its place in the table, in
         * bindValues and in readEntity. true marks this as the primary key, stored in the column
         * _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property GroupMsgId = new Property(2, String.class, "groupMsgId", false, "GROUP_MSG_ID");
        public final static Property Node_id = new Property(3, String.class, "node_id", false, "NODE_ID");
        public final static Property Native_node_id = new Property(4, String.class, "native_node_id", false, "NATIVE_NODE_ID");
        public final static Property Status = new Property(5, Integer.class, "status", false, "STATUS");
        public final static Property Local_read_status = new Property(6, Integer.class, "local_read_status", false, "LOCAL_READ_STATUS");
    };


    public Node_GroupMsgDao(DaoConfig config) {
        super(config);
    }
    
    public Node_GroupMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is false, execSQL throws if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'NODE__GROUP_MSG' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'UID' TEXT," + // 1: uid
                "'GROUP_MSG_ID' TEXT," + // 2: groupMsgId
                "'NODE_ID' TEXT," + // 3: node_id
                "'NATIVE_NODE_ID' TEXT," + // 4: native_node_id
                "'STATUS' INTEGER," + // 5: status
                "'LOCAL_READ_STATUS' INTEGER);"); // 6: local_read_status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NODE__GROUP_MSG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Node_GroupMsg entity) {
        // The statement is reused across entities, so clearing first matters. Without it, a field
        // that is null now would keep the previous entity's value instead of being written as
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Binding slots are 1-based, so each field goes to its property ordinal plus one: id
            // (ordinal 0) goes to slot 1, and local_read_status (ordinal 6) goes to slot 7.
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String groupMsgId = entity.getGroupMsgId();
        if (groupMsgId != null) {
            stmt.bindString(3, groupMsgId);
        }
 
        String node_id = entity.getNode_id();
        if (node_id != null) {
            stmt.bindString(4, node_id);
        }
 
        String native_node_id = entity.getNative_node_id();
        if (native_node_id != null) {
            stmt.bindString(5, native_node_id);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(6, status);
        }
 
        Integer local_read_status = entity.getLocal_read_status();
        if (local_read_status != null) {
            stmt.bindLong(7, local_read_status);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Node_GroupMsg entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base DAO that it may change existing instances in place, for
        // example by writing the row id back after an insert.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public Node_GroupMsg readEntity(Cursor cursor, int offset) {
        // Field i is read from cursor column offset + i, so status comes from column 5 with offset
        // 0 and from column 9 with offset 4. Checking isNull first makes a NULL integer column
        // become null instead of 0.
        Node_GroupMsg entity = new Node_GroupMsg( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // groupMsgId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // node_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // native_node_id
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // status
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // local_read_status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Node_GroupMsg entity, int offset) {
        // Uses the same column layout as the constructing readEntity, but overwrites every field
        // of an existing object, nulls included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGroupMsgId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNode_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNative_node_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setLocal_read_status(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Node_GroupMsg entity, long rowId) {
        // rowId is the id SQLite reports for the inserted row; if id was left unbound,
        // AUTOINCREMENT chose it.
        entity.setId(rowId);
        return rowId;
    }
    
}
