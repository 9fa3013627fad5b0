/*
 * Downloads a new APK for the app in the background and opens the system installer for it. One
 * shared instance holds the update info, which must be set through setUpdateInfoParam before a
 * download starts, because the task reads its force flag and download URL. executeApkDownloadTask
 * checks the network and any running task, builds a progress notification, then runs an AsyncTask.
 * The task sends progress to that notification for a normal update, or to the dialog's Handler for
 * a forced one. At 100 percent the file's package name and signatures are checked against the
 * installed app before installing, and a forced update then exits the app.
 */
package com.pelnezo.ivms8700.update;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.framework.utils.HttpUtil;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.update.bean.UpdateInfoParam;
import com.pelnezo.ivms8700.util.HttpDownloader;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.widget.Toaster;

import java.io.File;
import java.util.Arrays;

/**
 * 版本更新类
 */
public class UpdateBusiness {
	public static final String TAG = UpdateBusiness.class.getName();
	public final static int TYPE_NORMAL = 0;
	public final static int TYPE_FORCE = 1;
	public static final int NEW_VERSION_EXIST = 1;
	public static final int NEW_VERSION_NOT_EXIST = 0;
	/**
	 * Created lazily in getIns; the synchronized static method keeps it to one instance.
	 */
	private static UpdateBusiness mUpdateBusiness = null;
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	/**
	 * The download is saved under this name in localSavePath, and the install at 100 percent
	 * builds its File from the same two values.
	 */
	private final String APK_FILE_NAME = "ivms_8700_newVersion.apk";
	/**
	 * Percent that marks a finished download; also the maximum of the notification's progress bar.
	 */
	private final static int MAX_NOTIFICATION_PROGRESS = 100;
	private String localSavePath;// APP本地保存目录
	private ApkDownloadTask mApkDownloadTask;
	private UpdateInfoParam mUpdateInfoParam;


	/**
	 * 获取当前UpdateBusiness的静态实例
	 * 
	 * @return
	 */
	public synchronized static UpdateBusiness getIns() {
		if(mUpdateBusiness==null){
			mUpdateBusiness = new UpdateBusiness();
		}
		return mUpdateBusiness;
	}

	/**
	 * Defaults the save directory to the public Downloads folder on external storage, creating it
	 * when missing; setLocalSaveDir can replace it afterwards.
	 */
	private UpdateBusiness() {
		//安装包本地保存路径
		File localSaveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		if(!localSaveDir.exists()){
			localSaveDir.mkdirs();
		}
		localSavePath = localSaveDir.getAbsolutePath();
	}

	/**
	 * 执行apk的下载异步任务
	 * 
	 * @param mActivity
	 * @param mHandler
	 *            消息处理
	 */
	synchronized public void executeApkDownloadTask(Activity mActivity, Handler mHandler) {
		// 没网线断网的时候，不执行下载
		if (!HttpUtil.isNetWorkConnected(MyApplication.getInstance()
				.getApplicationContext())) {
			Toaster.showShort(mActivity, R.string.networkOffline);
			Logger.i(TAG, "executeApkDownloadTask: off-line");
			return;
		}
		// 如果下载的asyncTask已经在执行，就直接return
		if (isDownloadTaskRunning())
			return;
		
		// Rebuilt before each new task so onProgressUpdate and onPostExecute have a notification
		// manager and notification to post to.
		initNotifaction();
		
		// A fresh task is made each time because an AsyncTask instance can be executed only once.
		mApkDownloadTask = new ApkDownloadTask(mHandler);
		mApkDownloadTask.execute();
	}
	
	/**
	 * apk下载的异步任务是否在执行
	 * 
	 * @return 
	 *         <p>
	 *         true 正在执行 <br>
	 *         false 没有在执行
	 *         </p>
	 */
	public boolean isDownloadTaskRunning() {
		boolean isRunning = false;
		// Only the RUNNING status counts; a PENDING or FINISHED task does not block a new
		// download.
		if (mApkDownloadTask != null
				&& mApkDownloadTask.getStatus() == AsyncTask.Status.RUNNING) {
			isRunning = true;
			Logger.i(TAG, "mApkDownloadTask is running");
		}
		return isRunning;
	}

	/**
	 * apk下载的异步任务
	 * 
	 * 
	 */
	private class ApkDownloadTask extends
			AsyncTask<Void, Integer, Boolean> {
		/**
		 * Target for the dialog's progress and error messages in a forced update; when null those
		 * messages are skipped.
		 */
		private Handler mHandler;

		public ApkDownloadTask(Handler handler) {
			mHandler = handler;
		}

		@Override
		protected Boolean doInBackground(Void... param) {
			HttpDownloader httpDownloader = new HttpDownloader();
			//设置下载进度接口
			httpDownloader.setDownloadProgressNotifer(new HttpDownloader.IDownloadProgressNotifer() {
				@Override
				public void notifyDownloadProgress(int curPercent) {
					// publishProgress hands each percent to onProgressUpdate on the UI thread,
					// while the install below runs on the thread that reports progress.
					publishProgress(curPercent);
					
					//下载完成后立即安装
					if(curPercent==MAX_NOTIFICATION_PROGRESS){
						// Installing is triggered by the 100 percent report, not by the task's
						// result, so onPostExecute only deals with failures.
						installApk(new File(localSavePath, APK_FILE_NAME));
						//如果是强制更新，则直接退出程序，并等待apk安装
						if(TYPE_FORCE == mUpdateInfoParam.getForceUpdate()){
							// For a forced update the app exits right after the installer activity
							// is started.
							MyApplication.getInstance().exit();
						}
					}
				}
			});
			int result = httpDownloader.downFile(mUpdateInfoParam.getDownloadUrl(), localSavePath, APK_FILE_NAME);
			
			// A return of 0 from downFile counts as success; any other value is a failure that
			// onPostExecute reports.
			return result==0;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			//强制更新
			if(TYPE_FORCE == mUpdateInfoParam.getForceUpdate()){
				if(mHandler!=null){
					// arg1 carries the percent, e.g. 42 is shown by the dialog as "42%".
					Message msg = Message.obtain();
					msg.arg1 = values[0];
					msg.what = UpdateDialog.MSG_WHAT_UPDATE_PROGRESS;
					mHandler.sendMessage(msg);
				}
			}
			//非强制更新
			else{
				// The RemoteViews is rebuilt on every update, and notification id 0 is reused, so
				// each post replaces the previous one.
				mNotification.contentView = new RemoteViews(
						MyApplication.getInstance().getPackageName(),
						R.layout.layout_notification_update);
				mNotification.contentView.setProgressBar(R.id.bar,
						MAX_NOTIFICATION_PROGRESS, values[0], false);
				mNotification.contentView.setTextViewText(R.id.cur_percent, values[0] + "%");
				mNotificationManager.notify(0, mNotification);
				// 下载完成
				if (values[0] == MAX_NOTIFICATION_PROGRESS) {
					// At 100 percent the progress notification is removed right after its final
					// post.
					mNotificationManager.cancel(0);
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			//下载安装包失败
			if(!result){
				// A force flag other than 0 or 1 matches neither case, so such a failure shows
				// nothing.
				switch (mUpdateInfoParam.getForceUpdate()) {
				//非强制更新
				case TYPE_NORMAL:
					// 清空所有通知
					mNotificationManager.cancelAll();
					// The new notification has none of the no-clear or ongoing flags set in
					// initNotifaction, so the user can dismiss the error.
					mNotification = new Notification();
					mNotification.icon = R.drawable.ic_launcher;
					mNotification.tickerText = MyApplication
							.getInstance().getResources()
							.getString(R.string.update_error);
					mNotification.contentView = new RemoteViews(
							MyApplication.getInstance()
									.getPackageName(),
							R.layout.layout_notification_update_error);
					mNotification.contentView.setTextViewText(
							R.id.txt_notification_error,
							MyApplication.getInstance().getResources()
									.getString(R.string.update_error));

					mNotificationManager.notify(0, mNotification);
					break;
				//强制更新
				case TYPE_FORCE:
					// Tells the dialog to close itself and show the error toast.
					if(mHandler!=null){
						Message msg = Message.obtain();
						msg.what = UpdateDialog.MSG_WHAT_DOWNLOAD_ERROR;
						mHandler.sendMessage(msg);
					}
					break;
				}
				
			}
		}
	}

	/**
	 * 安装APK
	 * 
	 * @param apkFile 
	 *            要安装的APK文件
	 */
	private void installApk(File apkFile) {
		// A file that exists but differs from the installed app in package name or signatures is
		// deleted instead of installed.
		if (apkFile != null && apkFile.exists() && !isSignedAsCurrentApp(apkFile)) {
			Logger.i(TAG, "installApk:apkFile signature mismatch");
			apkFile.delete();
			return;
		}
		// A null or missing file reaches the else branch and is only logged.
		if (apkFile != null && apkFile.exists()) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 必须有的参数，否则无法安装
			intent.setDataAndType(Uri.fromFile(apkFile),
					"application/vnd.android.package-archive");
			MyApplication.getInstance().startActivity(intent);
		} else {
			Logger.i(TAG, "installApk:apkFile error");
		}
	}

	/**
	 * 检查APK的包名和签名是否与当前应用一致
	 * 
	 * @param apkFile
	 *            要检查的APK文件
	 * @return true 一致 <br>
	 *         false 不一致
	 */
	private boolean isSignedAsCurrentApp(File apkFile) {
		try {
			Context context = MyApplication.getInstance();
			PackageManager pm = context.getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(
					apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installedInfo = pm.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Fails when either package info is unavailable or the archive's package name differs
			// from this app's.
			if (archiveInfo == null || installedInfo == null
					|| !context.getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			Signature[] archiveSigs = archiveInfo.signatures;
			Signature[] installedSigs = installedInfo.signatures;
			// An empty archive signature list is rejected, so two empty arrays can never count as
			// a match.
			if (archiveSigs == null || installedSigs == null
					|| archiveSigs.length == 0) {
				return false;
			}
			// Arrays.equals compares element by element in order, so both sides need the same
			// signatures in the same order.
			return Arrays.equals(archiveSigs, installedSigs);
		} catch (Exception e) {
			// Any exception counts as a mismatch and is only logged.
			Logger.i(TAG, "isSignedAsCurrentApp: " + e.getMessage());
			return false;
		}
	}

	/**
	 * 初始化下载进度的Notification
	 */
	private void initNotifaction() {
		mNotification = new Notification();
		Context context = MyApplication.getInstance();
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// No-clear and ongoing flags keep the progress notification from being swiped away while
		// the download runs.
		mNotification.flags = Notification.FLAG_NO_CLEAR
				| Notification.FLAG_ONGOING_EVENT;
		mNotification.icon = R.drawable.icon;
		mNotification.tickerText = context.getResources().getString(
				R.string.update_start_to_download);
		mNotification.contentView = new RemoteViews(MyApplication
				.getInstance().getPackageName(),
				R.layout.layout_notification_update);
	}


	/**
	 * 获取从服务器端得到的版本信息
	 * 
	 * @return UpdateInfoParam 版本信息实例
	 */
	public UpdateInfoParam getUpdateInfoParam() {
		// Null until setUpdateInfoParam is called, which has to happen before the dialog is built
		// or a download starts.
		return mUpdateInfoParam;
	}

	/**
	 * 设置版本更新信息
	 * 
	 * @param updateInfoParam
	 */
	public void setUpdateInfoParam(UpdateInfoParam updateInfoParam) {
		this.mUpdateInfoParam = updateInfoParam;
	}
	
	/**
	 * 获取apk的本地保存目录
	 * @return String apk的本地保存目录
	 */
	public String getLocalSaveDir() {
		return localSavePath;
	}
	
	/**
	 * 设置apk的本地保存目录
	 * @param localSaveDir
	 */
	public void setLocalSaveDir(String localSaveDir) {
		// Used by the next download and install, both of which read this field when they run.
		this.localSavePath = localSaveDir;
	}
}
