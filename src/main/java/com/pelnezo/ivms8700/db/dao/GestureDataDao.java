/*
 * Maps GestureData entities to the GESTURE_DATA table through greenDAO. createTable and dropTable
 * manage the schema, bindValues writes the password, user name and server address into a
 * statement, and readEntity copies them back from a cursor row. The key is in "_id" and all other
 * columns are nullable TEXT. Ordinals, column order, bind indexes and cursor offsets must stay
 * aligned.
 */
package com.pelnezo.ivms8700.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "GESTURE_DATA"
 */
public class GestureDataDao extends AbstractDao<GestureData, Long> {

    public static final String TABLENAME = "GESTURE_DATA";

    /**
     * Properties of entity GestureData.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Password = new Property(1, String.class, "Password", false, "PASSWORD");
        public final static Property UserName = new Property(2, String.class, "UserName", false, "USER_NAME");
        public final static Property ServerAddr = new Property(3, String.class, "ServerAddr", false, "SERVER_ADDR");
    }

    public GestureDataDao(DaoConfig config) {
        super(config);
    }

    public GestureDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Nothing in this schema makes USER_NAME and SERVER_ADDR unique, so several rows may exist
        // for one account and server.
        db.execSQL("CREATE TABLE " + constraint + "\"GESTURE_DATA\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"PASSWORD\" TEXT," +
                "\"USER_NAME\" TEXT," +
                "\"SERVER_ADDR\" TEXT);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GESTURE_DATA\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GestureData entity) {
        // The statement is reused, so it is cleared first: a null field left unbound must read as
        // NULL, not as the previous value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id keeps parameter 1 NULL so SQLite assigns a new rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Indexes follow the ordinals plus one: PASSWORD is bound at 2 and SERVER_ADDR at 4.
        CameraCollectDao.bindString(stmt, 2, entity.getPassword());
        CameraCollectDao.bindString(stmt, 3, entity.getUserName());
        CameraCollectDao.bindString(stmt, 4, entity.getServerAddr());
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected GestureData readEntity(Cursor cursor, int offset) {
        GestureData entity = new GestureData();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, GestureData entity, int offset) {
        // Columns are read at offset plus ordinal. With offset 0, USER_NAME is column 2.
        entity.setId(readKey(cursor, offset));
        entity.setPassword(CameraCollectDao.getString(cursor, offset + 1));
        entity.setUserName(CameraCollectDao.getString(cursor, offset + 2));
        entity.setServerAddr(CameraCollectDao.getString(cursor, offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(GestureData entity, long rowId) {
        // Writes the new rowid back into the entity so getKey returns it.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(GestureData entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
