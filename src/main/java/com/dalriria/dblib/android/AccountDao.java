/*
 * Maps Account beans to the ACCOUNT table for greenDAO's AbstractDao. Each column has a fixed
 * position from 0 to 5: id, account, mobile, firstTimestamp, lastTimestamp, status. Four places
 * share those positions: the Properties ordinals, the CREATE TABLE column order, the 1-based bind
 * indexes in bindValues, and the cursor offsets in readEntity and readKey. A column added or moved
 * in one of them has to change in all four. After an insert, updateKeyAfterInsert writes the new
 * row id back into the bean.
 */
package com.dalriria.dblib.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ACCOUNT".
*/
public class AccountDao extends AbstractDao<Account, Long> {

    public static final String TABLENAME = "ACCOUNT";

    /**
     * Properties of entity Account.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column's 0-based position in the row. The boolean marks the
         * primary key, and the last argument is the SQL column name that QueryBuilder conditions
         * use.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Account = new Property(1, String.class, "account", false, "ACCOUNT");
        public final static Property Mobile = new Property(2, String.class, "mobile", false, "MOBILE");
        public final static Property FirstTimestamp = new Property(3, Long.class, "firstTimestamp", false, "FIRST_TIMESTAMP");
        public final static Property LastTimestamp = new Property(4, Long.class, "lastTimestamp", false, "LAST_TIMESTAMP");
        public final static Property Status = new Property(5, Integer.class, "status", false, "STATUS");
    };


    public AccountDao(DaoConfig config) {
        super(config);
    }
    
    public AccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, the statement becomes CREATE TABLE IF NOT EXISTS 'ACCOUNT'
        // (...), so running it against an existing table does nothing instead of raising an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ACCOUNT' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'ACCOUNT' TEXT," + // 1: account
                "'MOBILE' TEXT," + // 2: mobile
                "'FIRST_TIMESTAMP' INTEGER," + // 3: firstTimestamp
                "'LAST_TIMESTAMP' INTEGER," + // 4: lastTimestamp
                "'STATUS' INTEGER);"); // 5: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ACCOUNT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Account entity) {
        // The statement object is reused from one entity to the next. Clearing it first means a
        // field that is null now cannot keep the value bound for the previous entity. Any
        // parameter left unbound after clearing is written as SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, one above the Properties ordinal: id (ordinal 0) binds at
            // 1 and status (ordinal 5) binds at 6. When id is null it stays unbound, and the
            // AUTOINCREMENT column assigns a value on insert.
            stmt.bindLong(1, id);
        }
 
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(2, account);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(3, mobile);
        }
 
        Long firstTimestamp = entity.getFirstTimestamp();
        if (firstTimestamp != null) {
            stmt.bindLong(4, firstTimestamp);
        }
 
        Long lastTimestamp = entity.getLastTimestamp();
        if (lastTimestamp != null) {
            stmt.bindLong(5, lastTimestamp);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(6, status);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Account entity) {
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
    public Account readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin. With offset 3, id is read
        // from column 3 and status from column 8. The isNull checks keep SQL NULL as null instead
        // of letting getLong or getInt return 0.
        Account entity = new Account( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // account
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mobile
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // firstTimestamp
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // lastTimestamp
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Account entity, int offset) {
        // Overwrites all six fields of the given bean, setting null where the column is NULL, so
        // no value from before the read survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccount(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMobile(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFirstTimestamp(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setLastTimestamp(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Account entity, long rowId) {
        // rowId is the SQLite row id of the inserted row. Because _id is declared INTEGER PRIMARY
        // KEY, it is the same value as the primary key, so the bean now carries its stored id.
        entity.setId(rowId);
        return rowId;
    }
    
}
