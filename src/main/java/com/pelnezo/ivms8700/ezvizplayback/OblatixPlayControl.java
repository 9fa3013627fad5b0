/*
 * Hands out per-file callbacks for stream conversion and saves captured bitmaps, through one
 * shared instance. Each callback opens its target file the first time data arrives. It then writes
 * every converted chunk into that file in the order the chunks arrive. savaBitmap writes a picture
 * and a thumbnail through EZUtils.
 */
package com.pelnezo.ivms8700.ezvizplayback;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.hik.streamconvert.StreamConvertCB;
import com.pelnezo.ivms8700.util.oblatix.EZUtils;
import com.videogo.exception.InnerException;
import com.videogo.remoteplayback.RemoteFileInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class OblatixPlayControl
{
	private RemoteFileInfo fileInfo;

	private FileOutputStream mOs;
	
	private OblatixPlayControl()
	{

	}


	/**
	 * The JVM creates INSTANCE once, when getIns first loads this holder class.
	 */
	private static class InstanceHolder
	{
		private static final OblatixPlayControl INSTANCE = new OblatixPlayControl();
	}


	public static OblatixPlayControl getIns()
	{
		return InstanceHolder.INSTANCE;
	}

	/**
	 * A null or empty path gives null, so callers must check the result. Each call returns a new
	 * callback with its own stream.
	 */
	public StreamConvertCB.OutputDataCB getLocalRecordCd(final String localVideoFilePath)
	{
		if(TextUtils.isEmpty(localVideoFilePath))
		{
			return null;
		}
		return new OblatixOutputDataCB(localVideoFilePath);
	}

	private static class OblatixOutputDataCB implements StreamConvertCB.OutputDataCB
	{

		private String localVideoFilePath;
		
		private FileOutputStream mOs;
		
		

		public OblatixOutputDataCB(String localVideoFilePath)
		{
			this.localVideoFilePath = localVideoFilePath;
		}

		@Override
		public void onOutputData(byte[] buf, int size, int type, byte[] user)
		{
			// The first call truncates any existing file. If opening fails, mOs stays null and the
			// next call tries again.
			if (mOs == null)
			{
				File f = new File(localVideoFilePath);
				try
				{
					mOs = new FileOutputStream(f);
				}
				catch(FileNotFoundException e)
				{
					e.printStackTrace();
				}  
			}
			// The output file could not be opened; drop the data
			if (mOs == null)
			{
				return;
			}
			try
			{
				// Only the first size bytes of buf are written. On an IOException the chunk is
				// lost and later chunks still go to the same stream.
				mOs.write(buf, 0, size);
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			
		}

	}

	/**
	 * A null bmp does nothing. Otherwise the bitmap is recycled in finally, even if saving fails,
	 * so callers must not use it afterwards.
	 */
	public void savaBitmap(Bitmap bmp, String picPath, String treamnailPath)
	{
		if (null != bmp)
		{
			try
			{
				EZUtils.saveCapturePictrue(picPath, treamnailPath, bmp);
			}
			catch(InnerException e)
			{
				e.printStackTrace();
			}
			finally
			{
				bmp.recycle();
			}
		}
	}

	public void setFileInfo(RemoteFileInfo fileInfo)
	{
		this.fileInfo = fileInfo;
	}

}
