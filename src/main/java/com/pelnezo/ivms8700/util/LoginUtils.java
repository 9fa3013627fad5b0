/*
 * Computes screen and layout sizes from an Activity and stores them in the screen-init controller
 * held by MyApplication, so other code reads sizes from one place. initScreenInfo reads the
 * display metrics, tablet flag, density, width, app height, status bar height and fixed bar
 * heights from dimension resources, then derives the height left for the window container.
 * resetParams later overwrites only width and app height and recomputes the container height from
 * the bar heights stored earlier, so it relies on initScreenInfo having run first.
 */
package com.pelnezo.ivms8700.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.framework.utils.Utils;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;

/**
 * Login页面相关的工具类
 */
public class LoginUtils {

	/**
	 * 初始化屏幕宽、高信息以及启动页面布局和标题栏相关的高度
	 * @param isLandscape 是否横屏显示
	 */
	public static void initScreenInfo(Activity activity,boolean isLandscape) {
		//获取屏幕像素信息
		WindowManager mWindowManager = activity.getWindowManager();  
		Display display = mWindowManager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();  
		// dm only feeds the tablet check; density is taken from the resources' own metrics below.
		display.getMetrics(dm);
		
		//判断是否是平板
		boolean isTablet = Utils.isTablet(dm);
		MyApplication.getInstance().getScreenInitControl().setIsTablet(isTablet);
		
		//获取屏幕密度信息
		DisplayMetrics metrics = new DisplayMetrics();  
		metrics = activity.getResources().getDisplayMetrics();
		MyApplication.getInstance().getScreenInitControl().setScreenDensity(metrics.density);
		
		//获取屏幕的宽高
		int screenWidth = display.getWidth();  
		// Width comes straight from the display, while the usable app height is worked out by
		// Utils from the tablet and orientation flags.
		int appHeight = Utils.getApplicationDisplayHeight(activity,isTablet,isLandscape);
		MyApplication.getInstance().getScreenInitControl().setScreenWidth(screenWidth);
		MyApplication.getInstance().getScreenInitControl().setAppHeight(appHeight);
		
		int statusbarHeight = Utils.getStatusbarHeight(activity);
		MyApplication.getInstance().getScreenInitControl().setStatusBarHeight(statusbarHeight);
		
		// getDimension returns pixels as a float and the cast truncates, e.g. 48.7 px is stored as
		// 48.
		int titleHeight = (int)MyApplication.getInstance().getResources().getDimension(R.dimen.content_title_height);
		MyApplication.getInstance().getScreenInitControl().setTitlebarHeight(titleHeight);

		int toolbarHeight = (int)MyApplication.getInstance().getApplicationContext().getResources().getDimension(R.dimen.toolbar_height);
		MyApplication.getInstance().getScreenInitControl().setToolbarHeight(toolbarHeight);

		int controlHeight = (int)MyApplication.getInstance().getApplicationContext().getResources().getDimension(R.dimen.controlbar_height);
		MyApplication.getInstance().getScreenInitControl().setControlbarHeight(controlHeight);
		
		int surfaceSpace = (int)MyApplication.getInstance().getResources().getDimension(R.dimen.surface_container_space);
		MyApplication.getInstance().getScreenInitControl().setSurfaceFramePadding(surfaceSpace);
		
		int windowOSDHeight = (int)MyApplication.getInstance().getResources().getDimension(R.dimen.window_text_height);
		MyApplication.getInstance().getScreenInitControl().setWindowInfoHeight(windowOSDHeight);
		
		// Container height is app height minus title, toolbar and control bar, e.g. 1800 - 96 -
		// 120 - 144 = 1440.
		int allWindowContainerHeight = 0;
		if(isTablet) {
			allWindowContainerHeight = appHeight - titleHeight - toolbarHeight - controlHeight;
		} else {
			allWindowContainerHeight = appHeight - titleHeight - toolbarHeight - controlHeight;
		}
		MyApplication.getInstance().getScreenInitControl().setAllWindowContainerHeight(allWindowContainerHeight);
	}
	
	/**
	 * 重新设定屏幕的宽、高
	 */
	public static void resetParams(int width, int height) {
		// These are the values initScreenInfo stored; if it never ran, they are whatever the
		// controller holds by default.
		int titleHeight = MyApplication.getInstance().getScreenInitControl().getTitlebarHeight();
		int controlHeight = MyApplication.getInstance().getScreenInitControl().getControlbarHeight();
		int toolbarHeight = MyApplication.getInstance().getScreenInitControl().getToolbarHeight();
		
		//重新设定屏幕的宽高
		MyApplication.getInstance().getScreenInitControl().setScreenWidth(width);
		MyApplication.getInstance().getScreenInitControl().setAppHeight(height);
		
		int allWindowContainerHeight = 0;
		// Landscape is read from the controller's flag, not from width versus height; in landscape
		// the container gets the full height, otherwise the three bars are subtracted as in
		// initScreenInfo.
		if(MyApplication.getInstance().getScreenInitControl().isLandScape()) {
			allWindowContainerHeight = (int)height;
		} else {
			allWindowContainerHeight = height - titleHeight - toolbarHeight - controlHeight;
		}
		MyApplication.getInstance().getScreenInitControl().setAllWindowContainerHeight(allWindowContainerHeight);
	}
}
