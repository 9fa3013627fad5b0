/*
 * Stores, checks and clears an unlock pattern per user and server, and starts the pattern
 * activities. A pattern is hashed with PatternUtils.patternToSha1String and kept as the password
 * of the GestureData row found by the current Config user name and server address, so changing
 * either makes a different row apply. The two public static flags are shared state set by other
 * code; showPatternLockScreen reads them to decide whether to launch PatternLockActivity.
 * Confirmation is started with startActivityForResult, and checkConfirmPatternResult later matches
 * the same request code.
 */
package com.pelnezo.ivms8700.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.db.DbService;
import com.pelnezo.ivms8700.db.dao.GestureData;
import com.pelnezo.ivms8700.gesture.ConfirmPatternActivity;
import com.pelnezo.ivms8700.gesture.PatternLockActivity;
import com.pelnezo.ivms8700.gesture.SetPatternActivity;
import com.pelnezo.ivms8700.login.LoginActivity;
import com.pelnezo.ivms8700.widget.PatternView;

import java.util.List;

/**
 * 九宫格锁屏工具类
 */
public class PatternLockUtils {
	/**
	 * Used by the one-argument confirm methods; checkConfirmPatternResult reacts only to this
	 * value.
	 */
	public static final int REQUEST_CODE_CONFIRM_PATTERN = 19951208;

	private static DbService dbService = DbService.getInstance();
	/**
	 * When true and a pattern exists, showPatternLockScreen shows the lock without the home-key
	 * checks.
	 */
	public static boolean isNeedShowPatternLock = false;
	/**
	 * checkHomeKeyPress resets this to false the first time it reads it as true.
	 */
	public static boolean isHomeKeyPressed = false;

	private PatternLockUtils() {
	}

	/**
	 * Sets the pattern.
	 * @param pattern the new pattern
	 */
	public static void setPattern(List<PatternView.Cell> pattern) {
		try {
			GestureData gestureData = getGestureData();
			// Only a row with a non-empty password is updated in place; a missing row, or one with
			// an empty password, takes the else branch and a new GestureData is saved.
			if(!TextUtils.isEmpty(gestureData != null ? gestureData.getPassword():null)){
				gestureData.setPassword(PatternUtils.patternToSha1String(pattern));
				dbService.saveGestureData(gestureData);
			}else{
				gestureData = new GestureData();
				gestureData.setPassword(PatternUtils.patternToSha1String(pattern));
				gestureData.setServerAddr(Config.getIns().getServerAddr());
				gestureData.setUserName(Config.getIns().getName());
				dbService.saveGestureData(gestureData);
			}
		} catch (Exception e) {
			// Errors are printed and swallowed, so the caller gets no sign that the pattern was
			// not saved.
			e.printStackTrace();
		}
	}

	/**
	 * Returns true if pattern is set
	 */
	public static boolean hasPattern() {
		// A missing row and a null or empty password both count as no pattern.
		GestureData mGestureData = getGestureData();
		return !TextUtils
				.isEmpty(mGestureData != null ? mGestureData.getPassword() : null);
	}

	/**
	 * Returns true iff the provided pattern matches the saved pattern
	 */
	public static boolean isPatternCorrect(List<PatternView.Cell> pattern) {
		GestureData mGestureData = getGestureData();
		// Compares hash strings; with no row the saved side is null, so a non-null hash does not
		// match.
		return TextUtils.equals(PatternUtils.patternToSha1String(pattern),
				mGestureData != null ? mGestureData.getPassword() : null);
	}

	/**
	 * Clears stored pattern.
	 */
	public static void clearPattern() {
		try {
			GestureData gestureData = getGestureData();
			if(!TextUtils.isEmpty(gestureData != null ? gestureData.getPassword() : null)){
				// Deletes by row id, and only when the password is non-empty; a row with an empty
				// password stays.
				dbService.deleteGestureData(gestureData.getId().longValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * set new pattern by user
	 */
	public static void setPatternByUser(Context context) {
		Intent intent = new Intent(context, SetPatternActivity.class);
		context.startActivity(intent);
	}

	/**
	 * confirm the pattern entered by user
	 *
	 * @param activity
	 * returned by onActivityResult by checking {@code
	 * requestCode == PatternLockUtils.REQUEST_CODE_CONFIRM_PATTERN }.
	 */
	public static void confirmPattern(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, ConfirmPatternActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	/** see {@link #confirmPattern(Activity, int)} */
	public static void confirmPattern(Activity activity) {
		PatternLockUtils.confirmPattern(activity, REQUEST_CODE_CONFIRM_PATTERN);
	}

	/** see {@link #confirmPattern(Activity, int)} */
	public static void confirmPatternIfHas(Activity activity) {
		// Does nothing without a pattern, so onActivityResult is not called with this request
		// code.
		if (PatternLockUtils.hasPattern()) {
			PatternLockUtils.confirmPattern(activity,
					REQUEST_CODE_CONFIRM_PATTERN);
		}
	}

	/**
	 * Returns {@code true} if {@code requestCode == REQUEST_CODE_CONFIRM_PATTERN && resultCode != Activity.RESULT_OK} ;
	 * returns {@code false} if {@code resultCode == Activity.RESULT_OK}
	 */
	public static boolean checkConfirmPatternResult(Activity activity,
			int requestCode, int resultCode) {
		// A cancelled or failed confirmation finishes the caller and returns true; other request
		// codes or RESULT_OK return false and leave the activity running.
		if (requestCode == REQUEST_CODE_CONFIRM_PATTERN
				&& resultCode != Activity.RESULT_OK) { // cancel or failed
			activity.finish();
			return true;
		}
		return false;
	}

	/**
	 * 显示手势页面
	 */
	public static void showPatternLockScreen() {
		// Short-circuiting matters: with no pattern, or with isNeedShowPatternLock set,
		// checkHomeKeyPress is not evaluated and the home flag stays set.
		if (hasPattern() && (PatternLockUtils.isNeedShowPatternLock || checkHomeKeyPress())) {
			Intent intent = new Intent(MyApplication.getInstance(), PatternLockActivity.class);
			// Started from the application context, which is not an Activity, so
			// FLAG_ACTIVITY_NEW_TASK is required.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MyApplication.getInstance().startActivity(intent);
		}
	}

	/**
	 * 检测是否按下了HOME键
	 */
	private static boolean checkHomeKeyPress() {
		if(isHomeKeyPressed){
			// Cleared before the checks, so one press is evaluated once; true only if the app is
			// in the foreground, no PatternLockActivity exists and LoginActivity is not in front.
			isHomeKeyPressed = false;
			if(!MyApplication.getInstance().isAppOnForeground()){
				return false;
			}
			if(MyApplication.getInstance().isActivityExist(PatternLockActivity.class.getName())){
				return false;
			}
			if(MyApplication.getInstance().isActivityOnForeground(LoginActivity.class)){
				return false;
			}
			return true;
		}
		return false;
	}

	private static GestureData getGestureData(){
		String userName = Config.getIns().getName();
		String serverAddr = Config.getIns().getServerAddr();
		String[] whereCond = {
				userName,
				serverAddr
		};
		List<GestureData> gestureDataList = null;
		try {
			// The placeholders bind in order to user name, then server address.
			gestureDataList = dbService.queryGestureData("where USER_NAME = ? AND SERVER_ADDR = ?", whereCond);
		} catch (Exception e) {
			e.printStackTrace();

		}
		// Takes the first of possibly several rows; a failed query and an empty result both give
		// null.
		return gestureDataList != null && gestureDataList.size() > 0 ? gestureDataList.get(0) : null;
	}
}
