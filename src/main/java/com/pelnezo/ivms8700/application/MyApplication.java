/*
 * Process-wide application object. On start it records itself as the static instance, sets the log
 * level, restores the saved server host and port, initialises the image loader and the database
 * session, registers the screen on/off receiver and tracks the most recently resumed activity. It
 * then serves as a shared registry: a static list of open activities filled through addActivity
 * and emptied by the exit helpers, login flags, a gesture-password attempt counter and an
 * in-memory map of pending store ratings. Static getters such as getInstance and getDaoSession
 * return null until onCreate has run.
 */
package com.pelnezo.ivms8700.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.framework.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelnezo.ivms8700.application.init.ScreenInitControl;
import com.pelnezo.ivms8700.chainstore.offlinevisit.storesrating.bean.DecidedRatingCache;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.db.dao.DaoMaster;
import com.pelnezo.ivms8700.db.dao.DaoSession;
import com.pelnezo.ivms8700.login.LoginActivity;
import com.pelnezo.ivms8700.receiver.ScreenLockReceiver;
import com.pelnezo.ivms8700.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {

    private static final String TAG = "MyApplication";

    /**
     * Database file name passed to the generated open helper.
     */
    private static final String DB_NAME = "ivms8700-db";

    /** 手势密码可尝试次数 */
    private static final int GESTURE_PSWD_TRY_COUNT = 5;

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static MyApplication instance;

    /**
     * One session shared by all database access, opened once in onCreate.
     */
    private static DaoSession daoSession;

    /**
     * Built on first request by getImageLoaderOptions and reused afterwards.
     */
    private static DisplayImageOptions imageLoaderOptions;

    /** 打开的 Activity 栈 */
    private static final List<Activity> activityList = new ArrayList<Activity>();

    /** 视频、门禁是否使用新接口（登录时按平台版本设置） */
    public static boolean isUseNewInterfaceForVideoDoor = true;

    /** 是否按平台返回的模块信息生成首页 */
    public boolean isUseModelAccess = true;

    /** 手势密码剩余尝试次数 */
    public int gesturePswdTryCountLeft = GESTURE_PSWD_TRY_COUNT;

    /**
     * Created with the application in onCreate and handed out by getScreenInitControl.
     */
    private ScreenInitControl mScreenInitControl;

    /**
     * Main-looper handler handed out by getHandler.
     */
    private Handler mHandler;

    /** 门店评分暂存（key = jobId * 10000000 + storeId） */
    private final Map<Integer, DecidedRatingCache> mDecidedRatingCache = new HashMap<Integer, DecidedRatingCache>();

    /** 最近一次显示的界面 */
    private Activity mTopActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mHandler = new Handler(Looper.getMainLooper());
        mScreenInitControl = new ScreenInitControl(this);

        // 日志级别
        Logger.level = Config.getIns().IsLogCheck() ? Log.INFO : Log.ERROR;

        // 恢复上次保存的服务器地址（http://host:port）
        String serverAddr = Config.getIns().getServerAddr();
        int start = serverAddr.lastIndexOf("/");
        int end = serverAddr.lastIndexOf(":");
        if (start != -1 && end > start) {
            Constants.URL.setCommon_url(serverAddr.substring(start + 1, end), serverAddr.substring(end + 1));
        }

        // Default loader configuration; display options come from getImageLoaderOptions.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // Opens or creates the database file synchronously during start-up, so getDaoSession is
        // ready before any activity runs.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, DB_NAME, null);
        SQLiteDatabase db = helper.getWritableDatabase();
        daoSession = new DaoMaster(db).newSession();

        // 锁屏广播只能动态注册
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Registered on the application, so it stays active for the whole process rather than one
        // activity.
        registerReceiver(new ScreenLockReceiver(), filter);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Each resumed activity becomes the top one read by isActivityOnForeground.
                mTopActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only if the destroyed activity is still the recorded one; pausing does
                // not clear it, so it stays set while the app is in the background.
                if (mTopActivity == activity) {
                    mTopActivity = null;
                }
            }
        });
        Logger.i(TAG, "onCreate, server: " + Constants.URL.getCommon_url());
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public ScreenInitControl getScreenInitControl() {
        return mScreenInitControl;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    public static DisplayImageOptions getImageLoaderOptions() {
        // Built lazily with memory and disk caching and EXIF orientation handling, then reused for
        // every call.
        if (imageLoaderOptions == null) {
            imageLoaderOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
        }
        return imageLoaderOptions;
    }

    /** 重置登录相关的控制标志 */
    public static void initControlFlags() {
        // Returns the login flags to their defaults: the new video and door interface on, and the
        // login-mode flag in Constants cleared.
        isUseNewInterfaceForVideoDoor = true;
        Constants.ISEZVIZLOGIN = false;
    }

    public void resetGesturePswdTryCount() {
        // Restores the full 5 attempts.
        gesturePswdTryCountLeft = GESTURE_PSWD_TRY_COUNT;
    }

    public String getCurVersionName() {
        try {
            // Any lookup failure gives an empty version name instead of an exception.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** 安装包最近更新时间 */
    public static long getApkUpdateTime(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.lastUpdateTime;
        } catch (Exception e) {
            e.printStackTrace();
            // Falls back to the current time when the package cannot be read, so callers always
            // get a timestamp.
            return System.currentTimeMillis();
        }
    }

    public void closeIme(Activity activity) {
        Utils.hideKeyboard(activity);
    }

    /* ----------------------------- Activity 栈 ----------------------------- */

    public static void addActivity(Activity activity) {
        synchronized (activityList) {
            // Duplicate adds are ignored, so each activity appears at most once.
            if (!activityList.contains(activity)) {
                activityList.add(activity);
            }
        }
    }

    public static void removeActivity(Activity activity) {
        synchronized (activityList) {
            // Removing an activity that is not in the list changes nothing.
            activityList.remove(activity);
        }
    }

    public boolean isActivityExist(String className) {
        synchronized (activityList) {
            for (Activity activity : activityList) {
                // Compares fully qualified class names, so callers must pass the name including
                // its package.
                if (activity.getClass().getName().equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void finishActivityIfExist(String className) {
        synchronized (activityList) {
            // Iterates a copy so matches can be removed from the real list inside the loop; every
            // match is finished, not only the first.
            for (Activity activity : new ArrayList<Activity>(activityList)) {
                if (activity.getClass().getName().equals(className)) {
                    activity.finish();
                    activityList.remove(activity);
                }
            }
        }
    }

    /** 关闭除登录页外的所有界面（调用方已启动登录页） */
    public static void exitToLogin() {
        synchronized (activityList) {
            for (Activity activity : new ArrayList<Activity>(activityList)) {
                // instanceof also spares subclasses of LoginActivity.
                if (!(activity instanceof LoginActivity)) {
                    activity.finish();
                    activityList.remove(activity);
                }
            }
        }
    }

    /** 退出程序：关闭所有界面 */
    public void exit() {
        synchronized (activityList) {
            // Iterating the live list works here because nothing is removed until clear() after
            // the loop; finish() only schedules each activity's destruction.
            for (Activity activity : activityList) {
                activity.finish();
            }
            activityList.clear();
        }
    }

    /** 应用进程是否在前台 */
    public boolean isAppOnForeground() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // The system may return null, which is treated as not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Matches this app's process by package name, and only IMPORTANCE_FOREGROUND counts,
            // so a visible but covered app reports false.
            if (process.processName.equals(getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /** 应用最上层的界面是否为 cls */
    public boolean isActivityOnForeground(Class<?> cls) {
        // Exact class match, so subclasses of cls do not count; it reads mTopActivity, which
        // pausing does not clear.
        return mTopActivity != null && mTopActivity.getClass() == cls;
    }

    /* ----------------------------- 门店评分暂存 ----------------------------- */

    public boolean hasDecidedRatingCache() {
        // True while at least one rating is held; the map lives only in memory and is lost when
        // the process ends.
        return !mDecidedRatingCache.isEmpty();
    }

    /**
     * Example: jobId 3 and storeId 42 give key 30000042; null when nothing is stored under the
     * key.
     */
    public DecidedRatingCache getDecidedRatingCache(int key) {
        return mDecidedRatingCache.get(key);
    }

    public void addDecidedRatingCache(int key, DecidedRatingCache cache) {
        // Replaces any entry already stored under the same key.
        mDecidedRatingCache.put(key, cache);
    }

    public void removeDecidedRatingCache(int key) {
        mDecidedRatingCache.remove(key);
    }
}
