/*
 * Manages the top bar of the playback screen. It looks up its views once in the constructor and
 * wires the back button to close the activity. It also provides methods that switch which of the
 * portrait title, landscape title, delete icon and whole title frame are visible. The title text
 * is picked from a toolbar action and the current orientation, which is read from MyApplication's
 * screen control on each call. setMiddleTime formats a Date for the landscape time label.
 */
package com.pelnezo.ivms8700.msgcentre.msgnew.palyback;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.playback.PlaybackSearchActivity;
import com.pelnezo.ivms8700.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 回放界面顶部布局处理类
 */
public class MsgPlaybackTopLayoutControl {
    private TextView mTitleTv;
    private MsgPlayBackActivity mPlayBackActivity;
    private View mPlaybackTopLayout;
    /** 返回按钮*/
    private LinearLayout title_back;
    private RelativeLayout mTitleLayout;
    private RelativeLayout mTitleLayoutLand;
    /** 全屏时播放状态标题 */
    private TextView mTitleLandTv;
    /** 全屏时播放的时间提示 */
    private TextView mMiddleTime;
    /** 回放时按删除按钮的frame */
    private ImageView mDeleteImageView;
    /** 播放界面TOPtitleframe */
    private FrameLayout mTitleFrame;
    
    public View getTopLayout() {
        return mPlaybackTopLayout;
    }

    public MsgPlaybackTopLayoutControl(MsgPlayBackActivity activity, View view) {
        mPlayBackActivity = activity;
        mPlaybackTopLayout = view;
        // findViews must run before setListeners, because setListeners uses title_back, which
        // findViews assigns.
        findViews();
        setListeners();
    }

    private void findViews() {
        // 获取回放界面TOP title frame
        mTitleFrame = (FrameLayout) mPlaybackTopLayout.findViewById(R.id.playback_title_frame);
        // 获取回放界面Top Title布局
        mTitleLayout = (RelativeLayout) mPlaybackTopLayout.findViewById(R.id.playback_title_layout);
        // 获取回放界面Top Title TextView
        mTitleTv = (TextView) mPlaybackTopLayout.findViewById(R.id.playback_title);
        // 隐藏右侧按钮
        mPlaybackTopLayout.findViewById(R.id.playback_right_button).setVisibility(View.INVISIBLE);
        // 标题中返回按钮
        title_back = (LinearLayout) mPlaybackTopLayout.findViewById(R.id.title_back);
        // 获取全屏时的Top标题布局
        mTitleLayoutLand = (RelativeLayout) mPlaybackTopLayout.findViewById(R.id.playback_title_layout_landscape);
        // 获取全屏时播放状态标题
        mTitleLandTv = (TextView) mPlaybackTopLayout.findViewById(R.id.playback_title_landscape);
        // 获取全屏时的中间时间显示textview
        mMiddleTime = (TextView) mPlaybackTopLayout.findViewById(R.id.playback_time_landscape);
        // 获取删除按钮
        mDeleteImageView = (ImageView) mPlaybackTopLayout.findViewById(R.id.playback_delete_imageview);
    }

    private void setListeners() {
        title_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back button finishes the activity directly.
                mPlayBackActivity.finish();
            }
        });
    }

    public void setMiddleTime(Date date) {
        // A new formatter is made on each call; it uses 24-hour, zero-padded fields in the
        // device's default time zone, so 9:05:03 pm shows as 21:05:03.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sdf.format(date);
        mMiddleTime.setText(time);
    }

    public void showDeleteLayout(boolean isSHowDelete) {
        // 全屏
        if (MyApplication.getInstance().getScreenInitControl().isLandScape()) {
            mTitleLayout.setVisibility(View.GONE);
            if (isSHowDelete) {
                mDeleteImageView.setVisibility(View.VISIBLE);
            } else {
                mDeleteImageView.setVisibility(View.GONE);
            }
        } else {
            // 竖屏
            if (isSHowDelete) {

                // 有删除按钮时，隐藏title布局
                mTitleLayout.setVisibility(View.GONE);
                mDeleteImageView.setVisibility(View.VISIBLE);
            } else {
                // 没有删除按钮时，显示title布局
                mTitleLayout.setVisibility(View.VISIBLE);
                mDeleteImageView.setVisibility(View.GONE);
            }
        }
    }

    public void switchTitleLayout(boolean isLandscape) {
        // Exactly one of the two title layouts stays visible after this call.
        if (isLandscape) {
            // 显示全屏Top title
            mTitleLayout.setVisibility(View.GONE);
            mTitleLayoutLand.setVisibility(View.VISIBLE);
        } else {
            // 显示缩小时的Top title
            mTitleLayout.setVisibility(View.VISIBLE);
            mTitleLayoutLand.setVisibility(View.GONE);
        }
    }

    public void changeTitleFrameVisibility(boolean isShow) {
        if (isShow) {
            mTitleFrame.setVisibility(View.VISIBLE);
        } else {
            // GONE also frees the frame's layout space, so the views below it move up.
            mTitleFrame.setVisibility(View.GONE);
        }
    }

    /**
     * 显示或隐藏删除按钮
     * 
     * @param isShow
     */
    public void showOrHideDeleteLayout(boolean isShow) {
        // Unlike showDeleteLayout, this changes only the delete icon and leaves the title layouts
        // as they are.
        if (isShow) {
            mDeleteImageView.setVisibility(View.VISIBLE);
        } else {
            mDeleteImageView.setVisibility(View.GONE);
        }
    }

    private void gotoQueryActivity() {
        // 停止所有回放
        mPlayBackActivity.getWindowGroupControl().stopAllPlayback(true);

        // 传递录像存储位置，跳转到回放搜索activity
        String bundleData = mPlayBackActivity.getWindowGroupControl().getRecordPos();
        // The result flag is set before startActivityForResult, and the result comes back to the
        // activity under request code 200.
        mPlayBackActivity.setIsActivityResutl(true);
        Intent intent = new Intent(mPlayBackActivity, PlaybackSearchActivity.class);
        intent.putExtra("play_back_RecordPos", bundleData);
        mPlayBackActivity.startActivityForResult(intent, 200);
    }

    public ImageView getDeleteImageView() {
        return mDeleteImageView;
    }

    /**
     * 切换title上方的layout<br>
     * 根据ACTION_ENUM显示文字提示信息<br>
     * 回放速度、数字放大或回放
     * 
     * @param actionEnum
     */
    public void changeTopLayout(Toolbar.ACTION_ENUM actionEnum) {
        // Orientation is read once here, so each branch below writes to the landscape or the
        // portrait title, never both.
        boolean isLand = MyApplication.getInstance().getScreenInitControl().isLandScape();
        if (Toolbar.ACTION_ENUM.PLAY_SPEED == actionEnum) {
            if (isLand) {
                // 播放倍数变化
                mTitleLandTv.setText(R.string.kPlaybackSpeed);
            } else {
                mTitleTv.setText(R.string.kPlaybackSpeed);
            }
        } else if (Toolbar.ACTION_ENUM.ENLARGE == actionEnum) {
            if (isLand) {
                // 显示 数字放大
                mTitleLandTv.setText(R.string.kDigitalZooming);
            } else {
                mTitleTv.setText(R.string.kDigitalZooming);
            }
        } else {
            // Any action other than PLAY_SPEED or ENLARGE, including null, resets the title to the
            // plain playback text.
            if (isLand) {
                // 显示 回放
                mTitleLandTv.setText(R.string.kPlayback);
            } else {
                mTitleTv.setText(R.string.kPlayback);
            }
        }
    }
}
