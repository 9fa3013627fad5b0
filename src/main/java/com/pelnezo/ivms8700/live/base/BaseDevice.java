/*
 * Base type for a device entry: it stores identity, login credentials, an online flag and a window
 * position, and leaves channel handling and device comparison to subclasses through three abstract
 * methods. The full constructor fills every stored field except online status and window index,
 * which stay false and -1 until they are set.
 */
package com.pelnezo.ivms8700.live.base;

/**
 * 设备基类
 */
public abstract class BaseDevice {

	protected long mDBId = 0;

	protected String mName = "";

	protected String mSerialNo = "";

	protected String mUserName = "";

	/**
	 * The other strings start empty, but the password defaults to null when the no-argument
	 * constructor is used.
	 */
	protected String mPassword = null;

	protected boolean mIsOnLine = false;

	// 所在设备的位置
	protected int windowIndex = -1;
	// 设备类型：0-普通IPC；1-本地NVR；2-云存储NVR；3-云存储IPC；4-本地IPC
	private int mType;

	public BaseDevice() {
	}

	public BaseDevice(String name, String serialNo, long dbId, int type,
			String userName, String password) {
		mName = name;
		mSerialNo = serialNo;
		mDBId = dbId;
		mType = type;
		mUserName = userName;
		mPassword = password;
	}

	public void setDeviceType(int type) {
		mType = type;
	}

	public int getDeviceType() {
		return mType;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getSerialNo() {
		return mSerialNo;
	}

	public void setSerialNo(String serialno) {
		mSerialNo = serialno;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String username) {
		mUserName = username;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setDBId(long id) {
		mDBId = id;
	}

	public long getDBId() {
		return mDBId;
	}

	public void setOnline(boolean isOnline) {
		mIsOnLine = isOnline;
	}

	public boolean isOnLine() {
		return mIsOnLine;
	}

	public abstract int getChannelListSize();

	public abstract boolean addChannel(BaseChannel channel);

	public abstract boolean isSameDevice(BaseDevice another);

	// 所在设备的位置
	public int getWindowIndex() {
		return windowIndex;
	}

	public void setWindowIndex(int windowIndex) {
		this.windowIndex = windowIndex;
	}
}
