/*
 * Declares the device subsystem contract: login and logout by serial number, channel and
 * device-info queries, creation of live and record players bound to a ViewGroup, password and name
 * changes, LAN search, WiFi provisioning by quick set, by device login or by QR code, PTZ control,
 * time and time-zone sync, factory reset, upgrades, network mode switching, timeout and reboot.
 * Many methods report results through the listener types nested in DeviceManager, while some also
 * return a value directly. Call order matters where documented: after a factory reset the new
 * password must be stored with setLocalDevPwd because later logins read it, and a created
 * MonitorManager needs its attribute and frame set before use.
 */
package com.manager.device;

import android.graphics.Bitmap;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.view.ViewGroup;

import com.lib.sdk.bean.PtzCtrlInfoBean;
import com.manager.db.XMDevInfo;
import com.manager.device.config.DevConfigManager;
import com.manager.device.media.attribute.PlayerAttribute;
import com.manager.device.media.monitor.MonitorManager;
import com.manager.device.media.playback.RecordManager;

import java.util.List;

/**
 * @function 设备子系统接口
 */
public interface IDeviceManager {
    /**
     * @Function 输入设备序列号登录
     */
    public boolean loginDev(String devId, final DeviceManager.OnDevManagerListener listener);

    //用户名密码登录
    public boolean loginDev(String devId, String username, String password,
                            final DeviceManager.OnDevManagerListener listener);

    /**
     * @Function 退出登录
     */
    public void logoutDev(final String devId);

    /**获取设备的通道信息
     * 特别说明： nVideoInChlCount、nAudioInChlCount指的录像通道、录音通道。
     * 而nVideoOutChlCount、nExternalChlCount、nDigitalChlCount、nAnalogChlCount等结构都不是通道的概念，视频输出是单独的设备
     *			用于监视本地的显示源，nExternalChlCount表示前端录像，录音是外接设备，nDigitalChlCount、nAnalogChlCount 6代数字，7代模拟
     *			 以上这些可以不是录像通道，且没有一定关联。总体就是表示设备在某一功能上的能力
     */
    public void getChannelInfo(final String devId, final DeviceManager.OnDevManagerListener listener);

    /**
     * @Function 获取设备通道数
     */
    //设备的通道数,对于8路 nVideoinChlCount = 8 ,0-7
    public int getChannelCount(final String devId);

    /**
     * @Function 以默认参数创建MonitorManager
     * 注意：创建出来的MonitorManager只查找到了一个该key索引处的尚未初始化的对象，没有进行Monitor对象的初始化，也没有向服务器发送任何请求
     * 想要用该对象进行设备直播，需要先进行monitor对象的参数初始化，例如设置MonitorFrame对象,设备登录信息，直播码流PlayerAttribute，以及其他的可选参数
     * PlayerAttribute通常设置为：
     *             PlayerAttribute attribute=
     *                      new PlayerAttribute(new DevInfo,                 设备的登录信息
     *                                          0,                              默认创建直播主码流 （传2为（子码流），其他值一律默认为主码流创建）
     *                                          new ConnectionAttribute(3000,2));  创建连接时超时时间3000以及最多尝试连接2次
     *
     *             //参数的设置不能为空
     *            manager.setPlayerAttribute(attribute);
     *            manager.setPlayerFrame(monitorFrame);
     */
    public MonitorManager createMonitorPlayer(ViewGroup viewGroup);

    /**
     * @Function 以默认参数创建MonitorManager
     * 指定设备的参数创建MonitorManager,其他参数采用默认参数
     */
    public MonitorManager createMonitorPlayer(final ViewGroup viewGroup, String devId);

    /**
     * @Function 以指定参数创建MonitorManager
     * 采用指定的PlayerAttribute创建MonitorManager
     */
    public MonitorManager createMonitorPlayer(final ViewGroup viewGroup, final PlayerAttribute playerAttribute);

    /**
     * @Function 创建多个MonitorManager
     * 采用指定的PlayerAttribute[] 创建多个MonitorManager
     */
    public MonitorManager[] createMonitorPlayers(final ViewGroup[] viewGroups, final PlayerAttribute[] playerAttribute, int size);

    /**
     * @Function 创建录像播放MonitorManager
     * 采用指定录像参数创建MonitorManager
     */
    public RecordManager createRecordPlayer(final ViewGroup viewGroup, String devId, int playerType);

    /**
     * @Function 设置本地设备密码
     * 注意：后续所有的设备子系统在登录的时候  均会从已设置的DeviceManager里面去获取设置的Pwd,因此，务必在“工厂设置”之后，把获得的新密码设置进来
     * 不能传null进来，否者，同样会影响下行登录
     */
    public void setLocalDevPwd(String devId, String strPwd);

    //修改设备密码
    public void modifyDevPwd(String devId, String devUserName, final String oldPwd, final String newPwd,
                             final DeviceManager.OnDevManagerListener lisenter);

    //修改设备名称
    public void modifyDevName(String devId, final String devName, final DeviceManager.OnDevManagerListener lisenter);

    //获取设备的配置管理类
    public DevConfigManager getDevConfigManager(String devId);

    //获取设备类型
    public int getDevType(String devId);

    //获取序列号
    public String getSerialNo(String devId);

    //获取设备编译时间
    public String getBuildTime(String devId, final DeviceManager.OnDevManagerListener lisenter);

    //获取设备硬件信息
    public String getHardWare(String devId, final DeviceManager.OnDevManagerListener lisenter);

    //获取数字通道信息
    public int getDigChannel(String devId, final DeviceManager.OnDevManagerListener lisenter);

    //获取音频通道的输出功能集 byHearingInType/byHearingOutType
    public int getExtraChannel(String devId, final DeviceManager.OnDevManagerListener lisenter);

    //获取视频输入通道
    public int getVideoInChannel(String devId, final DeviceManager.OnDevManagerListener lisenter);

    //获取开门通道数
    public int getTalkInChannel(String devId, final DeviceManager.OnDevManagerListener lisenter);

    //获取报警输入通道
    public int getAlarmInChannel(String devId, final DeviceManager.OnDevManagerListener lisenter);

    //获取报警输出通道
    public int getAlarmOutChannel(String devId, final DeviceManager.OnDevManagerListener lisenter);

    //获取多画面预览模式
    public int getCombineSwitch(String devId, final DeviceManager.OnDevManagerListener lisenter);

    //获取模拟通道数
    public int getVideoOutChannel(String devId, final DeviceManager.OnDevManagerListener lisenter);

    //获取声音输入通道 nAudioChannelCount/nAudioInChlCount
    public int getAudioInChannel(String devId, final DeviceManager.OnDevManagerListener lisenter);

    //获取声音输出通道
    public int getTalkOutChannel(String devId, final DeviceManager.OnDevManagerListener lisenter);

    //获取升级支持信息
    public String getUpdataTime(String devId, final DeviceManager.OnDevManagerListener lisenter);

    //获取加密版本
    public String getEncryptVersion(String devId, final DeviceManager.OnDevManagerListener lisenter);

    //获取设备运行时长
    public String getDeviceRunTime(String devId, final DeviceManager.OnDevManagerListener lisenter);

    //获取设备硬件版本
    public String getHardWareVersion(String devId, final DeviceManager.OnDevManagerListener lisenter);

    //获取设备软件版本
    public String getSoftWareVersion(String devId, final DeviceManager.OnDevManagerListener lisenter);

    //获取设备的型号
    public String getDeviceModel(String devId, final DeviceManager.OnDevManagerListener lisenter);

    //获取mcu的版本
    public String getMcuVersion(String devId, final DeviceManager.OnDevManagerListener lisenter);

    //获取加密芯片信息
    public int getEncyptChipInfo(String devId, final DeviceManager.OnDevManagerListener lisenter);

    //获取配网方式
    public int getNetConnectMode(String devId, final DeviceManager.OnDevManagerListener lisenter);

    //判断是否去除畸变的设备
    public boolean isDontDewarpDevice(final String devId);

    //函数功能：获取设备能力
    public boolean getDevAbility(String devId, final DeviceManager.OnDevManagerListener lisenter, String... name);

    /**
     * 从设备在同一个局域网的角度来说，局域网内的设备一般有两种，
     * 一种是已经连接在路由器上面的，也就是常说的已经配过网的，这些设备都会占用一条IP地址
     * 一种是未连接在路由器上的，这些设备一般是未配网的设备，不需要分配IP地址
     */
    //callBack的回调是在子线程中执行 所以对于UI界面的操作需要先切到主线程
    public void searchLanDevice(final DeviceManager.OnSearchLocalDevListener searchLocalDevListener);

    //快速设置WiFi,传递WiFi的相关信息
    public void startQuickSetWiFi(final WifiInfo wifiInfo, final ScanResult scanResult, final DhcpInfo dhcpInfo,
                                  final String wifiPwd, final DeviceManager.OnQuickSetWiFiListener onQuickSetWiFiListener);

    /*************************用登录的方式配局域网设备********************************/
    //用登录设备的方式配局域网设备
    public void startQuickSetWiFiByDevLogin(final String devSN, String devUserName, final String devPassword,
                                            final DeviceManager.OnDevWiFiSetListener onDevWiFiSetListener);

    //opensdk层的快速设备(用于开始监听WiFi)
    public void startQuickSetWiFi(String wifiSSID, String wifiPwd);

    //用于取消监听WiFi
    public void stopQuickSetWiFi();

    /*************************二维码一键配网设备********************************/
    //二维码一键配网
    public Bitmap initDevToRouterByQrCode(final String SSID, final String pwd, final int encryptionType, String macAddr, String wlanIp,
                                          DeviceManager.OnDevWiFiSetListener onDevWiFiSetListener);

    //初始化配网
    public void startDevToRouterByQrCode();

    //停止配网
    public void stopDevToRouterByQrCode();

    //反初始化
    public void unInitDevToRouterByQrCode();

    /**
     * Unlike searchLanDevice, which reports through a listener on a worker thread, this returns
     * its list directly and takes no callback.
     */
    public List<XMDevInfo> getLanDevice();

    /**
     * @Function: 摄像机镜头控制(PTZ控制)
     * PTZ控制的控制类型,这里不需要关联到具体的设备类型
     */
    public boolean devPTZControl(PtzCtrlInfoBean mPtzCtrlInfo, DeviceManager.OnDevManagerListener onDevManagerListener);

    /**
     * 同步时区到设备
     * @param devId
     * @param value
     * @param listener
     */
    public void syncDevTimeZone(final String devId, final int value, final DeviceManager.OnDevManagerListener listener);

    /**
     * 同步时间到设备
     * @param devId
     * @param time
     * @param listener
     */
    public void syncDevTime(final String devId, final String time, final DeviceManager.OnDevManagerListener listener);

    /**
     * 恢复出厂设置
     * @param devId
     * @param listener
     */
    public void resetDevConfig(String devId, final DeviceManager.OnDevManagerListener listener);

    /**
     * 检查设备最新版本(服务器)
     * @param devId
     * @param onDevUpgradeListener
     */
    public void checkDevUpgrade(final String devId, final DeviceManager.OnDevUpgradeListener onDevUpgradeListener);

    /**
     * 设备在线升级
     * @param devId
     * @param upgradeType
     * @param onDevUpgradeListener
     */
    public void startDevUpgrade(final String devId, final int upgradeType, final DeviceManager.OnDevUpgradeListener onDevUpgradeListener);

    /**
     * 设备本地文件升级
     * @param devId
     * @param filePath
     * @param onDevUpgradeListener
     */
    public void startDevUpgradeByLocalFile(final String devId, final String filePath, final DeviceManager.OnDevUpgradeListener onDevUpgradeListener);

    /**
     * 网络模式切换(静态与动态IP模式的切换)
     * @param devId
     * @param config
     * @param listener
     */
    public void switchDevNetworkMode(String devId, String config, final DeviceManager.OnDevManagerListener listener);

    /**
     * 设置网络超时时间
     * @param timeout
     */
    public void setTimeOut(final int timeout);

    /**
     * 远程重启
     * @param devId
     * @param mOnDevManagerListener
     */
    public void rebootDev(String devId, final DeviceManager.OnDevManagerListener mOnDevManagerListener);
}
