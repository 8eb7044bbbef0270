/*
 * Maps Message objects to a seventeen-column SQLite table through greenDAO's AbstractDao, keyed by
 * the auto-increment _id column. Properties, createTable, bindValues and both readEntity methods
 * share one column order: property ordinal n is SQL column n, statement bind position n+1 and
 * cursor column offset+n. On write, bindValues copies each non-null getter value into the
 * statement. On read, readEntity either builds a new Message from a cursor row or refills an
 * existing one, turning SQL NULL into Java null. After an insert, updateKeyAfterInsert writes the
 * new row id back into the entity.
 */
package com.dalriria.dblib.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "MESSAGE".
*/
public class MessageDao extends AbstractDao<Message, Long> {

    /**
     * Names the table that createTable creates and dropTable removes; both of those spell
     * 'MESSAGE' out as a literal, so a rename has to touch all three.
     */
    public static final String TABLENAME = "MESSAGE";

    /**
     * Properties of entity Message.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, entity field name, primary-key flag and SQL
         * column name. Only Id is flagged as the key, and its column is _id rather than ID. An
         * ordinal must equal its column's position in createTable, because bindValues and
         * readEntity address columns by position, not by name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property MessageType = new Property(2, Integer.class, "messageType", false, "MESSAGE_TYPE");
        public final static Property ConversationId = new Property(3, String.class, "conversationId", false, "CONVERSATION_ID");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        /**
         * FROM is an SQL keyword; createTable single-quotes every identifier, which is what lets
         * it be used as a column name.
         */
        public final static Property From = new Property(5, String.class, "from", false, "FROM");
        /**
         * Timestamp and ReceiptTimestamp are the only Long columns besides Id, so readEntity uses
         * getLong for them and getInt for the Integer columns.
         */
        public final static Property Timestamp = new Property(6, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property ReceiptTimestamp = new Property(7, Long.class, "receiptTimestamp", false, "RECEIPT_TIMESTAMP");
        public final static Property MessageId = new Property(8, String.class, "messageId", false, "MESSAGE_ID");
        public final static Property NativeMessageId = new Property(9, String.class, "nativeMessageId", false, "NATIVE_MESSAGE_ID");
        public final static Property UniqueToken = new Property(10, String.class, "uniqueToken", false, "UNIQUE_TOKEN");
        public final static Property Status = new Property(11, Integer.class, "status", false, "STATUS");
        public final static Property IoType = new Property(12, Integer.class, "ioType", false, "IO_TYPE");
        public final static Property ReadStatus = new Property(13, Integer.class, "readStatus", false, "READ_STATUS");
        public final static Property MessageFlag = new Property(14, Integer.class, "messageFlag", false, "MESSAGE_FLAG");
        public final static Property Hide = new Property(15, Integer.class, "hide", false, "HIDE");
        public final static Property ReceiveStatus = new Property(16, Integer.class, "receiveStatus", false, "RECEIVE_STATUS");
    };


    /**
     * Both constructors only forward to AbstractDao; the second one also passes the DaoSession
     * this DAO belongs to.
     */
    public MessageDao(DaoConfig config) {
        super(config);
    }
    
    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the call does nothing when MESSAGE already exists; with false, a
        // second call makes execSQL throw because the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With INTEGER PRIMARY KEY AUTOINCREMENT, SQLite assigns a new, never-reused row id
        // whenever the key arrives as NULL, which is what happens when bindValues leaves a null id
        // unbound. Every other column is nullable and has no default.
        db.execSQL("CREATE TABLE " + constraint + "'MESSAGE' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'UID' TEXT," + // 1: uid
                "'MESSAGE_TYPE' INTEGER," + // 2: messageType
                "'CONVERSATION_ID' TEXT," + // 3: conversationId
                "'CONTENT' TEXT," + // 4: content
                "'FROM' TEXT," + // 5: from
                "'TIMESTAMP' INTEGER," + // 6: timestamp
                "'RECEIPT_TIMESTAMP' INTEGER," + // 7: receiptTimestamp
                "'MESSAGE_ID' TEXT," + // 8: messageId
                "'NATIVE_MESSAGE_ID' TEXT," + // 9: nativeMessageId
                "'UNIQUE_TOKEN' TEXT," + // 10: uniqueToken
                "'STATUS' INTEGER," + // 11: status
                "'IO_TYPE' INTEGER," + // 12: ioType
                "'READ_STATUS' INTEGER," + // 13: readStatus
                "'MESSAGE_FLAG' INTEGER," + // 14: messageFlag
                "'HIDE' INTEGER," + // 15: hide
                "'RECEIVE_STATUS' INTEGER);"); // 16: receiveStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a missing table makes execSQL throw; with it, that case is a
        // no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MESSAGE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Message entity) {
        // A binding stays on the statement until cleared, so without this a field that is null now
        // would keep the previous entity's value instead of being written as NULL.
        stmt.clearBindings();
 
        // Bind positions are 1-based, one more than the property ordinal: id (ordinal 0) goes to
        // position 1 and receiveStatus (ordinal 16) to 17. A null id stays unbound, so NULL
        // reaches the autoincrement key and SQLite picks the row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        // SQLiteStatement has no int binder, so Integer fields are widened to long for bindLong
        // without loss; messageType is ordinal 2 and lands at position 3.
        Integer messageType = entity.getMessageType();
        if (messageType != null) {
            stmt.bindLong(3, messageType);
        }
 
        String conversationId = entity.getConversationId();
        if (conversationId != null) {
            stmt.bindString(4, conversationId);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(6, from);
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(7, timestamp);
        }
 
        Long receiptTimestamp = entity.getReceiptTimestamp();
        if (receiptTimestamp != null) {
            stmt.bindLong(8, receiptTimestamp);
        }
 
        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(9, messageId);
        }
 
        String nativeMessageId = entity.getNativeMessageId();
        if (nativeMessageId != null) {
            stmt.bindString(10, nativeMessageId);
        }
 
        String uniqueToken = entity.getUniqueToken();
        if (uniqueToken != null) {
            stmt.bindString(11, uniqueToken);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(12, status);
        }
 
        Integer ioType = entity.getIoType();
        if (ioType != null) {
            stmt.bindLong(13, ioType);
        }
 
        Integer readStatus = entity.getReadStatus();
        if (readStatus != null) {
            stmt.bindLong(14, readStatus);
        }
 
        Integer messageFlag = entity.getMessageFlag();
        if (messageFlag != null) {
            stmt.bindLong(15, messageFlag);
        }
 
        Integer hide = entity.getHide();
        if (hide != null) {
            stmt.bindLong(16, hide);
        }
 
        Integer receiveStatus = entity.getReceiveStatus();
        if (receiveStatus != null) {
            stmt.bindLong(17, receiveStatus);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Message entity) {
        // A null entity yields null instead of throwing; otherwise the key is the id, which is
        // still null for an entity that was never inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that existing Message objects may be refilled in place,
        // which the three-argument readEntity does.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public Message readEntity(Cursor cursor, int offset) {
        // Columns are read starting at offset so the row can sit inside a wider result; with
        // offset 5, id comes from column 5 and receiveStatus from column 21. isNull is checked
        // first because getInt and getLong return primitives and cannot report NULL. Arguments go
        // to the constructor by position, so this list must follow its parameter order.
        Message entity = new Message( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // messageType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // conversationId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // from
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // timestamp
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // receiptTimestamp
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // messageId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // nativeMessageId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // uniqueToken
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // status
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // ioType
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // readStatus
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // messageFlag
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // hide
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16) // receiveStatus
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        // Overwrites every field, id included, so nothing from the object's earlier state
        // survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMessageType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setConversationId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFrom(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTimestamp(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setReceiptTimestamp(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setMessageId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setNativeMessageId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUniqueToken(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setStatus(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setIoType(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setReadStatus(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setMessageFlag(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setHide(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setReceiveStatus(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at offset, so the caller must pass the same offset used when
        // reading the entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Message entity, long rowId) {
        // rowId is the key SQLite assigned, or the id that was bound; storing it lets a later
        // update or delete of this same object find its row.
        entity.setId(rowId);
        return rowId;
    }
    
}
