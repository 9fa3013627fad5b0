/*
 * Lays out play windows as a grid of mWindowMode by mWindowMode cells per page, with pages placed
 * side by side one screen width apart, and turns touches into selection, single and double clicks
 * and drag-to-swap. onLayout reads the window mode and cell size set by callers, positions each
 * visible child from its screen, column and row index, and rebuilds mItemViewList, which the
 * hit-testing, swap and double-click code read. onTouchEvent picks the touched window on
 * ACTION_DOWN, then passes the same event to the drag logic and the click logic, which report to
 * listeners. Page changes go through snapToScreen and a Scroller stepped in computeScroll.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.live.LiveFragment;
import com.pelnezo.ivms8700.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 窗口控件组
 * 
 */
public class WindowGroup extends FrameLayout
{
    public static final String TAG = "WindowGroup";

    public static final int WINDOW_MODE_ONE = 1;

    public static final int WINDOW_MODE_TWO = 2;

    public static final int WINDOW_MODE_THREE = 3;

    public static final int WINDOW_MODE_FOUR = 4;

    /**
     * Milliseconds the finger must stay within TOUCH_SLOP after ACTION_DOWN before a move event
     * counts as a long press.
     */
    private static final long LONG_PRESSED_TIME = 300;

    /**
     * Delay in milliseconds before a pending single click fires; a second ACTION_DOWN inside it is
     * taken as a double click.
     */
    private static final int DOUBLE_CLICK_TIME = 300;

    /**
     * Pixel distance a pointer must exceed on some axis to count as movement rather than a tap.
     */
    private static final int TOUCH_SLOP = 20;

    /**
     * Raw point of the previous drag step; once dragging, it is updated on each move so each step
     * shifts the window by only the new delta.
     */
    private float mLastUpDownRawX;

    private float mLastUpDownRawY;

    /**
     * Start x of a horizontal swipe, compared with mLastLeftRightX in snapToDestination to decide
     * whether to turn the page.
     */
    private float mSwitchDownX;

    private float mLastLeftRightX;

    private float mLastClickRawX;

    private float mLastClickRawY;

    /**
     * True when no first tap is pending; the first tap clears it, and the second tap or
     * ProcessSingleClick sets it again.
     */
    private boolean mWaitDouble = true;

    /**
     * Window that was current before this gesture; single and double clicks compare it with
     * mCurrentContainer.
     */
    private PlayItemContainer mLastContainer;

    private PlayItemContainer mCurrentContainer;

    /**
     * Gesture state: NOMAL when idle, LONG while a window is dragged, LANDSCAPE while pages are
     * swiped; onTouchEvent resets it to NOMAL on up or cancel.
     */
    private TouchMode mClickMode = TouchMode.NOMAL;

    private enum TouchMode
    {
        NOMAL, // 平常
        LONG, // 长按
        LANDSCAPE // 横滑
    }

    private boolean isAllowScorll = true;

    /**
     * 滑动单个页面切换距离
     */
    private static final int SWITCH_PAGE_SLOP = 60;

    /**
     * 滑动切换页面动画的毫秒数
     */
    private static final int SCROLL_SCREEN_TIME = 200;

    private OnViewGroupTouchEventListener mOnWindowLongClickListener;

    private OnPageChangeListener mOnPageChangeListener;

    private Scroller mScroller;

    /**
     * Visible children in child order, rebuilt on each onLayout, so it is empty until the first
     * layout pass.
     */
    private final ArrayList<PlayItemContainer> mItemViewList = new ArrayList<PlayItemContainer>();

    private int mLiveWindowWidth;

    private int mLiveWindowHeight;

    /**
     * Cells per row and per column; for example WINDOW_MODE_TWO gives 2 x 2 = 4 windows per page.
     */
    private int mWindowMode = WINDOW_MODE_ONE;

    /**
     * Mode before the last switch; doubleClick divides the page by its square when in
     * single-window mode.
     */
    private int mLastWindowMode = WINDOW_MODE_ONE;

    /**
     * Page count; snapToScreen and snapToDestination keep the page within 0..mScreenCount-1.
     */
    private int mScreenCount = 1;

    /**
     * Index of the shown page; the horizontal scroll offset is this times the screen width.
     */
    private int mCurrentPage;

    private boolean mIsTouchEnable = true;

    public WindowGroup(Context context)
    {
        super(context);
        init(context);
    }

    public WindowGroup(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public WindowGroup(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        // Drives the page-change animation started in snapToScreen and stepped in computeScroll.
        mScroller = new Scroller(context);
    }

    public PlayItemContainer getCurHandlePlayItemContainer()
    {
        if (mCurrentContainer == null)
        {
            // Before any touch the first laid-out window is used; the list must be non-empty here,
            // as get(0) on an empty ArrayList throws.
            return mItemViewList.get(0);
        }
        else
        {
            return mCurrentContainer;
        }
    }

    public void setAllowScorll(boolean isAllowScorll)
    {
        this.isAllowScorll = isAllowScorll;
    }

    /**
     * Places each non-GONE child in its cell; neighbouring cells overlap by one pixel because the
     * step is cell size minus one. Example: screen width 1080, mode 2, cell width 540: column 0
     * spans 0..540, column 1 starts at 539 and, being last, gets horizontalSpacing = (1080-1080)+1
     * = 1 extra, so it ends at 1080.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {

        // 获取宽高 pxheight
        final int screenWidth = MyApplication.getInstance()
                .getScreenInitControl().getScreenWidth();

        final int allWindowContainerHeight = MyApplication.getInstance()
                .getScreenInitControl().getAllLiveContainerHeight();

        // 计算实时间隔
        final int horizontalSpacing = (screenWidth - mLiveWindowWidth
                * mWindowMode) + (mWindowMode - 1);
        // Reference height derived from the screen width; verticalSpacing is what remains of it
        // below the grid, plus the one-pixel overlaps.
        final int calHeight = (int) (screenWidth * 0.923f);
        final int verticalSpacing = (calHeight - mLiveWindowHeight
                * mWindowMode) + (mWindowMode - 1);

        // Rebuilt on every pass so hidden or removed children drop out of hit-testing and
        // swapping.
        mItemViewList.clear();

        // 直播就上方留一定的空间
        int space = (allWindowContainerHeight - mLiveWindowHeight * mWindowMode + (mWindowMode - 1)) / 2;

        // The space computed above centres the grid in the live container, e.g. container 1000,
        // cell 400, mode 2 gives (1000-800+1)/2 = 100 pixels on top; the new UI puts the grid at
        // the top instead.
        if (LiveFragment.isHandleNewUI()) {
            space = 0;
        }

        for (int i = 0; i < getChildCount(); i++)
        {
            // Every child must be a PlayItemContainer, or the cast throws ClassCastException.
            final PlayItemContainer childView = (PlayItemContainer) getChildAt(i);
            if (childView.getVisibility() != View.GONE)
            {
                // 计算左边
                int childLeft = childView.getScreenIndex()
                        * screenWidth
                        + (mLiveWindowWidth - 1)
                        * childView.getColumnIndex();

                // 计算右边
                int childRight = childLeft + mLiveWindowWidth;

                // 计算上边
                int childTop = space
                        + (mLiveWindowHeight - 1)
                        * childView.getRowIndex();

                // 计算下边
                int childBottom = childTop + mLiveWindowHeight;

                // 最右边的加上剩余的
                if (childView.getColumnIndex() == mWindowMode - 1)
                {
                    // The last column stretches to the right edge of its screen.
                    childRight += horizontalSpacing;
                }

                // 最下面的加上剩余的
                if (childView.getRowIndex() == mLiveWindowWidth - 1)
                {
                    childBottom += verticalSpacing;
                }

                childView.layout(childLeft,
                        childTop,
                        childRight,
                        childBottom);
                // Only children laid out here take part in hit-testing and swapping.
                mItemViewList.add(childView);
            }
        }
    }

    /**
     * Measures each child with spec 0, which is MeasureSpec.UNSPECIFIED with size 0, then scrolls
     * back to the current page so a new measure pass keeps the same page in view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Start time used only for the timing log below.
        long start = System.currentTimeMillis();
        for (int i = 0; i < getChildCount(); i++)
        {
            getChildAt(i).measure(0, 0);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int screenWidth = MyApplication.getInstance()
                .getScreenInitControl().getScreenWidth();
        scrollTo(getCurrentPage() * screenWidth, 0);

        Logger.i(TAG, "WindowGroup onMeasure: "
                + (System.currentTimeMillis() - start));

    }

    /**
     * Consumes every event while touch is enabled. On ACTION_DOWN it hit-tests the current page,
     * brings the hit window to the front so a dragged window draws above its neighbours, and moves
     * the selection highlight to it; a down outside every window leaves mCurrentContainer null, so
     * drag and click handling skip the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (isTouchEnable())
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                // Kept so the click logic can tell a repeat tap on the same window from a tap on
                // another one.
                mLastContainer = mCurrentContainer;
                mCurrentContainer = calcTouchLinearLayout(getCurrentPage(),
                        (int) event.getRawX(),
                        (int) event.getRawY());
                if (mCurrentContainer != null)
                {
                    // 提到最当钱顶上
                    mCurrentContainer.bringToFront();

                    // 取消所有选择状态
                    for (PlayItemContainer child : mItemViewList)
                    {
                        if (child != mCurrentContainer)
                        {
                            child.getWindowLayout().setViewSelected(false);
                        }
                    }

                    // 设置当前选择状态
                    mCurrentContainer.getWindowLayout().setViewSelected(true);
                }
            }

            if (mCurrentContainer != null)
            {
                // Drag handling is off while a page swipe is in progress.
                if (mClickMode != TouchMode.LANDSCAPE)
                {
                    upDownMoveWindow(event);
                }
            }

            if (mCurrentContainer != null)
            {
                clickAction(event);
            }

            if (MotionEvent.ACTION_UP == event.getAction()
                    || MotionEvent.ACTION_CANCEL == event.getAction())
            {
                // Reset only after both handlers have seen the up event, so upDownMoveWindow can
                // still end a drag in LONG mode.
                mClickMode = TouchMode.NOMAL;
            }

            return true;
        }

        // When touch is disabled the view does not consume the gesture.
        return false;
    }

    /**
     * Called while drawing; each call moves to the Scroller's next position and asks for another
     * draw until the animation is done.
     */
    @Override
    public void computeScroll()
    {
        if (mScroller.computeScrollOffset())
        {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * Returns the first window on the given page whose info-text layout contains the touch point,
     * or null; the layout's getLocationInWindow position and size form the box, with edges
     * excluded by isPointerInSpace.
     */
    private PlayItemContainer calcTouchLinearLayout(int currentPage,
            int rawX,
            int rawY)
    {
        PlayItemContainer currentLinearLayout = null;
        for (PlayItemContainer child : mItemViewList)
        {
            // Windows on other pages are skipped, as only the current page is in view.
            if (child.getScreenIndex() != currentPage)
            {
                continue;
            }

            LinearLayout layout = (LinearLayout) child.findViewById(R.id.window_surface_infotext_layout);
            int[] location = new int[2];
            layout.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
            int ralativeErrorX = layout.getWidth();
            int ralativeErrorY = layout.getHeight();
            if (isPointerInSpace(rawX,
                    rawY,
                    location[0],
                    location[1],
                    ralativeErrorX,
                    ralativeErrorY))
            {
                currentLinearLayout = child;
                break;
            }
        }

        return currentLinearLayout;
    }

    /**
     * Horizontal page swipe: ACTION_DOWN stops a running animation and records the start x, moves
     * scroll the content once isCanMove allows it and switch NOMAL to LANDSCAPE, and ACTION_UP
     * snaps to a page.
     */
    @SuppressWarnings("unused")
    private void switchScreen(MotionEvent event)
    {
        final float x = event.getX();
        int deltaX;
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Here we handle if the scroller is still working, we need to
                // abort the slide
                if (!mScroller.isFinished())
                {
                    mScroller.abortAnimation();
                }
                mLastLeftRightX = x;
                mSwitchDownX = x;
                mIsLandscapeCanMove = false;
                break;
            case MotionEvent.ACTION_UP:
                snapToDestination();
                // if the finger is leaving, then we should know which page to
                // move in.
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves left, which scrolls toward the next page.
                deltaX = (int) (mLastLeftRightX - x);

                if (!mIsLandscapeCanMove)
                {
                    mIsLandscapeCanMove = isCanMove(deltaX);
                }

                if (mIsLandscapeCanMove)
                {
                    if (TouchMode.NOMAL == mClickMode)
                    {
                        mClickMode = TouchMode.LANDSCAPE;
                    }
                    mLastLeftRightX = x;
                    scrollBy(deltaX, 0);
                }
                break;
        }
    }

    // 移动到屏幕位置
    public void snapToScreen(int whichScreen)
    {
        whichScreen = Math.max(0, Math.min(whichScreen, getScreenCount() - 1));
        if (getScrollX() != (getWidth() * whichScreen))
        {
            final int delta = (getWidth() * whichScreen) - getScrollX();
            mScroller.startScroll(getScrollX(),
                    0,
                    delta,
                    0,
                    SCROLL_SCREEN_TIME);

            if (whichScreen != getCurrentPage())
            {
                mOnPageChangeListener.onPageChange(whichScreen, getWindowMode());
            }
            // Set when the animation starts, so onMeasure's scrollTo and hit-testing use the
            // target page at once.
            setCurrentPage(whichScreen);
            invalidate();
        }
    }

    public int getCurrentPage()
    {
        return mCurrentPage;
    }

    public void setCurrentPage(int pageIndex)
    {
        mCurrentPage = pageIndex;
    }

    /**
     * Turns at most one page: a swipe longer than SWITCH_PAGE_SLOP goes back when the finger moved
     * right and forward when it moved left, within 0..mScreenCount-1; a shorter one snaps back.
     * Example: down at 300, last x 200, page 0 of 3: 100 > 60 and the finger moved left, so page
     * 1. Does nothing before the view has a width.
     */
    private void snapToDestination()
    {
        final int screenWidth = getWidth();
        if (screenWidth > 0)
        {
            final int currentAppPage = getCurrentPage();
            int whichScreen = currentAppPage;

            if (Math.abs(mLastLeftRightX - mSwitchDownX) > SWITCH_PAGE_SLOP)
            {
                if (mLastLeftRightX > mSwitchDownX)
                {
                    if (currentAppPage > 0)
                    {
                        whichScreen = currentAppPage - 1;
                    }
                }
                else
                {
                    if (currentAppPage < mScreenCount - 1)
                    {
                        whichScreen = currentAppPage + 1;
                    }
                }
            }
            snapToScreen(whichScreen);
        }
    }

    /**
     * Allows a swipe step only past TOUCH_SLOP and not past either end: at scroll 0 a negative
     * delta is refused, and at the last page's offset, (count-1) times width, a positive delta is
     * refused.
     */
    private boolean isCanMove(int deltaX)
    {
        // 限定横移距离
        return Math.abs(deltaX) >= TOUCH_SLOP
                && (getScrollX() > 0 || deltaX >= 0)
                && (getScrollX() < getScreenCount() * getWidth() - getWidth() || deltaX <= 0);
    }

    /**
     * True once either axis exceeds TOUCH_SLOP.
     */
    private boolean isCanMove(float deltaLeftRight, float deltaTopDown)
    {
        return Math.abs(deltaLeftRight) > TOUCH_SLOP
                || Math.abs(deltaTopDown) > TOUCH_SLOP;
    }

    /**
     * Exact negation of the two-argument isCanMove.
     */
    private boolean isClick(float deltaLeftRight, float deltaTopDown)
    {
        return !(Math.abs(deltaLeftRight) > TOUCH_SLOP)
                && !(Math.abs(deltaTopDown) > TOUCH_SLOP);
    }

    /**
     * True when both deltas stay within TOUCH_SLOP and at least LONG_PRESSED_TIME ms have passed
     * since ACTION_DOWN; e.g. down at 1000 and a move at 1350 with a 5 px drift gives 350 >= 300,
     * a long press.
     */
    private boolean isLongPressed(float deltaLeftRight,
            float deltaTopDown,
            long lastEventTime,
            long thisEventTime)
    {
        // Here we calculate the event time. After the time threshold , the
        // function is effected.
        final long INTERVAL_TIME = thisEventTime - lastEventTime;
        return !isCanMove(deltaLeftRight, deltaTopDown)
                && INTERVAL_TIME >= LONG_PRESSED_TIME;
    }

    /**
     * Latched true once the gesture leaves TOUCH_SLOP and reset on each ACTION_DOWN; clickAction
     * also reads it.
     */
    private boolean mIsPortraitCanMove = false;

    // 移动窗口（上下拖动或长按后拖动）
    private void upDownMoveWindow(MotionEvent event)
    {
        // Drag mode LONG starts either on a mostly vertical move past TOUCH_SLOP or after holding
        // still for LONG_PRESSED_TIME; each later move shifts the window and reports the window
        // under its centre as the swap target, and release puts the window back in its cell.
        final float x = event.getRawX();
        final float y = event.getRawY();
        float deltaLeftRight;
        float deltaTopDown;

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                mLastUpDownRawX = x;
                mLastUpDownRawY = y;
                mIsPortraitCanMove = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release the dragged window goes back to its own grid cell; this view does not
                // exchange windows itself.
                if (TouchMode.LONG == mClickMode)
                {
                    // Here we recover the view if we restart on the origin
                    // positiion.
                    recoverChildView(mCurrentContainer);
                    mClickMode = TouchMode.NOMAL;
                    if (mOnWindowLongClickListener != null)
                    {
                        mOnWindowLongClickListener.onLongPressEnd();
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                deltaLeftRight = x - mLastUpDownRawX;
                deltaTopDown = y - mLastUpDownRawY;

                // Once set it stays set for the rest of the gesture, so later small moves still
                // count.
                if (!mIsPortraitCanMove)
                {
                    mIsPortraitCanMove = isCanMove(deltaLeftRight,
                            deltaTopDown);
                }

                // 纵向滑动时进入拖动模式
                if (mIsPortraitCanMove
                        && Math.abs(deltaLeftRight) < Math.abs(deltaTopDown))
                {
                    // Vertical wins only when |dy| > |dx|: dx 10, dy 30 starts a drag, dx 30, dy
                    // 10 does not.
                    if (TouchMode.NOMAL == mClickMode)
                    {
                        if (mOnWindowLongClickListener != null)
                        {
                            mOnWindowLongClickListener.onLongPress(mCurrentContainer);
                        }
                        invalidate();
                        mClickMode = TouchMode.LONG;
                    }
                }

                // Until dragging starts the deltas are measured from the ACTION_DOWN point, since
                // the last point is only updated in LONG mode.
                if (TouchMode.LONG != mClickMode)
                {
                    boolean isPressed = isLongPressed(deltaLeftRight,
                            deltaTopDown,
                            event.getDownTime(),
                            event.getEventTime());
                    if (isPressed)
                    {
                        if (mOnWindowLongClickListener != null)
                        {
                            mOnWindowLongClickListener.onLongPress(mCurrentContainer);
                        }
                        invalidate();
                        mClickMode = TouchMode.LONG;
                    }
                }

                if (TouchMode.LONG == mClickMode)
                {
                    // Returns the window's new centre, used as the drop point.
                    int[] realPoint = move(mCurrentContainer,
                            (int) (deltaLeftRight),
                            (int) (deltaTopDown));
                    invalidate();

                    // Null when the centre is over no other window of the current page.
                    PlayItemContainer replaceChildLayout = getReplaceContainer(mCurrentContainer,
                            mItemViewList,
                            realPoint);

                    if (mOnWindowLongClickListener != null)
                    {
                        mOnWindowLongClickListener.onLongPressedMoveY(mCurrentContainer,
                                replaceChildLayout);
                    }

                    // Later moves then use the delta since this step, not since ACTION_DOWN.
                    mLastUpDownRawX = x;
                    mLastUpDownRawY = y;
                }
                break;
        }
    }

    /**
     * Recomputes one window's grid cell with onLayout's arithmetic and lays it out there, undoing
     * a drag.
     */
    private void recoverChildView(PlayItemContainer currentLayout)
    {
        {
            // 获取宽高 pxheight
            final int screenWidth = MyApplication.getInstance()
                    .getScreenInitControl().getScreenWidth();

            final int allWindowContainerHeight = MyApplication.getInstance()
                    .getScreenInitControl().getAllLiveContainerHeight();

            // 直播就上方留一定的空间
            int space = (allWindowContainerHeight - mLiveWindowHeight * mWindowMode + (mWindowMode - 1)) / 2;

            if (LiveFragment.isHandleNewUI()) {
                space = 0;
            }
            // 计算实时间隔
            final int horizontalSpacing = (screenWidth - mLiveWindowWidth
                    * mWindowMode) + (mWindowMode - 1);
            final int calHeight = (int) (screenWidth * 0.923f);
            final int verticalSpacing = (calHeight - mLiveWindowHeight
                    * mWindowMode) + (mWindowMode - 1);

            // 计算左边
            int childLeft = currentLayout.getScreenIndex()
                    * screenWidth
                    + (mLiveWindowWidth - 1)
                    * currentLayout.getColumnIndex();

            // 计算右边
            int childRight = childLeft + mLiveWindowWidth;

            // 计算上边
            int childTop = space
                    + (mLiveWindowHeight - 1)
                    * currentLayout.getRowIndex();

            // 计算下边
            int childBottom = childTop + mLiveWindowHeight;

            // 最右边的加上剩余的
            if (currentLayout.getColumnIndex() == mLiveWindowWidth - 1)
            {
                childRight += horizontalSpacing;
            }

            // 最下面的加上剩余的
            if (currentLayout.getRowIndex() == mLiveWindowWidth - 1)
            {
                childBottom += verticalSpacing;
            }
            currentLayout.layout(childLeft, childTop, childRight, childBottom);

            currentLayout.invalidate();
        }
    }

    /**
     * Returns the first other window whose getCGRect strictly contains the point and whose serial
     * lies in the current page's range, or null; e.g. page 1 in mode 2 accepts serials 1*4 = 4
     * through 2*4-1 = 7.
     */
    private PlayItemContainer getReplaceContainer(PlayItemContainer currentLayout,
            ArrayList<PlayItemContainer> itemViewList,
            int[] pos)
    {
        PlayItemContainer replaceLayout = null;
        for (PlayItemContainer child : itemViewList)
        {
            if (child == currentLayout)
            {
                // 跳过自己
                continue;
            }

            if (pos[0] > child.getCGRect().getLeft()
                    && pos[0] < child.getCGRect().getRight()
                    && pos[1] > child.getCGRect().getTop()
                    && pos[1] < child.getCGRect().getBottom())
            {
                final int START_SERIAIL = getCurrentPage()
                        * (getWindowMode() * getWindowMode());
                final int END_SERIAL = (getCurrentPage() + 1)
                        * (getWindowMode() * getWindowMode()) - 1;

                if (START_SERIAIL <= child.getWindowSerial()
                        && END_SERIAL >= child.getWindowSerial())
                {
                    replaceLayout = child;
                    break;
                }
            }
        }
        return replaceLayout;
    }

    /**
     * 单击处理：在双击等待时间后仍未出现第二次点击则视为单击
     */
    class ProcessSingleClick implements Runnable
    {

        /**
         * Runs DOUBLE_CLICK_TIME after the first tap; if no second tap came (mWaitDouble still
         * false), it fires singleClick on the first tap ever, on a tap on the already current
         * window, or in single-window mode.
         */
        @Override
        public void run()
        {
            if (!mWaitDouble)
            {
                mWaitDouble = true;
                if (mLastContainer == null
                        || mLastContainer == mCurrentContainer
                        || getWindowMode() == WINDOW_MODE_ONE)
                {
                    singleClick();
                }
            }
        }

    }

    /**
     * Acts on ACTION_DOWN only: the first tap schedules ProcessSingleClick, and a second one
     * within DOUBLE_CLICK_TIME sets mWaitDouble so that run does nothing, then double-clicks if
     * both taps hit the same window and it has a playing channel. isClick passes here because the
     * deltas are measured from the point just stored, so the tap is gated by the two can-move
     * flags.
     */
    @SuppressWarnings("deprecation")
    private void clickAction(MotionEvent event)
    {
        final float x = event.getRawX();
        final float y = event.getRawY();
        float deltaLeftRight;
        float deltaTopDown;
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                mLastClickRawX = x;
                mLastClickRawY = y;

                deltaLeftRight = x - mLastClickRawX;
                deltaTopDown = y - mLastClickRawY;
                if (isClick(deltaLeftRight, deltaTopDown)
                        && !mIsPortraitCanMove
                        && !mIsLandscapeCanMove)
                {
                    // The click sound plays for each accepted tap, first or second.
                    this.playSoundEffect(SoundEffectConstants.CLICK);
                    if (mWaitDouble)
                    {
                        mWaitDouble = false;
                        this.postDelayed(new ProcessSingleClick(),
                                DOUBLE_CLICK_TIME);
                    }
                    else
                    {
                        mWaitDouble = true;
                        // A second tap on another window only ends the double-click wait.
                        if (mLastContainer == mCurrentContainer)
                        {
                            if (mCurrentContainer.isHavePlayingChannel())
                            {
                                doubleClick(-1);
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
    }

    private void singleClick()
    {
        if (mCurrentSelectedListener != null)
        {
            mCurrentSelectedListener.onWindowSingleClick();
        }
    }

    /**
     * Makes the selected window current, then computes an index that also becomes the current
     * page: in grid mode it is the window's overall serial, page*mode*mode + row*mode + column,
     * e.g. page 1, mode 2, row 1, column 0 gives 4+2 = 6; in single-window mode it is the page
     * divided by the last mode squared, e.g. page 6 with last mode 2 gives 1. Nothing is computed
     * when no touch listener is set.
     */
    public void doubleClick(int toMode)
    {
        Iterator<PlayItemContainer> it = mItemViewList.iterator();
        while (it.hasNext())
        {
            PlayItemContainer container = it.next();

            if (container.getWindowLayout().isViewSelected())
            {
                mCurrentContainer = container;
                break;
            }
        }

        if (mOnWindowLongClickListener != null)
        {
            int singleLiveSerail = 0;
            if (WINDOW_MODE_ONE != getWindowMode())// 如果是四窗口或者更多窗口
            {
                singleLiveSerail = getCurrentPage()
                        * (mWindowMode * mWindowMode)
                        + (mCurrentContainer.getRowIndex()
                                * mWindowMode + mCurrentContainer.getColumnIndex());
            }
            else// 如果是单窗口
            {
                singleLiveSerail = getCurrentPage()
                        / (getLastWindowMode() * getLastWindowMode());
            }
            setCurrentPage(singleLiveSerail);
            mOnWindowLongClickListener.onDoubleClick(singleLiveSerail,
                    mCurrentContainer,
                    getWindowMode(),
                    toMode);
        }
    }

    /**
     * Shifts the view by the deltas, keeping its size, and returns its new centre; e.g. left 100,
     * width 200, delta 30 gives 130..330 and centre x 230. The next onLayout puts the view back in
     * its cell.
     */
    private int[] move(View view, int deltaLeftRight, int deltaTopDown)
    {
        int left = view.getLeft() + deltaLeftRight;
        int right = left + view.getWidth();
        int top = view.getTop() + deltaTopDown;
        int bottom = top + view.getHeight();

        view.layout(left, top, right, bottom);

        int centerX = (right + left) / 2;
        int centerY = (top + bottom) / 2;

        view.invalidate();
        return new int[] { centerX, centerY };
    }

    public void setOnWindowLongClickListener(OnViewGroupTouchEventListener onTouchEventListener)
    {
        this.mOnWindowLongClickListener = onTouchEventListener;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener)
    {
        this.mOnPageChangeListener = listener;
    }

    public void setOnCurrentSelectedWindowListener(OnSingleClickListener listener)
    {
        this.mCurrentSelectedListener = listener;
    }

    private OnSingleClickListener mCurrentSelectedListener;

    public void setWindowMode(int windowMode)
    {
        this.mWindowMode = windowMode;
    }

    public int getWindowMode()
    {
        return mWindowMode;
    }

    public void setLastWindowMode(int windowMode)
    {
        this.mLastWindowMode = windowMode;
    }

    public int getLastWindowMode()
    {
        return this.mLastWindowMode;
    }

    public void setLiveWindowWidth(int width)
    {
        mLiveWindowWidth = width;
    }

    public void setLiveWindowHeight(int height)
    {
        mLiveWindowHeight = height;
    }

    /**
     * 设置屏幕页数
     * 
     * @param screenCount
     */
    public void setScreenCount(int screenCount)
    {
        this.mScreenCount = screenCount;
    }

    public int getScreenCount()
    {
        return mScreenCount;
    }

    public void setIsTouchEnable(boolean isTouchEnable)
    {
        this.mIsTouchEnable = isTouchEnable;
    }

    public boolean isTouchEnable()
    {
        return mIsTouchEnable;
    }

    private boolean mIsLandscapeCanMove = false;

    /**
     * 计算位置 范围
     * 
     * @param screenIndex
     * @param column
     *            列
     * @param row
     *            行
     * @return 窗口所在的矩形区域
     */
    public CGRect calcRect(int screenIndex, int column, int row)
    {
        // Same cell arithmetic as onLayout for any screen, column and row, in group coordinates
        // with the page offset included, but always with the centring top space. Example: screen
        // 1080, cell width 540, mode 2, screen 1, column 1: left 1080+539 = 1619, right 1619+540+1
        // = 2160.
        final int screenWidth = MyApplication.getInstance()
                .getScreenInitControl().getScreenWidth();

        final int allWindowContainerHeight = MyApplication.getInstance()
                .getScreenInitControl().getAllLiveContainerHeight();

        // 计算实时间隔
        final int horizontalSpacing = (screenWidth - mLiveWindowWidth
                * mWindowMode) + (mWindowMode - 1);
        final int calHeight = (int) (screenWidth * 0.923f);
        final int verticalSpacing = (calHeight - mLiveWindowHeight
                * mWindowMode) + (mWindowMode - 1);
        // 直播就上方留一定的空间
        final int space = (allWindowContainerHeight - mLiveWindowHeight * mWindowMode + (mWindowMode - 1)) / 2;

        // 计算左边
        int childLeft = screenIndex * screenWidth
                + (mLiveWindowWidth - 1) * column;

        // 计算右边
        int childRight = childLeft + mLiveWindowWidth;

        // 计算上边
        int childTop = space
                + (mLiveWindowHeight - 1) * row;

        // 计算下边
        int childBottom = childTop + mLiveWindowHeight;

        // 最右边的加上剩余的
        if (column == mWindowMode - 1)
        {
            childRight += horizontalSpacing;
        }

        // 最下面的加上剩余的
        if (row == mLiveWindowWidth - 1)
        {
            childBottom += verticalSpacing;
        }

        return new CGRect(childLeft, childTop, childRight, childBottom);
    }

    /**
     * Edges are excluded: a space at x 100 with width 50 accepts 101..149.
     */
    public boolean isPointerInSpace(int pointerX,
            int pointerY,
            int spaceX,
            int spaceY,
            int spaceWidth,
            int spaceHeight)
    {
        return pointerX > spaceX && pointerX < spaceX + spaceWidth
                && pointerY > spaceY && pointerY < spaceY + spaceHeight;

    }

    /**
     * Called by snapToScreen only when the page index changes.
     */
    public interface OnPageChangeListener
    {
        void onPageChange(int pageIndex, int windowMode);
    }

    /**
     * onLongPress fires when drag mode starts, onLongPressedMoveY on each drag step with the
     * target or null, onLongPressEnd on release, and onDoubleClick from doubleClick.
     */
    public interface OnViewGroupTouchEventListener
    {
        void onDoubleClick(int singleLiveSerail, PlayItemContainer playItem, int windowMode, int toMode);

        void onLongPress(PlayItemContainer playItem);

        void onLongPressedMoveY(PlayItemContainer currentPlayItem, PlayItemContainer replaceParentContainer);

        void onLongPressEnd();
    }

    public interface OnSingleClickListener
    {
        void onWindowSingleClick();
    }

}
