/*
 * Builds and drives the playback page's bottom toolbar. The constructor runs in a fixed order: it
 * fills a portrait and a landscape item list with the same six actions in the same order,
 * differing only in drawables. It then takes the toolbar from the container, lays out the portrait
 * bar, attaches a click listener, and creates one control object per button, each given the
 * fragment and the cached toolbar. Later, updateToolbar rebuilds the bar for the current
 * orientation. updateToolbarState pushes one window's status into the record, sound and
 * pause/resume controls, and the enable/disable calls go through the pause/resume control.
 */
package com.pelnezo.ivms8700.playback;

import android.graphics.Color;
import android.view.View;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.Toolbar.ActionImageButton;
import com.pelnezo.ivms8700.widget.Toolbar.ItemData;
import com.pelnezo.ivms8700.widget.Toolbar.OnItemClickListener;
import com.pelnezo.ivms8700.widget.ToolbarContainer;
import com.pelnezo.ivms8700.widget.WindowStruct;

import java.util.ArrayList;

/**
 * 功能：回看页面工具条控制类
 */
public class PlaybackToolbarControl
{

    /** 工具条 **/
    private Toolbar                mToolbar;

    // 竖屏数据列表
    public ArrayList<ItemData>     mItemDataList     = new ArrayList<ItemData>();
    // 横屏数据列表
    public ArrayList<ItemData>     mLandItemDataList = new ArrayList<ItemData>();

    /** 回看界面 **/
    private PlayBackFragment   mPlayBackFragment;

    /** 截图按钮控制类 **/
    private PlaybackCapturePicControl mCaptureControl;

    /** 录像按钮控制类 **/
    private PlaybackRecordControl  mRecordControl;

    /** 暂停/继续按钮控制类 **/
    private PlaybackPauseResumeControl mPauseResumeControl;

    /** 回放倍率按钮控制类 **/
    private PlaybackSpeedControl   mSpeedControl;

    /** 声音按钮控制类 **/
    private PlaybackSoundControl   mSoundControl;
    
    /** 放大按钮控制类 **/
    private PlaybackEnlargeControl mEnlageControl;
    
    /** 工具条容器 **/
    private ToolbarContainer mToolbarContainer;

    /***
     * 功能描述.构造方法
     *
     * @param remotePlaybackFragment
     * @param toolbarContainer
     *
     */
    public PlaybackToolbarControl(PlayBackFragment remotePlaybackFragment,
            ToolbarContainer toolbarContainer)
    {
        // The fragment supplies display metrics for item widths and the window group control used
        // by the click listener.
        this.mPlayBackFragment = remotePlaybackFragment;
        this.mToolbarContainer = toolbarContainer;

        // Data must be loaded before createToolbar, which divides the screen width by the item
        // count; with an empty list that division would throw.
        loadToolBarData();
        //初始化view对象
        findViews();
        //生成工具条
        createToolbar();
        //设置工具条监听
        setListeners();
        //初始化工具条控制对象
        initToolbarBtnControl();
    }

    /**
     * 
     * 功能描述<br>
     * 功能详细描述：初始化工具条数据
     */
    private void loadToolBarData()
    {

        // 添加截图按钮
        mItemDataList.add(new ItemData(Toolbar.ACTION_ENUM.CAPTURE_PIC,
                R.drawable.liveview_capturepic_selector));
        // 添加录像按钮
        mItemDataList.add(new ItemData(Toolbar.ACTION_ENUM.RECORD,
                R.drawable.playback_cut_s));
        // 添加暂停播放按钮
        mItemDataList.add(new ItemData(Toolbar.ACTION_ENUM.PLAY_PAUSE,
                R.drawable.playback_playpause_s));
        // Speed button, starting on its "one" drawable; the landscape list below adds the same
        // action at the same position.
        mItemDataList.add(new ItemData(Toolbar.ACTION_ENUM.PLAY_SPEED, R.drawable.playback_speed_one_s));
        // 添加声音控制按钮
        mItemDataList.add(new ItemData(Toolbar.ACTION_ENUM.SOUND,
                R.drawable.liveview_sound_selector));
        
        // 添加放大按钮
        mItemDataList.add(new ItemData(Toolbar.ACTION_ENUM.ENLARGE,
                R.drawable.liveview_enlarge_selector));
        
        // 添加截图按钮
        mLandItemDataList.add(new ItemData(Toolbar.ACTION_ENUM.CAPTURE_PIC,
                R.drawable.landscape_capturepic_selector));
        // 添加录像按钮
        mLandItemDataList.add(new ItemData(Toolbar.ACTION_ENUM.RECORD,
                R.drawable.fullscreen_playback_cut_s));
        // 添加暂停播放按钮
        mLandItemDataList.add(new ItemData(Toolbar.ACTION_ENUM.PLAY_PAUSE,
                R.drawable.fullscreen_playback_playpause_s));
        // After this method both lists hold six items; adding an action to only one list changes
        // the widths computed in createToolbar and createLandScapeToolbar differently.
        mLandItemDataList.add(new ItemData(Toolbar.ACTION_ENUM.PLAY_SPEED, R.drawable.fullscreen_playback_speed_one_s));
        // 添加声音按钮
        mLandItemDataList.add(new ItemData(Toolbar.ACTION_ENUM.SOUND,
                R.drawable.landscape_sound_selector));
        
        // 添加放大按钮
        mLandItemDataList.add(new ItemData(Toolbar.ACTION_ENUM.ENLARGE,
                R.drawable.landscape_enlarge_selector));
    }


    /**
     * 
     * 功能描述<br>
     * 功能详细描述：初始化view对象
     */
    private void findViews()
    {
        // The container resolves its views before the toolbar is cached. initToolbarBtnControl
        // hands mToolbar to every button control, so this must run before it.
        mToolbarContainer.findViews();
        mToolbar = mToolbarContainer.getToolbar();
    }

    /**
     * 
     * 功能描述<br>
     * 功能详细描述：更新工具条
     * 
     * @param isLandscape
     */
    public void updateToolbar(boolean isLandscape)
    {

        // Each branch passes both lists to the toolbar in swapped order, so the list for the new
        // orientation is always the first argument.
        if (isLandscape)
        {
            createLandScapeToolbar();
        } else
        {
            createToolbar();
        }
    }

    /**
     * 
     * 功能描述<br>
     * 功能详细描述：生成工具条
     */
    private void createToolbar()
    {
        // Restores the scroll buttons and the portrait background that createLandScapeToolbar
        // hides or replaces.
        mToolbarContainer.getToolBarRightControler()
                .setVisibility(View.VISIBLE);
        mToolbarContainer.getToolBarLeftControler().setVisibility(
                View.VISIBLE);
        mToolbarContainer
                .setBackgroundResource(R.drawable.toolbar_bg);

        // The count is capped at MAX_ITEMCOUNT_ONE_SHEET so that one sheet fills the screen width.
        // For example, on a 1080 px screen with a cap of 5, each item is 1080 / 5 = 216 px.
        // Integer division drops any remainder.
        int i = mItemDataList.size() > Toolbar.MAX_ITEMCOUNT_ONE_SHEET ? Toolbar.MAX_ITEMCOUNT_ONE_SHEET
                : mItemDataList.size();
        int itemWidth = mPlayBackFragment.getResources()
                .getDisplayMetrics().widthPixels / i;

        // The portrait list goes first and the landscape list second; createLandScapeToolbar
        // reverses this.
        mToolbarContainer.getToolbar().createToolbar(
                mItemDataList, mLandItemDataList, itemWidth);
    }

    /**
     * 
     * 功能描述<br>
     * 功能详细描述：生成横屏工具条
     */
    private void createLandScapeToolbar()
    {
        // 更新工具栏前，隐藏左右滚动按钮
        mToolbarContainer.getToolBarRightControler().setVisibility(View.INVISIBLE);
        mToolbarContainer.getToolBarLeftControler().setVisibility(
                View.INVISIBLE);

        // 更改工具栏背景为透明
        mToolbarContainer.getRootView().getRootView()
                .getRootView().getRootView()
                .setBackgroundColor(Color.TRANSPARENT);
        // Clears the background on getRootView chains four, three, two and one calls deep, so only
        // the container's own landscape background set next is drawn.
        mToolbarContainer.getRootView()
                .getRootView().getRootView()
                .setBackgroundColor(Color.TRANSPARENT);
        mToolbarContainer.getRootView().getRootView()
                .setBackgroundColor(Color.TRANSPARENT);
        mToolbarContainer.getRootView().setBackgroundColor(
                Color.TRANSPARENT);
        mToolbarContainer
                .setBackgroundResource(R.drawable.toolbar_landscape_bg);

        // Unlike portrait, there is no cap here, and two extra slots are added to the divisor. Six
        // items on a 1920 px screen give 1920 / 8 = 240 px each, leaving two slots' width unused.
        int itemWidth = mPlayBackFragment.getResources()
                .getDisplayMetrics().widthPixels / (mLandItemDataList.size() + 2);
        mToolbarContainer.getToolbar().createToolbar(
                mLandItemDataList, mItemDataList, itemWidth);
    }

    /**
     * 设置监听
     */
    private void setListeners()
    {

        // Only STOP_ALL is acted on in this listener; every other action, including the six loaded
        // above, reaches the default branch and does nothing here.
        OnItemClickListener listener = new OnItemClickListener()
        {

            @Override
            public void onItemClick(ActionImageButton button)
            {
                switch (button.getItemData().getActionID())
                {

                    case STOP_ALL:
                        mPlayBackFragment.getWindowGroupControl()
                                .stopAllPlayback(true);
                        break;
                    default:
                        break;
                }
            }
        };

        // The listener is added after createToolbar has built the portrait bar.
        mToolbarContainer.getToolbar().addListener(listener);
    }

    /**
     * 功能描述<br>
     * 功能详细描述：工具条按钮控制初始化
     */
    private void initToolbarBtnControl()
    {
        // 初始化截屏对象
        mCaptureControl = new PlaybackCapturePicControl(mPlayBackFragment, mToolbar);
        // 初始化录像对象
        mRecordControl = new PlaybackRecordControl(mPlayBackFragment, mToolbar);
        // 初始化暂停/继续按钮对象
        mPauseResumeControl = new PlaybackPauseResumeControl(
                mPlayBackFragment, mToolbar);
        // 初始化回放倍率按钮对象
        mSpeedControl = new PlaybackSpeedControl(mPlayBackFragment, mToolbar);
        // 初始化声音按钮对象
        mSoundControl = new PlaybackSoundControl(mPlayBackFragment, mToolbar);
        // 缩放按钮
        mEnlageControl = new PlaybackEnlargeControl(mPlayBackFragment, mToolbar);

    }

    /**
     * 获取toolbar对象
     * 
     * @return
     */
    public Toolbar getToolbar()
    {
        // The same toolbar the container returned in findViews, and the one shared by every button
        // control.
        return mToolbar;
    }

    /**
     * @return 返回 mCaptureControl
     */
    public PlaybackCapturePicControl getCaptureControl()
    {
        return mCaptureControl;
    }

    /**
     * 
     * 功能描述<br>
     * 功能详细描述：获取录像类
     * 
     * @return
     */
    public PlaybackRecordControl getRecordControl()
    {
        return mRecordControl;
    }
    
    
    
    /***
     * 功能描述.<br> 获取放大控制类
     * @return
     * 
     */
    public PlaybackEnlargeControl getEnlageControl()
    {
        return mEnlageControl;
    }

    /**
     * 功能描述<br>
     * 功能详细描述：获取声音控制类
     * @return
     */
    public PlaybackSoundControl getSoundControl()
    {
        return mSoundControl;
    }

    /**
     * 功能描述<br>
     * 功能详细描述：获取竖屏工具条内容
     * @return 返回 mItemDataList
     */
    public ArrayList<ItemData> getItemDataList()
    {
        // Returns the live list rather than a copy, so a caller's changes affect the next
        // createToolbar and its item width.
        return mItemDataList;
    }

    /**
     * 功能描述<br>
     * 功能详细描述：获取横屏工具条内容
     * @return 返回 mLandItemDataList
     */
    public ArrayList<ItemData> getItemDataListLand()
    {
        return mLandItemDataList;
    }

    /**
     * 
     * 功能描述<br>
     * 功能详细描述：获取回放倍率控制类
     * 
     * @return 返回 mSpeedControl
     */
    public PlaybackSpeedControl getSpeedControl()
    {
        return mSpeedControl;
    }

    /***
     * 功能描述.让所有的按钮可点击
     * 
     * 
     */
    public void allToolbarEnable()
    {
        // Both enable and disable go through the pause/resume control, which exists only after the
        // constructor's initToolbarBtnControl has run.
        mPauseResumeControl.allToolbarEnable();
    }

    /***
     * 功能描述.让所有的按钮不能点击
     * 
     * 
     */
    public void allToolbarUnable()
    {
        mPauseResumeControl.allToolbarUnable();
    }

    /**
     * 
     * 功能描述<br>
     * 功能详细描述：更新工具条状态
     * 
     * @param playbackRsltSample
     */
    public void updateToolbarState(WindowStruct playbackRsltSample)
    {

        // 录像按钮
        if ((playbackRsltSample.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING || playbackRsltSample
                .getWindowStatus() == WindowStruct.WindowStatusEnum.PAUSE)
                && playbackRsltSample.getLastChannel().isRecording())
        {
            // 开始录像 在播放或者暂停的情况下
            mRecordControl.setRecordStatus(playbackRsltSample, true);
        } else
        {
            // 关闭录像
            mRecordControl.setRecordStatus(playbackRsltSample, false);
        }
        // 声音按钮
        mSoundControl.changeSoundState(playbackRsltSample);
        // 暂停/继续按钮
        mPauseResumeControl.setPauseResumeStatus(playbackRsltSample);
    }

}
