/*
 * Holds the playback timing constants, the playback selection shared through static fields, the
 * storage medium type codes with their labels, and the request, result and intent extra keys.
 * initValue sets the medium back to type 1, sets the GUID index and time to 0, and clears the GUID
 * array.
 */
package com.pelnezo.ivms8700.playback;

public class ConstantPlayBack {
	public static final int PLAYBACK_MOVE_BACK_TIME = 5000;
	public static final long RESUME_PLAYBACK_TIME = 5000;
	/**
	 * Static and not final, so this value and the three below it are shared across the whole
	 * process between screens until initValue resets them.
	 */
	public static int MEDIUM_TYPE = PlayBack.RECORD_TYPE_NVT;
	public static int GUIDINDEX = 0;
	public static String[] GUIDS = null;
	public static long TIME = 0;

	public static void initValue() {
		MEDIUM_TYPE = PlayBack.RECORD_TYPE_NVT;
		GUIDINDEX = 0;
		GUIDS = null;
		TIME = 0;
	}

	public interface PlayBack {

		public int RECORD_TYPE_NVT = 1;// 设备存储
		public String RECORD_TYPE_NVT_STR = "设备存储";
		public int RECORD_TYPE_PU = 2;// PCNVR存储
		public String RECORD_TYPE_PU_STR = "PCNVR存储";
		public int RECORD_TYPE_NVR = 3;
		public String RECORD_TYPE_NVR_STR = "CVR存储";
		public int RECORD_TYPE_CVM = 4;
		public String RECORD_TYPE_CVM_STR = "CVM存储";

		public int SELECT_MEDIUM_REQUEST_CODE = 200;
		public int RESULT_CODE_OK = 101;
		public int RESULT_CODE_CANCEL = 102;
		public String RESULT_CODE = "RESULT_CODE";
		public String EXIT_PLAY_BACK_MEDIUM = "play_back_medium";
		public String EXIT_PLAY_BACK_TIME = "play_back_time";
		public String EXIT_PLAY_BACK_GUID_INDEX = "play_back_guid_index";
		public String EXIT_PLAY_BACK_FOR_2_4 = "EXIT_PLAY_BACK_FOR_2_4";
		public String EXIT_PLAY_BACK_RECORDPOS = "play_back_RecordPos";
	}
}
