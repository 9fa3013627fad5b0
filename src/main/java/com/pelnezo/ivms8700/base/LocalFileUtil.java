/*
 * Builds absolute paths under external storage for snapshots, recordings and thumbnails. The root
 * is the external storage directory plus a fixed folder. Snapshot and recording paths add a
 * per-day subfolder named from today's date, while thumbnails share one flat folder. Every
 * full-path getter goes through getFullPath, which returns null when the SD card check fails, or
 * when folder creation is requested and fails. getFormatedFileName produces a
 * device-name-plus-timestamp string that fits the fileName argument of those getters.
 */
package com.pelnezo.ivms8700.base;

import android.os.Environment;

import com.framework.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 本地抓图、录像及缩略图的存放路径
 * <p>
 * 抓图: 根目录/Capture/yyyy-MM-dd/设备名_时间.jpg<br>
 * 录像: 根目录/Record/yyyy-MM-dd/设备名_时间.mp4<br>
 * 缩略图: 根目录/Thumbnails/设备名_时间.jpg
 */
public class LocalFileUtil {

	private static final String ROOT_FOLDER = "ivms8700";
	private static final String CAPTURE_FOLDER = "Capture";
	private static final String RECORD_FOLDER = "Record";
	private static final String THUMBNAILS_FOLDER = "Thumbnails";

	/**
	 * 由设备名生成文件名(不含扩展名): 设备名_yyyyMMddHHmmssSSS
	 */
	public static String getFormatedFileName(String deviceName) {
		// Locale.US keeps the digits ASCII. The pattern yields 17 digits down to milliseconds, so
		// "cam1" becomes "cam1_" followed by 17 digits.
		String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
		return deviceName + "_" + time;
	}

	public static String getCaptureFolderRootPath() {
		return getRootPath() + File.separator + CAPTURE_FOLDER;
	}

	public static String getRecordFolderRootPath() {
		return getRootPath() + File.separator + RECORD_FOLDER;
	}

	public static String getThumbnailsFolderPath() {
		return getRootPath() + File.separator + THUMBNAILS_FOLDER;
	}

	public static String getCaptureFolderPathForDate(String date) {
		return getCaptureFolderRootPath() + File.separator + date;
	}

	public static String getRecordFolderPathForDate(String date) {
		return getRecordFolderRootPath() + File.separator + date;
	}

	/**
	 * 抓图文件全路径，SD卡不可用或目录建不成时为null
	 */
	public static String getCaptureFileFullPath(String fileName, boolean createFolder) {
		// The date folder is computed at call time, and ".jpg" is appended to the caller's name.
		return getFullPath(getCaptureFolderPathForDate(today()), fileName + ".jpg", createFolder);
	}

	/**
	 * 录像文件全路径，SD卡不可用或目录建不成时为null
	 */
	public static String getRecordFileFullPath(String fileName, boolean createFolder) {
		return getFullPath(getRecordFolderPathForDate(today()), fileName + ".mp4", createFolder);
	}

	/**
	 * 缩略图文件全路径(统一为jpg)，SD卡不可用或目录建不成时为null
	 */
	public static String getThumbnailsFileFullPath(String fileName, boolean createFolder) {
		return getFullPath(getThumbnailsFolderPath(), fileName + ".jpg", createFolder);
	}

	private static String getFullPath(String folderPath, String fileName, boolean createFolder) {
		if (!Utils.isSDCardViable()) {
			return null;
		}
		File folder = new File(folderPath);
		// The exists() check is needed because mkdirs returns false for a directory that already
		// exists, which would otherwise read as a failure. mkdirs also creates missing parents
		// such as the root and Capture folders. With createFolder false, the path is returned even
		// if the folder is missing.
		if (createFolder && !folder.exists() && !folder.mkdirs()) {
			return null;
		}
		return folderPath + File.separator + fileName;
	}

	private static String getRootPath() {
		return Environment.getExternalStorageDirectory().getPath() + File.separator + ROOT_FOLDER;
	}

	private static String today() {
		// %tF formats as yyyy-MM-dd, the same shape as the date folders in the class doc.
		return String.format(Locale.US, "%tF", new Date());
	}
}
