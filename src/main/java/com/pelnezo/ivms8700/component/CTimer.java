/*
 * Runs one background thread that calls every registered callback, in order, about every 300 ms.
 * Registering the first callback starts the thread. Unregistering the last one sets the quit flag
 * and waits for the thread to end, so a later registration starts a new thread. Callbacks run on
 * the timer thread while the list is being iterated, so they must not register or unregister from
 * inside onTimerCallback.
 */
package com.pelnezo.ivms8700.component;

import java.util.Iterator;
import java.util.LinkedList;

public class CTimer implements Runnable {
	
	/**
	 * Interval in milliseconds between rounds of callbacks.
	 */
	public static final int SPACE_TIME = 300;
	
	public static interface ITimerCallback {
		public void onTimerCallback();
	}
	
	private static CTimer mSingleton = null;
	private Thread mThread = null;
	private LinkedList<ITimerCallback> mCallbackList = new LinkedList<ITimerCallback>();
	private boolean mQuitFlag = false;
	
	public static CTimer getInstance() {
		if (mSingleton == null) {
			mSingleton = new CTimer();
		}
		
		return mSingleton;
	}
	
	public synchronized void registerCallback(ITimerCallback l) {
		synchronized (mCallbackList) {
			mCallbackList.add(l);
		}
		
		if (mThread == null) {
			mQuitFlag = false;
			mThread = new Thread(this);
			mThread.start();
		}
	}
	
	public synchronized void unregisterCallback(ITimerCallback l) {
		synchronized (mCallbackList) {
			mCallbackList.remove(l);
		}
		
		if (mCallbackList.isEmpty()) {
			mQuitFlag = true;
			if (mThread != null) {
				try {
					// Blocks the caller until the thread sees the quit flag, which can take up to
					// one sleep plus one round of callbacks.
					mThread.join();
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
			mThread = null;
		}
	}
	
	@Override
	public void run() {
		while (!mQuitFlag) {
			try {
				// The sleep comes before the callbacks, so the first round runs about 300 ms after
				// start, and a quit request made during the sleep still lets one more round run.
				Thread.sleep(SPACE_TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			synchronized (mCallbackList) {
				Iterator<ITimerCallback> iter = mCallbackList.iterator();
				while (iter.hasNext()) {
					iter.next().onTimerCallback();
				}
			}
		}
	}
}
