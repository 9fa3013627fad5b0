// Stand-in for the RTSP client SDK's callback interface (com.hik.mcrsdk.rtsp): stream data and messages.
package com.hik.mcrsdk.rtsp;

public interface RtspClientCallback {

    /** iDataType 1 is the stream header, 2 stream data */
    void onDataCallBack(int iHandle, int iDataType, byte[] pDataBuffer, int iDataSize, int iMediaType,
            int iFrameType, int iStreamID);

    /** iEvent 256: the playback stream has ended */
    void onMessageCallBack(int iHandle, int iEvent, int iUser, int iErrorCode, int iStreamID);
}
