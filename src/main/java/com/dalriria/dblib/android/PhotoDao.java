/*
 * Maps Photo objects to rows of the PHOTO SQLite table for greenDAO's AbstractDao, which owns the
 * statements and cursors and calls the methods here for each row. Each of the twenty-three columns
 * keeps one position across Properties, createTable, bindValues and both readEntity methods.
 * Position n in Properties is column n in the table, binding slot n + 1 and cursor column offset +
 * n. Writes go through bindValues and reads through readEntity and readKey. After an insert,
 * updateKeyAfterInsert copies the row id into the object so later updates and deletes find the
 * same row.
 */
package com.dalriria.dblib.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "PHOTO".
*/
public class PhotoDao extends AbstractDao<Photo, Long> {

    /**
     * createTable and dropTable spell the table name out again as a literal, so all three must
     * change together.
     */
    public static final String TABLENAME = "PHOTO";

    /**
     * Properties of entity Photo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id is the only entry flagged as primary key, with column _id. Every other column is the
         * upper-case form of its field name, with videoUrl becoming VIDEO_URL.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Photo_id = new Property(2, String.class, "photo_id", false, "PHOTO_ID");
        public final static Property Native_id = new Property(3, String.class, "native_id", false, "NATIVE_ID");
        public final static Property Device_token = new Property(4, String.class, "device_token", false, "DEVICE_TOKEN");
        public final static Property Source_addr = new Property(5, String.class, "source_addr", false, "SOURCE_ADDR");
        public final static Property Photo_addr = new Property(6, String.class, "photo_addr", false, "PHOTO_ADDR");
        public final static Property Small_addr = new Property(7, String.class, "small_addr", false, "SMALL_ADDR");
        public final static Property Key = new Property(8, String.class, "key", false, "KEY");
        public final static Property Token = new Property(9, String.class, "token", false, "TOKEN");
        public final static Property Format = new Property(10, String.class, "format", false, "FORMAT");
        public final static Property Position = new Property(11, String.class, "position", false, "POSITION");
        public final static Property Take_time = new Property(12, String.class, "take_time", false, "TAKE_TIME");
        public final static Property Video_addr = new Property(13, String.class, "video_addr", false, "VIDEO_ADDR");
        public final static Property VideoUrl = new Property(14, String.class, "videoUrl", false, "VIDEO_URL");
        public final static Property Video_key = new Property(15, String.class, "video_key", false, "VIDEO_KEY");
        public final static Property Lat = new Property(16, String.class, "lat", false, "LAT");
        public final static Property Lon = new Property(17, String.class, "lon", false, "LON");
        /**
         * Size through Local_read_status are Integer, matched by INTEGER columns, by bindLong in
         * bindValues and by getInt in readEntity.
         */
        public final static Property Size = new Property(18, Integer.class, "size", false, "SIZE");
        public final static Property Width = new Property(19, Integer.class, "width", false, "WIDTH");
        public final static Property Height = new Property(20, Integer.class, "height", false, "HEIGHT");
        public final static Property Type = new Property(21, Integer.class, "type", false, "TYPE");
        /**
         * This is the highest ordinal, 22. A new column would take ordinal 23 and slot 24, and
         * would need matching lines in createTable, bindValues and both readEntity methods.
         */
        public final static Property Local_read_status = new Property(22, Integer.class, "local_read_status", false, "LOCAL_READ_STATUS");
    };


    public PhotoDao(DaoConfig config) {
        super(config);
    }
    
    public PhotoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With an empty constraint, the plain CREATE TABLE throws if PHOTO already exists; IF NOT
        // EXISTS turns that case into a no-op.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column is nullable, with no defaults or constraints beyond the primary key, so any
        // field may be missing from a stored row.
        db.execSQL("CREATE TABLE " + constraint + "'PHOTO' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'UID' TEXT," + // 1: uid
                "'PHOTO_ID' TEXT," + // 2: photo_id
                "'NATIVE_ID' TEXT," + // 3: native_id
                "'DEVICE_TOKEN' TEXT," + // 4: device_token
                "'SOURCE_ADDR' TEXT," + // 5: source_addr
                "'PHOTO_ADDR' TEXT," + // 6: photo_addr
                "'SMALL_ADDR' TEXT," + // 7: small_addr
                "'KEY' TEXT," + // 8: key
                "'TOKEN' TEXT," + // 9: token
                "'FORMAT' TEXT," + // 10: format
                "'POSITION' TEXT," + // 11: position
                "'TAKE_TIME' TEXT," + // 12: take_time
                "'VIDEO_ADDR' TEXT," + // 13: video_addr
                "'VIDEO_URL' TEXT," + // 14: videoUrl
                "'VIDEO_KEY' TEXT," + // 15: video_key
                "'LAT' TEXT," + // 16: lat
                "'LON' TEXT," + // 17: lon
                "'SIZE' INTEGER," + // 18: size
                "'WIDTH' INTEGER," + // 19: width
                "'HEIGHT' INTEGER," + // 20: height
                "'TYPE' INTEGER," + // 21: type
                "'LOCAL_READ_STATUS' INTEGER);"); // 22: local_read_status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // When ifExists is false, execSQL throws if there is no PHOTO table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PHOTO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Photo entity) {
        // The statement is reused from one entity to the next. Clearing all bindings first means a
        // field skipped below as null is written as NULL rather than keeping an earlier entity's
        // value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bound only when set; a null id leaves slot 1 NULL so AUTOINCREMENT assigns the key
            // on insert.
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            // Slot numbers are the property ordinal plus one: uid (ordinal 1) is slot 2, and lon
            // (ordinal 17) is slot 18.
            stmt.bindString(2, uid);
        }
 
        String photo_id = entity.getPhoto_id();
        if (photo_id != null) {
            stmt.bindString(3, photo_id);
        }
 
        String native_id = entity.getNative_id();
        if (native_id != null) {
            stmt.bindString(4, native_id);
        }
 
        String device_token = entity.getDevice_token();
        if (device_token != null) {
            stmt.bindString(5, device_token);
        }
 
        String source_addr = entity.getSource_addr();
        if (source_addr != null) {
            stmt.bindString(6, source_addr);
        }
 
        String photo_addr = entity.getPhoto_addr();
        if (photo_addr != null) {
            stmt.bindString(7, photo_addr);
        }
 
        String small_addr = entity.getSmall_addr();
        if (small_addr != null) {
            stmt.bindString(8, small_addr);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(9, key);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(10, token);
        }
 
        String format = entity.getFormat();
        if (format != null) {
            stmt.bindString(11, format);
        }
 
        String position = entity.getPosition();
        if (position != null) {
            stmt.bindString(12, position);
        }
 
        String take_time = entity.getTake_time();
        if (take_time != null) {
            stmt.bindString(13, take_time);
        }
 
        String video_addr = entity.getVideo_addr();
        if (video_addr != null) {
            stmt.bindString(14, video_addr);
        }
 
        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(15, videoUrl);
        }
 
        String video_key = entity.getVideo_key();
        if (video_key != null) {
            stmt.bindString(16, video_key);
        }
 
        String lat = entity.getLat();
        if (lat != null) {
            stmt.bindString(17, lat);
        }
 
        String lon = entity.getLon();
        if (lon != null) {
            stmt.bindString(18, lon);
        }
 
        Integer size = entity.getSize();
        if (size != null) {
            // bindLong widens the Integer fields to long; size, at ordinal 18, goes to slot 19.
            stmt.bindLong(19, size);
        }
 
        Integer width = entity.getWidth();
        if (width != null) {
            stmt.bindLong(20, width);
        }
 
        Integer height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(21, height);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(22, type);
        }
 
        Integer local_read_status = entity.getLocal_read_status();
        if (local_read_status != null) {
            // local_read_status, at ordinal 22, fills slot 23, the last column.
            stmt.bindLong(23, local_read_status);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Photo entity) {
        // Returns null for a null entity rather than throwing; otherwise it returns the id as
        // held, which may itself be null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true lets the base DAO change Photo instances in place, for example to store the row id
        // after insert.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public Photo readEntity(Cursor cursor, int offset) {
        // Constructor argument n is read from column offset + n, so the row may start partway
        // through a wider cursor: lat comes from column 16 with offset 0 and from column 21 with
        // offset 5. Every column is checked with isNull, which keeps a NULL in the Integer fields
        // from turning into 0.
        Photo entity = new Photo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // photo_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // native_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // device_token
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // source_addr
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // photo_addr
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // small_addr
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // key
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // token
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // format
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // position
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // take_time
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // video_addr
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // videoUrl
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // video_key
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // lat
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // lon
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // size
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // width
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // height
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // type
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22) // local_read_status
        );
        // The returned Photo has not passed through Init, because it was built with the all-field
        // constructor.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Photo entity, int offset) {
        // Overwrites all twenty-three fields of an existing Photo from the same columns, setting
        // null wherever a column is NULL, so none of the object's earlier field values remain.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPhoto_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNative_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDevice_token(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSource_addr(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPhoto_addr(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSmall_addr(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setKey(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setToken(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFormat(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPosition(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTake_time(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setVideo_addr(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setVideoUrl(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setVideo_key(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setLat(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setLon(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setSize(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setWidth(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setHeight(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setType(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        // This is the last field read; an added column would follow at offset + 23.
        entity.setLocal_read_status(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
     }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Lets the base class get a row's key without building a Photo.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Photo entity, long rowId) {
        // rowId comes from the insert itself. Storing it keeps the object tied to its row, and
        // returning it gives the base class the key as a Long.
        entity.setId(rowId);
        return rowId;
    }
    
}
