/*
 * Contract for a recorder that starts with a file path and stream header, takes data chunks, then
 * stops. It reports failures through getLastError and no-space or file-switch events through a
 * listener.
 */
package com.pelnezo.ivms8700.component.record;

public interface IRecordComponent
{
	public interface IRecordStatusListener
	{
		void onNoSapce();

		/**
		 * 取得切换录像时使用的新文件路径
		 * 
		 * @return 新文件路径，为null时不切换
		 */
		String filePathOfSwitchingRecordForPlayComponent();
	}
	
	public boolean isRecording();
	
	/**
	 * 开始录像
	 */
	public boolean startRecord(String filePath, byte[] streamHeadDataBuff,
			int headDataSize, String decryptKey);

	/**
	 * 录像输入数据
	 */
	public boolean inputData(byte[] dataBuff, int dataSize);

	/**
	 * 停止录像
	 */
	public boolean stopRecord();

	public void setRecordExceptionListener(IRecordStatusListener l);

	/**
	 * 获取错误码
	 */
	public int getLastError();
}
