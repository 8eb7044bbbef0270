/*
 * Maps Friend objects to rows of the SQLite table FRIEND through greenDAO's AbstractDao, keyed by
 * the Long id in column _id. createTable and dropTable manage the table itself. bindValues turns a
 * Friend into statement parameters for writes, the two readEntity methods and readKey turn a
 * cursor row back into objects and keys, and updateKeyAfterInsert copies the rowid SQLite assigns
 * into the entity. All of these rely on one column order, from _id at position 0 to SEX at
 * position 14. The Properties ordinals, the CREATE TABLE text, the bind indexes and the cursor
 * offsets must all follow that order.
 */
package com.dalriria.dblib.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "FRIEND".
*/
public class FriendDao extends AbstractDao<Friend, Long> {

    /**
     * Must name the same table as the literal 'FRIEND' written into createTable and dropTable.
     */
    public static final String TABLENAME = "FRIEND";

    /**
     * Properties of entity Friend.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal equals the column's position in createTable and its cursor offset in
         * readEntity, so Id is 0 and Sex is 14.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property FriendUid = new Property(2, String.class, "friendUid", false, "FRIEND_UID");
        public final static Property Mobile = new Property(3, String.class, "mobile", false, "MOBILE");
        public final static Property Photo = new Property(4, String.class, "photo", false, "PHOTO");
        public final static Property RealName = new Property(5, String.class, "realName", false, "REAL_NAME");
        public final static Property NickName = new Property(6, String.class, "nickName", false, "NICK_NAME");
        public final static Property Remark = new Property(7, String.class, "remark", false, "REMARK");
        public final static Property IdCode = new Property(8, String.class, "idCode", false, "ID_CODE");
        public final static Property Birthday = new Property(9, String.class, "birthday", false, "BIRTHDAY");
        public final static Property Role = new Property(10, Integer.class, "role", false, "ROLE");
        public final static Property Status = new Property(11, Integer.class, "status", false, "STATUS");
        public final static Property FriendType = new Property(12, Integer.class, "friendType", false, "FRIEND_TYPE");
        public final static Property InstallStatus = new Property(13, Integer.class, "installStatus", false, "INSTALL_STATUS");
        public final static Property Sex = new Property(14, Integer.class, "sex", false, "SEX");
    };


    public FriendDao(DaoConfig config) {
        super(config);
    }
    
    public FriendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'FRIEND' and does
        // nothing on an existing table. With false, an existing table makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so an insert with no id bound gets a new key
        // that SQLite does not reuse for this table. Every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "'FRIEND' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'UID' TEXT," + // 1: uid
                "'FRIEND_UID' TEXT," + // 2: friendUid
                "'MOBILE' TEXT," + // 3: mobile
                "'PHOTO' TEXT," + // 4: photo
                "'REAL_NAME' TEXT," + // 5: realName
                "'NICK_NAME' TEXT," + // 6: nickName
                "'REMARK' TEXT," + // 7: remark
                "'ID_CODE' TEXT," + // 8: idCode
                "'BIRTHDAY' TEXT," + // 9: birthday
                "'ROLE' INTEGER," + // 10: role
                "'STATUS' INTEGER," + // 11: status
                "'FRIEND_TYPE' INTEGER," + // 12: friendType
                "'INSTALL_STATUS' INTEGER," + // 13: installStatus
                "'SEX' INTEGER);"); // 14: sex
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw; with true, the
        // statement does nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FRIEND'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Friend entity) {
        // The statement is reused from one entity to the next, so earlier values must be cleared
        // first. Any field left null below then stays unbound and is written as SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, so on insert SQLite picks the key.
        if (id != null) {
            // Parameter indexes start at 1, one above the column position: id at position 0 binds
            // to 1, and sex at position 14 binds to 15.
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String friendUid = entity.getFriendUid();
        if (friendUid != null) {
            stmt.bindString(3, friendUid);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(4, mobile);
        }
 
        String photo = entity.getPhoto();
        if (photo != null) {
            stmt.bindString(5, photo);
        }
 
        String realName = entity.getRealName();
        if (realName != null) {
            stmt.bindString(6, realName);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(7, nickName);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(8, remark);
        }
 
        String idCode = entity.getIdCode();
        if (idCode != null) {
            stmt.bindString(9, idCode);
        }
 
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(10, birthday);
        }
 
        Integer role = entity.getRole();
        if (role != null) {
            // Integer values go through bindLong, widened to 64 bits, into the INTEGER column.
            stmt.bindLong(11, role);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(12, status);
        }
 
        Integer friendType = entity.getFriendType();
        if (friendType != null) {
            stmt.bindLong(13, friendType);
        }
 
        Integer installStatus = entity.getInstallStatus();
        if (installStatus != null) {
            stmt.bindLong(14, installStatus);
        }
 
        Integer sex = entity.getSex();
        if (sex != null) {
            stmt.bindLong(15, sex);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Friend entity) {
        // Returns null for a null entity, and also for a Friend that has no id yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True tells AbstractDao that existing Friend rows may be updated.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public Friend readEntity(Cursor cursor, int offset) {
        // Builds a new Friend from columns offset to offset+14 through the all-fields constructor,
        // which skips Init.initFriend. Each NULL column becomes null rather than 0 or an empty
        // string. offset lets the row start after other columns: with offset 3, id comes from
        // column 3 and sex from column 17.
        Friend entity = new Friend( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // friendUid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mobile
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // photo
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // realName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // nickName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // remark
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // idCode
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // birthday
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // role
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // status
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // friendType
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // installStatus
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14) // sex
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Friend entity, int offset) {
        // Refills an existing Friend from the same columns and overwrites every field, setting it
        // to null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFriendUid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMobile(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPhoto(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRealName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNickName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRemark(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIdCode(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setBirthday(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRole(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setStatus(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setFriendType(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setInstallStatus(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setSex(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset; a NULL there gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Friend entity, long rowId) {
        // Stores the rowid of the insert as the entity's id and returns it as the key. For
        // example, a Friend inserted with id null that becomes row 7 then reports getId() as 7.
        entity.setId(rowId);
        return rowId;
    }
    
}
