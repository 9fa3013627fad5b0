/*
 * Maps CameraCollect entities to rows of the SQLite table CAMERA_COLLECT through greenDAO.
 * createTable and dropTable manage the schema, bindValues writes an entity into a statement, and
 * the two readEntity methods rebuild an entity from a cursor row. The Properties ordinals, the
 * CREATE TABLE column order, the bind indexes and the cursor offsets must all line up, so changing
 * a column means changing all four. The static bindString and getString helpers are also called by
 * the other DAOs in this package.
 */
package com.pelnezo.ivms8700.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CAMERA_COLLECT"（收藏的监控点）
 */
public class CameraCollectDao extends AbstractDao<CameraCollect, Long> {

    public static final String TABLENAME = "CAMERA_COLLECT";

    /**
     * Properties of entity CameraCollect.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, stored in "_id". The property named ID at ordinal 1 is an
         * ordinary text column, not the key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ID = new Property(1, String.class, "ID", false, "ID");
        public final static Property SysCode = new Property(2, String.class, "SysCode", false, "SYS_CODE");
        public final static Property Name = new Property(3, String.class, "Name", false, "NAME");
        public final static Property Type = new Property(4, String.class, "Type", false, "TYPE");
        public final static Property IsOnline = new Property(5, String.class, "IsOnline", false, "IS_ONLINE");
        public final static Property UserCapability = new Property(6, String.class, "UserCapability", false, "USER_CAPABILITY");
        public final static Property UserName = new Property(7, String.class, "UserName", false, "USER_NAME");
        public final static Property ServerAddr = new Property(8, String.class, "ServerAddr", false, "SERVER_ADDR");
        public final static Property CameraId = new Property(9, String.class, "CameraId", false, "CAMERA_ID");
        /**
         * This is the only primitive property. Its column is INTEGER NOT NULL, so it is always
         * bound and is read without a null check.
         */
        public final static Property IsOblatixDevice = new Property(10, int.class, "IsOblatixDevice", false, "IS_OBLATIX_DEVICE");
    }

    public CameraCollectDao(DaoConfig config) {
        super(config);
    }

    public CameraCollectDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With AUTOINCREMENT, a row inserted with a NULL _id gets a rowid larger than any this
        // table has used before.
        db.execSQL("CREATE TABLE " + constraint + "\"CAMERA_COLLECT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"ID\" TEXT," +
                "\"SYS_CODE\" TEXT," +
                "\"NAME\" TEXT," +
                "\"TYPE\" TEXT," +
                "\"IS_ONLINE\" TEXT," +
                "\"USER_CAPABILITY\" TEXT," +
                "\"USER_NAME\" TEXT," +
                "\"SERVER_ADDR\" TEXT," +
                "\"CAMERA_ID\" TEXT," +
                "\"IS_OBLATIX_DEVICE\" INTEGER NOT NULL );");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CAMERA_COLLECT\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CameraCollect entity) {
        // The statement is reused, so clearing comes first: any parameter skipped below, such as a
        // null field, must stay NULL rather than keep the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite assigns the key, and updateKeyAfterInsert
        // then copies it back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // SQLiteStatement parameters are 1-based, so each bind index is the ordinal plus one. For
        // example, ID at ordinal 1 binds at 2 and CAMERA_ID at ordinal 9 binds at 10.
        bindString(stmt, 2, entity.getID());
        bindString(stmt, 3, entity.getSysCode());
        bindString(stmt, 4, entity.getName());
        bindString(stmt, 5, entity.getType());
        bindString(stmt, 6, entity.getIsOnline());
        bindString(stmt, 7, entity.getUserCapability());
        bindString(stmt, 8, entity.getUserName());
        bindString(stmt, 9, entity.getServerAddr());
        // The CAMERA_ID column is filled from getOblatixCameraId, and readEntity reads it back
        // through setOblatixCameraId.
        bindString(stmt, 10, entity.getOblatixCameraId());
        stmt.bindLong(11, entity.getIsOblatixDevice());
    }

    /**
     * A null value is not bound, so the parameter stays NULL after the clearBindings call in
     * bindValues.
     */
    static void bindString(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    /**
     * Checks isNull first so that an SQL NULL becomes a Java null.
     */
    static String getString(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected CameraCollect readEntity(Cursor cursor, int offset) {
        CameraCollect entity = new CameraCollect();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, CameraCollect entity, int offset) {
        // offset is where this entity's columns start in the cursor, and each field reads offset
        // plus its ordinal. With offset 0, SYS_CODE is column 2.
        entity.setId(readKey(cursor, offset));
        entity.setID(getString(cursor, offset + 1));
        entity.setSysCode(getString(cursor, offset + 2));
        entity.setName(getString(cursor, offset + 3));
        entity.setType(getString(cursor, offset + 4));
        entity.setIsOnline(getString(cursor, offset + 5));
        entity.setUserCapability(getString(cursor, offset + 6));
        entity.setUserName(getString(cursor, offset + 7));
        entity.setServerAddr(getString(cursor, offset + 8));
        entity.setOblatixCameraId(getString(cursor, offset + 9));
        entity.setIsOblatixDevice(cursor.getInt(offset + 10));
    }

    @Override
    protected Long updateKeyAfterInsert(CameraCollect entity, long rowId) {
        // Stores the rowid from the insert in the entity, so getKey returns it afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(CameraCollect entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
