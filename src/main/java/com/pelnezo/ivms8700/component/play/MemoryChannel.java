/*
 * A value record of which device channel was shown in which window, with an optional database id.
 * It sorts by window index only and can pass through Android Parcels. Numeric fields use -1 as the
 * unset marker, and the serial number starts as null. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them, or values shift into the wrong fields.
 */
package com.pelnezo.ivms8700.component.play;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 记忆的通道窗口信息
 * 
 */
public class MemoryChannel implements Comparable<MemoryChannel>, Parcelable
{
    /**
     * Android looks up this static field by name to rebuild instances from a Parcel.
     */
    public final static Creator<MemoryChannel> CREATOR = new ParcelableCreator();
    
    /**
     * 数据库ID
     */
    private long mMemoryDBId;
    
    /**
     * 设备类型
     */
    private int mDeviceType;
    
    private String mDeviceSerialNo;
    
    /**
     * 数据库中的DeviceID
     */
    private long mDeviceID;
    
    /**
     * 通道类型
     */
    private int mChannelType;
    
    /**
     * 通道号
     */
    private int mChannelNo;
    
    /**
     * 窗口ID
     */
    private int mWindowIndex;
    
    /**
     * 默认构造函数
     */
    public MemoryChannel()
    {
        // 默认不设置任何值
        mDeviceType = -1;
        // -1 marks each numeric field as not set.
        mMemoryDBId = -1l;
        mDeviceID = -1l;
        mChannelType = -1;
        mChannelNo = -1;
        mDeviceSerialNo = null;
        mWindowIndex = -1;
    }
    
    public MemoryChannel(int deviceType, long deviceId, String deviceSerialNo, int channelType, int channelNo,
        int windowIndex)
    {
        // The database id stays -1 until setMemoryDBId is called, because this constructor does
        // not take it.
        mMemoryDBId = -1l;
        mDeviceType = deviceType;
        mDeviceID = deviceId;
        mDeviceSerialNo = deviceSerialNo;
        mChannelType = channelType;
        mChannelNo = channelNo;
        mWindowIndex = windowIndex;
    }
    
    /**
     * 从Parcel中读取
     * 
     * @param dest
     */
    private MemoryChannel(Parcel dest)
    {
        // The read order mirrors writeToParcel: device type, database id, device id, channel type,
        // channel number, serial, window index.
        mDeviceType = dest.readInt();
        mMemoryDBId = dest.readLong();
        mDeviceID = dest.readLong();
        mChannelType = dest.readInt();
        mChannelNo = dest.readInt();
        mDeviceSerialNo = dest.readString();
        mWindowIndex = dest.readInt();
    }
    
    // Set 和 Get 方法
    public void setMemoryDBId(long memoryDBId)
    {
        mMemoryDBId = memoryDBId;
    }
    
    public long getMemoryDBId()
    {
        return mMemoryDBId;
    }
    
    public void setDeviceType(int deviceType)
    {
        mDeviceType = deviceType;
    }
    
    public int getDeviceType()
    {
        return mDeviceType;
    }
    
    public String getDeviceSerialNo()
    {
        return mDeviceSerialNo;
    }
    
    public void setDeviceSerialNo(String serialNo)
    {
        mDeviceSerialNo = serialNo;
    }
    
    /**
     * Despite the parameter name, this sets the device id, not the database id.
     */
    public void setDeviceID(long memoryDBId)
    {
        mDeviceID = memoryDBId;
    }
    
    public long getDeviceID()
    {
        return mDeviceID;
    }
    
    public void setChannelNo(int channelNo)
    {
        mChannelNo = channelNo;
    }
    
    public int getChannelNo()
    {
        return mChannelNo;
    }
    
    public void setChannelType(int channelType)
    {
        mChannelType = channelType;
    }
    
    public int getChannelType()
    {
        return mChannelType;
    }
    
    public void setWindowIndex(int windowIndex)
    {
        mWindowIndex = windowIndex;
    }
    
    public int getWindowIndex()
    {
        return mWindowIndex;
    }
    
    /**
     * Overwrites every field of the argument with this record's values, the database id included;
     * it returns nothing.
     */
    public void cloneValue(MemoryChannel newRecord)
    {
        newRecord.setChannelNo(getChannelNo());
        newRecord.setChannelType(getChannelType());
        newRecord.setDeviceID(getDeviceID());
        newRecord.setMemoryDBId(getMemoryDBId());
        newRecord.setDeviceSerialNo(getDeviceSerialNo());
        newRecord.setDeviceType(getDeviceType());
        newRecord.setWindowIndex(getWindowIndex());
    }
    
    // 按窗口序号比较
    @Override
    public int compareTo(MemoryChannel another)
    {
        // Only window indexes are compared. Window 2 against window 5 gives -1, and two records on
        // the same window compare equal even if every other field differs.
        if (this.getWindowIndex() > another.getWindowIndex())
        {
            return 1;
        }
        else if (this.getWindowIndex() == another.getWindowIndex())
        {
            return 0;
        }
        return -1;
    }
    
    // 实现 Parcelable
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Changing this order requires the same change in the Parcel constructor.
        dest.writeInt(mDeviceType);
        dest.writeLong(mMemoryDBId);
        dest.writeLong(mDeviceID);
        dest.writeInt(mChannelType);
        dest.writeInt(mChannelNo);
        dest.writeString(mDeviceSerialNo);
        dest.writeInt(mWindowIndex);
    }
    
    // 内部Creator
    private static class ParcelableCreator implements Parcelable.Creator<MemoryChannel>
    {
        public MemoryChannel createFromParcel(Parcel source)
        {
            return new MemoryChannel(source);
        }
        
        /**
         * Returns an array of nulls of the requested size, as the Creator contract expects.
         */
        public MemoryChannel[] newArray(int size)
        {
            return new MemoryChannel[size];
        }
    }
}
