/*
 * Creates one DAO for each of four entity classes from a config map shared by the caller, then
 * registers each DAO on the base session under its entity class. Each config is cloned before its
 * identity scope is set, so the shared map's entries are left as they were. The getters hand out
 * the DAOs built once in the constructor, and clear empties their four scopes.
 */
package com.pelnezo.ivms8700.db.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig cameraCollectDaoConfig;
    private final DaoConfig doorCollectDaoConfig;
    private final DaoConfig gestureDataDaoConfig;
    private final DaoConfig lastMapInfoDaoConfig;

    private final CameraCollectDao cameraCollectDao;
    private final DoorCollectDao doorCollectDao;
    private final GestureDataDao gestureDataDao;
    private final LastMapInfoDao lastMapInfoDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // daoConfigMap must hold an entry for each of the four DAO classes; a missing one yields
        // null and clone then throws NullPointerException.
        cameraCollectDaoConfig = daoConfigMap.get(CameraCollectDao.class).clone();
        cameraCollectDaoConfig.initIdentityScope(type);

        doorCollectDaoConfig = daoConfigMap.get(DoorCollectDao.class).clone();
        doorCollectDaoConfig.initIdentityScope(type);

        gestureDataDaoConfig = daoConfigMap.get(GestureDataDao.class).clone();
        gestureDataDaoConfig.initIdentityScope(type);

        lastMapInfoDaoConfig = daoConfigMap.get(LastMapInfoDao.class).clone();
        lastMapInfoDaoConfig.initIdentityScope(type);

        // Each DAO is built on the config prepared above, which already carries its identity
        // scope.
        cameraCollectDao = new CameraCollectDao(cameraCollectDaoConfig, this);
        doorCollectDao = new DoorCollectDao(doorCollectDaoConfig, this);
        gestureDataDao = new GestureDataDao(gestureDataDaoConfig, this);
        lastMapInfoDao = new LastMapInfoDao(lastMapInfoDaoConfig, this);

        // Registration keys each DAO by entity class, which lets the base session's generic entity
        // methods find the matching DAO.
        registerDao(CameraCollect.class, cameraCollectDao);
        registerDao(DoorCollect.class, doorCollectDao);
        registerDao(GestureData.class, gestureDataDao);
        registerDao(LastMapInfo.class, lastMapInfoDao);
    }
    
    /**
     * Drops only the entities cached in the identity scopes; no rows in the database are deleted.
     */
    public void clear() {
        cameraCollectDaoConfig.getIdentityScope().clear();
        doorCollectDaoConfig.getIdentityScope().clear();
        gestureDataDaoConfig.getIdentityScope().clear();
        lastMapInfoDaoConfig.getIdentityScope().clear();
    }

    public CameraCollectDao getCameraCollectDao() {
        return cameraCollectDao;
    }

    public DoorCollectDao getDoorCollectDao() {
        return doorCollectDao;
    }

    public GestureDataDao getGestureDataDao() {
        return gestureDataDao;
    }

    public LastMapInfoDao getLastMapInfoDao() {
        return lastMapInfoDao;
    }

}
