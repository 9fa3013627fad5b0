/*
 * String constants for PTZ control: two action values marking the start and stop of a command, and
 * command names for light, wiper, auto mode, zoom, focus, iris, eight pan-tilt directions and
 * presets.
 */
package com.pelnezo.ivms8700.component.ptz;

public class PTZCmdOBLATIX
{
	public final static String ACTION_START = "START";
	/**
	 * The stop action's value is the text STOP, not END, despite the constant's name.
	 */
	public final static String ACTION_END = "STOP";

	public final static String CMD_LIGHT = "LIGHT";
	public final static String CMD_WIPER = "WIPER";
	public final static String CMD_AUTO = "AUTO";

	public final static String CMD_ZOOMIN = "ZOOMIN";
	public final static String CMD_ZOOMOUT = "ZOOMOUT";
	public final static String CMD_FOCUSNEAR = "FOCUSNER";
	public final static String CMD_FOUCEFAR = "FOCUSFAR";

	public final static String CMD_IRISSTARTUP = "IRISSTARTUP";
	public final static String CMD_IRISSTOPDOWN = "IRISSTOPDOWN";
	public final static String CMD_UP = "UP";
	public final static String CMD_DOWN = "DOWN";
	public final static String CMD_LEFT = "LEFT";
	public final static String CMD_RIGHT = "RIGHT";
	public final static String CMD_UPLEFT = "UPLEFT";
	public final static String CMD_DOWNLEFT = "DOWNLEFT";
	public final static String CMD_UPRIGHT = "UPRIGHT";
	public final static String CMD_DOWNRIGHT = "DOWNRIGHT";

	public final static String CMD_GOTO_PRESET = "GOTO_PRESET";
	public final static String CMD_CLE_PRESET = "CLE_PRESET";
	public final static String CMD_SET_PRESET = "SET_PRESET";
}
