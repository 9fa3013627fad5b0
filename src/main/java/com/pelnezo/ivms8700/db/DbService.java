/*
 * Wraps the greenDAO session's DAOs for collected cameras, collected doors, gesture data and last
 * map info behind one shared instance. getInstance builds that instance on its first call, taking
 * the DaoSession from MyApplication and caching each DAO in a field, so the application's session
 * must already exist by then. Callers then load, query with raw SQL fragments, save with
 * insert-or-replace, or delete through these cached DAOs, and each list save runs in one
 * transaction.
 */
package com.pelnezo.ivms8700.db;

import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.db.dao.CameraCollect;
import com.pelnezo.ivms8700.db.dao.CameraCollectDao;
import com.pelnezo.ivms8700.db.dao.DaoSession;
import com.pelnezo.ivms8700.db.dao.DoorCollect;
import com.pelnezo.ivms8700.db.dao.DoorCollectDao;
import com.pelnezo.ivms8700.db.dao.GestureData;
import com.pelnezo.ivms8700.db.dao.GestureDataDao;
import com.pelnezo.ivms8700.db.dao.LastMapInfo;
import com.pelnezo.ivms8700.db.dao.LastMapInfoDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class DbService {

    private DaoSession mDaoSession;
    private CameraCollectDao cameraCollectDao;
    private DoorCollectDao doorCollectDao;
    private GestureDataDao gestureDataDao;
    private LastMapInfoDao lastMapInfoDao;
    private static DbService instance;

    private DbService() {}

    /**
     * The method is static synchronized, so concurrent first calls cannot both build an instance,
     * and the DAO fields are filled before the instance is returned.
     */
    public static synchronized DbService getInstance() {
        if (instance == null) {
            instance = new DbService();
            instance.mDaoSession = MyApplication.getDaoSession();
            instance.cameraCollectDao = instance.mDaoSession.getCameraCollectDao();
            instance.doorCollectDao = instance.mDaoSession.getDoorCollectDao();
            instance.gestureDataDao = instance.mDaoSession.getGestureDataDao();
            instance.lastMapInfoDao = instance.mDaoSession.getLastMapInfoDao();
        }
        return instance;
    }

    /**
     * Load方法会返回对应Entity类型和key类型的指定对象，如果可以找到结果返回实体对象，否则返回null。<br/>
     * 使用这个方法时要考虑层叠缓存---这意味着可能返回相同Java实例的任何先前加载的对象；<br/>
     * 如果在数据库更新这个key的实体对象，缓存对象将可能是陈旧的，因此使用这种方法时要小心。<br/>
     * 这个方法的性能是基于键的（通过缓存会更快）；<br/>
     * 这意味着，做一个queryBuilderwhere PROPERTY = value可能会更快，如果这个值的索引；（不使用主键）<br/>
     *
     * @return
     */
    public CameraCollect loadCameraCollect(long id) {
        return cameraCollectDao.load(id);
    }

    /**
     * loadAll returns every row of the table as a list, which is empty when the table has none.
     */
    public List<CameraCollect> loadAllCameraCollect() {
        return cameraCollectDao.loadAll();
    }

    public DoorCollect loadDoorCollect(long id) {
        return doorCollectDao.load(id);
    }

    public List<DoorCollect> loadAllDoorCollect() {
        return doorCollectDao.loadAll();
    }

    /**
     * greenDAO appends the where text to its SELECT of every column of this table, so it must
     * start with a clause keyword such as WHERE, and each '?' in it is bound in order to params.
     */
    public List<LastMapInfo> queryLastMapInfo(String where, String... params) throws Exception {
        return lastMapInfoDao.queryRaw(where, params);
    }

    /**
     * QueryBuilder类的查询模式，执行机制相当于预编译完成，所以使用起来比较方便，但是需要了解前置操作。
     * 使用SQL语句的执行机制类似于先写出sql语句，然后执行该sql语句，所以获取对应条件的数据前
     * 需要使用"?"形式的字符串，然后在后面将该"?"做填充。
     *
     * @param where
     * @param params
     * @return
     * @throws Exception
     */
    public List<CameraCollect> queryCameraCollect(String where, String... params) throws Exception {
        return cameraCollectDao.queryRaw(where, params);
    }

    public List<DoorCollect> queryDoorCollect(String where, String... params) throws Exception {
        return doorCollectDao.queryRaw(where, params);
    }

    public List<GestureData> queryGestureData(String where, String... params) throws Exception {
        return gestureDataDao.queryRaw(where, params);
    }

     /* -----------------------------------------------------------------------------
         * CameraCollect的增删改查
         * -----------------------------------------------------------------------------*/

    public long saveCameraCollect(CameraCollect cameraCollect) {
        // insertOrReplace writes a new row or overwrites the row with the same key, and returns
        // the row id.
        return cameraCollectDao.insertOrReplace(cameraCollect);
    }


    public long saveDoorCollect(DoorCollect doorCollect) {
        return doorCollectDao.insertOrReplace(doorCollect);
    }

    public long saveGestureData(GestureData gestureData) {
        return gestureDataDao.insertOrReplace(gestureData);
    }

    public void saveCameraCollectLists(final List<CameraCollect> list) {
        // A null or empty list returns before any transaction is opened.
        if (list == null || list.isEmpty()) {
            return;
        }
        // runInTx wraps the loop in one transaction, so if any insert throws, the exception
        // propagates and none of the list's rows are committed.
        cameraCollectDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    CameraCollect cameraCollect = list.get(i);
                    cameraCollectDao.insertOrReplace(cameraCollect);
                }
            }
        });
    }


    public void saveDoorCollectLists(final List<DoorCollect> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        doorCollectDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    DoorCollect doorCollect = list.get(i);
                    doorCollectDao.insertOrReplace(doorCollect);
                }
            }
        });
    }


    public long saveLastMapInfo(LastMapInfo lastMapInfo) {
        return lastMapInfoDao.insertOrReplace(lastMapInfo);
    }

    public void deletLastMapInfo() {
        // Removes every row from the table, not a single entry.
        lastMapInfoDao.deleteAll();
    }

    public void deleteAllCameraCollect() {
        cameraCollectDao.deleteAll();
    }

    public void deleteAllDoorCollect() {
        doorCollectDao.deleteAll();
    }

    public void deleteCameraCollect(long id) {
        // deleteByKey deletes by primary key alone, so no entity object is needed; the overload
        // below takes the entity and uses its key.
        cameraCollectDao.deleteByKey(id);
    }

    public void deleteCameraCollect(CameraCollect cameraCollect) {
        cameraCollectDao.delete(cameraCollect);
    }

    public void deleteDoorCollect(long id) {
        doorCollectDao.deleteByKey(id);
    }

    public void deleteDoorCollect(DoorCollect doorCollect) {
        doorCollectDao.delete(doorCollect);
    }

    public void deleteGestureData(long id) {
        gestureDataDao.deleteByKey(id);
    }

    public void deleteGestureData(GestureData gestureData) {
        gestureDataDao.delete(gestureData);
    }

    public QueryBuilder<CameraCollect> getIBeaconCollectQueryBuilder() {
        // Locks the same class object that static synchronized getInstance uses, and asks the
        // session for the DAO instead of using the cached field; each call returns a new builder.
        synchronized (DbService.class) {
            return mDaoSession.getCameraCollectDao().queryBuilder();
        }
    }

    /**
     * Exposes the cached DAO for operations this class does not wrap.
     */
    public CameraCollectDao getCameraCollectDao() {
        return cameraCollectDao;
    }

    public DoorCollectDao getDoorCollectDao() {
        return doorCollectDao;
    }

    public GestureDataDao getGestureDataDao() {
        return gestureDataDao;
    }
}
