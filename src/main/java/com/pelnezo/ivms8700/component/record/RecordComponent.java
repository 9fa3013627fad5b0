/*
 * Writes a video stream to a file on the SD card. startRecord checks the card and free space,
 * creates the file and writes the stream header; inputData appends chunks to the same output
 * stream until stopRecord closes it. While recording, a shared once-per-second timer callback
 * watches free space and file size. When the file reaches the size cap it asks the listener for a
 * new path and switches to it, so later writes go to the new file.
 */
package com.pelnezo.ivms8700.component.record;

import com.framework.utils.UtilSDCard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class RecordComponent implements IRecordComponent
{
	public final static long MIN_FREE_SPACE_SIZE = 268435456; // 256MB 256 * 1024
																// * 1024
	private final static long MAX_RECORD_FILE_SIZE = 0x20000000; // 最大录像文件大小
																	
	/** 是否在录像的标志 */
	private boolean mIsRecording = false;
	/** 当前录像文件 */
	private File mCurrentFile = null;
	/**
	 * Opened lazily by startRecord or inputData, closed and set to null on stop or file switch;
	 * null means the next write opens mCurrentFile afresh.
	 */
	private FileOutputStream mRecordFileOutputStream;
	/** 监测本地录像接口 */
	private IRecordStatusListener mListener = null;
	private RecordTimer.IRecordTimerCallback mRecordTimerCallback = null;
	private int mLastError = 0;

	/**
	 * Set once free space drops below the minimum so onNoSapce fires only once per recording;
	 * startRecord clears it again.
	 */
	private boolean mIsSpaceFull = false;

	public RecordComponent()
	{
		init();
	}

	private void init()
	{
		mRecordTimerCallback = new RecordTimer.IRecordTimerCallback()
		{
			@Override
			public void OnRecordTimerCallback()
			{
				// 监测剩余空间
				if (UtilSDCard.getSDCardRemainSize() < MIN_FREE_SPACE_SIZE)
				{
					if (mIsSpaceFull)
						return;
					else
					{
						mIsSpaceFull = true;
						if (null != mListener)
							mListener.onNoSapce();
					}
				}

				// Clearing mCurrentFile stops this check from repeating every second; if the
				// listener gives no path, writes keep going through the still-open stream.
				if (null != mCurrentFile
						&& mCurrentFile.length() >= MAX_RECORD_FILE_SIZE)
				{
					mCurrentFile = null;

					if (null != mListener)
					{
						String configFilePath = mListener
								.filePathOfSwitchingRecordForPlayComponent();

						if (null != configFilePath)
						{
							// 切换录像文件
							switchRecordFile(configFilePath);
						}
					}
				}
			}
		};
	}

	@Override
	public boolean isRecording()
	{
		return mIsRecording;
	}
	
	@Override
	public synchronized boolean stopRecord()
	{
		if (!mIsRecording)
		{
			setLastError(5607);
			return false;
		}

		// Unregistering lets the shared timer end its thread once no recorder is left registered.
		unRegistRecordTimerCallback();

		mIsRecording = false;
		mCurrentFile = null;
		closeRecordStream();

		return true;
	}

	@Override
	public synchronized boolean inputData(byte[] dataBuff, int dataSize)
	{
		if (!mIsRecording)
		{
			setLastError(5607);
			return false;
		}

		try
		{
			if (null == mRecordFileOutputStream)
			{
				// After a file switch the stream is null, so the next chunk opens the new file
				// here; FileOutputStream truncates a file that already exists.
				mRecordFileOutputStream = new FileOutputStream(mCurrentFile);
			}

			mRecordFileOutputStream.write(dataBuff, 0, dataSize);
		}
		catch (Exception e)
		{
			return true;
		}

		return true;
	}

	@Override
	public void setRecordExceptionListener(IRecordStatusListener l)
	{
		mListener = l;
	}

	@Override
	public boolean startRecord(String filePath, byte[] streamHeadDataBuff,
			int headDataSize, String decryptKey)
	{
		// 已经在录像中
		if (mIsRecording)
		{
			setLastError(5607);
			return false;
		}

		if (!UtilSDCard.isSDCardUsable())
		{
			setLastError(5503);
			return false;
		}

		// 空间不够
		if (UtilSDCard.getSDCardRemainSize() <= MIN_FREE_SPACE_SIZE)
		{
			setLastError(5501);
			return false;
		}

		mIsSpaceFull = false;

		mCurrentFile = new File(filePath);

		try
		{
			// Copies exactly headDataSize bytes; a size beyond the array or a negative size
			// throws, and the catch closes the stream and fails the start.
			ByteBuffer mStreamHeadDataBuffer = ByteBuffer
					.allocate(headDataSize).put(streamHeadDataBuff, 0, headDataSize);
			byte[] tempByte = mStreamHeadDataBuffer.array();

			if (null == mRecordFileOutputStream)
			{
				mRecordFileOutputStream = new FileOutputStream(mCurrentFile);
			}

			mRecordFileOutputStream.write(tempByte, 0, tempByte.length);
		}
		catch (Exception e)
		{
			closeRecordStream();
			mCurrentFile = null;
			return false;
		}
		// 添加录像线程中的定时器回调
		registRecordTimerCallback();

		// The flag is set only after the header is written and the timer callback registered, so
		// inputData rejects data until then.
		mIsRecording = true;

		return true;
	}

	public void registRecordTimerCallback()
	{
		if (null != mRecordTimerCallback)
			RecordTimer.getInstance().registerRecordTimerCallback(
					mRecordTimerCallback);
	}

	public void unRegistRecordTimerCallback()
	{
		if (null != mRecordTimerCallback)
			RecordTimer.getInstance().unregisterRecordTimerCallback(
					mRecordTimerCallback);
	}

	@Override
	public int getLastError()
	{
		return mLastError;
	}

	private boolean switchRecordFile(String newFilePath)
	{
		// Only the path changes here; the new file is created by the next inputData call, and the
		// method always returns true.
		mCurrentFile = new File(newFilePath);
		// 关闭旧文件的输出流，后续数据写入新文件
		closeRecordStream();
		return true;
	}

	private void closeRecordStream()
	{
		if (null != mRecordFileOutputStream)
		{
			try
			{
				mRecordFileOutputStream.close();
			}
			catch (IOException e)
			{
			}
			mRecordFileOutputStream = null;
		}
	}

	private void setLastError(int lastError)
	{
		mLastError = lastError;
	}
}
