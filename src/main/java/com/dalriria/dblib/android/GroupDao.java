/*
 * Maps Group objects to the SQLite table GROUPS through greenDAO's AbstractDao, keyed by the Long
 * id in column _id. createTable and dropTable manage the table. bindValues copies an entity into
 * the parameters of an insert or update statement, the readEntity methods and readKey rebuild
 * objects and keys from a cursor row, and updateKeyAfterInsert stores the rowid SQLite assigned.
 * All of these rely on the same thirteen-column order, from _id at position 0 to CREATE_TIME at
 * 12. A column that is added or moved must change the Properties ordinals, the CREATE TABLE text,
 * the bind indexes and the cursor offsets together.
 */
package com.dalriria.dblib.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "GROUPS".
*/
public class GroupDao extends AbstractDao<Group, Long> {

    /** Not "GROUP": greenDAO 1.3.7 leaves the table name unquoted in its SELECTs, and GROUP is a keyword. */
    public static final String TABLENAME = "GROUPS";

    /**
     * Properties of entity Group.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the column position and the cursor offset, from Id at 0 to CreateTime at
         * 12. Each column name is the field name in upper case, with words split by underscores.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property GroupId = new Property(2, String.class, "groupId", false, "GROUP_ID");
        public final static Property GroupName = new Property(3, String.class, "groupName", false, "GROUP_NAME");
        public final static Property GroupBackground = new Property(4, String.class, "groupBackground", false, "GROUP_BACKGROUND");
        public final static Property Status = new Property(5, Integer.class, "status", false, "STATUS");
        public final static Property Member_status = new Property(6, Integer.class, "member_status", false, "MEMBER_STATUS");
        public final static Property GroupMsgSize = new Property(7, Integer.class, "groupMsgSize", false, "GROUP_MSG_SIZE");
        public final static Property MaxGroupPersonNum = new Property(8, Integer.class, "maxGroupPersonNum", false, "MAX_GROUP_PERSON_NUM");
        public final static Property Im_unread = new Property(9, Integer.class, "im_unread", false, "IM_UNREAD");
        public final static Property Node_unread = new Property(10, Integer.class, "node_unread", false, "NODE_UNREAD");
        public final static Property Timestamp = new Property(11, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property CreateTime = new Property(12, Long.class, "createTime", false, "CREATE_TIME");
    };


    public GroupDao(DaoConfig config) {
        super(config);
    }
    
    public GroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true makes CREATE TABLE on an existing GROUPS table do nothing; false lets
        // execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The table name is written in single quotes here. _id is AUTOINCREMENT, so an insert
        // without an id gets a new key, and all other columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "'GROUPS' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'UID' TEXT," + // 1: uid
                "'GROUP_ID' TEXT," + // 2: groupId
                "'GROUP_NAME' TEXT," + // 3: groupName
                "'GROUP_BACKGROUND' TEXT," + // 4: groupBackground
                "'STATUS' INTEGER," + // 5: status
                "'MEMBER_STATUS' INTEGER," + // 6: member_status
                "'GROUP_MSG_SIZE' INTEGER," + // 7: groupMsgSize
                "'MAX_GROUP_PERSON_NUM' INTEGER," + // 8: maxGroupPersonNum
                "'IM_UNREAD' INTEGER," + // 9: im_unread
                "'NODE_UNREAD' INTEGER," + // 10: node_unread
                "'TIMESTAMP' INTEGER," + // 11: timestamp
                "'CREATE_TIME' INTEGER);"); // 12: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists false makes dropping a missing table throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GROUPS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Group entity) {
        // Clearing first matters because the statement is reused: a field that is null here would
        // otherwise keep the previous entity's value. Parameters left unbound are stored as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, so SQLite assigns the key on insert.
        if (id != null) {
            // Bind indexes are one above the column position: id at 0 binds to 1, and createTime
            // at 12 binds to 13.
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
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(4, groupName);
        }
 
        String groupBackground = entity.getGroupBackground();
        if (groupBackground != null) {
            stmt.bindString(5, groupBackground);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(6, status);
        }
 
        Integer member_status = entity.getMember_status();
        if (member_status != null) {
            stmt.bindLong(7, member_status);
        }
 
        Integer groupMsgSize = entity.getGroupMsgSize();
        if (groupMsgSize != null) {
            stmt.bindLong(8, groupMsgSize);
        }
 
        Integer maxGroupPersonNum = entity.getMaxGroupPersonNum();
        if (maxGroupPersonNum != null) {
            stmt.bindLong(9, maxGroupPersonNum);
        }
 
        Integer im_unread = entity.getIm_unread();
        if (im_unread != null) {
            stmt.bindLong(10, im_unread);
        }
 
        Integer node_unread = entity.getNode_unread();
        if (node_unread != null) {
            stmt.bindLong(11, node_unread);
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            // timestamp and createTime are bound as full 64-bit longs.
            stmt.bindLong(12, timestamp);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(13, createTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Group entity) {
        // Returns null both for a null entity and for a Group that has no id yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets AbstractDao update existing Group rows.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public Group readEntity(Cursor cursor, int offset) {
        // Creates a new Group from columns offset through offset+12 using the all-fields
        // constructor, which skips Init.initGroup, and turns NULL columns into null. Columns 5 to
        // 10 are read with getInt, and columns 11 and 12 with getLong. With offset 4, for example,
        // id comes from column 4 and createTime from column 16.
        Group entity = new Group( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // groupId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // groupName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // groupBackground
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // status
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // member_status
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // groupMsgSize
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // maxGroupPersonNum
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // im_unread
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // node_unread
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // timestamp
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12) // createTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Group entity, int offset) {
        // Refills an existing Group in place, overwriting every field and setting null where the
        // column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGroupId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGroupName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGroupBackground(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setMember_status(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setGroupMsgSize(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setMaxGroupPersonNum(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setIm_unread(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setNode_unread(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setTimestamp(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setCreateTime(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads just the key column at offset; a NULL there gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Group entity, long rowId) {
        // Writes the insert's rowid into the entity so that it matches the stored row, then
        // returns it as the key; for example, rowid 3 gives getId() 3.
        entity.setId(rowId);
        return rowId;
    }
    
}
