/*
 * Cached view of one device, filled either from an SDK database struct or from a LAN search
 * result. Both converters copy id, IP, credentials and type into plain fields. They also keep an
 * SDBDeviceInfo, which setDevName and getIpPort read or update. The state, cloud and system-info
 * fields are holders set by other code. The password is fetched lazily from the SDK's local store
 * when none is held.
 */
package com.manager.db;

import android.text.TextUtils;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.SystemInfoExBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;

/**
 * 缓存设备
 *
 */
public class XMDevInfo {

	/** 离线状态 */
	public static final int OFF_LINE = 0;
	/** 在线状态 */
	public static final int ON_LINE = 1;
	/** 休眠状态 */
	public static final int SLEEP = 2;
    public static final int WAKE_UP = 3;
    public static final int WAKE = 4;
    public static final int SLEEP_UNWAKE = 5;
    public static final int PREPARE_SLEEP = 6;
	/**当前云存储状态*/
	public static final int CLOUD_GET_STATE = 0;
	/**不支持云存储*/
	public static final int CLOUD_NOT_SUPPORT = 1;
	/**没有开通云存储*/
	public static final int CLOUD_NOT_OPEND = 2;
	/**已开通与正常服务中*/
	public static final int CLOUD_NORMAL = 3;
	/**已过期*/
	public static final int CLOUD_EXPIRED = 4;
	/** 设备信息*/
	private SDBDeviceInfo sdbDevInfo;

	private String devId;
	private String devName;
	/**
	 * These defaults stay until a converter or setter replaces them; the empty password makes
	 * getDevPassword consult the SDK's stored password.
	 */
	private String devUserName = "admin";
	private String devPassword = "";
	private String devIp;
	private int devPort;
	private int devType;


	/** 设备状态， 默认为离线 */
	private int devState = OFF_LINE;

	/**
	 * 设备云存储服务状态
	 * */
	private int cloudState = CLOUD_GET_STATE;
	/**
	 * 设备云存储过期时间
	 * */
	private int cloudExpired ;
	
	private SystemInfoBean systemInfoBean;
	private SystemInfoExBean systemInfoExBean;
	private SystemFunctionBean systemFunctionBean;





	/** 设备芯片类型OEM ID: Chip平台 */
	private int chipOEMId = -1;

	/** 设备温度等级 */
	private int tempDevLevel = -1;

	/**
	 * A null struct leaves every field unchanged. A blank device name falls back to the device id,
	 * so a struct named "" with id "abc" gets devName "abc". The struct itself is kept so later
	 * name changes and getIpPort use it.
	 */
	public void sdbDevInfoToXMDevInfo(SDBDeviceInfo sdbDeviceInfo){

		if(sdbDeviceInfo == null){
			return ;
		}
		this.devId = G.ToString(sdbDeviceInfo.st_0_Devmac);
		this.devIp = G.ToString(sdbDeviceInfo.st_2_Devip);
		this.devUserName = G.ToString(sdbDeviceInfo.st_4_loginName);
		this.devPassword = G.ToString(sdbDeviceInfo.st_5_loginPsw);
		this.devType = sdbDeviceInfo.st_7_nType;
		String name = G.ToString(sdbDeviceInfo.st_1_Devname);
		if(StringUtils.isStringNULL(name)){
			this.devName = this.devId;
		}else{
			this.devName = name;
		}
		this.sdbDevInfo = sdbDeviceInfo;
	}

    /**
     * A LAN result carries no credentials, so they are fixed to admin with an empty password. A
     * new SDBDeviceInfo is built to mirror the config, taking its port from the TCP port, so
     * getIpPort and setDevName work for LAN devices too.
     */
    public void lanDevInfoToXMDevInfo(SDK_CONFIG_NET_COMMON_V2 config)
    {
        if (config == null)
        {
            return;
        }
        this.devId = G.ToString(config.st_14_sSn);
        this.devIp = config.st_01_HostIP.getIp();
        this.devName = G.ToString(config.st_00_HostName);
        this.devUserName = "admin";
        this.devPassword = "";
        this.devType = config.st_15_DeviceType;

        this.sdbDevInfo = new SDBDeviceInfo();
        G.SetValue(sdbDevInfo.st_0_Devmac, devId);
        G.SetValue(sdbDevInfo.st_1_Devname, devName);
        G.SetValue(sdbDevInfo.st_2_Devip, devIp);
        G.SetValue(sdbDevInfo.st_4_loginName, devUserName);
        G.SetValue(sdbDevInfo.st_5_loginPsw, "");
        sdbDevInfo.st_6_nDMZTcpPort = config.st_05_TCPPort;
        sdbDevInfo.st_7_nType = config.st_15_DeviceType;
    }
	
	public String getDevId() {
		return devId;
	}
	public void setDevId(String devId) {
		this.devId = devId;
	}
	public String getDevName() {
		return devName;
	}

	/**
	 * Only the name is written back to the kept struct; the id, IP and type setters update the
	 * plain fields alone.
	 */
	public void setDevName(String devName) {
		this.devName = devName;
		if (this.sdbDevInfo != null){
			G.SetValue(this.sdbDevInfo.st_1_Devname, devName);
		}
	}
	public String getDevUserName() {
		return devUserName;
	}
	public void setDevUserName(String devUserName) {
		this.devUserName = devUserName;
	}
	public String getDevPassword() {
		// The condition reduces to: the password is empty and the device id is not a null string.
		// For example, with devPassword "" and devId "abc" the SDK's local password is fetched and
		// stored, so later calls skip the SDK unless it returns empty.
		if((!TextUtils.isEmpty(devPassword) || StringUtils.isStringNULL(devId)) == false){
			devPassword = FunSDK.DevGetLocalPwd(this.devId);
		}
		return devPassword;
	}

	public String getDevIp() {
		return devIp;
	}
	public void setDevIp(String devIp) {
		this.devIp = devIp;
	}
	public int getDevPort() {
		return devPort;
	}
	public void setDevPort(int devPort) {
		this.devPort = devPort;
	}
	public int getDevType() {
		return devType;
	}
	public void setDevType(int devType) {
		this.devType = devType;
	}
	
	public SystemInfoBean getSystemInfoBean() {
		return systemInfoBean;
	}
	public void setSystemInfoBean(SystemInfoBean systemInfoBean) {
		this.systemInfoBean = systemInfoBean;
	}

	public SystemFunctionBean getSystemFunctionBean() {
		return systemFunctionBean;
	}

	public void setSystemFunctionBean(SystemFunctionBean systemFunctionBean) {
		this.systemFunctionBean = systemFunctionBean;
	}

	public SDBDeviceInfo getSdbDevInfo() {
		return sdbDevInfo;
	}

	public int getDevState() {
		return devState;
	}

	public void setDevState(int devState) {
		this.devState = devState;
	}

	/**
	 * The field labels pass through FunSDK.TS before being joined, one field per line.
	 */
	public String toString(){
		return FunSDK.TS("SN")+":"+devId+"\n"+FunSDK.TS("IP")+":"+devIp+"\n"+FunSDK.TS("DevType")+":"+devType;
	}

	public SystemInfoExBean getSystemInfoExBean() {
		return systemInfoExBean;
	}

	public void setSystemInfoExBean(SystemInfoExBean systemInfoExBean) {
		this.systemInfoExBean = systemInfoExBean;
	}

	public int getChipOEMId() {
		return chipOEMId;
	}

	public void setChipOEMId(int chipOEMId) {
		this.chipOEMId = chipOEMId;
	}

	public int getCloudState() {
		return cloudState;
	}

	public void setCloudState(int cloudState) {
		this.cloudState = cloudState;
	}

	public int getCloudExpired() {
		return cloudExpired;
	}

	public void setCloudExpired(int cloudExpired) {
		this.cloudExpired = cloudExpired;
	}

	public int getTempDevLevel() {
		return tempDevLevel;
	}

	public void setTempDevLevel(int tempDevLevel) {
		this.tempDevLevel = tempDevLevel;
	}

	public String getIpPort() {
		if(sdbDevInfo != null) {
			return String.format("%s:%d", G.ToString(this.sdbDevInfo.st_2_Devip), this.sdbDevInfo.st_6_nDMZTcpPort);
		}
		return null;
	}

}
