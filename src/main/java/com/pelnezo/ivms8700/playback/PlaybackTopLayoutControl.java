/*
 * Drives the playback page's top bar, which has separate portrait and landscape title layouts
 * inside one frame. The constructor resolves every view from the given root, then wires a single
 * click listener to the back area and the right button. switchTitleLayout and
 * changeTitleFrameVisibility show or hide those layouts. changeTopLayout picks the title text from
 * the current toolbar action and orientation, and the two delete methods toggle a delete icon. The
 * right button stops all playback and opens the search activity for a result.
 */
package com.pelnezo.ivms8700.playback;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 功能：回看页面顶部布局控制类
 */
public class PlaybackTopLayoutControl
{
    
    /**
     * This outer frame holds both title layouts and is hidden or shown as a whole by
     * changeTitleFrameVisibility.
     */
    private FrameLayout mTitleFrame;
    
    /**
     * Portrait title bar; hidden whenever the landscape bar or the delete icon takes its place.
     */
    private RelativeLayout mTitleLayout;
    
    private TextView mTitleTv;
    
    private RelativeLayout mTitleLayoutLand;
    
    private TextView mTitleLandTv;
    
    private ImageView mTitleRightBtn;
    
    /**
     * Text filled only by setMiddleTime.
     */
    private TextView mMiddleTime;
    
    private LinearLayout title_back;

    private ImageView mDeleteImageView;
    
    /** 回看界面 **/
    private PlayBackFragment mPlayBackFragment;
    
    private View mPlaybackTopLayout;
    
    /**
     * One listener shared by the back area and the right button; it branches on the clicked view's
     * id.
     */
    private View.OnClickListener onClickListener;
    

    
    /***
     * 功能描述.构造方法
     *
     * 
     */
    public PlaybackTopLayoutControl(PlayBackFragment fragment, View v)
    {
        this.mPlayBackFragment = fragment;
        this.mPlaybackTopLayout = v;
        
        // Views must be found before listeners are set, because setListeners dereferences
        // mTitleRightBtn and title_back.
        findViews();
        setListeners();
    }
    
    
    /***
     * 功能描述.获取控件
     * 
     * 
     */
    private void findViews()
    {
        mTitleFrame = (FrameLayout) mPlaybackTopLayout.findViewById(R.id.playback_title_frame);
        mTitleLayout = (RelativeLayout) mPlaybackTopLayout.findViewById(R.id.playback_title_layout);
        mTitleTv = (TextView) mPlaybackTopLayout.findViewById(R.id.playback_title);
        mTitleRightBtn = (ImageView) mPlaybackTopLayout.findViewById(R.id.playback_right_button);
        title_back = (LinearLayout) mPlaybackTopLayout.findViewById(R.id.title_back);
        mTitleLayoutLand = (RelativeLayout) mPlaybackTopLayout.findViewById(R.id.playback_title_layout_landscape);
        mTitleLandTv = (TextView) mPlaybackTopLayout.findViewById(R.id.playback_title_landscape);
        mMiddleTime = (TextView) mPlaybackTopLayout.findViewById(R.id.playback_time_landscape);
        mDeleteImageView = (ImageView) mPlaybackTopLayout.findViewById(R.id.playback_delete_imageview);
    }
    
    

    
    /***
     * 功能描述.获取topLayout
     * 
     */
    public View getTopLayout()
    {
        return mPlaybackTopLayout;
    }
    
    
    /***
     * 功能描述.监听
     * 
     * 
     */
    private void setListeners()
    {
        onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.title_back:
                        // Back closes the whole host activity, not just this fragment.
                        mPlayBackFragment.getHostActivity().finish();
                        break;
                    case R.id.playback_right_button:
                        gotoQueryActivity();
                        break;
                    default:
                        break;
                }
            }
        };
        mTitleRightBtn.setOnClickListener(onClickListener);
        title_back.setOnClickListener(onClickListener);
    }
    
    
    public void setMiddleTime(Date d)
    {
    	// A new formatter is built on every call, with the default locale and time zone. The
    	// pattern uses a 24-hour clock and zero-padded fields.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	String timeStr = sdf.format(d);
        mMiddleTime.setText(timeStr);
    }
    
    public void showDeleteLayout(boolean isVisible)
    {
        // Orientation is read from the app-wide screen control. In landscape the portrait title
        // stays hidden whatever isVisible is, and only the delete icon toggles. In portrait, the
        // title and the delete icon are always shown one at a time.
        if (MyApplication.getInstance().getScreenInitControl().isLandScape())
        {
            this.mTitleLayout.setVisibility(View.GONE);
            if(isVisible)
            {
            	mDeleteImageView.setVisibility(View.VISIBLE);
            }
            else
            {
                mDeleteImageView.setVisibility(View.GONE);
            }
        } else
        {
            if (isVisible)
            {
                mTitleLayout.setVisibility(View.GONE);
                mDeleteImageView.setVisibility(View.VISIBLE);
            } 
            else
            {
                mTitleLayout.setVisibility(View.VISIBLE);
                mDeleteImageView.setVisibility(View.GONE);
            }
        }
        
    }
    
    
    
    
    
    /***
     * 功能描述.切换横竖屏标题栏
     *
     * 
     * @param isLand
     * 
     */
    public void switchTitleLayout(boolean isLand)
    {
        
        // Only the two title layouts are swapped; the delete icon and the outer frame keep their
        // current visibility.
        if(isLand)
        {

            mTitleLayout.setVisibility(View.GONE);
            mTitleLayoutLand.setVisibility(View.VISIBLE);
           
            
        }
        else
        {
            mTitleLayout.setVisibility(View.VISIBLE);
            mTitleLayoutLand.setVisibility(View.GONE);
            
        }
        
    }

    /**
     * 
     * 功能描述：显示或隐藏标题栏
     * 
     * @param isShow
     */
    public void changeTitleFrameVisibility(boolean isShow)
    {
        if(isShow)
        {
            mTitleFrame.setVisibility(View.VISIBLE);
            
        }
        else
        {
            mTitleFrame.setVisibility(View.GONE);
        }
    }
    
    
    /**
     * Unlike showDeleteLayout, this toggles only the delete icon and leaves the portrait title as
     * it is.
     */
    public void showOrHideDeleteLayout(boolean isShow){
    	if(isShow){
    		mDeleteImageView.setVisibility(View.VISIBLE);
    	} else {
    		mDeleteImageView.setVisibility(View.GONE);
    	}
    }
    
    /**
     * 
     * 功能描述<br>
     * 功能详细描述：跳转到时间查询页面
     */
    public void gotoQueryActivity()
    {
        // Playback is stopped before the record position is read and before the search page opens.
        mPlayBackFragment.getWindowGroupControl().stopAllPlayback(true);

        String recordPos = mPlayBackFragment.getWindowGroupControl().getRecordPos();
        
        
        // The fragment's flag is set before startActivityForResult launches the search page.
        mPlayBackFragment.setIsActivityResutl(true);
        
        Intent intent = new Intent(mPlayBackFragment.getHostActivity(),
                PlaybackSearchActivity.class);
        intent.putExtra("play_back_RecordPos", recordPos);
        // Request code 200 comes back to this fragment's onActivityResult, which must match it.
        mPlayBackFragment.startActivityForResult(intent, 200);
    }


    /***
     * 功能描述.获取当前进入删除模式的按钮
     * 
     * 
     */
    public ImageView getDeleteImageView()
    {
        return mDeleteImageView;
    }
    
    public void changeTopLayout(Toolbar.ACTION_ENUM actionID){
    	// Orientation is taken from the app-wide screen control at each call, not from a
    	// parameter.
    	boolean isLandScape = MyApplication.getInstance().getScreenInitControl().isLandScape();
    	// PLAY_SPEED and ENLARGE retitle the bar, and in portrait they also hide the right button
    	// with INVISIBLE, which keeps its space. Any other action restores the playback title and
    	// shows the button. In landscape only the text changes.
    	if(actionID == Toolbar.ACTION_ENUM.PLAY_SPEED){
    		if(isLandScape){
    			mTitleLandTv.setText(R.string.kPlaybackSpeed);
    		}else{
    			mTitleTv.setText(R.string.kPlaybackSpeed);
    			mTitleRightBtn.setVisibility(View.INVISIBLE);
    		}
    	} else if(actionID == Toolbar.ACTION_ENUM.ENLARGE) {
    		if(isLandScape){
    			mTitleLandTv.setText(R.string.kDigitalZooming);
    		} else {
    			mTitleTv.setText(R.string.kDigitalZooming);
    			mTitleRightBtn.setVisibility(View.INVISIBLE);
    		}
    	} else {
    		if(isLandScape){
    		    mTitleLandTv.setText(R.string.kPlayback);
    		} else {
    			mTitleTv.setText(R.string.kPlayback);
    			mTitleRightBtn.setVisibility(View.VISIBLE);
    		}
    	}
    	
    }
    
    
}
