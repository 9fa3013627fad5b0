/*
 * Parcelable record of one playback channel placed in a window. It holds the device type, id and
 * serial number, the channel type and number, the window index, a current play position and an
 * alarm time range. Instances sort by window index, and cloneValue copies the identifying fields
 * onto another instance. The parcel constructor reads fields in exactly the order writeToParcel
 * writes them.
 */
package com.pelnezo.ivms8700.component.play;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaybackMemoryChannel implements Comparable<PlaybackMemoryChannel>, Parcelable {

    private int mDeviceType = -1;

    private long mDeviceID = -1L;

    private int mChannelType = -1;

    private int mChannelNo = -1;

    private int mWindowIndex = -1;
    
    private String mDeviceSerialNo = null;

    /**
     * Set only through setCurrentPlayTime; both public constructors leave it at 0.
     */
    private long currentPlayMilliseconds = 0;
    
    /**
     * The alarm range stays 0 unless the eight-argument constructor is used. Both fields have
     * getters but no setters.
     */
    private long mAlarmStartTime = 0;

    private long mAlarmEndTime = 0;
    
    public PlaybackMemoryChannel(int mDeviceType, long deviceID, String deviceSerialNo, int channelType,
            int channelNO, int mWindowIndex) {
        this.mDeviceType = mDeviceType;
        this.mDeviceID = deviceID;
        this.mDeviceSerialNo = deviceSerialNo;
        this.mChannelType = channelType;
        this.mChannelNo = channelNO;
        this.mWindowIndex = mWindowIndex;
    }

    public PlaybackMemoryChannel(int mDeviceType, long deviceID ,String deviceSerialNo ,int channelType, 
            int channelNO, int mWindowIndex, long startTime, long endTime) {
        this.mDeviceType = mDeviceType;
        this.mDeviceID = deviceID;
        this.mDeviceSerialNo = deviceSerialNo;
        this.mChannelType = channelType;
        this.mChannelNo = channelNO;
        this.mWindowIndex = mWindowIndex;
        this.mAlarmStartTime = startTime;
        this.mAlarmEndTime = endTime;
        
    }
    
    /**
     * The read order matches writeToParcel field for field, with the serial number after the
     * channel number rather than in constructor order. Changing either method alone shifts every
     * later field.
     */
    private PlaybackMemoryChannel(Parcel parcel) {
        mDeviceType = parcel.readInt();
        mDeviceID = parcel.readLong();
        mChannelType = parcel.readInt();
        mChannelNo = parcel.readInt();
        mDeviceSerialNo = parcel.readString();
        mWindowIndex = parcel.readInt();
        currentPlayMilliseconds = parcel.readLong();
        mAlarmStartTime = parcel.readLong();
        mAlarmEndTime = parcel.readLong();
    }

    public void setDeviceType(int type) {
        this.mDeviceType = type;
    }

    public int getDeviceType() {
        return this.mDeviceType;
    }

    public String getDeviceSerialNo(){
        return this.mDeviceSerialNo;
    }
    
    public void setDeviceSerialNo(String deviceSerialNo){
        this.mDeviceSerialNo = deviceSerialNo;
    }
    
    public void setDeviceID(long deviceID) {
        this.mDeviceID = deviceID;
    }

    public long getDeviceID() {
        return this.mDeviceID;
    }

    public void setChannelNo(int channelNo) {
        this.mChannelNo = channelNo;
    }

    public int getChannelNo() {
        return this.mChannelNo;
    }

    public void setChannelType(int channelType) {
        this.mChannelType = channelType;
    }

    public int getChannelType() {
        return this.mChannelType;
    }

    public void setWindowIndex(int windowIndex) {
        this.mWindowIndex = windowIndex;
    }

    public int getWindowIndex() {
        return this.mWindowIndex;
    }

    /**
     * Copies from this object into the argument. The argument's play position and alarm range are
     * left untouched.
     */
    public void cloneValue(PlaybackMemoryChannel memoryItem) {
        memoryItem.setChannelNo(this.getChannelNo());
        memoryItem.setChannelType(this.getChannelType());
        memoryItem.setDeviceID(this.getDeviceID());
        memoryItem.setDeviceSerialNo(this.getDeviceSerialNo());
        memoryItem.setDeviceType(this.getDeviceType());
        memoryItem.setWindowIndex(getWindowIndex());
    }

    /**
     * Sorts ascending by window index, using explicit comparison so no subtraction can overflow.
     * Example: indexes 3 and 5 give -1. Equal indexes give 0 even when devices differ, so a sorted
     * set keeps only one channel per window.
     */
    @Override
    public int compareTo(PlaybackMemoryChannel another) {
        return (this.getWindowIndex() > another.getWindowIndex()) ? 1
                : ((this.getWindowIndex() == another.getWindowIndex()) ? 0 : -1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mDeviceType);
        dest.writeLong(mDeviceID);
        dest.writeInt(mChannelType);
        dest.writeInt(mChannelNo);
        dest.writeString(mDeviceSerialNo);
        dest.writeInt(mWindowIndex);
        dest.writeLong(currentPlayMilliseconds);
        dest.writeLong(mAlarmStartTime);
        dest.writeLong(mAlarmEndTime);
    }

    /**
     * Required by Parcelable; builds each instance through the private parcel constructor.
     */
    public static final Parcelable.Creator<PlaybackMemoryChannel> CREATOR = new ParcelableCreator();

    public void setCurrentPlayTime(long currentTime) {
        this.currentPlayMilliseconds = currentTime;
    }

    public long getCurrentPlayTime() {
        return this.currentPlayMilliseconds;
    }

    private static class ParcelableCreator implements Parcelable.Creator<PlaybackMemoryChannel> {

        @Override
        public PlaybackMemoryChannel createFromParcel(Parcel source) {
            return new PlaybackMemoryChannel(source);
        }

        @Override
        public PlaybackMemoryChannel[] newArray(int size) {
            return new PlaybackMemoryChannel[size];
        }

    }

    public long getAlarmStartTime() {
        return mAlarmStartTime;
    }

    public long getAlarmEndTime() {
        return mAlarmEndTime;
    }
}
