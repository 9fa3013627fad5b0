// Stand-in for the RTSP client SDK's PlaybackInfo: the MAG address and a recording's play url.
package com.hik.mcrsdk.rtsp;

public class PlaybackInfo {
    private String magIp;
    private int magPort;
    private String playbackUrl;

    public String getMagIp() { return magIp; }
    public void setMagIp(String magIp) { this.magIp = magIp; }
    public int getMagPort() { return magPort; }
    public void setMagPort(int magPort) { this.magPort = magPort; }
    public String getPlaybackUrl() { return playbackUrl; }
    public void setPlaybackUrl(String playbackUrl) { this.playbackUrl = playbackUrl; }
}
