/*
 * Base activity for video playback screens that keeps a landscape-bar visibility flag, runs a
 * background task whose callback later clears that flag, and offers wake-lock and keyguard
 * control. Orientation changes, resume, pause and finish start or stop that task according to the
 * application's landscape state. Touch handling can restart the auto-hide timing through
 * mDispatchTouchEventListener, which forwards to resetActionTimeLand. One wake lock built in
 * onCreate is shared by keepScreenOn and cancleKeepScreenOn, and a keyguard disabled by
 * cancelLockScreen is re-enabled in onDestroy.
 */
package com.pelnezo.ivms8700.home;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.home.base.BaseActivity;
import com.pelnezo.ivms8700.playback.ConstantPlayBack;

/**
 * 视频播放相关的Activity的基类。<br>
 * 
 */
public class PlayBaseAcitvity extends BaseActivity {
    /**
     * True while the landscape bar counts as shown; only showLandscapebar sets it, and only when a
     * hide task exists, while hideLandscapebar clears it, including from the task's callback.
     */
    protected boolean mIsLandscapeShow = false;// 标志横屏时title是否显示
    /**
     * Null whenever no hide task runs; startLandbarHideTask creates it only when null, and
     * stopLandbarHideTask cancels it and sets it back to null.
     */
    private LandscapeBarHideTask mLandscapebarControlTask; // 自动隐藏横屏bar
    private PowerManager mPowerManager;// 电源管理服务
    private PowerManager.WakeLock mWakeLock;// 屏幕唤醒锁
    /**
     * Guards cancelLockScreen so the keyguard is disabled at most once until onDestroy re-enables
     * it and clears this flag.
     */
    private boolean mIsUnLockScreen = false;
    private KeyguardManager.KeyguardLock mHeldKeyguardLock;// 已禁用的锁屏
    protected DispatchTouchEventListener mDispatchTouchEventListener;
    protected OnFinishListener mListener;

    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The wake lock is built before super.onCreate, so keepScreenOn and cancleKeepScreenOn
        // never see a null lock; ACQUIRE_CAUSES_WAKEUP also turns the screen on when it is
        // acquired.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, getClass().getName());

        // The default listener restarts the auto-hide timing by calling resetActionTimeLand;
        // setDispatchTouchEventListener can replace it.
        mDispatchTouchEventListener = new DispatchTouchEventListener() {
            @Override
            public void resetTimeLand() {
                resetActionTimeLand();
            }
        };
        super.onCreate(savedInstanceState);

        ConstantPlayBack.initValue();

    }

    public void setDispatchTouchEventListener(DispatchTouchEventListener mDispatchTouchEventListener) {
        this.mDispatchTouchEventListener = mDispatchTouchEventListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Only ACTION_DOWN hides the soft keyboard, and only when a focused view with a window
        // token exists; the event still goes to super, so this code never consumes it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null) {
                if (getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 屏幕发生旋转时的回调
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 屏幕旋转到竖屏时，隐藏自动退出横屏bar的定时任务
        if (MyApplication.getInstance().getScreenInitControl().isLandScape()) {
            // The task is started before showLandscapebar because showLandscapebar does nothing
            // while mLandscapebarControlTask is null.
            startLandbarHideTask();
            // 显示横屏播放按钮
            showLandscapebar();
        } else {
            // 隐藏横屏播放按钮
            hideLandscapebar();
            // In portrait the flag is cleared and the task cancelled, so a later change to
            // landscape builds a fresh task.
            stopLandbarHideTask();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        if (MyApplication.getInstance().getScreenInitControl().isLandScape()) {
            startLandbarHideTask();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (MyApplication.getInstance().getScreenInitControl().isLandScape()) {
            // Pause and finish stop the task only while the application reports landscape.
            stopLandbarHideTask();
        }
        super.onPause();
    }

    @Override
    public void finish() {
        if (MyApplication.getInstance().getScreenInitControl().isLandScape()) {
            stopLandbarHideTask();
        }
        super.finish();
    }

    /**
     * 
     * 显示或隐藏横屏bar<BR>
     */
    public void showOrHideLandscapeBar() {
        // 播放窗口title是否显示
        if (mIsLandscapeShow) {
            // Toggles the flag: false with a running task becomes true and restarts the timing,
            // while false with no task stays false.
            hideLandscapebar();
        } else {
            showLandscapebar();

        }
    }

    /**
     * 
     * 显示横屏上面bar<BR>
     */
    protected void showLandscapebar() {
        if (mLandscapebarControlTask != null) {
            mIsLandscapeShow = true;
            mLandscapebarControlTask.resetActionTime();
        }
    }

    /**
     * 
     * 重置横屏bar自动隐藏的计时<BR>
     */
    public void resetActionTimeLand() {
        if (mLandscapebarControlTask != null) {
            mLandscapebarControlTask.resetActionTime();
        }
    }

    /**
     * 
     * 隐藏横屏上面bar<BR>
     */
    protected void hideLandscapebar() {
        mIsLandscapeShow = false;
    }

    /**
     * 
     * 启动横屏bar隐藏自动任务<BR>
     */
    private void startLandbarHideTask() {
        // Creating the task only when none exists keeps a single hide task even when onResume and
        // onConfigurationChanged both call this; its onUpdate callback clears the flag through
        // hideLandscapebar.
        if (mLandscapebarControlTask == null) {
            mLandscapebarControlTask = new LandscapeBarHideTask(new LandscapeBarHideTask.IPostExecuteListener() {
                @Override
                public void onUpdate() {
                    hideLandscapebar();
                }
            });
            // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of queuing
            // on the default serial executor.
            mLandscapebarControlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
        }
    }

    /**
     * 
     * 停止横屏bar隐藏任务<BR>
     */
    private void stopLandbarHideTask() {
        if (mLandscapebarControlTask != null) {
            // cancel(false) stops the task without interrupting its thread; the reference is
            // dropped because an AsyncTask can run only once, so a restart needs a new instance.
            mLandscapebarControlTask.cancel(false);
            mLandscapebarControlTask = null;
        }
    }

    /**
     * 保持屏幕长亮
     */
    @SuppressLint("InvalidWakeLockTag")
    public void keepScreenOn() {
        // Checking isHeld first means repeated calls acquire only once, so a single
        // cancleKeepScreenOn releases the lock under the default reference counting.
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    /**
     * 取消保持屏幕长亮
     */
    public void cancleKeepScreenOn() {
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }
    
    @Override
    protected void onDestroy() {
        // Re-enables the keyguard disabled by cancelLockScreen and resets the guard, so the lock
        // screen comes back once this activity is destroyed.
        if (mHeldKeyguardLock != null) {
            mHeldKeyguardLock.reenableKeyguard();
            mHeldKeyguardLock = null;
            mIsUnLockScreen = false;
        }
        super.onDestroy();
    }

    /**
     * 取消锁屏
     */
    public void cancelLockScreen() {
        // A keyguard lock tagged with the class name is created and disabled, then kept in
        // mHeldKeyguardLock so onDestroy can re-enable it.
        if(!mIsUnLockScreen) {
            KeyguardManager mKeyguardManager;
            KeyguardManager.KeyguardLock mKeyguardLock;  
            mKeyguardManager = (KeyguardManager)this.getSystemService(Context.KEYGUARD_SERVICE);  
            mKeyguardLock = mKeyguardManager.newKeyguardLock(this.getClass().getName());  
            mKeyguardLock.disableKeyguard();  
            mHeldKeyguardLock = mKeyguardLock;
            mIsUnLockScreen = true;
        }
    }

}
