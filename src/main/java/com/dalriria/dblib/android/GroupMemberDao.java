/*
 * Maps GroupMember objects to rows of the GROUP_MEMBER SQLite table through greenDAO's
 * AbstractDao, keyed by the Long id column. Properties, createTable, bindValues and both
 * readEntity methods all share one column order, ordinals 0 to 20. Adding or moving a column means
 * changing all of them together. The base class drives the calls: it binds an entity with
 * bindValues for inserts and updates, and reads rows back with readEntity and readKey. After an
 * insert it passes the new row id to updateKeyAfterInsert, so the entity carries its key.
 */
package com.dalriria.dblib.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "GROUP_MEMBER".
*/
public class GroupMemberDao extends AbstractDao<GroupMember, Long> {

    /**
     * The same name is written out literally inside the SQL of createTable and dropTable, so a
     * rename must change those strings too.
     */
    public static final String TABLENAME = "GROUP_MEMBER";

    /**
     * Properties of entity GroupMember.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The Property arguments are ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal is the column position: it is used as the cursor offset, and plus one
         * as the statement bind index. Id is the only property flagged as primary key, and it maps
         * to "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property GroupId = new Property(2, String.class, "groupId", false, "GROUP_ID");
        public final static Property MemberUid = new Property(3, String.class, "memberUid", false, "MEMBER_UID");
        public final static Property NickName = new Property(4, String.class, "nickName", false, "NICK_NAME");
        public final static Property RealName = new Property(5, String.class, "realName", false, "REAL_NAME");
        public final static Property Mobile = new Property(6, String.class, "mobile", false, "MOBILE");
        public final static Property Photo = new Property(7, String.class, "photo", false, "PHOTO");
        public final static Property Remark = new Property(8, String.class, "remark", false, "REMARK");
        public final static Property RequestMessage = new Property(9, String.class, "requestMessage", false, "REQUEST_MESSAGE");
        public final static Property Role = new Property(10, Integer.class, "role", false, "ROLE");
        public final static Property UserStatus = new Property(11, Integer.class, "userStatus", false, "USER_STATUS");
        public final static Property CommentShowStatus = new Property(12, Integer.class, "commentShowStatus", false, "COMMENT_SHOW_STATUS");
        public final static Property DisturbStatus = new Property(13, Integer.class, "disturbStatus", false, "DISTURB_STATUS");
        public final static Property MobileHideStatus = new Property(14, Integer.class, "mobileHideStatus", false, "MOBILE_HIDE_STATUS");
        public final static Property ScreenLockStatus = new Property(15, Integer.class, "screenLockStatus", false, "SCREEN_LOCK_STATUS");
        public final static Property InstallStatus = new Property(16, Integer.class, "installStatus", false, "INSTALL_STATUS");
        public final static Property EnterGroupTime = new Property(17, Long.class, "enterGroupTime", false, "ENTER_GROUP_TIME");
        public final static Property FirstEnterGroupTime = new Property(18, Long.class, "firstEnterGroupTime", false, "FIRST_ENTER_GROUP_TIME");
        public final static Property RefreshEnterTime = new Property(19, Long.class, "refreshEnterTime", false, "REFRESH_ENTER_TIME");
        public final static Property TopType = new Property(20, Integer.class, "topType", false, "TOP_TYPE");
    };


    /**
     * Builds the DAO without a session, using only the table configuration.
     */
    public GroupMemberDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also hands the DaoSession to the base class, together with the configuration.
     */
    public GroupMemberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the call does nothing when the table already exists. With false,
        // SQLite raises an error if it does.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must match the Property ordinals. Because _id is INTEGER PRIMARY
        // KEY AUTOINCREMENT, SQLite gives it a new increasing value whenever NULL is inserted.
        // Integer and Long fields both become INTEGER columns. No column has NOT NULL, so every
        // field may be stored as null.
        db.execSQL("CREATE TABLE " + constraint + "'GROUP_MEMBER' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'UID' TEXT," + // 1: uid
                "'GROUP_ID' TEXT," + // 2: groupId
                "'MEMBER_UID' TEXT," + // 3: memberUid
                "'NICK_NAME' TEXT," + // 4: nickName
                "'REAL_NAME' TEXT," + // 5: realName
                "'MOBILE' TEXT," + // 6: mobile
                "'PHOTO' TEXT," + // 7: photo
                "'REMARK' TEXT," + // 8: remark
                "'REQUEST_MESSAGE' TEXT," + // 9: requestMessage
                "'ROLE' INTEGER," + // 10: role
                "'USER_STATUS' INTEGER," + // 11: userStatus
                "'COMMENT_SHOW_STATUS' INTEGER," + // 12: commentShowStatus
                "'DISTURB_STATUS' INTEGER," + // 13: disturbStatus
                "'MOBILE_HIDE_STATUS' INTEGER," + // 14: mobileHideStatus
                "'SCREEN_LOCK_STATUS' INTEGER," + // 15: screenLockStatus
                "'INSTALL_STATUS' INTEGER," + // 16: installStatus
                "'ENTER_GROUP_TIME' INTEGER," + // 17: enterGroupTime
                "'FIRST_ENTER_GROUP_TIME' INTEGER," + // 18: firstEnterGroupTime
                "'REFRESH_ENTER_TIME' INTEGER," + // 19: refreshEnterTime
                "'TOP_TYPE' INTEGER);"); // 20: topType
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, a missing table is not an error. Without it, SQLite fails when the
        // table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GROUP_MEMBER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GroupMember entity) {
        // The same compiled statement can be bound for many entities. Clearing first makes every
        // null field that is skipped below stay NULL, rather than keep the previous entity's
        // value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // SQLite bind indices start at 1, so each field binds at its ordinal plus one: id
            // (ordinal 0) goes to index 1, and topType (ordinal 20) to index 21. A null id stays
            // NULL, which lets AUTOINCREMENT pick the key on insert.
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
 
        String memberUid = entity.getMemberUid();
        if (memberUid != null) {
            stmt.bindString(4, memberUid);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(5, nickName);
        }
 
        String realName = entity.getRealName();
        if (realName != null) {
            stmt.bindString(6, realName);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(7, mobile);
        }
 
        String photo = entity.getPhoto();
        if (photo != null) {
            stmt.bindString(8, photo);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(9, remark);
        }
 
        String requestMessage = entity.getRequestMessage();
        if (requestMessage != null) {
            stmt.bindString(10, requestMessage);
        }
 
        Integer role = entity.getRole();
        if (role != null) {
            // bindLong takes a long, so Integer fields are unboxed and widened. SQLite stores them
            // the same way as the Long fields.
            stmt.bindLong(11, role);
        }
 
        Integer userStatus = entity.getUserStatus();
        if (userStatus != null) {
            stmt.bindLong(12, userStatus);
        }
 
        Integer commentShowStatus = entity.getCommentShowStatus();
        if (commentShowStatus != null) {
            stmt.bindLong(13, commentShowStatus);
        }
 
        Integer disturbStatus = entity.getDisturbStatus();
        if (disturbStatus != null) {
            stmt.bindLong(14, disturbStatus);
        }
 
        Integer mobileHideStatus = entity.getMobileHideStatus();
        if (mobileHideStatus != null) {
            stmt.bindLong(15, mobileHideStatus);
        }
 
        Integer screenLockStatus = entity.getScreenLockStatus();
        if (screenLockStatus != null) {
            stmt.bindLong(16, screenLockStatus);
        }
 
        Integer installStatus = entity.getInstallStatus();
        if (installStatus != null) {
            stmt.bindLong(17, installStatus);
        }
 
        Long enterGroupTime = entity.getEnterGroupTime();
        if (enterGroupTime != null) {
            stmt.bindLong(18, enterGroupTime);
        }
 
        Long firstEnterGroupTime = entity.getFirstEnterGroupTime();
        if (firstEnterGroupTime != null) {
            stmt.bindLong(19, firstEnterGroupTime);
        }
 
        Long refreshEnterTime = entity.getRefreshEnterTime();
        if (refreshEnterTime != null) {
            stmt.bindLong(20, refreshEnterTime);
        }
 
        Integer topType = entity.getTopType();
        if (topType != null) {
            stmt.bindLong(21, topType);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(GroupMember entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows the base class to issue UPDATE statements for this entity.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public GroupMember readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column. It is nonzero when columns of
        // another table come first, as in a join. Each field reads column offset + ordinal: with
        // offset 0, role is column 10; with offset 5, it is column 15. The isNull test turns a
        // NULL column into null, where getInt or getLong would give a number. Using the all-fields
        // constructor keeps Init.initGroupMember out of the path.
        GroupMember entity = new GroupMember( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // groupId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // memberUid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // nickName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // realName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // mobile
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // photo
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // remark
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // requestMessage
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // role
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // userStatus
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // commentShowStatus
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // disturbStatus
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // mobileHideStatus
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // screenLockStatus
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // installStatus
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // enterGroupTime
            cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18), // firstEnterGroupTime
            cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19), // refreshEnterTime
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20) // topType
        );
        // The caller owns this new object. Nothing here caches it.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GroupMember entity, int offset) {
        // Same mapping and offsets as the other readEntity, but it overwrites the fields of an
        // existing object in place. Every field is set, so no old value survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGroupId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMemberUid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNickName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRealName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMobile(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPhoto(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRemark(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRequestMessage(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRole(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setUserStatus(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setCommentShowStatus(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setDisturbStatus(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setMobileHideStatus(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setScreenLockStatus(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setInstallStatus(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setEnterGroupTime(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setFirstEnterGroupTime(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
        entity.setRefreshEnterTime(cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19));
        entity.setTopType(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
     }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset + 0. A NULL key gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GroupMember entity, long rowId) {
        // For an INTEGER PRIMARY KEY column, SQLite's row id is the _id value. Writing it back
        // means the entity carries the key the database chose, and the same value is returned as
        // the key.
        entity.setId(rowId);
        return rowId;
    }
    
}
