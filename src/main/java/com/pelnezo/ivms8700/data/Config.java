/*
 * Keeps the app's saved settings and login state in one private SharedPreferences file, reached
 * through a single instance that getIns() builds lazily. Setters write with commit(), so the value
 * is on disk before the setter returns, and most getters read the same key with a fixed default
 * when it is absent. The constructor asks MyApplication.getInstance() for the preferences file, so
 * the application object must exist before the first getIns() call. Past server addresses are kept
 * as one '#'-joined string: setServerAddrs extends it and getServerAddrs splits it back apart.
 */
package com.pelnezo.ivms8700.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.framework.utils.StringUtil;
import com.pelnezo.ivms8700.application.MyApplication;

public class Config {

    /**
     * Name of the preferences file; changing it leaves every value saved so far behind in the old
     * file.
     */
    private static final String CONFIG_FILE_NAME = "hikvision_conf";

	private static final String STREAM_TYPE = "stream_type";
	private static final String IsLogCheck = "IsLogCheck";
	private static final String SERVER_ADDR = "server_addr";
	private static final String SERVER_ADDRS = "server_addrS";
	private static final String AUTO_LOGIN = "auto_login";
	private static final String NAME = "name";
	private static final String PSW = "psw";
	private static final String SessionID = "sessionId";
	private static final String IS_MESSAGE_PUSH = "is_message_push";
	private static final String IS_DECODE = "is_decode";
	private static final String PUSH_IP = "push_ip";
	private static final String PUSH_PORT = "push_port";
	private static final String XMPP_PORT = "XMPP_port";
	private static final String XMPP_IP = "XMPP_ip";
	private static final String DEVICE_ID = "device_id";
	private static final String firstUse = "firstUse";
	private static final String VersionCode = "VersionCode";
	private static final String LogsIndex = "LogsIndex";

	private static final String CountWrongPswd = "CountWrongPswd";

	private SharedPreferences sp;

	/**
	 * The holder class loads only on the first getIns() call, and JVM class initialization runs
	 * once, so exactly one Config is created without explicit locking.
	 */
	private static class InstanceHolder {
		private static final Config INSTANCE = new Config();
	}

	private Config() {
		sp = MyApplication.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
	}

	public static Config getIns() {
		return InstanceHolder.INSTANCE;
	}

	public void setFirstUse(boolean is) {
		sp.edit().putBoolean(firstUse, is).commit();
	}
	public boolean getFirstUse() {
		// Defaults to true, so an install that never called setFirstUse reports first use.
		return sp.getBoolean(firstUse, true);
	}

	public void setServerAddr(String serverAdrr) {
		sp.edit().putString(SERVER_ADDR, serverAdrr).commit();
	}

	public String getServerAddr() {
		return sp.getString(SERVER_ADDR, "");
	}

	public void setAutoLogin(boolean autologin) {
		sp.edit().putBoolean(AUTO_LOGIN, autologin).commit();
	}

	public boolean isAutoLogin() {
		return sp.getBoolean(AUTO_LOGIN, false);
	}

	public String getName() {
		return sp.getString(NAME, "");
	}

	public void setName(String name) {
		sp.edit().putString(NAME, name).commit();
	}

	public String getPsw() {
		return sp.getString(PSW, "");
	}

	public void setPsw(String psw) {
		sp.edit().putString(PSW, psw).commit();
	}

	public String getSessionID() {
		return sp.getString(SessionID, "");
	}

	public void setSessionID(String sessionID) {
		sp.edit().putString(SessionID, sessionID).commit();
	}

	public int getStreamType() {
		return sp.getInt(STREAM_TYPE, 3);
	}

	public void setStreamType(int streamType) {
		sp.edit().putInt(STREAM_TYPE, streamType).commit();
	}

	public void setIsLogCheck(boolean isLogCheck) {
		sp.edit().putBoolean(IsLogCheck, isLogCheck).commit();
	}

	public boolean IsLogCheck() {
		return sp.getBoolean(IsLogCheck, false);
	}

	public void setMessagePush(boolean isPush) {
		sp.edit().putBoolean(IS_MESSAGE_PUSH, isPush).commit();
	}

	public boolean isMessagePush() {
		return false;
	}

	public void setPushIp(String ip) {
		sp.edit().putString(PUSH_IP, ip).commit();
	}

	public boolean isDecode() {
		return sp.getBoolean(IS_DECODE, false);
	}

	public void setDecode(boolean isDecode) {
		sp.edit().putBoolean(IS_DECODE, isDecode).commit();
	}


	public String getPushIp() {
		return sp.getString(PUSH_IP, "");
	}

	public void setXMPPPort(int port) {
		sp.edit().putInt(XMPP_PORT, port).commit();
	}
	public int getXMPPPort(){
		return sp.getInt(XMPP_PORT, 0);
	}
	public void setXMPPIp(String ip) {
		sp.edit().putString(XMPP_IP, ip).commit();
	}

	public String getXMPPIp() {
		return sp.getString(XMPP_IP, "");
	}


	public void setPushPort(int port) {
		sp.edit().putInt(PUSH_PORT, port).commit();
	}

	public int getPushPort() {
		return sp.getInt(PUSH_PORT, 0);
	}


	public void setDeviceId(String id) {
		sp.edit().putString(DEVICE_ID, id).commit();
	}

	public String getDeviceId() {
		return sp.getString(DEVICE_ID, "");
	}
	
	public int getLastVersion(){
		// Shares the VersionCode key with setCurrentVersion, so this returns whatever version was
		// last stored there, or 0 if none was.
		return sp.getInt(VersionCode, 0);
	}
	
	public void setCurrentVersion(int currentVersion){
		sp.edit().putInt(VersionCode, currentVersion).commit();
	}

	/**
	 * 获取当前保存当日志最新index
	 * 
	 * @return
	 */
	public int getLogsIndex() {
		return sp.getInt(LogsIndex, 0);
	}

	/**
	 * 设置当前保存日志最新index（最多保存0~9）
	 * 
	 * @param index
	 */
	public void setLogsIndex(int index) {
		// Only exactly 10 wraps: passing 10 stores 0, so a counter advanced by one from 9 restarts
		// at 0, and any other value is stored unchanged.
		if (index == 10)// 到了10重新开始
			index = 0;
		sp.edit().putInt(LogsIndex, index).commit();
	}

	// 用户登录过的服务器地址
	public void setServerAddrs(String addr) {
		// Input that StringUtil.isStrEmpty rejects is ignored and nothing is written.
		if (StringUtil.isStrEmpty(addr)) {
			return;
		}

		String regularEx = "#";
		String values = "";
		boolean hasAddr = false;
		// Rebuilds the stored string from the existing entries while checking for a duplicate;
		// e.g. with "a#b#" stored, adding "c" writes "a#b#c#", and adding "a" writes "a#b#" again.
		String[] addrs = getServerAddrs();
		if (addrs != null && addrs.length > 0) {
			int len = addrs.length;
			for (int i = 0; i < len; i++) {
				if (addr.equals(addrs[i])) {
					hasAddr = true;
				}

				values += addrs[i];
				values += regularEx;
			}
		}

		// A new address goes at the end, so entries stay in the order they were first saved.
		if (!hasAddr) {
			values += addr;
			values += regularEx;
		}
		sp.edit().putString(SERVER_ADDRS, values).commit();
	}

	public String[] getServerAddrs() {
		String regularEx = "#";
		String values = sp.getString(SERVER_ADDRS, "");
		// String.split drops trailing empty strings, so the trailing '#' that setServerAddrs
		// writes does not add an empty last entry.
		String[] addrs = values.split(regularEx);
		return addrs;
	}
	public String getServerAddrsStr() {
		return sp.getString(SERVER_ADDRS, "");
	}

	public void setCountWrongPswd(int count){
		 sp.edit().putInt(CountWrongPswd, count).commit();
	 }

	 public int getCountWrongPswd(){
		 return sp.getInt(CountWrongPswd, 0);
	 }
}
