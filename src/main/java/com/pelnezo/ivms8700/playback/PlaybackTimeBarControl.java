/*
 * Links the playback time bar inside a frame layout to the current window. When the time bar
 * reports a picked time, it is clamped to the channel's recorded segments, recording is turned off
 * and playback is reopened from that time to the end of the last segment. Moved times and OSD time
 * callbacks are both written into one shared Date and shown in the top layout. OSD updates move
 * the bar only while the window is playing and the bar is not being touched. isNcgDevice chooses
 * how segment time strings become timestamps, and the calendar button appears only in portrait
 * when it was requested.
 */
package com.pelnezo.ivms8700.playback;

import android.view.View;
import android.widget.FrameLayout;

import com.framework.utils.CalendarUtil;
import com.framework.utils.PlayBackTimeUtil;
import com.framework.utils.Toaster;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.component.play.BasePCReceiver;
import com.pelnezo.ivms8700.component.play.PlayBusiness;
import com.pelnezo.ivms8700.live.base.BaseChannel;
import com.pelnezo.ivms8700.playback.bean.RecordSegment;
import com.pelnezo.ivms8700.widget.TimeBar;
import com.pelnezo.ivms8700.widget.WindowStruct;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * 时间刻度
 */
public class PlaybackTimeBarControl
{
    private TimeBar mTimeBar;
    
    private FrameLayout mTimeBarFrameLayout;
    
    private TimeBar.TimePickedCallBack mTimeBarCallBack;
    
    private BasePCReceiver.OnOSDTimeListener mOSDTimeListener;
    
    private PlayBackFragment mPlayBackFragment;
    
    /**
     * A single Date is mutated on each update and handed to the time bar and the top layout, so
     * both receive the same object each time.
     */
    private Date mMiddleLineDate = new Date();
    
    /**
     * Chooses between the two CalendarUtil parsers for segment times; false until setNcgDevice
     * changes it.
     */
    private boolean isNcgDevice = false;
    
    private View.OnClickListener calendarListener;
    
    private View viewCalendar;
    
    /**
     * Fixed at construction; reDrawTimeBar uses it to bring the calendar button back when
     * returning to portrait.
     */
    private boolean isShowCalendar;
    
    /**
     * 
     * 回放
     * 
     * @param playBackFragment
     * @param framelayOut
     */
    public PlaybackTimeBarControl(PlayBackFragment playBackFragment, FrameLayout framelayOut)
    {
        // Defaults to a time bar with no calendar button.
        this(playBackFragment, framelayOut, false);
    }
    
    /**
     * 
     * 可显示日历按钮的时间刻度条
     * 
     * @param playBackFragment
     * @param framelayOut
     * @param isShowCalendar
     */
    public PlaybackTimeBarControl(PlayBackFragment playBackFragment, FrameLayout framelayOut, boolean isShowCalendar)
    {
        this.mPlayBackFragment = playBackFragment;
        this.mTimeBarFrameLayout = framelayOut;
        this.isShowCalendar = isShowCalendar;
        // Views must be found before setListeners attaches callbacks to mTimeBar.
        findViews();
        setListeners();
    }
    
    private void findViews()
    {
        mTimeBar = (TimeBar)mTimeBarFrameLayout.findViewById(R.id.playback_timebar);
        viewCalendar = mTimeBarFrameLayout.findViewById(R.id.playback_timebar_calendar);
        // Only makes the button visible; when it is not requested, its visibility is left as the
        // layout defines it.
        if (isShowCalendar)
        {
            viewCalendar.setVisibility(View.VISIBLE);
        }
    }
    
    private void setListeners()
    {
        mTimeBarCallBack = new TimeBar.TimePickedCallBack()
        {
            @Override
            public void onTimePickedCallback(Calendar time)
            {
                WindowStruct currentWindow = mPlayBackFragment.getCurrentWindow();
                // 窗口不能为空且不能空闲
                if (currentWindow == null || currentWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.IDLE)
                {
                    return;
                }
                // 设置为请求播放状态
                currentWindow.setWindowStatus(WindowStruct.WindowStatusEnum.REQUEST_PLAYING);
                BaseChannel channel = currentWindow.getLastChannel();
                if (channel != null)
                {
                    // The playable range comes from the cloned segment list, and an empty or null
                    // list leaves the pick without a seek.
                    LinkedList<RecordSegment> linkedList = channel.getRemoteFileListWithClone();
                    if (linkedList != null && linkedList.size() != 0)
                    {
                        // 关闭录像状态
                        mPlayBackFragment.getToolbarControl().getRecordControl().setRecordStatus(currentWindow, false);
                        
                        // The range runs from the first segment's begin time to the last segment's
                        // end time, both parsed by convertTimeToLong.
                        long firstTime = convertTimeToLong(linkedList.getFirst().getBeginTime());
                        long lastTime = convertTimeToLong(linkedList.getLast().getEndTime());
                        long currentTimeData = time.getTimeInMillis();
                        
                        // 时间小于视频的开始时间
                        if (currentTimeData < firstTime)
                        {
                            // A pick before the range snaps to its start. Picking 08:00 when the
                            // first segment begins at 09:00 seeks to 09:00.
                            currentTimeData = firstTime;
                        }
                        else if (currentTimeData >= lastTime)
                        {
                            // A pick at or after the end shows a no-recording toast, puts the
                            // status back to PLAYING and does not seek.
                            Toaster.showShort(mPlayBackFragment.getHostActivity(), R.string.kErrorPlaybackNoRecording);
                            currentWindow.setWindowStatus(WindowStruct.WindowStatusEnum.PLAYING);
                            return;
                        }
                        if (currentWindow.getLastChannel() != null && currentWindow.getLastDevice() != null)
                        {
                            // Reopens playback from the clamped time, with the last segment's end
                            // as the stop time.
                            mPlayBackFragment.getWindowGroupControl().openPlayback(currentWindow,
                                currentWindow.getLastDevice(),
                                currentWindow.getLastChannel(),
                                currentTimeData,
                                lastTime,
                                false);
                        }
                        
                    }
                }
            }
            
            @Override
            public void onMoveTimeCallback(long time)
            {
                // Only the top layout label follows a move; the bar itself is not reset here.
                mMiddleLineDate.setTime(time);
                mPlayBackFragment.getTopLayoutControl().setMiddleTime(mMiddleLineDate);
            }
        };
        
        mOSDTimeListener = new BasePCReceiver.OnOSDTimeListener()
        {
            @Override
            public void onOSDTimerUI(BasePCReceiver r)
            {
                WindowStruct currentWindow = mPlayBackFragment.getCurrentWindow();
                // Callbacks from receivers bound to other windows' surfaces are ignored, so only
                // the current window moves the bar.
                if (r.getSurfaceView() == currentWindow.getPlayViewItemContainer().getSurfaceView())
                {
                    // 拖动时间条时不更新
                    if (!mTimeBar.getTouchDownFlag()
                        && currentWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING)
                    {
                        
                        long currentTime = r.getChannel().getCurrentPlaybackTime();
                        updateTimeBar(currentTime);
                    }
                }
                
            }
        };
        
        mTimeBar.setTimeBarCallback(mTimeBarCallBack);
        
        // Registers with the shared playback instance, which delivers the OSD time callbacks.
        PlayBusiness.getPlaybackInstance().setOnOSDTimeListener(mOSDTimeListener);
        
    }
    
    /**
     * 
     * 根据设备类型，选取时间转换成时间戳的方法
     * 
     * @param time
     * @return
     */
    private long convertTimeToLong(String time)
    {
        long longTime = 0;
        // Selects the parser from the flag, so setNcgDevice has to be called before picks for that
        // device type are handled.
        if (isNcgDevice)
        {
            longTime = CalendarUtil.converLongTimeTZ(time);
        }
        else
        {
            longTime = CalendarUtil.converLongTime(time);
        }
        return longTime;
    }
    
    /**
     * 
     * 重画
     * 
     * @param isLandscape
     */
    public void reDrawTimeBar(boolean isLandscape)
    {
        // 横屏
        if (isLandscape)
        {
            // Landscape always hides the calendar button, whatever isShowCalendar says.
            mTimeBarFrameLayout.setBackgroundResource(R.drawable.toolbar_landscape_bg);
            viewCalendar.setVisibility(View.GONE);
        }
        else
        {
            mTimeBarFrameLayout.setBackgroundResource(R.drawable.list_under_bar);
            // Portrait shows the button again only if it was requested at construction.
            if (isShowCalendar)
            {
                viewCalendar.setVisibility(View.VISIBLE);
            }
        }
        mTimeBar.reDrawTimeBar(isLandscape);
    }
    
    /**
     * 
     * 更新文件信息列表
     */
    public void updateFileInfoList(List<RecordSegment> virtualRecodeQueue)
    {
        mTimeBar.addFileInfoList(virtualRecodeQueue);
    }
    
    public void updateNcgFileInfoList(List<RecordSegment> virtualRecodeQueue)
    {
        mTimeBar.addNcgFileInfoList(virtualRecodeQueue);
    }
    
    /**
     * 
     * 开始时间和中间时间
     */
    public void resetTimeBar()
    {
        // Uses the first entry of the default calendar array as the start and moves the bar, the
        // shared Date and the top label to it.
        Calendar startCal = PlayBackTimeUtil.getDefaultCalendarArray()[0];
        mMiddleLineDate.setTime(startCal.getTimeInMillis());
        mTimeBar.reset(mMiddleLineDate);
        mPlayBackFragment.getTopLayoutControl().setMiddleTime(mMiddleLineDate);
    }
    
    public void updateTimeBar(long systemTime)
    {
        // Moves the bar and the top label together through the shared Date.
        mMiddleLineDate.setTime(systemTime);
        mTimeBar.setCurrentTime(mMiddleLineDate);
        mPlayBackFragment.getTopLayoutControl().setMiddleTime(mMiddleLineDate);
    }
    
    public View.OnClickListener getOnCalendarClickListener()
    {
        return calendarListener;
    }
    
    public void setOnCalendarClickListener(View.OnClickListener listener)
    {
        // The listener is stored and also attached at once if the calendar view was found.
        calendarListener = listener;
        if (viewCalendar != null)
        {
            viewCalendar.setOnClickListener(calendarListener);
        }
    }
    
    /**
     * 是否为NCG设备
     * 
     * @return 返回 isNcgDevice isNcgDevice
     */
    public boolean isNcgDevice()
    {
        return isNcgDevice;
    }
    
    /**
     * 设置 isNcgDevice
     * 
     * @param isNcgDevice isNcgDevice
     */
    public void setNcgDevice(boolean isNcgDevice)
    {
        // Affects only time conversions made after this call; times already parsed keep their
        // values.
        this.isNcgDevice = isNcgDevice;
    }
    
}
