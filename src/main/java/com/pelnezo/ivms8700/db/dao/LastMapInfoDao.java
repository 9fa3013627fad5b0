/*
 * Maps LastMapInfo entities to the LAST_MAP_INFO table through greenDAO. The table has the key
 * "_id" and two nullable TEXT columns, ID and SERVER. bindValues writes them at indexes 2 and 3,
 * and readEntity reads them at offset+1 and offset+2. These positions must stay in step with the
 * Properties ordinals and the CREATE TABLE order.
 */
package com.pelnezo.ivms8700.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "LAST_MAP_INFO"
 */
public class LastMapInfoDao extends AbstractDao<LastMapInfo, Long> {

    public static final String TABLENAME = "LAST_MAP_INFO";

    /**
     * Properties of entity LastMapInfo.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * This ID is a text column holding the map's identifier. The row key is the separate id
         * property in "_id".
         */
        public final static Property ID = new Property(1, String.class, "ID", false, "ID");
        public final static Property Server = new Property(2, String.class, "Server", false, "SERVER");
    }

    public LastMapInfoDao(DaoConfig config) {
        super(config);
    }

    public LastMapInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // SERVER has no UNIQUE constraint, so nothing here stops two rows for the same server.
        db.execSQL("CREATE TABLE " + constraint + "\"LAST_MAP_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"ID\" TEXT," +
                "\"SERVER\" TEXT);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LAST_MAP_INFO\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LastMapInfo entity) {
        // Cleared first so that a null ID or server left unbound is stored as NULL and not as a
        // leftover value.
        stmt.clearBindings();
        Long id = entity.getId();
        // With no id, parameter 1 stays NULL and SQLite assigns the rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        CameraCollectDao.bindString(stmt, 2, entity.getID());
        CameraCollectDao.bindString(stmt, 3, entity.getServer());
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected LastMapInfo readEntity(Cursor cursor, int offset) {
        LastMapInfo entity = new LastMapInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, LastMapInfo entity, int offset) {
        // Reads at offset plus ordinal. With offset 0, SERVER comes from column 2.
        entity.setId(readKey(cursor, offset));
        entity.setID(CameraCollectDao.getString(cursor, offset + 1));
        entity.setServer(CameraCollectDao.getString(cursor, offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(LastMapInfo entity, long rowId) {
        // Stores the inserted rowid so getKey returns it afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(LastMapInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
