package com.pelnezo.ivms8700.home;

import android.os.AsyncTask;

import java.util.Calendar;

/**
 * Background timer task
 * 
 */
public class LandscapeBarHideTask extends AsyncTask<Object, Object, Object> {

	private static final int HIDE_TIMEOUT = 8000;
	private static final int TASK_LOOP_INTERVAL = 500;
	private IPostExecuteListener mListener;
	private long mLastActionTime = 0;

	public LandscapeBarHideTask(IPostExecuteListener listener) {
		mListener = listener;
	}

	public void resetActionTime() {
		mLastActionTime = Calendar.getInstance().getTimeInMillis();
	}

	@Override
	protected Object doInBackground(Object... params) {
		resetActionTime();
		while (!isCancelled()) {
			try {
				Thread.sleep(TASK_LOOP_INTERVAL);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (isCancelled()) {
				break;
			}
			publishProgress();
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		long curTime = Calendar.getInstance().getTimeInMillis();
		if ((curTime - mLastActionTime) > HIDE_TIMEOUT) {
			if (mListener != null) {
				mListener.onUpdate();
			}
		}
	}

	public interface IPostExecuteListener {

		/**
		 * called when no action was recorded within the hide timeout
		 */
		void onUpdate();
	}
}
