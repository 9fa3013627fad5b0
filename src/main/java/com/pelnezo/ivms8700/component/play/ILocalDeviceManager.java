package com.pelnezo.ivms8700.component.play;

import com.pelnezo.ivms8700.live.base.LocalChannel;
import com.pelnezo.ivms8700.resource.bean.Camera;

import java.util.ArrayList;

/**
 * 本地设备管理接口
 * 
 */
public interface ILocalDeviceManager
{
    // ---------------------------------------------------------------------------------------------------
    
    public interface OnDeviceNameListener
    {
        /**
         * 设备名称修改通知
         * 
         * @param device
         */
        public void onDeviceNameChange(Camera device);
    }
    
    /**
     * 注册改变设备名称监听器
     * 
     * @param listener
     */
    public void registerOnDeviceNameListener(OnDeviceNameListener listener);
    
    /**
     * 反注册改变设备名称监听器
     * 
     * @param listener
     */
    public void unregisterOnDeviceNameListener(OnDeviceNameListener listener);
    
    // ---------------------------------------------------------------------------------------------------------
    
    public interface OnChannelNameListener
    {
        /**
         * 通道名称修改通知
         * 
         * @param channel
         */
        public void onChannelNameChange(LocalChannel channel);
    }
    
    /**
     * 注册改变通道名称监听器
     * 
     * @param listener
     */
    public void registerOnChannelNameListener(OnChannelNameListener listener);
    
    /**
     * 反注册改变通道名称监听器
     * 
     * @param listener
     */
    public void unregisterOnChannelNameListener(OnChannelNameListener listener);
    
    // ---------------------------------------------------------------------------------------------------------
    
    public interface OnChannelEnableListener
    {
        /**
         * 通道启用禁用通知
         * 
         * @param channel
         */
        public void onChannelEnableChange(LocalChannel channel);
    }
    
    /**
     * 注册改变通道启用禁用监听器
     * 
     * @param listener
     */
    public void registerOnChannelEnableListener(OnChannelEnableListener listener);
    
    /**
     * 反注册改变通道启用禁用监听器
     * 
     * @param listener
     */
    public void unregisterOnChannelEnableListener(OnChannelEnableListener listener);
    
    // --------------------------------------------------------------------------------------------------------
    
    /**
     * 添加一组设备
     * 
     * @param cameras
     * @return
     */
    public ArrayList<Camera> addDevice(ArrayList<Camera> cameras);
    
    /**
     * 获取本地设备列表数目
     * 
     * @return
     */
    public int deviceSize();
    
    /**
     * 查询某一设备是否可添加
     * 
     * @param device
     * @return
     */
    public boolean isDeviceCanAdd(Camera device);
    
    /**
     * 更新通道的启用属性
     * 
     * @param channel
     */
    public boolean updateChannelWithEnable(LocalChannel channel);
    
    /**
     * 更新某一设备的信息
     * 
     * @param device
     * @param isDoChannelOpt 是否同时处理通道
     * @return
     */
    public boolean updateDevice(Camera device, boolean isDoChannelOpt);
    
    /**
     * 获取某一数据库设备ID的设备
     * 
     * @param nDeviceId 数据库ID
     * @return
     */
    public Camera queryDeviceWithDeviceDBId(long nDeviceId);
    
    /**
     * 更新某通道的名称
     * 
     * @param channel
     */
    public boolean updateChannelWithName(LocalChannel channel);
    
    /**
     * 更新某通道
     * 
     * @param channel
     * @return
     */
    public boolean updateChannel(LocalChannel channel);
    
    /**
     * 获取所有设备的副本
     * 
     * @return
     */
    public ArrayList<Camera> getAllDeviceWithClone();
    
    /**
     * 删除一设备
     * 
     * @param deviceId
     * @return
     */
    public boolean deleteDevice(long deviceId);
    
    /**
     * 添加一设备
     * 
     * @param device
     * @return
     */
    public boolean addDevice(Camera device);
    
    /**
     * 添加一通道
     * 
     * @param channel
     * @return
     */
    public boolean addChannel(LocalChannel channel);
    
    /**
     * 根据设备序列号查询本地设备
     * 
     * @param strSerial 设备序列号
     * @return
     */
    public Camera queryDeviceWithDeviceSerialNo(String strSerial);
    
    /**
     * 查询是否有开通云消息的设备
     * 
     * @return
     */
    public boolean isExistDeviceOpenCloudMessage();
}
