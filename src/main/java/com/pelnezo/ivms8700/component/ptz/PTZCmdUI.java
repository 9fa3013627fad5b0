/*
 * Integer command codes for PTZ controls: auto mode, iris, focus, zoom, heater power, eight
 * movement directions and preset set, go-to and clear. No two constants share a value, so they can
 * be told apart in a switch.
 */
package com.pelnezo.ivms8700.component.ptz;

public class PTZCmdUI
{
	public final static int CUSTOM_CMD_AUTO = 29;
	public final static int CUSTOM_CMD_IRIS_DOWN = 16;
	public final static int CUSTOM_CMD_IRIS_UP = 15;
	public final static int CUSTOM_CMD_FOCUS_NEAR = 13;
	public final static int CUSTOM_CMD_FOCUS_FAR = 14;
	public final static int CUSTOM_CMD_ZOOM_IN = 11;
	public final static int CUSTOM_CMD_ZOOM_OUT = 12;
	public final static int CUSTOM_CMD_HEATER_POWER = 18;
	public final static int CUSTOM_CMD_LEFT = 23;
	public final static int CUSTOM_CMD_RIGHT = 24;
	public final static int CUSTOM_CMD_UP = 21;
	public final static int CUSTOM_CMD_DOWN = 22;
	public final static int CUSTOM_CMD_UP_LEFT = 25;
	public final static int CUSTOM_CMD_UP_RIGHT = 26;
	public final static int CUSTOM_CMD_DOWN_LEFT = 27;
	public final static int CUSTOM_CMD_DOWN_RIGHT = 28;

	/**
	 * Preset codes sit apart from the rest: set and clear are 8 and 9, go-to is 39.
	 */
	public final static int CUSTOM_CMD_SET_PRESET = 8;
	public final static int CUSTOM_CMD_GOTO_PRESET = 39;
	public final static int CUSTOM_CMD_CLE_PRESET = 9;
}
