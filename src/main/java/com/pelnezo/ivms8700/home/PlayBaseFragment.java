/*
 * Fragment counterpart of the playback base activity, holding the same landscape-bar flag,
 * auto-hide task, wake lock and keyguard lock, but reaching system services through getActivity().
 * Lifecycle callbacks start or stop the hide task according to the application's landscape state,
 * and onDestroy both stops it and re-enables any keyguard disabled by cancelLockScreen. A touch
 * listener set on the fragment's root view hides the soft keyboard without consuming touches.
 * Subclasses must supply the currently handled Camera through the abstract getter and setter.
 */
package com.pelnezo.ivms8700.home;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.home.base.BaseFragment;
import com.pelnezo.ivms8700.playback.ConstantPlayBack;
import com.pelnezo.ivms8700.resource.bean.Camera;

/**
 * 视频播放相关的Fragment的基类。<br>
 * 
 */
public abstract class PlayBaseFragment extends BaseFragment {
    /**
     * True while the landscape bar counts as shown; set only by showLandscapebar when a hide task
     * exists, cleared by hideLandscapebar and by the task's callback.
     */
    protected boolean mIsLandscapeShow = false;// 标志横屏时title是否显示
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

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getActivity() is called here, so onCreate relies on the fragment already being attached;
        // the lock is built before super.onCreate so the screen-on methods never see a null lock.
        mPowerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, getClass().getName());

        // The default listener restarts the auto-hide timing through resetActionTimeLand;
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            // Only ACTION_DOWN with a focused view that has a window token hides the keyboard;
            // returning false leaves the touch for the view's own handling.
            view.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (getActivity().getCurrentFocus() != null) {
                            if (getActivity().getCurrentFocus().getWindowToken() != null) {
                                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                    }

                    return false;
                }
            });
        }
    }

    /**
     * 
     * 获取当前操作的Camera对象<BR>
     */
    public abstract Camera getCurrentHandleCamera();

    /**
     * 
     * 设置当前操作的Camera对象<BR>
     * 
     * @param camera
     */
    public abstract void setCurrentHandleCamera(Camera camera);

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
    public void onResume() {
        if (MyApplication.getInstance().getScreenInitControl().isLandScape()) {
            startLandbarHideTask();
        }
        super.onResume();

    }

    @Override
    public void onPause() {
        // Pause stops the task only while the application reports landscape.
        if (MyApplication.getInstance().getScreenInitControl().isLandScape()) {
            stopLandbarHideTask();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Re-enables the keyguard disabled by cancelLockScreen and resets the guard, so the lock
        // screen comes back once this fragment is destroyed.
        if (mHeldKeyguardLock != null) {
            mHeldKeyguardLock.reenableKeyguard();
            mHeldKeyguardLock = null;
            mIsUnLockScreen = false;
        }
        // The fragment stops the hide task here on destroy, where the activity does the same in
        // finish, again only while landscape.
        if (MyApplication.getInstance().getScreenInitControl().isLandScape()) {
            stopLandbarHideTask();
        }
        super.onDestroy();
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
        // Creating the task only when none exists keeps a single hide task when onResume and
        // onConfigurationChanged both call this; its onUpdate callback clears the flag.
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
            // dropped because an AsyncTask runs only once, so a restart needs a new instance.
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

    /**
     * 取消锁屏
     */
    public void cancelLockScreen() {
        if(!mIsUnLockScreen) {
            FragmentActivity activity = getActivity();
            // Without an attached activity nothing happens and mIsUnLockScreen stays false, so a
            // later call can still disable the keyguard.
            if(activity != null) {
                KeyguardManager mKeyguardManager;
                KeyguardManager.KeyguardLock mKeyguardLock;  
                mKeyguardManager = (KeyguardManager)activity.getSystemService(Context.KEYGUARD_SERVICE);  
                mKeyguardLock = mKeyguardManager.newKeyguardLock(this.getClass().getName());  
                mKeyguardLock.disableKeyguard();  
                // The disabled lock is kept so onDestroy can re-enable it.
                mHeldKeyguardLock = mKeyguardLock;
                mIsUnLockScreen = true;
            }
        }
    }

}
