/*
 * Maps Node_Photo objects to rows of the NODE__PHOTO SQLite table for greenDAO's AbstractDao,
 * which does the insert, update, load and query work and calls the methods here for each row. The
 * five columns keep one order across Properties, createTable, bindValues and both readEntity
 * methods, so a column that is added or moved must change in all of them together. After an
 * insert, updateKeyAfterInsert copies the new row id back into the object.
 */
package com.dalriria.dblib.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "NODE__PHOTO".
*/
public class Node_PhotoDao extends AbstractDao<Node_Photo, Long> {

    public static final String TABLENAME = "NODE__PHOTO";

    /**
     * Properties of entity Node_Photo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 4 give the column position that bindValues uses (ordinal plus one) and
         * that readEntity uses (offset plus ordinal).
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Native_node_id = new Property(2, String.class, "native_node_id", false, "NATIVE_NODE_ID");
        public final static Property Native_photo_id = new Property(3, String.class, "native_photo_id", false, "NATIVE_PHOTO_ID");
        public final static Property Status = new Property(4, Integer.class, "status", false, "STATUS");
    };


    public Node_PhotoDao(DaoConfig config) {
        super(config);
    }
    
    public Node_PhotoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because id is declared AUTOINCREMENT, an insert with id left unbound gets a key that
        // SQLite has not used before in this table.
        db.execSQL("CREATE TABLE " + constraint + "'NODE__PHOTO' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'UID' TEXT," + // 1: uid
                "'NATIVE_NODE_ID' TEXT," + // 2: native_node_id
                "'NATIVE_PHOTO_ID' TEXT," + // 3: native_photo_id
                "'STATUS' INTEGER);"); // 4: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, the statement throws when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NODE__PHOTO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Node_Photo entity) {
        // Clears the previous entity's values, so the null fields skipped below are written as
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String native_node_id = entity.getNative_node_id();
        if (native_node_id != null) {
            stmt.bindString(3, native_node_id);
        }
 
        String native_photo_id = entity.getNative_photo_id();
        if (native_photo_id != null) {
            stmt.bindString(4, native_photo_id);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            // The Integer is widened to long for binding, and readEntity narrows it back with
            // getInt.
            stmt.bindLong(5, status);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Node_Photo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public Node_Photo readEntity(Cursor cursor, int offset) {
        // Reads columns offset through offset + 4, so with offset 2, native_photo_id comes from
        // column 5. Each isNull check stops a NULL status from becoming 0.
        Node_Photo entity = new Node_Photo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // native_node_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // native_photo_id
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Node_Photo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNative_node_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNative_photo_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, so a primary key can be found without building the entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Node_Photo entity, long rowId) {
        // Keeps the object's id equal to its row after insert, so later updates and deletes
        // address that row.
        entity.setId(rowId);
        return rowId;
    }
    
}
