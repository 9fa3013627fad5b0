/*
 * Drives playback speed for the current window through a speed bar that exists in both a portrait
 * and a landscape layout, plus a speed button on the toolbar. A toolbar click on that button
 * toggles the bar, but only while the current window is playing, and it closes enlarge mode first
 * if that is selected. Tapping a speed entry stores the new speed on the window and sends one fast
 * or slow step to the playback instance per enum index of difference. It then marks the chosen
 * icon in both layouts and swaps the toolbar speed icon in both item lists. mCurWindow is shared
 * between the handlers and is re-read on each click before it is used.
 */
package com.pelnezo.ivms8700.playback;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.component.play.PlayBusiness;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.Toolbar.ACTION_ENUM;
import com.pelnezo.ivms8700.widget.Toolbar.ActionImageButton;
import com.pelnezo.ivms8700.widget.WindowStruct;
import com.pelnezo.ivms8700.widget.WindowStruct.PLAYBACK_SPEED;

/**
 * 
 * 回放 - 速度控制
 */
public class PlaybackSpeedControl
{
    /**
     * Portrait speed bar container supplied by the fragment; every portrait speed view below is
     * looked up inside it.
     */
    private LinearLayout mSpeedLayout;
    
    /**
     * Each speed has a clickable layout, which is what receives the tap, and an inner icon whose
     * selected state shows the active speed.
     */
    private LinearLayout mSpeedQuarterLayout;
    
    private ImageView mSpeedQuarterIv;
    
    private LinearLayout mSpeedHalfLayout;
    
    private ImageView mSpeedHalfIv;
    
    private LinearLayout mSpeedOneLayout;
    
    private ImageView mSpeedOneIv;
    
    private LinearLayout mSpeedDoubleLayout;
    
    private ImageView mSpeedDoubleIv;
    
    private LinearLayout mSpeedFourfoldLayout;
    
    private ImageView mSpeedFourfoldIv;
    
    /**
     * Landscape speed bar container; it holds the same child ids as the portrait one, so each
     * speed has a landscape twin.
     */
    private LinearLayout mSpeedLayoutLand;
    
    private LinearLayout mSpeedQuarterLayoutLand;
    
    private ImageView mSpeedQuarterIvLand;
    
    private LinearLayout mSpeedHalfLayoutLand;
    
    private ImageView mSpeedHalfIvLand;
    
    private LinearLayout mSpeedOneLayoutLand;
    
    private ImageView mSpeedOneIvLand;
    
    private LinearLayout mSpeedDoubleLayoutLand;
    
    private ImageView mSpeedDoubleIvLand;
    
    private LinearLayout mSpeedFourfoldLayoutLand;
    
    private ImageView mSpeedFourfoldIvLand;
    
    private Toolbar mToolbar;
    
    private PlayBackFragment mPlayBackFragment;
    
    /**
     * Window fetched by the most recent click handler; clickSpeedbarBtnAction reads it, so it has
     * to be refreshed just before that call.
     */
    private WindowStruct mCurWindow;
    
    /**
     * The fragment must already have both speed bar layouts when this runs, and findViews must
     * come before setListeners because the listeners are attached to the views it finds.
     */
    public PlaybackSpeedControl(PlayBackFragment playBackFragment, Toolbar toolbar)
    {
        this.mPlayBackFragment = playBackFragment;
        this.mToolbar = toolbar;
        mSpeedLayout = playBackFragment.getSpeedBarLayout();
        mSpeedLayoutLand = playBackFragment.getSpeedBarLayoutLand();
        findViews();
        setListeners();
    }
    
    /**
     * 
     * 获取相关的控件
     */
    private void findViews()
    {
        // The same ids are resolved in two containers, so the portrait and landscape fields for a
        // speed point at separate views.
        mSpeedQuarterLayout = (LinearLayout)mSpeedLayout.findViewById(R.id.playback_speed_quarter);
        mSpeedQuarterIv = (ImageView)mSpeedLayout.findViewById(R.id.playback_speed_quarter_img);
        
        mSpeedHalfLayout = (LinearLayout)mSpeedLayout.findViewById(R.id.playback_speed_half);
        mSpeedHalfIv = (ImageView)mSpeedLayout.findViewById(R.id.playback_speed_half_img);
        
        mSpeedOneLayout = (LinearLayout)mSpeedLayout.findViewById(R.id.playback_speed_one);
        mSpeedOneIv = (ImageView)mSpeedLayout.findViewById(R.id.playback_speed_one_img);
        
        mSpeedDoubleLayout = (LinearLayout)mSpeedLayout.findViewById(R.id.playback_speed_double);
        mSpeedDoubleIv = (ImageView)mSpeedLayout.findViewById(R.id.playback_speed_double_img);
        
        mSpeedFourfoldLayout = (LinearLayout)mSpeedLayout.findViewById(R.id.playback_speed_fourfold);
        mSpeedFourfoldIv = (ImageView)mSpeedLayout.findViewById(R.id.playback_speed_fourfold_img);
        
        mSpeedQuarterLayoutLand = (LinearLayout)mSpeedLayoutLand.findViewById(R.id.playback_speed_quarter);
        mSpeedQuarterIvLand = (ImageView)mSpeedLayoutLand.findViewById(R.id.playback_speed_quarter_img);
        
        mSpeedHalfLayoutLand = (LinearLayout)mSpeedLayoutLand.findViewById(R.id.playback_speed_half);
        mSpeedHalfIvLand = (ImageView)mSpeedLayoutLand.findViewById(R.id.playback_speed_half_img);
        
        mSpeedOneLayoutLand = (LinearLayout)mSpeedLayoutLand.findViewById(R.id.playback_speed_one);
        mSpeedOneIvLand = (ImageView)mSpeedLayoutLand.findViewById(R.id.playback_speed_one_img);
        
        mSpeedDoubleLayoutLand = (LinearLayout)mSpeedLayoutLand.findViewById(R.id.playback_speed_double);
        mSpeedDoubleIvLand = (ImageView)mSpeedLayoutLand.findViewById(R.id.playback_speed_double_img);
        
        mSpeedFourfoldLayoutLand = (LinearLayout)mSpeedLayoutLand.findViewById(R.id.playback_speed_fourfold);
        mSpeedFourfoldIvLand = (ImageView)mSpeedLayoutLand.findViewById(R.id.playback_speed_fourfold_img);
    }
    
    /**
     * 
     * 设置监听
     */
    private void setListeners()
    {
        // The toolbar listener receives every toolbar item click and acts only on the PLAY_SPEED
        // action.
        Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener()
        {
            @Override
            public void onItemClick(ActionImageButton actionB)
            {
                if (actionB.getItemData().getActionID() == ACTION_ENUM.PLAY_SPEED)
                {
                    mCurWindow = mPlayBackFragment.getCurrentWindow();
                    // If there is no current window or it is not PLAYING, the click is ignored and
                    // the bar stays as it was.
                    if (mCurWindow != null && mCurWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING)
                    {
                        // The button's selected state serves as the open flag, so a click on a
                        // selected button closes the bar and a click on an unselected button opens
                        // it.
                        if (mToolbar.getActionImageButtonSelected(ACTION_ENUM.PLAY_SPEED))
                        {
                            clickToolbarSpeedAction(false);
                        }
                        else
                        {
                            // If enlarge is selected, it is closed on the current window's surface
                            // before the speed bar opens.
                            if (mToolbar.getActionImageButtonSelected(ACTION_ENUM.ENLARGE))
                            { // 关闭放大
                                mPlayBackFragment.getToolbarControl()
                                    .getEnlageControl()
                                    .closeEnlarge(mCurWindow.getPlayViewItemContainer().getSurfaceView());
                            }
                            clickToolbarSpeedAction(true);
                        }
                    }
                }
            }
        };
        mToolbar.addListener(listener);
        
        // A single listener serves all ten entries and matches by view identity, so the portrait
        // and landscape twins map to the same speed.
        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Refreshes the shared window so clickSpeedbarBtnAction acts on whatever window is
                // current at tap time.
                mCurWindow = mPlayBackFragment.getCurrentWindow();
                if (v == mSpeedQuarterLayout || v == mSpeedQuarterLayoutLand)
                {
                    clickSpeedbarBtnAction(PLAYBACK_SPEED.QUARTER);
                }
                else if (v == mSpeedHalfLayout || v == mSpeedHalfLayoutLand)
                {
                    clickSpeedbarBtnAction(PLAYBACK_SPEED.HALF);
                }
                else if (v == mSpeedOneLayout || v == mSpeedOneLayoutLand)
                {
                    clickSpeedbarBtnAction(PLAYBACK_SPEED.ONE);
                }
                else if (v == mSpeedDoubleLayout || v == mSpeedDoubleLayoutLand)
                {
                    clickSpeedbarBtnAction(PLAYBACK_SPEED.DOUBLE);
                }
                else if (v == mSpeedFourfoldLayout || v == mSpeedFourfoldLayoutLand)
                {
                    clickSpeedbarBtnAction(PLAYBACK_SPEED.FOURFOLD);
                }
            }
        };
        mSpeedQuarterLayout.setOnClickListener(onClickListener);
        mSpeedHalfLayout.setOnClickListener(onClickListener);
        mSpeedOneLayout.setOnClickListener(onClickListener);
        mSpeedDoubleLayout.setOnClickListener(onClickListener);
        mSpeedFourfoldLayout.setOnClickListener(onClickListener);
        
        mSpeedQuarterLayoutLand.setOnClickListener(onClickListener);
        mSpeedHalfLayoutLand.setOnClickListener(onClickListener);
        mSpeedOneLayoutLand.setOnClickListener(onClickListener);
        mSpeedDoubleLayoutLand.setOnClickListener(onClickListener);
        mSpeedFourfoldLayoutLand.setOnClickListener(onClickListener);
    }
    
    /**
     * 
     * 速度条工具栏 - 速度操作
     * 
     * @param isOpen
     */
    public void clickToolbarSpeedAction(boolean isOpen)
    {
        // Keeps the toolbar selection and the bar visibility in step; the toolbar listener later
        // reads that selection to decide the toggle direction.
        mToolbar.setActionImageButtonSelected(ACTION_ENUM.PLAY_SPEED, isOpen);
        mPlayBackFragment.setSpeedbarVisiable(isOpen);
    }
    
    /**
     * 
     * 速度条操作 - 速度改变
     * 
     * @param enumSpeedDes
     */
    private void clickSpeedbarBtnAction(PLAYBACK_SPEED enumSpeedDes)
    {
        // The old speed is read before setPlaySpeed overwrites it, because the step count is the
        // difference between the two.
        PLAYBACK_SPEED enumSpeedSrc = mCurWindow.getPlaySpeed();
        mCurWindow.setPlaySpeed(enumSpeedDes);
        chanageSpeedAction(mCurWindow, enumSpeedSrc, enumSpeedDes);
        
        updateSpeedIconState(mCurWindow, enumSpeedDes);
    }
    
    /**
     * 
     * 改变SDK回放速度
     * 
     * @param window
     * @param enumSpeedSrc
     * @param enumSpeedDes
     */
    public void chanageSpeedAction(WindowStruct window, PLAYBACK_SPEED enumSpeedSrc, PLAYBACK_SPEED enumSpeedDes)
    {
        // The speed change is sent as repeated single steps. If the source index is 3 and the
        // target is 1, index is -2 and slowForward runs twice. A difference of zero, such as
        // tapping the active speed again, sends nothing.
        int index = enumSpeedDes.index - enumSpeedSrc.index;
        if (index < 0)
        {
            for (int i = 0; i < -index; i++)
            {
                PlayBusiness.getPlaybackInstance()
                    .slowForward(window.getPlayViewItemContainer().getSurfaceView());
            }
        }
        else if (index > 0)
        {
            for (int i = 0; i < index; i++)
            {
                PlayBusiness.getPlaybackInstance()
                    .fastForward(window.getPlayViewItemContainer().getSurfaceView());
            }
        }
        
    }
    
    /**
     * 
     * 改变背景状态
     */
    public void updateSpeedIconState(WindowStruct window, PLAYBACK_SPEED enumSpeedDes)
    {
        // Icons are updated only for a window that is PLAYING or PAUSE. A null window or any other
        // status falls through to the reset branch.
        if (window != null
            && (window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING || window.getWindowStatus() == WindowStruct.WindowStatusEnum.PAUSE))
        {
            // Clears all ten icons first, so that only the pair for the chosen speed ends up
            // selected.
            mSpeedQuarterIv.setSelected(false);
            mSpeedQuarterIvLand.setSelected(false);
            
            mSpeedHalfIv.setSelected(false);
            mSpeedHalfIvLand.setSelected(false);
            
            mSpeedOneIv.setSelected(false);
            mSpeedOneIvLand.setSelected(false);
            
            mSpeedDoubleIv.setSelected(false);
            mSpeedDoubleIvLand.setSelected(false);
            
            mSpeedFourfoldIv.setSelected(false);
            mSpeedFourfoldIvLand.setSelected(false);
            
            // A null speed means the caller wants the speed already stored on the window.
            if (enumSpeedDes == null)
            {
                enumSpeedDes = window.getPlaySpeed();
            }
            
            switch (enumSpeedDes)
            {
                case QUARTER:
                    mSpeedQuarterIv.setSelected(true);
                    mSpeedQuarterIvLand.setSelected(true);
                    // The entry at index 3 of the portrait and landscape toolbar item lists gets
                    // the icon for this speed, so the toolbar button shows the current rate.
                    mPlayBackFragment.getToolbarControl()
                        .getItemDataList()
                        .get(3)
                        .setResID(R.drawable.playback_speed_quarter_s);
                    mPlayBackFragment.getToolbarControl()
                        .getItemDataListLand()
                        .get(3)
                        .setResID(R.drawable.fullscreen_playback_speed_quarter_s);
                    break;
                case HALF:
                    mSpeedHalfIv.setSelected(true);
                    mSpeedHalfIvLand.setSelected(true);
                    mPlayBackFragment.getToolbarControl()
                        .getItemDataList()
                        .get(3)
                        .setResID(R.drawable.playback_speed_half_s);
                    mPlayBackFragment.getToolbarControl()
                        .getItemDataListLand()
                        .get(3)
                        .setResID(R.drawable.fullscreen_playback_speed_half_s);
                    break;
                case ONE:
                    mSpeedOneIv.setSelected(true);
                    mSpeedOneIvLand.setSelected(true);
                    mPlayBackFragment.getToolbarControl()
                        .getItemDataList()
                        .get(3)
                        .setResID(R.drawable.playback_speed_one_s);
                    mPlayBackFragment.getToolbarControl()
                        .getItemDataListLand()
                        .get(3)
                        .setResID(R.drawable.fullscreen_playback_speed_one_s);
                    break;
                case DOUBLE:
                    mSpeedDoubleIv.setSelected(true);
                    mSpeedDoubleIvLand.setSelected(true);
                    mPlayBackFragment.getToolbarControl()
                        .getItemDataList()
                        .get(3)
                        .setResID(R.drawable.playback_speed_double_s);
                    mPlayBackFragment.getToolbarControl()
                        .getItemDataListLand()
                        .get(3)
                        .setResID(R.drawable.fullscreen_playback_speed_double_s);
                    break;
                case FOURFOLD:
                    mSpeedFourfoldIv.setSelected(true);
                    mSpeedFourfoldIvLand.setSelected(true);
                    mPlayBackFragment.getToolbarControl()
                        .getItemDataList()
                        .get(3)
                        .setResID(R.drawable.playback_speed_fourfold_s);
                    mPlayBackFragment.getToolbarControl()
                        .getItemDataListLand()
                        .get(3)
                        .setResID(R.drawable.fullscreen_playback_speed_fourfold_s);
                    mSpeedFourfoldIv.setSelected(true);
                    break;
                // An unmatched value leaves every speed icon cleared and the toolbar icons
                // unchanged.
                default:
                    break;
            }
        }
        else
        {
            // With no usable window, the bar is hidden, both toolbar icons return to the ONE speed
            // image and the button is deselected.
            mPlayBackFragment.setSpeedbarVisiable(false);
            mPlayBackFragment.getToolbarControl()
                .getItemDataList()
                .get(3)
                .setResID(R.drawable.playback_speed_one_s);
            mPlayBackFragment.getToolbarControl()
                .getItemDataListLand()
                .get(3)
                .setResID(R.drawable.fullscreen_playback_speed_one_s);
            mToolbar.setActionImageButtonSelected(ACTION_ENUM.PLAY_SPEED, false);
        }
        // Redraws the toolbar so the resource id and selection changes made above become visible.
        mToolbar.refreshToolbar();
    }
    
    /**
     * 
     * 隐藏速度条
     */
    public void checkHideSpeedBar(WindowStruct window)
    {
        // Any status other than PLAYING closes the bar, PAUSE included. The icon update still
        // keeps icons for a paused window. The window must be non-null here.
        if (window.getWindowStatus() != WindowStruct.WindowStatusEnum.PLAYING)
        {
            mToolbar.setActionImageButtonSelected(ACTION_ENUM.PLAY_SPEED, false);
            mPlayBackFragment.setSpeedbarVisiable(false);
        }
    }
    
    /**
     * 
     * 更新速度UI
     * 
     * @param window
     * @param speedDes
     */
    public void updateSpeedUI(WindowStruct window, PLAYBACK_SPEED speedDes)
    {
        // Hides the bar first and then refreshes the icons. window must be non-null, because
        // checkHideSpeedBar reads its status without a check.
        checkHideSpeedBar(window);
        updateSpeedIconState(window, speedDes);
        enableSpeedIcon(window);
    }
    
    public void enableSpeedIcon(WindowStruct window)
    {
        if (window.getWindowStatus() == WindowStruct.WindowStatusEnum.PAUSE
            || window.getWindowStatus() == WindowStruct.WindowStatusEnum.IDLE)
        {
        }
        else
        {
        }
    }
}
