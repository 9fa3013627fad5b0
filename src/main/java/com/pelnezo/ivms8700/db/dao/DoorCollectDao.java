/*
 * Maps DoorCollect entities to the DOOR_COLLECT table through greenDAO. Its flow matches the other
 * DAOs here: createTable and dropTable manage the schema, bindValues fills a statement from an
 * entity, and readEntity copies a cursor row back. All ten columns after the key are nullable
 * TEXT, so each field goes through the null-aware helpers on CameraCollectDao. The Properties
 * ordinals, column order, bind indexes and cursor offsets must stay aligned.
 */
package com.pelnezo.ivms8700.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DOOR_COLLECT"（收藏的门禁点）
 */
public class DoorCollectDao extends AbstractDao<DoorCollect, Long> {

    public static final String TABLENAME = "DOOR_COLLECT";

    /**
     * Properties of entity DoorCollect.
     */
    public static class Properties {
        /**
         * The key lives in "_id". ID at ordinal 1 is a plain text column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ID = new Property(1, String.class, "ID", false, "ID");
        public final static Property SysCode = new Property(2, String.class, "SysCode", false, "SYS_CODE");
        public final static Property Name = new Property(3, String.class, "Name", false, "NAME");
        public final static Property IsOnline = new Property(4, String.class, "IsOnline", false, "IS_ONLINE");
        public final static Property Position = new Property(5, String.class, "Position", false, "POSITION");
        public final static Property State = new Property(6, String.class, "State", false, "STATE");
        public final static Property UserName = new Property(7, String.class, "UserName", false, "USER_NAME");
        public final static Property ServerAddr = new Property(8, String.class, "ServerAddr", false, "SERVER_ADDR");
        /**
         * USER_CAPABILITY is the last column here, at ordinal 9, whereas in CAMERA_COLLECT it
         * comes before USER_NAME. Indexes must follow this table's own order.
         */
        public final static Property UserCapability = new Property(9, String.class, "UserCapability", false, "USER_CAPABILITY");
    }

    public DoorCollectDao(DaoConfig config) {
        super(config);
    }

    public DoorCollectDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Unlike CAMERA_COLLECT, this table has no NOT NULL column, so any field may be absent in
        // a stored row.
        db.execSQL("CREATE TABLE " + constraint + "\"DOOR_COLLECT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"ID\" TEXT," +
                "\"SYS_CODE\" TEXT," +
                "\"NAME\" TEXT," +
                "\"IS_ONLINE\" TEXT," +
                "\"POSITION\" TEXT," +
                "\"STATE\" TEXT," +
                "\"USER_NAME\" TEXT," +
                "\"SERVER_ADDR\" TEXT," +
                "\"USER_CAPABILITY\" TEXT);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOOR_COLLECT\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DoorCollect entity) {
        // Clears the reused statement first, so that fields skipped as null bind as NULL rather
        // than keep an earlier entity's values.
        stmt.clearBindings();
        Long id = entity.getId();
        // When id is null, parameter 1 stays NULL and SQLite picks the rowid, which
        // updateKeyAfterInsert stores back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Each bind index is the ordinal plus one. SYS_CODE at ordinal 2 binds at 3, and
        // USER_CAPABILITY at ordinal 9 binds at 10.
        CameraCollectDao.bindString(stmt, 2, entity.getID());
        CameraCollectDao.bindString(stmt, 3, entity.getSysCode());
        CameraCollectDao.bindString(stmt, 4, entity.getName());
        CameraCollectDao.bindString(stmt, 5, entity.getIsOnline());
        CameraCollectDao.bindString(stmt, 6, entity.getPosition());
        CameraCollectDao.bindString(stmt, 7, entity.getState());
        CameraCollectDao.bindString(stmt, 8, entity.getUserName());
        CameraCollectDao.bindString(stmt, 9, entity.getServerAddr());
        CameraCollectDao.bindString(stmt, 10, entity.getUserCapability());
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected DoorCollect readEntity(Cursor cursor, int offset) {
        DoorCollect entity = new DoorCollect();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, DoorCollect entity, int offset) {
        // Columns are read at offset plus ordinal. With offset 4, for example, POSITION (ordinal
        // 5) is cursor column 9.
        entity.setId(readKey(cursor, offset));
        entity.setID(CameraCollectDao.getString(cursor, offset + 1));
        entity.setSysCode(CameraCollectDao.getString(cursor, offset + 2));
        entity.setName(CameraCollectDao.getString(cursor, offset + 3));
        entity.setIsOnline(CameraCollectDao.getString(cursor, offset + 4));
        entity.setPosition(CameraCollectDao.getString(cursor, offset + 5));
        entity.setState(CameraCollectDao.getString(cursor, offset + 6));
        entity.setUserName(CameraCollectDao.getString(cursor, offset + 7));
        entity.setServerAddr(CameraCollectDao.getString(cursor, offset + 8));
        entity.setUserCapability(CameraCollectDao.getString(cursor, offset + 9));
    }

    @Override
    protected Long updateKeyAfterInsert(DoorCollect entity, long rowId) {
        // Copies the rowid returned by the insert into the entity, so later calls to getKey find
        // it.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(DoorCollect entity) {
        // Yields null both for a null entity and for an entity whose id was never set.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
