/*
 * Plays one local recorded file into a SurfaceView through FilePlayBusiness, with pause and
 * resume, seeking, snapshot capture and a sound toggle. onCreate reads the index, count and path
 * from the intent extras, and onResume starts playback shortly afterwards when the play status is
 * 0. A background AsyncTask wakes every 200 ms and publishes progress, so updatePlayProgress runs
 * on the UI thread to refresh the time text and seek bar and to auto-hide the controls. The code
 * treats status 0 as not started, 1 as playing and 2 as paused. A failed start, the end of the
 * file, the back key and the title back button all open ImagesViewActivity and finish this screen.
 */
package com.pelnezo.ivms8700.images.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.utils.StringUtil;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.base.FilePlayBusiness;
import com.pelnezo.ivms8700.home.base.BaseActivity;
import com.pelnezo.ivms8700.widget.Toaster;

import java.io.IOException;
import java.util.Calendar;

/**
 * <p>
 * Description: [本地播放界面]<br/>
 */
public class LocalPlayActivity extends BaseActivity implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, Animation.AnimationListener {
    // 回放文件在ImageViewActivity中的位置
    public static final String CURRENT_INDEX_KEY = "current_index";
    
    // 文件总数ImageViewActivity
    public static final String ALL_COUNT_KEY = "all_count";
    
    // 待播放文件的完整路径
    public static final String FILE_PATH_KEY = "file_path";
    
    /**
     * Sleep between progress ticks of LocalPlayTask in ms, about five UI refreshes per second.
     */
    private static final int TASK_LOOP_INTERVAL = 200;
    /**
     * Controls hide once 10,000 ms pass with no touch; the check runs only on task ticks, so
     * hiding can come up to one tick later.
     */
    private static final int HIDE_TIMEOUT_IN_MS = 10 * 1000;
    /**
     * Portrait play window height as a share of screen width (4:3), e.g. 720 px wide gives 540 px.
     */
    private static final float SURFACEVIEW_RATIO = (float) 0.75;
    /**
     * Length in ms of the capture flash fade from alpha 1 to 0.
     */
    private static final int ANIMATION_DURATION = 300;
    /**
     * Changed only by showViews and hideViews; onRootLayoutClick uses it to toggle.
     */
    private boolean mIsViewsHidden = false;
    /**
     * True while the user drags the seek bar, so progress ticks update the time text but leave the
     * thumb where the finger is.
     */
    private boolean mSeekbarStartTouch = false;
    
    /**
     * Navigation bar height from the layout, read once in findViews before any layoutViews call;
     * landscape sets half of it and portrait restores it.
     */
    private int mTitlePortraitHeight;
    /**
     * Shown as the first number of the "index/count" title; backImageViewActivity sends it minus
     * one, and each successful capture adds one.
     */
    private int mCurrentIndex;
    private int mAllCount;
    /**
     * Stays null if the intent carries no extras.
     */
    private String mFilePath;

    private Handler mHandler;

    private ImageView mFlashView;

    /**
     * Created by each successful startPlay and cancelled and cleared in stopPlay.
     */
    private LocalPlayTask mPlayTask;

    /**
     * Holds the playback state that every button handler and lifecycle method reads through
     * getPlayStatus.
     */
    private FilePlayBusiness mPlayBusiness = new FilePlayBusiness();

    /**
     * Set only when onPause pauses a playing file, so onResume resumes only a pause it caused and
     * leaves a user pause alone.
     */
    private boolean mPausedInBackground = false;

    // 正在拍照
    private boolean mIsCapturing = false;
    /**
     * Fade used for the capture flash; the animation listener shows mFlashView at start and hides
     * it at the end.
     */
    private final Animation mFlashAnimation = new AlphaAnimation(1, 0);
    /**
     * One player reused for every shutter sound; takePictureSound resets it before each use.
     */
    private final MediaPlayer mMediaPlayer = new MediaPlayer();

    /**
     * Wall-clock time of the last touch; updatePlayProgress compares against it for auto-hide.
     */
    private long mStartTimeInMillis;
    /**
     * Seek bar maximum, replaced in startPlay by the file length; the initial 1 keeps the ratio in
     * onStopTrackingTouch finite before that.
     */
    private int mProgressBarMaxValue = 1;

    private RelativeLayout mRootLayout;
    private SurfaceView mSurfaceView;
    private RelativeLayout mNavigationBarLayout;
    private LinearLayout mProgressBarLayout;
    private LinearLayout mToolbarLayout;
    RelativeLayout mPlayWindowLayout;
    /**
     * Spacer layouts in the toolbar: INVISIBLE in landscape, GONE in portrait.
     */
    private LinearLayout mToolbarBlankLayoutLeft;
    private LinearLayout mToolbarBlankLayoutRight;

    private TextView mPlayedTimeTextView;
    private TextView mTotalTimeTextView;
    private SeekBar mProgressBar;
    private Button mPauseButton;
    private Button mSoundButton;
    private Button mStartPlayButton;
    private Button mCaptureButton;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.localplay_activity);
        // Must run before findViews, which writes the "index/count" text into the mTitle bound
        // here.
        intiTitleView();
        
        // Without extras, index and count stay 0 and the path stays null, so startPlay is given a
        // null path.
        Bundle bundle = this.getIntent().getExtras();
        if (null != bundle) {
            mCurrentIndex = bundle
                    .getInt(LocalPlayActivity.CURRENT_INDEX_KEY);
            mAllCount = bundle.getInt(LocalPlayActivity.ALL_COUNT_KEY);
            mFilePath = bundle
                    .getString(LocalPlayActivity.FILE_PATH_KEY);
        }
        mFlashAnimation.setDuration(ANIMATION_DURATION);
        // Created on the UI thread, so runnables posted from onResume run there.
        mHandler = new Handler();
        findViews();
        setListeners();
        // Starts the auto-hide countdown from creation time.
        resetStartTime();
        
        //注册了一个对于电话的广播
        IntentFilter unReadFilter = new IntentFilter("com.pelnezo.ivms8700.phone_state");
        // Registered for the activity's whole life and unregistered in onDestroy.
        registerReceiver(mPhoneBroadcastReceiver, unReadFilter);
    }
    
    /**
     * Binds the title text and back view inherited from BaseActivity and hides the title operation
     * view; findViews later overwrites this title with the index text.
     */
    private void intiTitleView() {
        mTitle  = (TextView) this.findViewById(R.id.title_title);
        mTitle.setText(R.string.tx_img_manage);
        
        mBack  = this.findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        
        View mOperation = this.findViewById(R.id.title_operation);
        mOperation.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applies the orientation layout each time the activity becomes visible.
        layoutViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With nothing started, the start is posted 20 ms later on the handler instead of running
        // inline; if it fails, the activity returns to the image list.
        if (mPlayBusiness.getPlayStatus() == 0) {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    if (!startPlay()) {
                        backImageViewActivity();
                    }
                }
            }, 20);
        } else if (mPausedInBackground) {
            // Resumes only a pause made by onPause; the flag is then cleared.
            this.resumePlay();
            mPausedInBackground = false;
        }
    }

    @Override
    protected void onPause() {
        // Only a playing file is paused here; a paused or stopped one is left as it is.
        if (1 == mPlayBusiness.getPlayStatus()) {
            pausePlay();
            mPausedInBackground = true;
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops any started file and its progress task before the receiver is unregistered.
        if (mPlayBusiness.getPlayStatus() != 0) {
            stopPlay();
            mPausedInBackground = false;
        }
        
        //注销 注册
        unregisterReceiver(mPhoneBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sets the window flags and the progress bar position rule for the new orientation;
        // layoutViews then reapplies them together with the title and play window sizes.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mProgressBarLayout
                    .getLayoutParams();
            params.addRule(RelativeLayout.BELOW,
                    R.id.localplay_navigationbar_layout);
        } else {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mProgressBarLayout
                    .getLayoutParams();
            params.addRule(RelativeLayout.BELOW,
                    R.id.localplay_playwindow_layout);
        }
        layoutViews();
    }

    /**
     * [重置计时器]<br/>
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The activity sees every touch before its children, so any touch, even one a button
        // consumes, restarts the auto-hide countdown.
        resetStartTime();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * [重置计时器]<br/>
     */
    private void resetStartTime() {
        mStartTimeInMillis = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * [发现并初始化控件]<br/>
     */
    private void findViews() {
        mPlayedTimeTextView = (TextView) findViewById(R.id.localplay_played_time_textview);
        mTotalTimeTextView = (TextView) findViewById(R.id.localplay_total_time_textview);

        mProgressBar = (SeekBar) findViewById(R.id.localplay_progress_seekbar);

        mRootLayout = (RelativeLayout) findViewById(R.id.localplay_root_layout);
        mSurfaceView = (SurfaceView) findViewById(R.id.localplay_surfaceview);
        mFlashView = (ImageView) findViewById(R.id.localplay_flash_imageview);

        mStartPlayButton = (Button) findViewById(R.id.localplay_startplaybtn);
        mPauseButton = (Button) findViewById(R.id.localplay_play_pause_btn);
        mCaptureButton = (Button) findViewById(R.id.localplay_capture_btn);
        mSoundButton = (Button) findViewById(R.id.localplay_sound_btn);
        mNavigationBarLayout = (RelativeLayout) findViewById(R.id.localplay_navigationbar_layout);
        mProgressBarLayout = (LinearLayout) findViewById(R.id.localplay_progress_layout);
        mToolbarLayout = (LinearLayout) findViewById(R.id.localplay_toolbar_layout);
        mPlayWindowLayout = (RelativeLayout) findViewById(R.id.localplay_playwindow_layout);
        mToolbarBlankLayoutLeft = (LinearLayout) findViewById(R.id.localplay_toolbar_blank_layout_left);
        mToolbarBlankLayoutRight = (LinearLayout) findViewById(R.id.localplay_toolbar_blank_layout_right);
        
        // E.g. index 3 and count 10 give "3/10".
        String title = String
                .format("%d/%d", mCurrentIndex, mAllCount);
        mTitle.setText(title);
        RelativeLayout.LayoutParams titlebarLayoutParam = (RelativeLayout.LayoutParams) mNavigationBarLayout
                .getLayoutParams();
        // Read here in onCreate, before onStart's layoutViews changes the height.
        mTitlePortraitHeight = titlebarLayoutParam.height;
    }

    /**
     * [为按钮注册监听事件]<br/>
     */
    private void setListeners() {
        mBack.setOnClickListener(this);
        mStartPlayButton.setOnClickListener(this);
        mStartPlayButton.setOnClickListener(this);
        mPauseButton.setOnClickListener(this);
        mCaptureButton.setOnClickListener(this);
        mSoundButton.setOnClickListener(this);
        // A tap on the root layout toggles the controls through onRootLayoutClick.
        mRootLayout.setOnClickListener(this);
        mProgressBar.setOnSeekBarChangeListener(this);
        mFlashAnimation.setAnimationListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        
        // When the file ends, the screen returns to the image list through playbackFinished.
        mPlayBusiness.SetFilePlayEndListener(new FilePlayBusiness.onFilePlayEndListener() {
            
            @Override
            public void onFilePlayEnd() {
                playbackFinished();
            }
        });
    }

    /**
     * [根据屏幕方向布局界面控件]<br/>
     */
    private void layoutViews() {
        // Landscape: fullscreen, half-height title bar, back view hidden, progress bar under the
        // navigation bar, play window filling its parent.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) mNavigationBarLayout
                    .getLayoutParams();
            titleLayoutParams.height = mTitlePortraitHeight / 2;
            this.mBack.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mProgressBarLayout
                    .getLayoutParams();
            params.addRule(RelativeLayout.BELOW,
                    R.id.localplay_navigationbar_layout);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayWindowLayout
                    .getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            mPlayWindowLayout.setLayoutParams(layoutParams);

            mToolbarBlankLayoutLeft.setVisibility(View.INVISIBLE);
            mToolbarBlankLayoutRight.setVisibility(View.INVISIBLE);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait: non-fullscreen, full-height title bar with the back view, 4:3 play window,
            // and progress bar under the play window.
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) mNavigationBarLayout
                    .getLayoutParams();
            titleLayoutParams.height = mTitlePortraitHeight;
            this.mBack.setVisibility(View.VISIBLE);

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // 播放窗口是宽高比4:3
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayWindowLayout
                    .getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            // Height from the current screen width, e.g. 1080 px wide gives 810 px.
            layoutParams.height = (int) (SURFACEVIEW_RATIO * dm.widthPixels);
            mPlayWindowLayout.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mProgressBarLayout
                    .getLayoutParams();
            params.addRule(RelativeLayout.BELOW,
                    R.id.localplay_playwindow_layout);

            mToolbarBlankLayoutLeft.setVisibility(View.GONE);
            mToolbarBlankLayoutRight.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view id; ids not listed here are ignored.
        switch (v.getId()) {
        case R.id.title_back:
            onBackButtonClick();
            break;
        case R.id.localplay_root_layout:
            onRootLayoutClick();
            break;
        case R.id.localplay_startplaybtn:
            onStartPlayButtonClick();
            break;
        case R.id.localplay_capture_btn:
            onCaptureButtonClick();
            break;
        case R.id.localplay_play_pause_btn:
            onPauseButtonClick();
            break;
        case R.id.localplay_sound_btn:
            onSoundButtonClick();
            break;
        default:
            break;
        }
    }

    /**
     * [按下返回按钮]<br/>
     */
    private void onBackButtonClick() {
        backImageViewActivity();
    }

    /**
     * [按下开始播放按钮]<br/>
     */
    private void onStartPlayButtonClick() {
        // Status 2 resumes where playback stopped; any other status starts the file again through
        // startPlay.
        if (2 == mPlayBusiness.getPlayStatus()) {
            this.resumePlay();
        } else {
            startPlay();
        }
    }

    /**
     * [按下暂停按钮]<br/>
     */
    private void onPauseButtonClick() {
        // Toggles between playing and paused; status 0 does nothing.
        if (1 == mPlayBusiness.getPlayStatus()) {
            pausePlay();
        } else if (2 == mPlayBusiness
                .getPlayStatus()) {
            resumePlay();
        }
    }

    /**
     * [按下抓拍按钮]<br/>
     */
    private void onCaptureButtonClick() {
        // Capture needs an open file and no capture in progress; the flag is set and cleared
        // around the call to capturePictrue.
        if (0 != mPlayBusiness
                .getPlayStatus() && !mIsCapturing) {
            mIsCapturing = true;
            boolean result = mPlayBusiness.capturePictrue();
            mIsCapturing = false;
            // On success both title numbers go up by one, e.g. "3/10" becomes "4/11"; on failure a
            // toast is shown.
            if (result) {
                String title = String.format("%d/%d", 
                        ++mCurrentIndex, ++mAllCount);
                mTitle.setText(title);
            } else {
                Toaster.showLong(LocalPlayActivity.this, R.string.tx_capture_fail);
            }
            // The flash and shutter sound play whether or not the capture succeeded.
            mFlashView.startAnimation(mFlashAnimation);
            
            // 播放拍照声音
            takePictureSound();
        }
    }

    /**
     * [按下声音按钮]<br/>
     */
    private void onSoundButtonClick() {
        // The selected state mirrors sound on; it flips only when the open or close call succeeds.
        if (mSoundButton.isSelected()) {
            if (mPlayBusiness.closeSound()) {
                mSoundButton.setSelected(false);
            }
        } else {
            if (mPlayBusiness.openSound()) {
                mSoundButton.setSelected(true);
            }
        }
    }

    /**
     * [按下播放区域]<br/>
     */
    private void onRootLayoutClick() {
        // Tapping the play area toggles between hiding and showing the controls.
        if (!mIsViewsHidden) {
            hideViews();
        } else {
            showViews();
        }
    }

    /**
     * [显示界面控件]<br/>
     */
    private void showViews() {
        mNavigationBarLayout.setVisibility(View.VISIBLE);
        mProgressBarLayout.setVisibility(View.VISIBLE);
        mToolbarLayout.setVisibility(View.VISIBLE);
        mIsViewsHidden = false;
        // Background is white with controls shown and black with them hidden.
        mRootLayout.setBackgroundColor(getResources().getColor(R.color.list_bg_white));
    }

    /**
     * [隐藏界面控件]<br/>
     */
    private void hideViews() {
        mNavigationBarLayout.setVisibility(View.GONE);
        mProgressBarLayout.setVisibility(View.GONE);
        mToolbarLayout.setVisibility(View.GONE);
        mIsViewsHidden = true;
        mRootLayout.setBackgroundColor(getResources().getColor(R.color.black));
    }

    /**
     * [开始播放]<br/>
     * @return
     */
    private boolean startPlay() {
        boolean started = false;
        // On failure a toast is shown and false returned; onResume then leaves for the image list.
        if (!mPlayBusiness.startPlay(mFilePath,
                mSurfaceView.getHolder())) {
            Toast.makeText(LocalPlayActivity.this,
                    R.string.tx_PlayFail, Toast.LENGTH_SHORT).show();
        } else {
            // Toggles sound from the current button state; with the button unselected after
            // creation, this turns sound on.
            onSoundButtonClick();

            // The file length, cast to int, sets both the seek bar maximum and the total time
            // text, which getTimeString reads as seconds.
            mProgressBarMaxValue = (int) mPlayBusiness.getFileTime();
            mTotalTimeTextView
                    .setText(getTimeString(mProgressBarMaxValue));
            mProgressBar.setMax(mProgressBarMaxValue);
            playbackStatusChanged();
            mPlayTask = new LocalPlayTask();
            // Runs on the thread pool executor, so the loop does not tie up the default serial
            // executor.
            mPlayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            started = true;
        }
        
        return started;
    }

    /**
     * [停止播放]<br/>
     */
    private void stopPlay() {
        if (null != mPlayTask) {
            // cancel(false) does not interrupt the sleep; the loop ends at its next isCancelled
            // check, within one 200 ms tick.
            mPlayTask.cancel(false);
            mPlayTask = null;
        }
        // The player is stopped and the controls updated only if a file was started.
        if (mPlayBusiness.getPlayStatus() != 0) {
            mPlayBusiness.stop();
            playbackStatusChanged();
        }
    }
    
    
    /**
     * 暂停播放 状态变化
     */
    private void pausePlay() {
        // The controls update only when the pause call succeeds.
        if (mPlayBusiness.pause()) {
            playbackStatusChanged();
        }
    }

    
    /**
     * 恢复播放 状态变化
     */
    private void resumePlay() {
        // The controls update only when the resume call succeeds.
        if (mPlayBusiness.resume()) {
            playbackStatusChanged();
        }
    }

    /**
     * [播放状态变化]<br/>
     */
    private void playbackStatusChanged() {
        // Status 0 shows the start button and hides the time texts; 1 hides the start button,
        // shows the times and enables capture and sound; 2 shows the start button, selects pause
        // and disables capture and sound.
        switch (mPlayBusiness.getPlayStatus()) {
        case 0:
            mStartPlayButton.setVisibility(View.VISIBLE);
            mPlayedTimeTextView.setVisibility(View.INVISIBLE);
            mTotalTimeTextView.setVisibility(View.INVISIBLE);
            mPauseButton.setSelected(false);
            break;
        case 1:
            mStartPlayButton.setVisibility(View.INVISIBLE);
            mPlayedTimeTextView.setVisibility(View.VISIBLE);
            mTotalTimeTextView.setVisibility(View.VISIBLE);
            mPauseButton.setSelected(false);
            mCaptureButton.setEnabled(true);
            mSoundButton.setEnabled(true);
            break;
        case 2:
            mStartPlayButton.setVisibility(View.VISIBLE);
            mPauseButton.setSelected(true);
            mCaptureButton.setEnabled(false);
            mSoundButton.setEnabled(false);
            break;
        default:
            break;
        }
    }

    /**
     * [更新播放进度]<br/>
     */
    private void updatePlayProgress() {
        // Only status 1 refreshes the time and seek bar, so a paused file keeps its last values.
        if (1 == mPlayBusiness
                .getPlayStatus()) {
            int playedTime = mPlayBusiness.getPlayedTime();
            String timeString = getTimeString(playedTime);
            mPlayedTimeTextView.setText(timeString);
            if (!this.mSeekbarStartTouch) {
                mProgressBar.setProgress((int) playedTime);
            }
        }
        
        // 隐藏播放控件
        if (!mIsViewsHidden) {
            long timeNow = Calendar.getInstance().getTimeInMillis();
            // E.g. last touch at t, and the first tick at or after t + 10,000 ms hides the
            // controls.
            if (timeNow - mStartTimeInMillis >= HIDE_TIMEOUT_IN_MS) {
                hideViews();
            }
        }
    }

    /**
     * [播放结束]<br/>
     */
    private void playbackFinished() {
        backImageViewActivity();
    }

    /**
     * [根据播放时间生成指定格式的字符串]<br/>
     * @param playedTime
     * @return
     */
    private String getTimeString(long playedTime) {
        // Splits seconds into hours, minutes and seconds, e.g. 3725 gives 1, 2, 5 and "01:02:05".
        int hours = (int) (playedTime / (60 * 60));
        int minutes = ((int) (playedTime % (60 * 60)) / 60);
        int seconds = ((int) (playedTime % (60 * 60)) % 60);
        return String
                .format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mSeekbarStartTouch = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks by fraction of the file, e.g. progress 30 of maximum 120 sends 0.25.
        int progress = mProgressBar.getProgress();
        mPlayBusiness.setPlayProgress(progress * 1.0 / mProgressBarMaxValue);
        try {
            // Sleeps 400 ms on the UI thread before clearing the drag flag; progress ticks cannot
            // run on that thread during the sleep.
            Thread.sleep(400);
        } catch (InterruptedException e) {
        }
        mSeekbarStartTouch = false;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The flash view is visible only while the fade runs.
        mFlashView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        mFlashView.setVisibility(View.VISIBLE);
    }

    /**
     * [播放抓拍的声音]<br/>
     */
    private void takePictureSound() {
        AssetFileDescriptor file = null;
        try {
            // Reset puts the shared player back to idle so setDataSource can be called again for
            // each capture.
            mMediaPlayer.reset();
            // The raw resource descriptor is closed in the finally block; any error is printed and
            // the sound is skipped.
            file = getResources().openRawResourceFd(R.raw.paizhao);
            mMediaPlayer.setDataSource(file.getFileDescriptor(),
                    file.getStartOffset(), file.getLength());
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * [定时刷新播放进度的任务]<br/>
     */
    private class LocalPlayTask extends AsyncTask<Void, Void, Void> {

        /**
         * [后台任务执行体]<br/>
         * @param params
         * @return
         */
        @Override
        protected Void doInBackground(Void... params) {
            // Cancellation is checked both before and after the sleep, so a cancel during the
            // sleep publishes nothing more.
            while (!isCancelled()) {
                try {
                    Thread.sleep(TASK_LOOP_INTERVAL);
                } catch (InterruptedException e) {
                }
                if (isCancelled()) {
                    break;
                }
                // publishProgress hands each tick to onProgressUpdate on the UI thread.
                publishProgress();
            }
            return null;
        }

        /**
         * [后台任务进度改变时用于更新界面]<br/>
         * @param progress
         */
        @Override
        protected void onProgressUpdate(final Void... progress) {
            // Runs on the UI thread, where it can touch views and read the play status.
            updatePlayProgress();
        }

    }
    
    /**
     * 返回键 处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The back key opens the image list instead of only finishing; other keys go to the
        // default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            backImageViewActivity();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        
        return result;
    }
    
    /**
     * 返回 ImagesViewActivity
     */
    private void backImageViewActivity() {
        Bundle bundle = new Bundle();
        // Sends the index minus one, e.g. "3/10" sends 2, then starts the image list and finishes
        // this activity.
        bundle.putInt("current_image_index", mCurrentIndex - 1);
        Intent intent = new Intent(LocalPlayActivity.this, ImagesViewActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }
    
    // 电话广播
    private BroadcastReceiver mPhoneBroadcastReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to the phone state action: it closes sound and clears the sound button's
            // selected state when closing succeeds.
            if (!StringUtil.isStrEmpty(intent.getAction())) {
                if (intent.getAction().equals("com.pelnezo.ivms8700.phone_state")) {
                    //电话 来了
                    if (null != mPlayBusiness) {
                        boolean result = mPlayBusiness.closeSound();
                        if (result && null != mSoundButton) {
                            mSoundButton.setSelected(false);
                        }
                    }
                }
                
            }
        }
    };
    
}
