/*
 * Maps ThirdAccount objects to the THIRD_ACCOUNT table through greenDAO's AbstractDao, keyed by
 * the Long id. createTable and dropTable manage the schema, and bindValues turns an entity into
 * statement parameters for writes. The readEntity and readKey methods turn cursor columns back
 * into objects. All of them share one column order: Properties ordinal N is cursor column offset+N
 * and bind parameter N+1, so adding or moving a column means changing every one of them in step.
 */
package com.dalriria.dblib.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "THIRD_ACCOUNT".
*/
public class ThirdAccountDao extends AbstractDao<ThirdAccount, Long> {

    public static final String TABLENAME = "THIRD_ACCOUNT";

    /**
     * Properties of entity ThirdAccount.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The true flag marks id as the primary key. It is stored in the _id column, the name
         * Android's cursor adapters require.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property OpenId = new Property(2, String.class, "openId", false, "OPEN_ID");
        public final static Property UnionId = new Property(3, String.class, "unionId", false, "UNION_ID");
        public final static Property LoginType = new Property(4, Integer.class, "loginType", false, "LOGIN_TYPE");
        public final static Property Status = new Property(5, Integer.class, "status", false, "STATUS");
    };


    public ThirdAccountDao(DaoConfig config) {
        super(config);
    }
    
    public ThirdAccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'THIRD_ACCOUNT'
        // (...). Calling it on an existing schema then does nothing instead of throwing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT lets SQLite choose the _id when none is bound, and SQLite never reuses the
        // id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "'THIRD_ACCOUNT' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'UID' TEXT," + // 1: uid
                "'OPEN_ID' TEXT," + // 2: openId
                "'UNION_ID' TEXT," + // 3: unionId
                "'LOGIN_TYPE' INTEGER," + // 4: loginType
                "'STATUS' INTEGER);"); // 5: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'THIRD_ACCOUNT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ThirdAccount entity) {
        // The statement is reused across entities, and a null field below is simply left unbound.
        // Without this clear, such a field would keep the previous entity's value instead of
        // becoming SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, so on insert the AUTOINCREMENT column assigns the
            // key.
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String openId = entity.getOpenId();
        if (openId != null) {
            stmt.bindString(3, openId);
        }
 
        String unionId = entity.getUnionId();
        if (unionId != null) {
            stmt.bindString(4, unionId);
        }
 
        Integer loginType = entity.getLoginType();
        if (loginType != null) {
            stmt.bindLong(5, loginType);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(6, status);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ThirdAccount entity) {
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
    public ThirdAccount readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so the same code can
        // read columns that come after others. For offset 3, id is read from column 3 and status
        // from column 8. Each column is checked with isNull so that SQL NULL becomes a Java null
        // rather than 0.
        ThirdAccount entity = new ThirdAccount( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // openId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // unionId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // loginType
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ThirdAccount entity, int offset) {
        // Fills an existing object in place, using the same column mapping as the method above. It
        // overwrites every field, including the id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOpenId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUnionId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLoginType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ThirdAccount entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity, so the caller's object carries
        // its new key.
        entity.setId(rowId);
        return rowId;
    }
    
}
