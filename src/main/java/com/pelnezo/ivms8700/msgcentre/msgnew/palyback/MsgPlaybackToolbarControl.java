/*
 * Builds the toolbar items for the playback screen in two parallel lists, one for portrait and one
 * for landscape, lays them out in the given ToolbarContainer, and creates one control object per
 * button. The constructor's call order matters: the lists must be filled before createToolbar
 * divides the screen width by their size, and findViews must set mToolbar before
 * initToolbarBtnControl hands it to the button controls. Later, updateToolbar rebuilds the layout
 * when the orientation changes. updateToolbarState copies one window's status into the record,
 * sound and pause/resume controls.
 */
package com.pelnezo.ivms8700.msgcentre.msgnew.palyback;

import android.view.View;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.Toolbar.ActionImageButton;
import com.pelnezo.ivms8700.widget.Toolbar.ItemData;
import com.pelnezo.ivms8700.widget.Toolbar.OnItemClickListener;
import com.pelnezo.ivms8700.widget.ToolbarContainer;
import com.pelnezo.ivms8700.widget.WindowStruct;
import com.pelnezo.ivms8700.widget.WindowStruct.WindowStatusEnum;

import java.util.ArrayList;

/**
 * 回放Toolbar处理类
 */
public class MsgPlaybackToolbarControl {
    /** 下方TOOLbar **/
    public ArrayList<Toolbar.ItemData> mItemDataList = new ArrayList<Toolbar.ItemData>();
    /** 横屏TOOLbar **/
    public ArrayList<Toolbar.ItemData> mLandItemDataList = new ArrayList<Toolbar.ItemData>();
    private MsgPlayBackActivity mPlayBackActivity;
    private Toolbar mToolbar;
    /** 包含Toolbar及背景的容器 */
    private ToolbarContainer mToolbarContainer;

    private MsgPlaybackCapturePicControl mCaptureControl;
    private MsgPlaybackRecordControl mRecordControl;
    private MsgPlaybackSoundControl mSoundControl;
    private MsgPlaybackEnlargeControl mEnlageControl;
    private MsgPlaybackPauseResumeControl mPauseResumeControl;
    private MsgPlaybackSpeedControl mSpeedControl;

    public MsgPlaybackToolbarControl(MsgPlayBackActivity hdActivity, ToolbarContainer container) {
        mPlayBackActivity = hdActivity;
        mToolbarContainer = container;
        // The order must stay as it is: data, then view references, then layout, then listener,
        // then button controls.
        loadToolBarData();
        findViews();
        createToolbar();
        setListeners();
        initToolbarBtnControl();
    }

    /** 加载竖屏及横屏 ToolBar 数据 **/
    private void loadToolBarData() {
        mItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.CAPTURE_PIC, R.drawable.liveview_capturepic_selector));
        mItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.RECORD, R.drawable.playback_cut_s));
        mItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.PLAY_PAUSE, R.drawable.playback_playpause_s));
        mItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.PLAY_SPEED, R.drawable.playback_speed_one_s));
        mItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.SOUND, R.drawable.liveview_sound_selector));
        mItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.ENLARGE, R.drawable.liveview_enlarge_selector));

        // Each landscape entry uses a fullscreen or landscape drawable for the same action at the
        // same position as in mItemDataList.
        mLandItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.CAPTURE_PIC,
                R.drawable.landscape_capturepic_selector));// 截屏
        mLandItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.RECORD,
                R.drawable.fullscreen_playback_cut_s));// 录像
        mLandItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.PLAY_PAUSE,
                R.drawable.fullscreen_playback_playpause_s));// 回放/暂停
        mLandItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.PLAY_SPEED,
                R.drawable.fullscreen_playback_speed_one_s));// 速度
        mLandItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.SOUND,
                R.drawable.landscape_sound_selector));// 声音
        mLandItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.ENLARGE,
                R.drawable.landscape_enlarge_selector));// 放大
    }

    private void findViews() {
        // 设置ToolbarContainer的各个子控件的引用
        mToolbarContainer.findViews();
        // 获得Toolbar引用
        mToolbar = mToolbarContainer.getToolbar();
    }

    /** 更新Toolbar状态 **/
    public void updateToolbar(boolean isFullScreen) {
        // True selects the landscape layout; false rebuilds the portrait one.
        if (isFullScreen) {
            // 展开后更新Toolbar状态
            createLandScapeToolbar();
        } else {
            // 折叠后更新Toolbar状态
            createToolbar();
        }
    }

    /** 创建Toolbar **/
    private void createToolbar() {
        mToolbarContainer.getToolBarRightControler().setVisibility(View.VISIBLE);
        mToolbarContainer.getToolBarLeftControler().setVisibility(View.VISIBLE);
        mToolbarContainer.setBackgroundResource(R.drawable.toolbar_bg);
        // The item count is capped at Toolbar.MAX_ITEMCOUNT_ONE_SHEET, and num is used as a
        // divisor, so mItemDataList must not be empty here.
        int num = mItemDataList.size() > Toolbar.MAX_ITEMCOUNT_ONE_SHEET ? Toolbar.MAX_ITEMCOUNT_ONE_SHEET
                : mItemDataList.size();
        // Each button gets an equal share of the screen width; for example, 1080 px across 6 items
        // gives 180 px per button.
        int width = mPlayBackActivity.getResources().getDisplayMetrics().widthPixels / (num);
        // The portrait list goes first and the landscape list second; createLandScapeToolbar
        // passes them the other way round.
        mToolbarContainer.getToolbar().createToolbar(mItemDataList, mLandItemDataList, width);
    }

    /** 创建横屏Toolbar **/
    private void createLandScapeToolbar() {
        // INVISIBLE hides the side controls but keeps their space in the layout, unlike GONE.
        mToolbarContainer.getToolBarRightControler().setVisibility(View.INVISIBLE);
        mToolbarContainer.getToolBarLeftControler().setVisibility(View.INVISIBLE);
        // 0x00000000 is fully transparent ARGB, so the containing views show nothing behind the
        // landscape toolbar background set below.
        mToolbarContainer.getRootView().getRootView().getRootView().getRootView().setBackgroundColor(0x00000000);
        mToolbarContainer.getRootView().getRootView().getRootView().setBackgroundColor(0x00000000);
        mToolbarContainer.getRootView().getRootView().setBackgroundColor(0x00000000);
        mToolbarContainer.getRootView().setBackgroundColor(0x00000000);
        mToolbarContainer.setBackgroundResource(R.drawable.toolbar_landscape_bg);
        // The width is divided by the item count plus two and is not capped; for example, 1080 px
        // / (6 + 2) = 135 px per button, so the buttons fill six of eight equal slots.
        int width = mPlayBackActivity.getResources().getDisplayMetrics().widthPixels / (mLandItemDataList.size() + 2);
        mToolbarContainer.getToolbar().createToolbar(mLandItemDataList, mItemDataList, width);
    }

    private void setListeners() {
        // 设置ToolBar点击事件
        OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

            @Override
            public void onItemClick(ActionImageButton imageButton) {
                // STOP_ALL is the only action this listener acts on; every other action hits
                // default and does nothing here.
                switch (imageButton.getItemData().getActionID()) {
                case STOP_ALL:// 停止所有播放
                    mPlayBackActivity.getWindowGroupControl().stopAllPlayback(true);
                    break;
                default:
                    break;
                }
            }
        };
        mToolbarContainer.getToolbar().addListener(mOnItemClickListener);
    }

    /** 初始化各个按钮控制对象 **/
    private void initToolbarBtnControl() {
        // Every control gets the same activity and the cached mToolbar, so findViews must already
        // have run.
        mCaptureControl = new MsgPlaybackCapturePicControl(mPlayBackActivity, mToolbar);
        mRecordControl = new MsgPlaybackRecordControl(mPlayBackActivity, mToolbar);
        mPauseResumeControl = new MsgPlaybackPauseResumeControl(mPlayBackActivity, mToolbar);
        mSpeedControl = new MsgPlaybackSpeedControl(mPlayBackActivity, mToolbar);
        mSoundControl = new MsgPlaybackSoundControl(mPlayBackActivity, mToolbar);
        mEnlageControl = new MsgPlaybackEnlargeControl(mPlayBackActivity, mToolbar);
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public MsgPlaybackCapturePicControl getCaptureControl() {
        return mCaptureControl;
    }

    public MsgPlaybackRecordControl getRecordControl() {
        return mRecordControl;
    }

    public MsgPlaybackEnlargeControl getEnlageControl() {
        return mEnlageControl;
    }

    public MsgPlaybackSoundControl getSoundControl() {
        return mSoundControl;
    }

    public ArrayList<ItemData> getItemDataList() {
        return mItemDataList;
    }

    public ArrayList<ItemData> getItemDataListLand() {
        return mLandItemDataList;
    }

    public MsgPlaybackSpeedControl getSpeedControl() {
        return mSpeedControl;
    }

    /**
     * Enabling and disabling all buttons is delegated to the pause/resume control.
     */
    public void allToolbarEnable() {
        mPauseResumeControl.allToolbarEnable();
    }

    public void allToolbarUnable() {
        mPauseResumeControl.allToolbarUnable();
    }

    public void updateToolbarState(WindowStruct curWS) {
        // Recording is shown as active only when the window is PLAYING or PAUSE and its last
        // channel reports recording; a window in any other status with a recording channel still
        // gets false.
        if ((curWS.getWindowStatus() == WindowStatusEnum.PLAYING || curWS.getWindowStatus() == WindowStatusEnum.PAUSE)
                && curWS.getLastChannel().isRecording()) {
            mRecordControl.setRecordStatus(curWS, true);
        } else {
            mRecordControl.setRecordStatus(curWS, false);
        }
        // 更新声音状态
        mSoundControl.changeSoundState(curWS);
        // 更新播放暂停状态
        mPauseResumeControl.setPauseResumeStatus(curWS);
    }

}
