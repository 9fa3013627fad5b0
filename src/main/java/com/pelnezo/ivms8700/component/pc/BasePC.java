/*
 * Shared base for play components. It tracks the play state, the player-library port and the
 * network handle, and implements capture, recording, audio, zoom and speed on top of an open port.
 * Protected helpers cover the stream lifecycle: disposeStreamData counts bytes and saves the
 * header, openPlayerRemote opens and starts the library port, isDisplay waits for a first frame,
 * and closePlayer releases the port. start only moves STOP to START, while capture, recording,
 * audio and zoom need an open port in PLAY or PAUSE. Most failures leave a code in getLastError
 * instead of throwing.
 */
package com.pelnezo.ivms8700.component.pc;

import android.view.SurfaceHolder;

import com.pelnezo.ivms8700.component.IPlayComponent;
import com.pelnezo.ivms8700.component.JpegData;
import com.pelnezo.ivms8700.component.PCErrorCode;
import com.pelnezo.ivms8700.component.param.BasePCParam;
import com.pelnezo.ivms8700.component.param.p.PCRect;
import com.pelnezo.ivms8700.component.record.IRecordComponent;
import com.pelnezo.ivms8700.component.record.RecordComponent;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

/*************************************************
 * 播放组件的基类: 播放状态、开始/停止锁、播放端口与RTSP句柄，
 * 码流交给播放库和录像组件，抓图、录像、声音、电子放大、快慢放等公共实现
 ***********************************************************/
public abstract class BasePC implements IPlayComponent, SurfaceHolder.Callback {

	/** 播放状态 */
	public enum PlayStatus {
		/** 开始中(已请求，未出图) */
		START,
		/** 播放中 */
		PLAY,
		/** 暂停 */
		PAUSE,
		/** 已停止 */
		STOP
	}

	/** 播放库码流缓冲区大小 */
	private static final int STREAM_BUFFER_SIZE = 2 * 1024 * 1024;
	/** 等待出图的最长时间 */
	private static final int DISPLAY_TIMEOUT = 10 * 1000;
	/**
	 * This is the poll step for isDisplay. With the 10 s limit it allows at most about 200 checks.
	 */
	private static final int DISPLAY_CHECK_INTERVAL = 50;

	protected PlayStatus mPlayStatus = PlayStatus.STOP;
	protected final Object mStartStopPlayLock = new Object();
	/** 播放库端口 */
	protected int mPlayPort = -1;
	/** RTSP句柄 */
	protected int mNetHandle = -1;
	protected RecordComponent mRecordComponent = new RecordComponent();
	protected IPlayComponent.PlayBackExceptionPCListener mExceptionListener = null;
	/** 播放库播放结束(文件播完或码流结束)的回调 */
	protected PlayerCallBack.PlayerPlayEndCB mPlaybackEndCB = null;

	private IPlayComponent.OnEndPlayPCListener mEndPlayListener = null;
	private BasePCParam mParam = null;
	private int mLastError = 0;
	/** 收到的码流字节数 */
	private long mTraffic = 0;
	/** 码流头(录像文件需要) */
	private byte[] mStreamHeader = null;

	public BasePC() {
		// The player library calls this when playback ends. It is passed on only if an end
		// listener is set at that moment.
		mPlaybackEndCB = new PlayerCallBack.PlayerPlayEndCB() {
			@Override
			public void onPlayEnd(int nPort) {
				if (mEndPlayListener != null) {
					mEndPlayListener.onPlayEndBG();
				}
			}
		};
	}

	public BasePC(BasePCParam param) {
		this();
		setParam(param);
		// Registering here lets surfaceCreated move playback onto a rebuilt surface. release
		// removes the registration.
		param.getSurfaceHolder().addCallback(this);
	}

	/** 构造时初始化各回调 */
	protected abstract void initCP();

	protected BasePCParam getParam() {
		return mParam;
	}

	protected void setParam(BasePCParam param) {
		mParam = param;
	}

	/**
	 * 开始前的检查，通过后状态为 START
	 */
	@Override
	public boolean start() {
		// Only a stopped component may start. Any other status, including START, fails with a
		// sequence error.
		if (PlayStatus.STOP != mPlayStatus) {
			setLastError(PCErrorCode.ERROR_CONSECUTION_ERROR);
			return false;
		}
		if (!isSurfaceViewValid()) {
			setLastError(PCErrorCode.ERROR_PARAMETER_ERROR);
			return false;
		}
		mPlayStatus = PlayStatus.START;
		return true;
	}

	@Override
	public void release() {
		if (mParam != null && mParam.getSurfaceHolder() != null) {
			mParam.getSurfaceHolder().removeCallback(this);
		}
	}

	@Override
	public int getLastError() {
		return mLastError;
	}

	protected void setLastError(int error) {
		mLastError = error;
	}

	protected void setLastErrorPlaySDK(int error) {
		// The library's own code is stored offset by PLAYSDK_BASE_ERROR, and getLastError returns
		// it as stored.
		mLastError = PCErrorCode.PLAYSDK_BASE_ERROR + error;
	}

	protected void setLastErrorRTSP(int error) {
		mLastError = PCErrorCode.RTSP_BASE_ERROR + error;
	}

	@Override
	public long getTraffic() {
		return mTraffic;
	}

	@Override
	public void setOnEndPlayListener(IPlayComponent.OnEndPlayPCListener listener) {
		mEndPlayListener = listener;
	}

	@Override
	public void setOnPlayBackExceptionListener(IPlayComponent.PlayBackExceptionPCListener listener) {
		mExceptionListener = listener;
	}

	@Override
	public void setOnRecordExceptionListener(IRecordComponent.IRecordStatusListener listener) {
		mRecordComponent.setRecordExceptionListener(listener);
	}

	/**
	 * 码流回调的公共处理: 统计流量，保存码流头(1: 系统头数据)
	 */
	protected void disposeStreamData(int iDataType, byte[] pDataBuffer, int iDataSize) {
		// The byte count grows by every chunk passed in, header or not.
		mTraffic += iDataSize;
		// Type 1 data is copied into a new array, so the saved header keeps its bytes whatever
		// later happens to the buffer. A later header replaces it.
		if (1 == iDataType) {
			byte[] header = new byte[iDataSize];
			System.arraycopy(pDataBuffer, 0, header, 0, iDataSize);
			mStreamHeader = header;
		}
	}

	/**
	 * 用码流头打开播放库并开始播放
	 */
	protected boolean openPlayerRemote(byte[] pDataBuffer, int iDataSize) {
		Player player = Player.getInstance();
		int port = player.getPort();
		if (-1 == port) {
			setLastErrorPlaySDK(player.getLastError(port));
			return false;
		}
		// Playback components open the stream in file mode; all others open it in real-time mode.
		int mode = (this instanceof BasePlayBackPC) ? Player.STREAM_FILE : Player.STREAM_REALTIME;
		// Each failure releases exactly what was acquired so far: only the port before the stream
		// opens, then both stream and port.
		if (!player.setStreamOpenMode(port, mode)
				|| !player.openStream(port, pDataBuffer, iDataSize, STREAM_BUFFER_SIZE)) {
			setLastErrorPlaySDK(player.getLastError(port));
			player.freePort(port);
			return false;
		}
		if (!player.setFileEndCB(port, mPlaybackEndCB)
				|| !player.play(port, getParam().getSurfaceHolder())) {
			setLastErrorPlaySDK(player.getLastError(port));
			player.closeStream(port);
			player.freePort(port);
			return false;
		}
		// The port is stored only after play succeeds, so isPlaying never sees a half-opened port.
		mPlayPort = port;
		return true;
	}

	/**
	 * 关闭播放库，释放端口
	 */
	protected void closePlayer() {
		if (-1 == mPlayPort) {
			return;
		}
		int port = mPlayPort;
		// Clearing the field before stopping makes isPlaying and isDisplay see no port from this
		// point on.
		mPlayPort = -1;
		Player player = Player.getInstance();
		player.stop(port);
		if (this instanceof FilePC) {
			player.closeFile(port);
		} else {
			player.closeStream(port);
		}
		player.freePort(port);
	}

	/**
	 * 等待播放库出图(已解出带时间的帧)，超时或被停止时返回 false
	 */
	protected boolean isDisplay() {
		Player.MPSystemTime time = new Player.MPSystemTime();
		long deadline = System.currentTimeMillis() + DISPLAY_TIMEOUT;
		while (System.currentTimeMillis() < deadline) {
			if (PlayStatus.STOP == mPlayStatus) {
				return false;
			}
			// mPlayPort is read again on each pass, since the port may still be opening or may
			// already be gone. A STOP status ends the wait early.
			int port = mPlayPort;
			if (-1 != port && Player.getInstance().getSystemTime(port, time)) {
				return true;
			}
			try {
				Thread.sleep(DISPLAY_CHECK_INTERVAL);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** A SurfaceView's holder always has a Surface object (isValid() tells whether it is shown yet); Robolectric's has none */
	protected boolean isSurfaceViewValid() {
		return mParam != null && mParam.getSurfaceHolder() != null;
	}

	/**
	 * 播放中或暂停中(端口已打开)
	 */
	private boolean isPlaying() {
		return -1 != mPlayPort && (PlayStatus.PLAY == mPlayStatus || PlayStatus.PAUSE == mPlayStatus);
	}

	/**
	 * 抓图: 当前画面的JPEG
	 */
	@Override
	public JpegData capture() {
		if (!isPlaying()) {
			setLastError(PCErrorCode.ERROR_CONSECUTION_ERROR);
			return null;
		}
		Player player = Player.getInstance();
		Player.MPInteger width = new Player.MPInteger();
		Player.MPInteger height = new Player.MPInteger();
		if (!player.getPictureSize(mPlayPort, width, height)) {
			setLastErrorPlaySDK(player.getLastError(mPlayPort));
			return null;
		}
		// The buffer allows 1.5 bytes per picture pixel: 1920×1080 gives 3,110,400 bytes.
		int bufferSize = width.value * height.value * 3 / 2;
		byte[] buffer = new byte[bufferSize];
		Player.MPInteger jpegSize = new Player.MPInteger();
		if (!player.getJPEG(mPlayPort, buffer, bufferSize, jpegSize)) {
			setLastErrorPlaySDK(player.getLastError(mPlayPort));
			return null;
		}
		JpegData jpegData = new JpegData();
		jpegData.jpegBuffer = buffer;
		// jpegBuffer is the whole buffer, and only its first jpegSize bytes form the JPEG.
		jpegData.jpegSize = jpegSize.value;
		jpegData.picWidth = width.value;
		jpegData.picHeight = height.value;
		return jpegData;
	}

	/**
	 * 开始录像: 码流头和之后的码流写入文件
	 *
	 * @param filePathName 录像文件路径
	 * @param password 码流解密密码
	 */
	@Override
	public boolean startRecordWithFilePath(String filePathName, String password) {
		// The header is read once, so the null check and the array passed to the recorder are the
		// same.
		byte[] header = mStreamHeader;
		// Recording cannot start before a header has arrived through disposeStreamData.
		if (!isPlaying() || null == header) {
			setLastError(PCErrorCode.ERROR_CONSECUTION_ERROR);
			return false;
		}
		if (!mRecordComponent.startRecord(filePathName, header, header.length, password)) {
			setLastError(mRecordComponent.getLastError());
			return false;
		}
		return true;
	}

	@Override
	public boolean stopRecord() {
		if (!mRecordComponent.stopRecord()) {
			setLastError(mRecordComponent.getLastError());
			return false;
		}
		return true;
	}

	@Override
	public boolean openAudio() {
		if (!isPlaying()) {
			setLastError(PCErrorCode.ERROR_CONSECUTION_ERROR);
			return false;
		}
		if (!Player.getInstance().playSound(mPlayPort)) {
			setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
			return false;
		}
		return true;
	}

	@Override
	public boolean closeAudio() {
		if (!Player.getInstance().stopSound()) {
			setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
			return false;
		}
		return true;
	}

	/**
	 * 电子放大: 把显示区域(以原始区域为整幅画面)换算成画面像素区域交给播放库
	 *
	 * @param enable false 时恢复显示整幅画面
	 */
	@Override
	public boolean setDisplayRegion(boolean enable, PCRect srcPcRect, PCRect dispPcRect) {
		if (!isPlaying()) {
			setLastError(PCErrorCode.ERROR_CONSECUTION_ERROR);
			return false;
		}
		Player player = Player.getInstance();
		SurfaceHolder holder = getParam().getSurfaceHolder();
		if (!enable) {
			// With no rectangle the library shows the whole picture again. Its result is returned
			// without setting an error.
			return player.setDisplayRegion(mPlayPort, 0, null, holder, 0);
		}

		Player.MPInteger width = new Player.MPInteger();
		Player.MPInteger height = new Player.MPInteger();
		float srcWidth = srcPcRect.getRight() - srcPcRect.getLeft();
		float srcHeight = srcPcRect.getBottom() - srcPcRect.getTop();
		// An empty or inverted source area is rejected before it can be divided by, and so is a
		// failed picture-size query.
		if (srcWidth <= 0 || srcHeight <= 0 || !player.getPictureSize(mPlayPort, width, height)) {
			setLastError(PCErrorCode.ERROR_PARAMETER_ERROR);
			return false;
		}
		Player.MPRect rect = new Player.MPRect();
		// Offsets from the source origin are scaled to picture pixels. A source of 200×100,
		// display edges 50, 25, 150, 75 and a 1920×1080 picture give 480, 270, 1440 and 810.
		rect.left = toPicture(dispPcRect.getLeft() - srcPcRect.getLeft(), srcWidth, width.value);
		rect.top = toPicture(dispPcRect.getTop() - srcPcRect.getTop(), srcHeight, height.value);
		// The region is kept at least one pixel wide and one pixel tall.
		rect.right = Math.max(rect.left + 1,
				toPicture(dispPcRect.getRight() - srcPcRect.getLeft(), srcWidth, width.value));
		rect.bottom = Math.max(rect.top + 1,
				toPicture(dispPcRect.getBottom() - srcPcRect.getTop(), srcHeight, height.value));
		// toPicture already clamps to the picture size, so this check fails only when left or top
		// sits at the edge and the one-pixel minimum pushes past it.
		if (rect.right > width.value || rect.bottom > height.value) {
			setLastError(PCErrorCode.ERROR_PARAMETER_ERROR);
			return false;
		}
		if (!player.setDisplayRegion(mPlayPort, 0, rect, holder, 1)) {
			setLastErrorPlaySDK(player.getLastError(mPlayPort));
			return false;
		}
		return true;
	}

	private static int toPicture(float offset, float viewSize, int pictureSize) {
		// Scales and then clamps to 0..pictureSize. An offset of 50 in a view of 200 on 1920 gives
		// 480, while 250 gives 2400, clamped to 1920.
		int value = Math.round(offset / viewSize * pictureSize);
		return Math.max(0, Math.min(pictureSize, value));
	}

	@Override
	public boolean fastForward() {
		// Fast and slow forward require PLAY, so a paused component fails here even though
		// isPlaying accepts PAUSE.
		if (-1 == mPlayPort || PlayStatus.PLAY != mPlayStatus) {
			setLastError(PCErrorCode.ERROR_CONSECUTION_ERROR);
			return false;
		}
		if (!Player.getInstance().fast(mPlayPort)) {
			setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
			return false;
		}
		return true;
	}

	@Override
	public boolean slowForward() {
		if (-1 == mPlayPort || PlayStatus.PLAY != mPlayStatus) {
			setLastError(PCErrorCode.ERROR_CONSECUTION_ERROR);
			return false;
		}
		if (!Player.getInstance().slow(mPlayPort)) {
			setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
			return false;
		}
		return true;
	}

	/**
	 * Surface重建(如回到前台)后，播放库改画到新的Surface上
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (isPlaying()) {
			// Rebinds the open port to the new surface. A paused stream is paused again so it
			// keeps its status.
			Player.getInstance().play(mPlayPort, holder);
			if (PlayStatus.PAUSE == mPlayStatus) {
				Player.getInstance().pause(mPlayPort, 1);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
