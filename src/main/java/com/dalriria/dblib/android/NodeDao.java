/*
 * Connects Node objects to the twenty-three-column NODE table through greenDAO's AbstractDao, with
 * the auto-increment _id column as the key. The Properties ordinals, the column list in
 * createTable, the bind positions in bindValues and the cursor positions in both readEntity
 * methods share one order, so a column change has to be made in all of them. On write, entity
 * getters feed bindValues, and after an insert updateKeyAfterInsert stores the new row id. On
 * read, a cursor row goes to readEntity, which either builds a new Node through its full
 * constructor or refills an existing one through setters.
 */
package com.dalriria.dblib.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "NODE".
*/
public class NodeDao extends AbstractDao<Node, Long> {

    /**
     * createTable and dropTable repeat this name as the literal 'NODE' rather than using the
     * constant.
     */
    public static final String TABLENAME = "NODE";

    /**
     * Properties of entity Node.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name.
         * Only Id is flagged as the key, and its column is _id. The other column names are the
         * field names in upper case, with camelCase split at the capital, as in effectTime to
         * EFFECT_TIME.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Node_id = new Property(2, String.class, "node_id", false, "NODE_ID");
        public final static Property Native_id = new Property(3, String.class, "native_id", false, "NATIVE_ID");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property Publish_time = new Property(5, String.class, "publish_time", false, "PUBLISH_TIME");
        public final static Property Publish_uid = new Property(6, String.class, "publish_uid", false, "PUBLISH_UID");
        public final static Property Device_token = new Property(7, String.class, "device_token", false, "DEVICE_TOKEN");
        public final static Property Address = new Property(8, String.class, "address", false, "ADDRESS");
        /**
         * Lat and Lon are TEXT columns, so ordering or comparing on them in a query works on
         * strings, not numbers; for example '10.5' sorts before '9.0'.
         */
        public final static Property Lat = new Property(9, String.class, "lat", false, "LAT");
        public final static Property Lon = new Property(10, String.class, "lon", false, "LON");
        public final static Property From_uid = new Property(11, String.class, "from_uid", false, "FROM_UID");
        public final static Property From_group = new Property(12, String.class, "from_group", false, "FROM_GROUP");
        public final static Property Node_type = new Property(13, Integer.class, "node_type", false, "NODE_TYPE");
        public final static Property Post_type = new Property(14, Integer.class, "post_type", false, "POST_TYPE");
        public final static Property Status = new Property(15, Integer.class, "status", false, "STATUS");
        public final static Property Upload = new Property(16, Integer.class, "upload", false, "UPLOAD");
        public final static Property EffectTime = new Property(17, Integer.class, "effectTime", false, "EFFECT_TIME");
        public final static Property Source = new Property(18, Integer.class, "source", false, "SOURCE");
        public final static Property From_source = new Property(19, Integer.class, "from_source", false, "FROM_SOURCE");
        public final static Property ActiveNode = new Property(20, Integer.class, "activeNode", false, "ACTIVE_NODE");
        public final static Property Im_embody = new Property(21, Integer.class, "im_embody", false, "IM_EMBODY");
        /**
         * Timestamp has the last ordinal, 22, and is the only Long column besides Id;
         * publish_time, by contrast, is stored as a String.
         */
        public final static Property Timestamp = new Property(22, Long.class, "timestamp", false, "TIMESTAMP");
    };


    /**
     * Both constructors only forward to AbstractDao; the second also hands over the DaoSession.
     */
    public NodeDao(DaoConfig config) {
        super(config);
    }
    
    public NodeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With IF NOT EXISTS a repeat call is harmless; without it execSQL throws when NODE
        // already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every identifier is single-quoted, and all columns except _id are nullable with no
        // default, so an unbound value is stored as NULL. A column's position here has to match
        // its Property ordinal, because reads and binds go by position.
        db.execSQL("CREATE TABLE " + constraint + "'NODE' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'UID' TEXT," + // 1: uid
                "'NODE_ID' TEXT," + // 2: node_id
                "'NATIVE_ID' TEXT," + // 3: native_id
                "'CONTENT' TEXT," + // 4: content
                "'PUBLISH_TIME' TEXT," + // 5: publish_time
                "'PUBLISH_UID' TEXT," + // 6: publish_uid
                "'DEVICE_TOKEN' TEXT," + // 7: device_token
                "'ADDRESS' TEXT," + // 8: address
                "'LAT' TEXT," + // 9: lat
                "'LON' TEXT," + // 10: lon
                "'FROM_UID' TEXT," + // 11: from_uid
                "'FROM_GROUP' TEXT," + // 12: from_group
                "'NODE_TYPE' INTEGER," + // 13: node_type
                "'POST_TYPE' INTEGER," + // 14: post_type
                "'STATUS' INTEGER," + // 15: status
                "'UPLOAD' INTEGER," + // 16: upload
                "'EFFECT_TIME' INTEGER," + // 17: effectTime
                "'SOURCE' INTEGER," + // 18: source
                "'FROM_SOURCE' INTEGER," + // 19: from_source
                "'ACTIVE_NODE' INTEGER," + // 20: activeNode
                "'IM_EMBODY' INTEGER," + // 21: im_embody
                "'TIMESTAMP' INTEGER);"); // 22: timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists decides whether dropping a missing table throws or does nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NODE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Node entity) {
        // Clearing first makes every unbound position NULL; otherwise a field that is null now
        // would keep the value bound for the previous Node.
        stmt.clearBindings();
 
        // Positions are the ordinal plus one: id at 1, uid at 2, through timestamp at 23. Leaving
        // a null id unbound lets SQLite generate the row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        // Each String is bound only when non-null; an empty string is still bound and stored as an
        // empty TEXT value, not NULL.
        String node_id = entity.getNode_id();
        if (node_id != null) {
            stmt.bindString(3, node_id);
        }
 
        String native_id = entity.getNative_id();
        if (native_id != null) {
            stmt.bindString(4, native_id);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        String publish_time = entity.getPublish_time();
        if (publish_time != null) {
            stmt.bindString(6, publish_time);
        }
 
        String publish_uid = entity.getPublish_uid();
        if (publish_uid != null) {
            stmt.bindString(7, publish_uid);
        }
 
        String device_token = entity.getDevice_token();
        if (device_token != null) {
            stmt.bindString(8, device_token);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(9, address);
        }
 
        String lat = entity.getLat();
        if (lat != null) {
            stmt.bindString(10, lat);
        }
 
        String lon = entity.getLon();
        if (lon != null) {
            stmt.bindString(11, lon);
        }
 
        String from_uid = entity.getFrom_uid();
        if (from_uid != null) {
            stmt.bindString(12, from_uid);
        }
 
        String from_group = entity.getFrom_group();
        if (from_group != null) {
            stmt.bindString(13, from_group);
        }
 
        // Integer values are widened to long for bindLong without loss; node_type is ordinal 13
        // and so binds at position 14.
        Integer node_type = entity.getNode_type();
        if (node_type != null) {
            stmt.bindLong(14, node_type);
        }
 
        Integer post_type = entity.getPost_type();
        if (post_type != null) {
            stmt.bindLong(15, post_type);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(16, status);
        }
 
        Integer upload = entity.getUpload();
        if (upload != null) {
            stmt.bindLong(17, upload);
        }
 
        Integer effectTime = entity.getEffectTime();
        if (effectTime != null) {
            stmt.bindLong(18, effectTime);
        }
 
        Integer source = entity.getSource();
        if (source != null) {
            stmt.bindLong(19, source);
        }
 
        Integer from_source = entity.getFrom_source();
        if (from_source != null) {
            stmt.bindLong(20, from_source);
        }
 
        Integer activeNode = entity.getActiveNode();
        if (activeNode != null) {
            stmt.bindLong(21, activeNode);
        }
 
        Integer im_embody = entity.getIm_embody();
        if (im_embody != null) {
            stmt.bindLong(22, im_embody);
        }
 
        // Position 23 is the last of the twenty-three columns; adding a property means adding a
        // bind here at position 24.
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(23, timestamp);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Node entity) {
        // A null entity gives a null key rather than an exception; a Node that was never saved
        // also has a null id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao refresh an existing Node in place through the
        // setter-based readEntity below.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public Node readEntity(Cursor cursor, int offset) {
        // Columns are read starting at offset so the row can sit inside a wider result; with
        // offset 3, id is column 3 and timestamp column 25. isNull comes first because getInt and
        // getLong return primitives and cannot report NULL. Values are passed by position to the
        // twenty-three-argument constructor, so this list must match its parameter order.
        Node entity = new Node( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // node_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // native_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // publish_time
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // publish_uid
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // device_token
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // address
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // lat
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // lon
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // from_uid
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // from_group
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // node_type
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // post_type
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // status
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // upload
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // effectTime
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // source
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // from_source
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // activeNode
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // im_embody
            cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22) // timestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Node entity, int offset) {
        // Sets all twenty-three fields from the row, id included, so nothing from the object's
        // earlier state remains.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNode_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNative_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPublish_time(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPublish_uid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDevice_token(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAddress(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLat(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLon(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFrom_uid(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFrom_group(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setNode_type(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setPost_type(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setStatus(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setUpload(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setEffectTime(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setSource(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setFrom_source(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setActiveNode(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setIm_embody(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setTimestamp(cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22));
     }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads just the _id column at offset and returns null when it is NULL; the offset must be
        // the one used for the entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Node entity, long rowId) {
        // rowId is the key SQLite assigned to the new row, or the id that was bound; writing it
        // back means a later update or delete of this same object targets that row.
        entity.setId(rowId);
        return rowId;
    }
    
}
