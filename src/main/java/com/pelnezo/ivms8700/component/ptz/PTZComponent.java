/*
 * Turns a UI pan-tilt-zoom command into the platform's command string and wraps it, with the
 * session ID and the camera ID or GB code, in a PTZControl XML body. That body is POSTed to the
 * MAG server taken from the stored login data. Both public control methods funnel into
 * sendPTZCommand, which records the outcome in mLastError for getLastError to report. The request
 * blocks until the reply is read or times out.
 */
package com.pelnezo.ivms8700.component.ptz;

import com.pelnezo.ivms8700.component.PCErrorCode;
import com.pelnezo.ivms8700.component.error.LastErrorCode;
import com.pelnezo.ivms8700.component.param.p.LocalPCDevice;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.data.TempData;
import com.pelnezo.ivms8700.login.bean.LoginData;
import com.pelnezo.ivms8700.login.bean.MAGServer;
import com.pelnezo.ivms8700.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 8700平台设备的云台控制: 把界面的云台指令(PTZCmdUI)换成平台指令(PTZCmdOBLATIX)，
 * 以XML发给MAG的HTTP服务。在后台线程调用(同步请求)。
 */
public class PTZComponent implements IPTZComponent
{
	private static final String TAG = "PTZComponent";

	/** MAG的云台控制接口 (MAG地址, MAG HTTP端口) */
	private static final String PTZ_URL = "http://%s:%s/mag/ptzControl";

	private static final int TIMEOUT = 5000;

	private static final Pattern STATUS_PATTERN = Pattern.compile("<Status>\\s*(\\d+)\\s*</Status>");

	/**
	 * Holds 0 after a successful command, otherwise the error code of the last failed call; it is
	 * shared by all calls on this instance.
	 */
	private int mLastError = 0;

	@Override
	public boolean ptzCtrlOBLATIX(LocalPCDevice device, String action, int command,
			int speed, boolean flag)
	{
		// Plain moves send preset index 0; ptzPresetCtrlOBLATIX instead sends speed 0 with the
		// preset index.
		return sendPTZCommand(device, action, command, speed, 0, flag);
	}

	@Override
	public boolean ptzPresetCtrlOBLATIX(LocalPCDevice device, String action,
			int command, int byPresetIndex, boolean flag)
	{
		return sendPTZCommand(device, action, command, 0, byPresetIndex, flag);
	}

	@Override
	public int getLastError()
	{
		return mLastError;
	}

	/**
	 * 发送云台指令
	 * 
	 * @param flag 是否为NCG(级联)设备，NCG设备以国标编码标识
	 */
	private boolean sendPTZCommand(LocalPCDevice device, String action, int command, int speed,
			int presetIndex, boolean flag)
	{
		String cmd = getPlatformCommand(command);
		LoginData loginData = TempData.getIns().getLoginData();
		MAGServer mag = loginData == null ? null : loginData.getMAGServer();
		// Unsupported commands, a missing device and absent login or MAG data all fail as a
		// parameter error before any request is made.
		if (null == cmd || null == device || null == mag)
		{
			mLastError = PCErrorCode.ERROR_PARAMETER_ERROR;
			return false;
		}

		StringBuilder xml = new StringBuilder();
		xml.append("<PTZControl>");
		xml.append("<SessionID>").append(Config.getIns().getSessionID()).append("</SessionID>");
		// A true flag identifies the camera by its GB code, otherwise by camera ID; exactly one of
		// the two elements is sent.
		if (flag)
		{
			xml.append("<GbSysCode>").append(device.getGbSysCode()).append("</GbSysCode>");
		}
		else
		{
			xml.append("<CameraID>").append(device.getCamearID()).append("</CameraID>");
		}
		xml.append("<Action>").append(action).append("</Action>");
		xml.append("<Command>").append(cmd).append("</Command>");
		xml.append("<Speed>").append(speed).append("</Speed>");
		xml.append("<PresetIndex>").append(presetIndex).append("</PresetIndex>");
		xml.append("</PTZControl>");

		String url = String.format(PTZ_URL, mag.getMAGAddr(), mag.getMAGHttpSerPort());
		Logger.i(TAG, "url--->" + url);
		try
		{
			String response = post(url, xml.toString());
			Matcher matcher = STATUS_PATTERN.matcher(response);
			// Success needs a Status element holding 200 somewhere in the reply. A reply without
			// one, or with any other value, counts as a server error.
			if (matcher.find() && 200 == Integer.parseInt(matcher.group(1)))
			{
				mLastError = 0;
				return true;
			}
			Logger.i(TAG, "ptz response--->" + response);
			mLastError = LastErrorCode.ERROR_WEB_SERVER_EXCEPTION;
		}
		catch (IOException e)
		{
			// Timeouts and connection failures end up here as a network error. HTTP error replies
			// do too, since HttpURLConnection throws from getInputStream on error statuses.
			Logger.e(TAG, "ptz request failed: " + e.getMessage());
			mLastError = LastErrorCode.ERROR_WEB_NET_EXCEPTION;
		}
		return false;
	}

	private static String post(String url, String body) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try
		{
			// The connect wait and the read wait are each capped at 5000 ms.
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();

			// Reads the whole body in 1024-byte chunks and decodes once at the end, so a
			// multi-byte UTF-8 character split across chunks stays intact.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) > 0)
			{
				result.write(buffer, 0, len);
			}
			in.close();
			return result.toString("UTF-8");
		}
		finally
		{
			// Runs even when writing or reading throws, so the connection is released on every
			// path.
			conn.disconnect();
		}
	}

	/**
	 * 界面指令 -> 平台指令，不支持的指令返回null
	 */
	private static String getPlatformCommand(int command)
	{
		// For example CUSTOM_CMD_ZOOM_IN maps to CMD_ZOOMIN; any value not listed returns null,
		// which sendPTZCommand reports as a parameter error.
		switch (command)
		{
		case PTZCmdUI.CUSTOM_CMD_AUTO:
			return PTZCmdOBLATIX.CMD_AUTO;
		case PTZCmdUI.CUSTOM_CMD_IRIS_UP:
			return PTZCmdOBLATIX.CMD_IRISSTARTUP;
		case PTZCmdUI.CUSTOM_CMD_IRIS_DOWN:
			return PTZCmdOBLATIX.CMD_IRISSTOPDOWN;
		case PTZCmdUI.CUSTOM_CMD_FOCUS_NEAR:
			return PTZCmdOBLATIX.CMD_FOCUSNEAR;
		case PTZCmdUI.CUSTOM_CMD_FOCUS_FAR:
			return PTZCmdOBLATIX.CMD_FOUCEFAR;
		case PTZCmdUI.CUSTOM_CMD_ZOOM_IN:
			return PTZCmdOBLATIX.CMD_ZOOMIN;
		case PTZCmdUI.CUSTOM_CMD_ZOOM_OUT:
			return PTZCmdOBLATIX.CMD_ZOOMOUT;
		case PTZCmdUI.CUSTOM_CMD_UP:
			return PTZCmdOBLATIX.CMD_UP;
		case PTZCmdUI.CUSTOM_CMD_DOWN:
			return PTZCmdOBLATIX.CMD_DOWN;
		case PTZCmdUI.CUSTOM_CMD_LEFT:
			return PTZCmdOBLATIX.CMD_LEFT;
		case PTZCmdUI.CUSTOM_CMD_RIGHT:
			return PTZCmdOBLATIX.CMD_RIGHT;
		case PTZCmdUI.CUSTOM_CMD_UP_LEFT:
			return PTZCmdOBLATIX.CMD_UPLEFT;
		case PTZCmdUI.CUSTOM_CMD_UP_RIGHT:
			return PTZCmdOBLATIX.CMD_UPRIGHT;
		case PTZCmdUI.CUSTOM_CMD_DOWN_LEFT:
			return PTZCmdOBLATIX.CMD_DOWNLEFT;
		case PTZCmdUI.CUSTOM_CMD_DOWN_RIGHT:
			return PTZCmdOBLATIX.CMD_DOWNRIGHT;
		case PTZCmdUI.CUSTOM_CMD_SET_PRESET:
			return PTZCmdOBLATIX.CMD_SET_PRESET;
		case PTZCmdUI.CUSTOM_CMD_GOTO_PRESET:
			return PTZCmdOBLATIX.CMD_GOTO_PRESET;
		case PTZCmdUI.CUSTOM_CMD_CLE_PRESET:
			return PTZCmdOBLATIX.CMD_CLE_PRESET;
		default:
			return null;
		}
	}
}
