/*
 * Plain holder for one playback request: display name, stream URL, password, target SurfaceView,
 * and start and end times.
 */
package com.pelnezo.ivms8700.playback;

import android.view.SurfaceView;

import com.hik.mcrsdk.rtsp.ABS_TIME;

public class PlayBackParams {
	  public String name;
      public String url;
      public String passwrod;
      public SurfaceView surfaceView;
      public ABS_TIME startTime;
	  public ABS_TIME endTime;
}
