/*
 * Runs at most one talk session at a time. startTalk makes the socket and a worker thread, and the
 * worker connects, does the handshake, opens the microphone and starts a second thread that plays
 * incoming audio. The worker then sends microphone chunks until mIsTalking goes false. stopTalk
 * clears the shared fields under the lock and closes the socket, which makes the blocked reads and
 * writes in both threads fail and end. The worker's cleanup clears the fields only if they still
 * point at its own socket, so a session started later is not wiped.
 */
package com.pelnezo.ivms8700.live.talk;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;

import com.pelnezo.ivms8700.live.control.VoiceTalkControl;
import com.pelnezo.ivms8700.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 语音对讲: 连到MAG的对讲地址和端口，发送一行呼叫请求
 * "TALK 用户 设备编号 通道号 对讲类型\r\n"，收到一行 "OK" 后开始对讲，
 * 之后双向传送 8kHz 16位单声道 PCM 音频，直到停止。
 * 结果通过Handler发送 VoiceTalkControl 的 START_TALK_SUCCESS/START_TALK_FAIL、
 * START_TALKING、STOP_TALK_SUCCESS/STOP_TALK_FAIL。
 */
public class TalkControl {
	private static final String TAG = "TalkControl";

	private static final int SAMPLE_RATE = 8000;
	private static final int CONNECT_TIMEOUT = 5000;

	private final Handler mHandler;
	private Thread mTalkThread = null;
	private Socket mSocket = null;
	/**
	 * Volatile because the worker's send loop reads it without taking the lock.
	 */
	private volatile boolean mIsTalking = false;

	public TalkControl(Handler handler) {
		mHandler = handler;
	}

	/**
	 * 开始对讲(在后台线程呼叫)，结果通过Handler通知
	 *
	 * @return 呼叫是否已发起
	 */
	public synchronized boolean startTalk(final TalkCallInfo callInfo, final int talkType) {
		// Refuses while a session is running, or when there is no call info or server address.
		if (mTalkThread != null || callInfo == null || callInfo.servIP == null) {
			return false;
		}
		mIsTalking = true;
		// The socket is created here, not in the worker, so stopTalk can close it even while
		// connect is still blocking.
		mSocket = new Socket();
		// This local reference is handed to the worker; its identity is compared in the worker's
		// cleanup.
		final Socket socket = mSocket;
		mTalkThread = new Thread(new Runnable() {
			@Override
			public void run() {
				talk(socket, callInfo, talkType);
			}
		});
		mTalkThread.start();
		return true;
	}

	/**
	 * 停止对讲，未在对讲时不做处理
	 */
	public void stopTalk() {
		Socket socket;
		synchronized (this) {
			if (mTalkThread == null) {
				return;
			}
			// Cleared before the close so that the worker's resulting exception is not reported as
			// START_TALK_FAIL.
			mIsTalking = false;
			mTalkThread = null;
			socket = mSocket;
			mSocket = null;
		}
		try {
			// Closing the socket is what ends the worker: the pending connect, read or write
			// throws an IOException.
			socket.close();
			mHandler.sendEmptyMessage(VoiceTalkControl.STOP_TALK_SUCCESS);
		} catch (IOException e) {
			mHandler.sendEmptyMessage(VoiceTalkControl.STOP_TALK_FAIL);
		}
	}

	private void talk(Socket socket, TalkCallInfo callInfo, int talkType) {
		AudioRecord recorder = null;
		try {
			socket.connect(new InetSocketAddress(callInfo.servIP, callInfo.servPort), CONNECT_TIMEOUT);
			OutputStream out = socket.getOutputStream();
			final InputStream in = socket.getInputStream();
			String request = "TALK " + callInfo.userID + " " + callInfo.toUserID + " " + callInfo.channelNum + " "
					+ talkType + "\r\n";
			out.write(request.getBytes("UTF-8"));
			out.flush();

			String reply = readLine(in);
			// A reply line of "OK\r\n" reads as "OK". Anything else, including an empty line from
			// a closed stream, ends the call as refused.
			if (!"OK".equals(reply)) {
				throw new IOException("talk refused: " + reply);
			}

			int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			// A microphone that fails to start is handled like a refused call: an IOException,
			// then cleanup.
			if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
				throw new IOException("microphone unavailable");
			}
			mHandler.sendEmptyMessage(VoiceTalkControl.START_TALK_SUCCESS);

			// 设备的声音: 另起线程接收并播放
			new Thread(new Runnable() {
				@Override
				public void run() {
					// This thread ends when the stream reaches its end or fails after the socket
					// is closed.
					playReceived(in);
				}
			}).start();

			recorder.startRecording();
			mHandler.sendEmptyMessage(VoiceTalkControl.START_TALKING);
			byte[] buffer = new byte[bufferSize];
			while (mIsTalking) {
				// The flag is checked only between reads; once stopTalk closes the socket, the
				// next write throws and ends the loop.
				int len = recorder.read(buffer, 0, buffer.length);
				if (len > 0) {
					out.write(buffer, 0, len);
				}
			}
		} catch (IOException e) {
			Logger.e(TAG, "talk: " + e.getMessage());
			// Failures after stopTalk has cleared the flag send no message, because stopTalk has
			// already reported the result.
			if (mIsTalking) {
				mHandler.sendEmptyMessage(VoiceTalkControl.START_TALK_FAIL);
			}
		} finally {
			if (recorder != null) {
				recorder.release();
			}
			synchronized (this) {
				// Only the session that still owns the fields resets them, so a newer session
				// started after a stop keeps its state.
				if (mSocket == socket) {
					mTalkThread = null;
					mSocket = null;
					mIsTalking = false;
				}
			}
			try {
				// Closing here covers a failed connect or handshake; a second close after stopTalk
				// is harmless.
				socket.close();
			} catch (IOException e) {
				// 已关闭
			}
		}
	}

	private void playReceived(InputStream in) {
		int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		AudioTrack track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
		try {
			track.play();
			byte[] buffer = new byte[bufferSize];
			int len;
			// The stream returns -1 at its end, which stops the loop; after a close, read throws
			// instead and the catch ends playback.
			while ((len = in.read(buffer)) > 0) {
				track.write(buffer, 0, len);
			}
		} catch (IOException e) {
			// 对讲结束，连接已关闭
		} finally {
			track.release();
		}
	}

	/**
	 * Reads one byte at a time so that no audio bytes after the newline are used up. Each byte
	 * becomes one char, and end of stream returns whatever was read so far.
	 */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}
}
