package com.pelnezo.ivms8700.component.ptz;

import com.pelnezo.ivms8700.component.param.p.LocalPCDevice;

/**
 * Pan-tilt-zoom and preset control for a LocalPCDevice. getLastError gives the error code behind a
 * false result.
 */
public interface IPTZComponent
{
	/**
	 * 云台控制
	 * 
	 * @param device
	 * @param action
	 * @param command
	 * @param speed
	 * @param flag
	 */
	boolean ptzCtrlOBLATIX(LocalPCDevice device, String action, int command,
			int speed, boolean flag);

	/**
	 * 云台预置点控制
	 * 
	 * @param device
	 * @param action
	 * @param command
	 * @param byPresetIndex
	 * @param flag
	 */
	boolean ptzPresetCtrlOBLATIX(LocalPCDevice device, String action, int command,
			int byPresetIndex, boolean flag);

	int getLastError();
}
