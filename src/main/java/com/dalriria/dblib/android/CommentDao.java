/*
 * Maps Comment beans to the COMMENT table for greenDAO's AbstractDao. Eleven columns sit at fixed
 * positions 0 to 10, and those positions are shared by the Properties ordinals, the CREATE TABLE
 * statement, the 1-based bind indexes, and the cursor offsets. A column change therefore has to be
 * made in all of them. createTable also adds an index on COMMENT_ID. After an insert, the
 * generated row id is written back into the bean.
 */
package com.dalriria.dblib.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "COMMENT".
*/
public class CommentDao extends AbstractDao<Comment, Long> {

    public static final String TABLENAME = "COMMENT";

    /**
     * Properties of entity Comment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the 0-based column position, true marks the primary key, and the
         * last argument is the SQL column name used in queries. For example, GroupId has ordinal
         * 10 and column GROUP_ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Comment_id = new Property(2, String.class, "comment_id", false, "COMMENT_ID");
        public final static Property Sender_id = new Property(3, String.class, "sender_id", false, "SENDER_ID");
        public final static Property To_commented_id = new Property(4, String.class, "to_commented_id", false, "TO_COMMENTED_ID");
        public final static Property Recv_id = new Property(5, String.class, "recv_id", false, "RECV_ID");
        public final static Property Content = new Property(6, String.class, "content", false, "CONTENT");
        public final static Property Post_date = new Property(7, Long.class, "post_date", false, "POST_DATE");
        public final static Property Status = new Property(8, Integer.class, "status", false, "STATUS");
        public final static Property Node_id = new Property(9, String.class, "node_id", false, "NODE_ID");
        public final static Property GroupId = new Property(10, String.class, "groupId", false, "GROUP_ID");
    };


    public CommentDao(DaoConfig config) {
        super(config);
    }
    
    public CommentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on both statements. With ifNotExists true, both the table and the
        // IDX_COMMENT_COMMENT_ID index become no-ops if they already exist. With false, either one
        // already existing makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Creates the table first and then the index on COMMENT_ID, which speeds up lookups by
        // that column. The index is created after the table because it refers to the COMMENT
        // table.
        db.execSQL("CREATE TABLE " + constraint + "'COMMENT' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'UID' TEXT," + // 1: uid
                "'COMMENT_ID' TEXT," + // 2: comment_id
                "'SENDER_ID' TEXT," + // 3: sender_id
                "'TO_COMMENTED_ID' TEXT," + // 4: to_commented_id
                "'RECV_ID' TEXT," + // 5: recv_id
                "'CONTENT' TEXT," + // 6: content
                "'POST_DATE' INTEGER," + // 7: post_date
                "'STATUS' INTEGER," + // 8: status
                "'NODE_ID' TEXT," + // 9: node_id
                "'GROUP_ID' TEXT);"); // 10: groupId
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_COMMENT_COMMENT_ID ON COMMENT" +
                " (COMMENT_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Only the table is dropped by name. SQLite removes the table's indexes along with it, so
        // IDX_COMMENT_COMMENT_ID goes too.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'COMMENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Comment entity) {
        // The statement is reused across entities. Without this call, a field that is null now
        // would keep the value bound for the previous comment. After clearing, every unbound
        // parameter is written as SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are the Properties ordinals plus one. id binds at 1, content (ordinal
            // 6) at 7, and groupId (ordinal 10) at 11. A null id stays unbound, so AUTOINCREMENT
            // assigns the key.
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String comment_id = entity.getComment_id();
        if (comment_id != null) {
            stmt.bindString(3, comment_id);
        }
 
        String sender_id = entity.getSender_id();
        if (sender_id != null) {
            stmt.bindString(4, sender_id);
        }
 
        String to_commented_id = entity.getTo_commented_id();
        if (to_commented_id != null) {
            stmt.bindString(5, to_commented_id);
        }
 
        String recv_id = entity.getRecv_id();
        if (recv_id != null) {
            stmt.bindString(6, recv_id);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }
 
        Long post_date = entity.getPost_date();
        if (post_date != null) {
            stmt.bindLong(8, post_date);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            // status is an Integer, but SQLiteStatement has only bindLong, so the value is widened
            // to long. On reading, getInt narrows it back.
            stmt.bindLong(9, status);
        }
 
        String node_id = entity.getNode_id();
        if (node_id != null) {
            stmt.bindString(10, node_id);
        }
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(11, groupId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Comment entity) {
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
    public Comment readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row. With offset 0, post_date
        // comes from column 7 and groupId from column 10. Each isNull check keeps a NULL column as
        // null rather than 0 or an empty value.
        Comment entity = new Comment( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // comment_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sender_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // to_commented_id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // recv_id
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // content
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // post_date
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // status
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // node_id
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // groupId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Comment entity, int offset) {
        // Refills an existing bean in place. Every field is set, including to null, so none of its
        // earlier values remain.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setComment_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSender_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTo_commented_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRecv_id(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setContent(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPost_date(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setStatus(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setNode_id(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setGroupId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the primary key column at the given offset, giving null when it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Comment entity, long rowId) {
        // rowId is the SQLite row id, which equals _id because that column is INTEGER PRIMARY KEY.
        // Storing it makes the inserted bean carry its key.
        entity.setId(rowId);
        return rowId;
    }
    
}
