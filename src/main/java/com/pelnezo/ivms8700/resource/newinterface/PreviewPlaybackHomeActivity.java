/*
 * Hosts a live-view mode and a playback mode in one container and switches between them by title
 * tab, with every fragment added under its class name as tag so each switch can find, hide, show
 * or remove the existing instance. A resource panel (ResourceFuncFragment) slides down under the
 * title with a translate animation; startPreviewOrPlayback closes it and routes the chosen camera
 * to whichever mode currentState holds. Playback uses PlayBackFragment, or OblatixPlayBackFragment
 * when the camera reports isOblatixDevice; the Oblatix fragment is removed whenever another view
 * takes over, while the other two are only hidden. The live fragment is first added in the first
 * onResume, not in onCreate. Landscape hides the title bars and goes fullscreen.
 */
package com.pelnezo.ivms8700.resource.newinterface;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.chainstore.visit.StoreLiveFragment;
import com.pelnezo.ivms8700.ezvizplayback.OblatixPlayBackFragment;
import com.pelnezo.ivms8700.home.base.BaseFragment;
import com.pelnezo.ivms8700.home.base.BaseFragmentActivity;
import com.pelnezo.ivms8700.live.LiveFragment;
import com.pelnezo.ivms8700.live.listener.OnWindowChannelAddListener;
import com.pelnezo.ivms8700.modelaccess.ModelAccessController;
import com.pelnezo.ivms8700.playback.PlayBackFragment;
import com.pelnezo.ivms8700.resource.ResourceHomeActivity;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.resource.newinterface.listener.IOperationBtnClickListener;
import com.pelnezo.ivms8700.util.Logger;
import com.videogo.util.DateTimeUtil;

import java.util.List;

/**
 * Covers deprecated calls such as Resources.getDrawable(int) in toggleFuncLayout.
 */
@SuppressWarnings("deprecation")
public class PreviewPlaybackHomeActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = PreviewPlaybackHomeActivity.class.getSimpleName();

    /**
     * Live, playback and Oblatix playback fragments all go into this one container, so which one
     * shows is decided by hide/show/remove rather than replace.
     */
    private static final int playFragmentContainerId = R.id.layout_review_playback_content;

    /**
     * onClickTitleTab and onBackPressed look fragments up by the same class names, so these tags
     * must stay equal to getName() of each class.
     */
    private static final String TAG_FRAGMENT_LIVE          = LiveFragment.class.getName();
    private static final String TAG_FRAGMENT_PLAYBACK      = PlayBackFragment.class.getName();
    private static final String TAG_FRAGMENT_PLAYBACK_OBLATIX = OblatixPlayBackFragment.class.getName();

    private View viewTopBar;
    private View viewNameAndDeleteViewBar;
    private View viewPopContent;
    private TextView txtBarDevName;
    private ImageView mLiveDeleteView;

    /**
     * Shared by both slide directions in toggleFuncLayout.
     */
    private static final DecelerateInterpolator decInterpolator = new DecelerateInterpolator();
    /**
     * Fixes the panel's margins after every slide ends; see MyAnimListener.
     */
    private final MyAnimListener animListener = new MyAnimListener();

    private FragmentManager mFragmentManager;

    /**
     * Makes onResume add the live fragment only once; later resumes leave the fragment stack as it
     * is.
     */
    private boolean isFirstLoad = true;
    /**
     * Passed to the fragment factories; nothing in this class changes it, so it stays true.
     */
    private boolean isNeedShowChooseNotice = true;   // 是否需要弹“请选择资源”提示： true：需要

    public enum State {LIVE, PLAYBACK};
    /**
     * Starts as LIVE so the first onResume, which adds the live fragment, matches the selected
     * tab.
     */
    public State currentState = State.LIVE;



    /**
     * Given to live and playback fragments so their add-channel action opens or closes the
     * resource panel.
     */
    private OnWindowChannelAddListener mOnWindowChannelAddListener = new OnWindowChannelAddListener() {
        @Override
        public void onWindowChannelAddClick() {
            toggleFuncLayout();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs; the base call is what passes results on.
        Logger.i(TAG, "onActivityResult");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN, a touch outside a focused EditText clears its focus and hides the soft
        // keyboard, then the event is dispatched normally; all later actions take the window-first
        // path below.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                if (v != null) {
                    v.clearFocus();
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && v != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * window rectangle; comparisons are strict, so a touch exactly on an edge counts as outside.
     * Example: EditText at left 100, top 200, size 300x80 gives right 400, bottom 280; a touch at
     * (250, 240) returns false, one at (250, 300) returns true.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        // Null or non-EditText focus never hides the keyboard.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(TAG, "onCreate");
        setContentView(R.layout.activity_review_playback_home);
        // Must be set before initFuncFragment, which opens a transaction on it.
        mFragmentManager = getSupportFragmentManager();
        initTitleView();
        initView();
        initFuncFragment();
    }

    private void initView() {
        viewTopBar = findViewById(R.id.layout_title_bar);
        viewNameAndDeleteViewBar = findViewById(R.id.layout_name_bar);
        txtBarDevName = (TextView) findViewById(R.id.review_playback_camera_name);
        txtBarDevName.setOnClickListener(this);
        mLiveDeleteView = (ImageView) findViewById(R.id.layout_review_window_remove);
        viewPopContent = findViewById(R.id.layout_res_function);
        // Runs after the first layout pass, when getHeight is measured, and sets the panel's
        // bottom margin to that height.
        viewPopContent.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) viewPopContent.getLayoutParams();
                lp.setMargins(0, 0, 0, viewPopContent.getHeight());
                viewPopContent.requestLayout();
            }
        });
    }

    private void initFuncFragment() {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // The panel content goes into layout_res_function, the same view that toggleFuncLayout
        // slides.
        transaction.replace(R.id.layout_res_function, new ResourceFuncFragment());
        transaction.commit();
    }

    private void initTitleView() {
        // The base class creates mBack and mRightImg used below, so it must run first.
        initeBaseView();
        // Tab index 0 is live and 1 is playback, matching onClickTitleTab.
        initTabIndiater(new String[]{
                getResources().getString(R.string.kLiveView),
                getResources().getString(R.string.kPlayback)
        });
        mBack.setOnClickListener(this);
        mRightImg.setImageResource(R.drawable.device_edit);
        mRightImg.setOnClickListener(this);
        // Starts hidden; callers can show it through setTitlebarRightOprationBtnVisible.
        mRightImg.setVisibility(View.GONE);
    }

    public void setTitlebarRightOprationBtnVisible(int visible) {
        // Any value other than the three View visibility constants is ignored.
        if (visible == View.VISIBLE || visible == View.GONE || visible == View.INVISIBLE) {
            mRightImg.setVisibility(visible);
        }
    }

    @Override
    protected void onClickTitleTab(int tabIndex) {
        // Any index other than 0 counts as playback.
        currentState = 0 == tabIndex ? State.LIVE : State.PLAYBACK;
        Camera camera = null;
        // Going to playback carries over the live fragment's camera only when its current window
        // has a playing channel; otherwise camera stays null.
        if (State.PLAYBACK == currentState) {   // 回放
            LiveFragment liveFragment = (LiveFragment) mFragmentManager.findFragmentByTag(LiveFragment.class.getName());
            if (liveFragment != null && liveFragment.getLiveViewControl().getCurrentWindow().getPlayViewItemContainer().isHavePlayingChannel()) {
                camera = liveFragment.getCurrentHandleCamera();
            }
        }

        if (State.LIVE == currentState) {      // 预览
            PlayBackFragment playBackFragment = (PlayBackFragment) mFragmentManager.findFragmentByTag(PlayBackFragment.class.getName());
            if (playBackFragment != null) {
                camera = playBackFragment.getCurrentHandleCamera();
            }
            // Checked after PlayBackFragment, so when both exist the Oblatix fragment's camera
            // wins.
            OblatixPlayBackFragment ezPlaybackFragment = (OblatixPlayBackFragment) mFragmentManager.findFragmentByTag(TAG_FRAGMENT_PLAYBACK_OBLATIX);
            if (ezPlaybackFragment != null) {
                camera = ezPlaybackFragment.getCurrentHandleCamera();
            }
        }
        // isAdd is false, so an existing live fragment is shown without startLive; the camera is
        // used when a fragment is created, or by showPlayback.
        showPreviewPlaybackFrame(camera, false);
    }

    public void startPreviewOrPlayback(Camera camera) {
        // Closes the panel first; isAdd true lets an existing live fragment start live for the
        // chosen camera.
        toggleFuncLayout();
        showPreviewPlaybackFrame(camera, true);
    }

    private void showPreviewPlaybackFrame(Camera camera, boolean isAdd) {
        if (State.PLAYBACK == currentState) {   // 回放
            showPlayback(camera);
        } else if (State.LIVE == currentState) {// 预览
            showPreview(camera, isAdd);
        }
    }

    /**
     * Hides plain playback but removes Oblatix playback, so the latter is rebuilt next time. The
     * live fragment is created on first use with the camera; later it is only shown, and startLive
     * runs only when a camera is given and isAdd is true.
     */
    private void showPreview(Camera camera, boolean isAdd) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        LiveFragment liveFragment = (LiveFragment) mFragmentManager.findFragmentByTag(TAG_FRAGMENT_LIVE);
        PlayBackFragment playbackFragment = (PlayBackFragment) mFragmentManager.findFragmentByTag(TAG_FRAGMENT_PLAYBACK);
        OblatixPlayBackFragment ezPlaybackFragment = (OblatixPlayBackFragment) mFragmentManager.findFragmentByTag(TAG_FRAGMENT_PLAYBACK_OBLATIX);
        if (playbackFragment != null) {
            transaction.hide(playbackFragment);
        }

        if(ezPlaybackFragment != null) {
            transaction.remove(ezPlaybackFragment);
        }

        int paltformId = ModelAccessController.getIns().getCurLoginPaltformId();
        // A missing extra gives -1, which always falls to LiveFragment below.
        int modelType = getIntent().getIntExtra(ResourceHomeActivity.MODELTYPE, -1);

        if (liveFragment == null) {
            // Platform id 8720 together with model type 5 selects StoreLiveFragment; every other
            // pair selects LiveFragment.
            if (8720 == paltformId &&
                    5 == modelType) {
                liveFragment = StoreLiveFragment.getIns(camera, true, isNeedShowChooseNotice);
            } else {
                liveFragment = LiveFragment.getIns(camera, true, isNeedShowChooseNotice);
            }
            // Set only on creation; a reused fragment keeps the listener set here.
            liveFragment.setAddChannelListener(mOnWindowChannelAddListener);
            transaction.add(playFragmentContainerId, liveFragment, TAG_FRAGMENT_LIVE);
        } else {
            transaction.show(liveFragment);
            if (camera != null && isAdd) {
                liveFragment.startLive(camera);
            }
        }
        // commit is deferred, so a fragment added here is not found by findFragmentByTag until the
        // transaction has run.
        transaction.commit();
    }

    /**
     * Hides live view, then picks the playback fragment by camera type; a null camera counts as
     * non-Oblatix and goes to PlayBackFragment.
     */
    private void showPlayback(Camera camera) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        LiveFragment liveFragment = (LiveFragment) mFragmentManager.findFragmentByTag(TAG_FRAGMENT_LIVE);

        PlayBackFragment playbackFragment = (PlayBackFragment) mFragmentManager.findFragmentByTag(TAG_FRAGMENT_PLAYBACK);
        OblatixPlayBackFragment ezPlaybackFragment = (OblatixPlayBackFragment) mFragmentManager.findFragmentByTag(TAG_FRAGMENT_PLAYBACK_OBLATIX);

        if (liveFragment != null) {
            transaction.hide(liveFragment);
        }

        // Before showing Oblatix playback the plain one is only hidden, keeping its state; before
        // showing plain playback the Oblatix one is removed.
        if(null != camera && camera.isOblatixDevice()) {
            if (playbackFragment != null) {
                transaction.hide(playbackFragment);
            }
        } else {
            if (ezPlaybackFragment != null) {
                transaction.remove(ezPlaybackFragment);
            }
        }

        if(null != camera && camera.isOblatixDevice()) {
            if (ezPlaybackFragment == null) {
                // A new Oblatix fragment starts on the current date.
                ezPlaybackFragment = OblatixPlayBackFragment.getIns(camera, DateTimeUtil.getNow());
                transaction.add(playFragmentContainerId, ezPlaybackFragment, TAG_FRAGMENT_PLAYBACK_OBLATIX);
            } else {
                // An existing fragment gets the new camera and current date; a hidden one is only
                // shown, a visible one reloads at once through getOblatixDeviceData.
                ezPlaybackFragment.setCamera(camera);
                ezPlaybackFragment.setQueryDate(DateTimeUtil.getNow());
                if (ezPlaybackFragment.isHidden()) {
                    transaction.show(ezPlaybackFragment);
                } else {
                    ezPlaybackFragment.getOblatixDeviceData();
                }
            }
        } else {
            if (playbackFragment == null) {
                // The choose-resource notice flag is used only when no camera was given; with a
                // camera it is false.
                playbackFragment = PlayBackFragment.getIns(camera, true, null == camera ? isNeedShowChooseNotice : false);
                playbackFragment.setOnWindowChannelAddListener(mOnWindowChannelAddListener);
                transaction.add(playFragmentContainerId, playbackFragment, TAG_FRAGMENT_PLAYBACK);
            } else {
                // Same pattern as above: a hidden fragment is only shown, a visible one restarts
                // playback directly.
                playbackFragment.updateNewDevice(camera);
                if (playbackFragment.isHidden()) {
                    transaction.show(playbackFragment);
                } else {
                    playbackFragment.startPlayback();
                }
            }
        }
        transaction.commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        Logger.i(TAG, "onConfigurationChanged, newConfigorientation=" + orientation);
        int visibleFlag = View.VISIBLE;
        // Landscape closes the panel if open and swaps to fullscreen flags; portrait reverses the
        // flags. Any other orientation keeps VISIBLE and leaves the flags unchanged.
        if (Configuration.ORIENTATION_LANDSCAPE == orientation)     // 横屏设置
        {
            visibleFlag = View.GONE;
            if (isFuncLayoutShown()) {
                toggleFuncLayout();
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else if (Configuration.ORIENTATION_PORTRAIT == orientation) {   // 竖屏设置
            visibleFlag = View.VISIBLE;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setTopViewsVisible(visibleFlag);
    }

    private void setTopViewsVisible(int visibility) {
        // Skips everything until initView has set the views.
        if (viewTopBar != null && txtBarDevName != null) {
            viewTopBar.setVisibility(visibility);
            viewNameAndDeleteViewBar.setVisibility(visibility);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        Logger.i(TAG, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirstLoad) {
            isFirstLoad = false;
            // Adds the live fragment with no camera; isAdd has no effect because no live fragment
            // exists yet.
            showPreview(null, true);
        }
        Logger.i(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Only the Oblatix playback fragment may consume back: if its onInterceptBackPressEvent
        // returns true the activity stays open. In every other state the default back runs.
        Fragment fragment = mFragmentManager.findFragmentByTag(OblatixPlayBackFragment.class.getName());
        if (fragment != null && fragment instanceof BaseFragment) {   //是否处理返回按钮
            if (!((BaseFragment) fragment).onInterceptBackPressEvent()) {
                 super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Tapping the camera name toggles the resource panel; back finishes; the right button
            // goes to the visible fragment.
            case R.id.review_playback_camera_name:
                toggleFuncLayout();
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.title_ic_right:
                onRightOperationBtnClick();
                break;
        }
    }

    /**
     * titleBar上的OperationBtn点击事件处理
     */
    private void onRightOperationBtnClick() {
        // Ignored while the panel is open or before the fragment manager is set.
        if(viewPopContent.getVisibility() == View.VISIBLE || mFragmentManager == null) return;
        List<Fragment> fragments = mFragmentManager.getFragments();
        // The first visible fragment in the manager's list that implements
        // IOperationBtnClickListener gets the click; null entries are skipped.
        for(Fragment fragment : fragments) {
            if(fragment != null && fragment.isVisible() && fragment instanceof IOperationBtnClickListener) {
                ((IOperationBtnClickListener) fragment).onOperationBtnClick();
                break;
            }
        }
    }


    /**
     * Opening sets VISIBLE and slides from minus the height down to 0; closing slides from 0 up to
     * minus the height and sets INVISIBLE right away. Example: height 400 slides between y -400
     * and 0 over 300 ms. The arrow points up when open, down otherwise; a GONE panel only gets the
     * down arrow, with no animation.
     */
    private void toggleFuncLayout() {
        int txtDrawableId;
        if (View.INVISIBLE == viewPopContent.getVisibility()) {
            txtDrawableId = R.drawable.ic_arrow_up;
            viewPopContent.setVisibility(View.VISIBLE);
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    0,
                    0,
                    -viewPopContent.getHeight(),
                    0);
            translateAnimation.setDuration(300);
            translateAnimation.setInterpolator(decInterpolator);
            translateAnimation.setAnimationListener(animListener);
            viewPopContent.startAnimation(translateAnimation);
        } else if (viewPopContent.getVisibility() == View.VISIBLE) {
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    0,
                    0,
                    0,
                    -viewPopContent.getHeight());
            translateAnimation.setDuration(300);
            translateAnimation.setInterpolator(decInterpolator);
            translateAnimation.setAnimationListener(animListener);
            viewPopContent.startAnimation(translateAnimation);
            viewPopContent.setVisibility(View.INVISIBLE);
            txtDrawableId = R.drawable.ic_arrow_down;
        } else {
            txtDrawableId = R.drawable.ic_arrow_down;
        }
        Drawable drawable = getResources().getDrawable(txtDrawableId);
        // 必须设置图片大小，否则不显示
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        txtBarDevName.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Used in landscape to close the panel before going fullscreen.
     */
    private boolean isFuncLayoutShown() {
        return viewPopContent.getVisibility() == View.VISIBLE;
    }

    /**
     * Gives callers the remove icon in the name bar.
     */
    public ImageView getLiveDeleteView() {
        return mLiveDeleteView;
    }

    /**
     * After a slide ends, sets the margins to match the final state: all 0 when shown, bottom
     * margin minus the height when hidden (400 gives -400). Then it clears the animation and lays
     * the panel out again.
     */
    private class MyAnimListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) viewPopContent.getLayoutParams();
            if (viewPopContent.getVisibility() == View.VISIBLE)     // show
            {
                lp.setMargins(0, 0, 0, 0);
            } else if (View.INVISIBLE == viewPopContent.getVisibility()) {
                lp.setMargins(0, 0, 0, -viewPopContent.getHeight());
            }
            viewPopContent.clearAnimation();
            viewPopContent.requestLayout();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
