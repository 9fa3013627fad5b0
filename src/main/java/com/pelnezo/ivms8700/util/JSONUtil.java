package com.pelnezo.ivms8700.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Typed getters that never throw. A missing, null or unreadable field yields the given default.
 */
public final class JSONUtil {
	
	/**
	 * 内部构造函数
	 */
	private JSONUtil() {}
	
	/**
	 * 获取json数据的字段的字符串值，无该字段，则返回默认值
	 * 
	 * @param json
	 * @param tag
	 * @param defValue 默认值
	 * @return 字符串值
	 */
	public static String getValue(JSONObject json, String tag, String defValue) {
		String value = defValue;
		try {
			// isNull is true both for an absent key and for JSON null, so both give defValue.
			if(!json.isNull(tag)){
				value = json.getString(tag);
			}
		} catch (JSONException e) {
		}
		return value;
	}
	
	/**
	 * 获取json数据的字段的Int值，无该字段，则返回默认值
	 * 
	 * @param json
	 * @param tag
	 * @param defValue 默认值
	 * @return int值
	 */
	public static int getValue(JSONObject json, String tag, int defValue) {
		int value = defValue;
		try {
			if(!json.isNull(tag)){
				// A value that cannot be read as an int raises JSONException, which is swallowed,
				// leaving defValue.
				value = json.getInt(tag);
			}
		} catch (JSONException e) {
		}
		return value;
	}
	
	/**
	 * 获取json数据的字段的long值，无该字段，则返回默认值
	 * 
	 * @param json
	 * @param tag
	 * @param defValue 默认值
	 * @return long值
	 */
	public static long getValue(JSONObject json, String tag, long defValue) {
		long value = defValue;
		try {
			if(!json.isNull(tag)){
				value = json.getLong(tag);
			}
		} catch (JSONException e) {
		}
		return value;
	}
	
	/**
	 * 获取json数据的字段的boolean值，无该字段，则返回默认值
	 * 
	 * @param json
	 * @param tag
	 * @param defValue 默认值
	 * @return boolean值
	 */
	public static boolean getValue(JSONObject json, String tag, boolean defValue) {
		boolean value = defValue;
		try {
			if(!json.isNull(tag)){
				value = json.getBoolean(tag);
			}
		} catch (JSONException e) {
		}
		return value;
	}
	
	/**
	 * 获取json数据的字段的byte值，无该字段，则返回默认值
	 * 
	 * @param json
	 * @param tag
	 * @param defValue 默认值
	 * @return byte值
	 */
	public static byte getValue(JSONObject json, String tag, byte defValue) {
		byte value = defValue;
		try {
			if(!json.isNull(tag)){
				// The narrowing cast keeps only the low 8 bits, so 200 becomes -56 and 256 becomes
				// 0.
				value = (byte)json.getInt(tag);
			}
		} catch (JSONException e) {
		}
		return value;
	}
	
	/**
	 * 获取json数据的字段的double值，无该字段，则返回默认值
	 * 
	 * @param json
	 * @param tag
	 * @param defValue 默认值
	 * @return double值
	 */
	public static double getValue(JSONObject json, String tag, double defValue) {
		double value = defValue;
		try {
			if(!json.isNull(tag)){
				value = json.getDouble(tag);
			}
		} catch (JSONException e) {
		}
		return value;
	}

}
