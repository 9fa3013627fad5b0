/*
 * Implements IPTZComponent with methods that ignore their arguments: both control calls return
 * false and getLastError always returns 0.
 */
package com.pelnezo.ivms8700.component.ptz;

import com.pelnezo.ivms8700.component.param.p.LocalPCDevice;

public class OblatixPTZComponent implements IPTZComponent
{
	@Override
	public boolean ptzCtrlOBLATIX(LocalPCDevice device, String action, int command,
			int speed, boolean flag)
	{
		return false;
	}

	@Override
	public boolean ptzPresetCtrlOBLATIX(LocalPCDevice device, String action,
			int command, int byPresetIndex, boolean flag)
	{
		return false;
	}

	@Override
	public int getLastError()
	{
		return 0;
	}
}
