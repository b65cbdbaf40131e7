package com.manager.db;

import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.SystemInfoExBean;
import com.lib.sdk.struct.SDBDeviceInfo;

import java.util.List;

/**
 * 本地设备缓存
 */
public interface DevDataCenterInerface extends DevSystemInfoInterface,
		DevDataOperateInterface {
	
	/******************************************************************
	 *                                                                *
	 *                           缓存设备管理                                                                                      *
	 *                                                                *
	 ******************************************************************/
	/**
	 * 添加缓存设备
	 * 
	 * @return void
	 */
	public void addDev(XMDevInfo devInfo);


	/**
	 * 添加缓存设备
	 * @param sdbDevInfo
	 * @return void
	 */
	public void addDev(SDBDeviceInfo sdbDevInfo);

	/**
	 * 添加缓存设备列表
	 *
	 * @param devs
	 * @return void
	 */
	public void addDevs(List<SDBDeviceInfo> devs);

	/**
	 * 删除缓存设备
	 *
	 * @param devId
	 * @return boolean
	 */
	public boolean removeDev(String devId);


	/**
	 * 删除所有缓存设备
	 *
	 * @return boolean
	 */
	public boolean removeDevs();

	/**
	 * 判断缓存设备是否存在
	 *
	 * @param devId
	 * @return boolean
	 */
	public boolean isDevExist(String devId);

	/**
	 * 是否通过账号登录
	 *
	 * @return boolean
	 */
	public boolean isLoginByAccount();


	/**
	 * 根据设备id获取缓存的设备对象
	 *
	 * @param devId
	 * @return
	 */
	public XMDevInfo getDevInfo(String devId);

	/**
	 * 根据设备ID查询设备类型
	 * @param devId
	 * @return
	 */
	public int getDevType(String devId);

	/**
	 * Stores the device type for the cached device with this id; read back by getDevType.
	 */
	public void setDevType(String devId, int devType);


	/**
	 * 设置系统信息
	 *
	 * @param devId
	 * @return
	 */
	public void setSystemInfo(String devId, SystemInfoBean systemInfoBean);

	/**
	 * 获取系统信息
	 *
	 * @param devId
	 * @return
	 */
	public SystemInfoBean getSystemInfo(String devId);


    /**
     * Extended system info kept per device id, separate from getSystemInfo.
     */
    public SystemInfoExBean getSystemExInfo(String devId);

    /**
     * Stores the extended system info under this device id; read back by getSystemExInfo.
     */
    public void setSystemExInfo(String devId, SystemInfoExBean systemInfoBean);

    /**
     * Caches the device's function capability bean under this device id.
     */
    public void setSystemFunction(String devId, SystemFunctionBean systemFunctionBean);

    /**
     * Returns the capability bean stored by setSystemFunction for this device id.
     */
    public SystemFunctionBean getSystemFunction(String devId);
    
    /**
     * 获取在线设备数量
     * @return
     */
	public int getOnlineDevCount();

	/**
	 * 判断设备类型是否为低功耗设备
	 *
	 * @param type
	 * @return
	 */
    boolean isLowPowerDev(int type);

	/**
	 * Overload of isLowPowerDev(int) that takes a cached device id instead of a type value.
	 */
	public boolean isLowPowerDev(String devId);

}
