/*
 * Wraps the MpsClient alarm-push SDK so that devices can be subscribed to and unsubscribed from
 * alarm push, and routes the SDK's asynchronous results to one listener. Each constructor calls
 * init() to get sdkHandle from FunSDK.GetId with this object as the result sink, then restores the
 * push type and token that initFunSDKPush saved in DevDataCenter. Link, unlink and WX alarm
 * requests go out with sdkHandle, and their results come back through OnFunSDKResult, which picks
 * an OnXMPushLinkListener callback by message.what. Many request methods do nothing while
 * sdkHandle is 0, which unInit sets. pendingUnlinkCount ties unLinkAllAlarm's batch requests to
 * their 6020 results, so onAllUnLinkResult follows the last one. getAlarmName turns alarm type
 * strings into localized labels.
 */
package com.manager.push;

import android.content.Context;
import android.os.Message;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.Mps.SMCInitInfo;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.manager.account.AccountManager;
import com.manager.base.BaseManager;
import com.manager.db.DevDataCenter;
import com.manager.db.XMDevInfo;

import demo.xm.com.libxmfunsdk.R;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Extends BaseManager for the init/unInit lifecycle and is its own IFunSDKResult, so the handle it
 * registers delivers SDK results to this instance's OnFunSDKResult.
 */
public class XMPushManager extends
	BaseManager					      implements IFunSDKResult {
	// 批量处理的最大设备数
	public final static int LINK_COUNT = 200;
	
	// 批量反注册的最大设备数
	public final static int UNLINK_COUNT = 200;
	
	/**
	 * Handle from FunSDK.GetId; 0 means not registered, either before init() or after unInit().
	 */
	private int sdkHandle;
	/**
	 * Default pushType until a stored or given type replaces it; these values are passed to
	 * MpsClient.Init and echoed as pushType in every listener callback.
	 */
	public final static int UNINIT_PUSH = 0x00;
	/** 小米推送 */
	public final static int PUSH_TYPE_XM = 0x01;
	/** 推送到GPUSH平台使用 */
	public final static int PUSH_TYPE_GOOGLE = 0x02;
	/** 华为 */
	public final static int PUSH_TYPE_HUAWEI = 0x03;
	/** 信鸽推送平台 */
	public final static int PUSH_TYPE_XG = 0x04;
	
	/**
	 * Set from DevDataCenter in the constructors and by initFunSDKPush; getPushType reads
	 * DevDataCenter rather than this field.
	 */
	private int pushType = UNINIT_PUSH;
	/**
	 * May hold several tokens joined by "&&", which unLinkAllAlarm splits; stays null when no init
	 * info was ever stored, and unLinkAllAlarm then returns at once.
	 */
	private String pushToken;
	/**
	 * Raised before each UnLinkDevsBatch request and lowered by each 6020 result in
	 * OnFunSDKResult.
	 */
	private AtomicInteger pendingUnlinkCount;//待返回的批量反注册结果数
	private Context context;
	
	/** 本地报警 */
	public final static String TYPE_LOCAL_ALARM = "LocalAlarm";
	/** 画面移动检测触发时上传的消息 */
	public final static String TYPE_MOTION_DETECT = "MotionDetect";
	/**
	 * Alias of TYPE_MOTION_DETECT in getAlarmName; both yield the same label.
	 */
	public final static String TYPE_VIDEO_MOTION = "VideoMotion";
	/** 视频画面丢失上传的信息 */
	public final static String TYPE_LOSS_DETECT = "LossDetect";
	/**
	 * Alias of TYPE_LOSS_DETECT in getAlarmName.
	 */
	public final static String TYPE_VIDEO_LOSS = "VideoLoss";
	/** 视频盲区触发时上传的信息 */
	public final static String TYPE_BLIND_DETECT = "BlindDetect";
	/**
	 * Alias of TYPE_BLIND_DETECT in getAlarmName.
	 */
	public final static String TYPE_VIDEO_BLIND = "VideoBlind";
	/** IPC 通道输入输出报警 */
	public final static String TYPE_IPC_ALARM = "IPCAlarm";
	/** 本地IO报警 */
	public final static String TYPE_LOCAL_IO = "LocalIO";
	/** 存储设备异常 */
	public final static String TYPE_STORAGE_WRITE_ERROR = "StorageWriteError";
	/**
	 * Only the read and write storage errors have labels in getAlarmName; the other storage types
	 * fall to its default and come back unchanged.
	 */
	public final static String TYPE_STORAGE_READ_ERROR = "StorageReadError";
	public final static String TYPE_STORAGE_FAILURE = "StorageFailure";
	public final static String TYPE_STORAGE_LOW_SPACE = "StorageLowSpace";
	public final static String TYPE_STORAGE_NOT_EXIST = "StorageNotExist";
	/** 串口数据检测 */
	public final static String TYPE_SERIAL_ALARM = "SerialAlarm";
	/** 消费传感器数据触发时上传的消息 */
	public final static String TYPE_CONS_SENSOR_ALARM = "ConsSensorAlarm";
	/** 人体检测数据触发时上传的消息 */
	public final static String TYPE_HUMAN_DETECT = "HumanDetect";
	/** 人脸检测 **/
	public final static String TYPE_FACE_DETECTION = "FaceDetection";
	/**
	 * Shares the face-detect label with TYPE_FACE_DETECTION in getAlarmName.
	 */
	public final static String TYPE_FACE_DETECT = "FaceDetect";
	/** 人脸识别 **/
	public final static String TYPE_FACE_RECOGNITION = "FaceRecognition";
	/** 远程抓图 **/
	public final static String TYPE_REMOTE_SNAP = "RemoteSnap";
	/** 网络中IP地址冲突 */
	public final static String TYPE_NET_IP_CONFLICT = "NetIPConflict";
	/** 超速报警 */
	public final static String TYPE_SPEED_ALARM = "SpeedAlarm";
	/** G-Sensor 报警 */
	public final static String TYPE_GSENSOR_ALARM = "GSensorAlarm";
	/** PIR 报警*/
	public final static String TYPE_PIR_ALARM = "PIRAlarm";
	/** 来电 */
	public final static String TYPE_RECEIVED_CALL = "TYPE_RECEIVED_CALL";
	/** 定时唤醒 */
	public final static String TYPE_INTERVAL_WAKE = "IntervalWakeAlarm";
	/** 门锁通知消息 */
	public final static String TYPE_DOOR_LOCK_NOTIFY = "DoorLockNotify";
	/** 门锁报警 */
	public final static String TYPE_DOOR_LOCK_ALARM = "DoorLockAlarm";
	/** 门铃 */
	public final static String TYPE_DOOR_BELL = "DoorLockCall";
	/** 预约唤醒 */
	public final static String TYPE_RESERVER_WAKE = "ReserveWakeAlarm";
	/** 强拆报警 */
	public final static String TYPE_FORCE_DISMANTLE = "ForceDismantleAlarm";
	/** IoT低电报警 */
	public final static String TYPE_LOW_BATTERY = "LowBatteryAlarm";
	/** 智能分析 */
	public final static String TYPE_VIDEO_ANALYZE = "VideoAnalyze";
	/**  人形识别**/
	public final static String TYPE_HUMANE = "appEventHumanDetectAlarm";
	/** 门口机通知消息 */
	public final static String TYPE_NOTICE_MSG = "Door_Noice_Msg";
	/** 门口机异常消息 */
	public final static String TYPE_EXCEPTION_MSG = "Exception_Message";
	/** 远程来电推送可呼叫消息。 */
	public final static String TYPE_REMOTE_CALL_ALARM = "RemoteCallAlarm";
	/**
	 * Single receiver for all results; may be null, and each dispatch checks it before calling.
	 */
	private OnXMPushLinkListener linkListener;

	public XMPushManager(XMPushLinkResult linkListener) {
		this(null, linkListener);
	}

	/**
	 * With two null arguments Java picks the (Context, XMPushLinkResult) overload as the more
	 * specific one; both overloads have the same body.
	 */
	public XMPushManager() {
		this(null, null);
	}

	public XMPushManager(OnXMPushLinkListener listener) {
		this(null, listener);
	}

	/**
	 * init() runs first so sdkHandle is valid before anything else; the type and token are then
	 * read back from DevDataCenter, so a new instance picks up what an earlier initFunSDKPush
	 * saved.
	 */
	public XMPushManager(Context context, XMPushLinkResult linkListener) {
		super();
		this.context = context;
		this.linkListener = linkListener;
		init();
		pushType = DevDataCenter.getInstance().getPushType();
		SMCInitInfo pushInfo = DevDataCenter.getInstance().getSmcInitInfo();
		// Without stored init info pushToken stays null, and unLinkAllAlarm will return without
		// sending anything.
		if (pushInfo != null) {
			pushToken = G.ToString(pushInfo.st_2_token);
		}
		pendingUnlinkCount = new AtomicInteger();
	}

	/**
	 * Same steps as the XMPushLinkResult constructor, taking any listener implementation.
	 */
	public XMPushManager(Context context, OnXMPushLinkListener linkListener) {
		super();
		this.context = context;
		this.linkListener = linkListener;
		init();
		pushType = DevDataCenter.getInstance().getPushType();
		SMCInitInfo pushInfo = DevDataCenter.getInstance().getSmcInitInfo();
		if (pushInfo != null) {
			pushToken = G.ToString(pushInfo.st_2_token);
		}
		pendingUnlinkCount = new AtomicInteger();
	}
	
	/**
	 * A null info is ignored. Type and token are saved in DevDataCenter before MpsClient.Init, so
	 * later instances and getPushType see them; the init result comes back as 6011 and reaches
	 * onPushInit.
	 */
	public void initFunSDKPush(SMCInitInfo info, int type) {
		if (info == null)
			return;
		
		pushType = type;
		pushToken = G.ToString(info.st_2_token);
		
		DevDataCenter.getInstance().setSmcInitInfo(info);
		DevDataCenter.getInstance().setPushType(type);

		MpsClient.Init(sdkHandle, G.ObjToBytes(info), type);
	}
	
	/**
	 * 订阅某个设备的报警信息
	 * 
	 * @param devId
	 *            设备ID
	 * @param protocol
	 *            协议类型
	 */
	public void linkAlarm(String devId,int protocol) {
		linkAlarm(devId, null, protocol);
	}

	/**
	 * 订阅某个设备的报警信息
	 * @param devId 设备ID
	 * @param devName 设备名称
	 * @param protocol 协议类型
	 */
	public void linkAlarm(String devId,String devName,int protocol) {
		// An empty devName falls back to the name DevDataCenter holds; for an unknown device the
		// empty or null name is passed on. The result arrives as 6000 and reaches onPushLink with
		// its seq.
		if(sdkHandle != 0) {
			String name = devName;
			if(StringUtils.isStringNULL(name)) {
				XMDevInfo devInfo = DevDataCenter.getInstance().getDevInfo(devId);
				if(devInfo != null) {
					name = devInfo.getDevName();
				}
			}
			
			MpsClient.LinkDevEx(sdkHandle, devId, "", "", name,"", protocol); 
		}
	}

	/**
	 * Same as linkAlarm(devId, devName, protocol), and also replaces the stored context.
	 */
	public void linkAlarm(Context context, String devId, String devName,
			int protocol) {
		if (sdkHandle != 0) {
			String name = devName;
			if (StringUtils.isStringNULL(name)) {
				XMDevInfo devInfo = DevDataCenter.getInstance().getDevInfo(
						devId);
				if (devInfo != null) {
					name = devInfo.getDevName();
				}
			}

			this.context = context;
			MpsClient.LinkDevEx(sdkHandle, devId, "", "", name, "", protocol);
		}
	}
	
	/**
	 * The result arrives as 6001 and reaches onPushUnLink with its seq.
	 */
	public void unLinkAlarm(String devId,int protocol) {
		if(sdkHandle != 0) {
			MpsClient.UnlinkDev(sdkHandle, devId, protocol);
		}
	}

	public void unLinkAlarm(Context context, String devId, int protocol) {
		if (sdkHandle != 0) {
			this.context = context;
			MpsClient.UnlinkDev(sdkHandle, devId, protocol);
		}
	}

	/**
	 * Makes the same calls as unLinkAlarm(Context, devId, protocol).
	 */
	public void unLinkAlarmAbnoraml(Context context, String devId, int protocol) {
		if (sdkHandle != 0) {
			this.context = context;
			MpsClient.UnlinkDev(sdkHandle, devId, protocol);
		}
	}
	
	/**
	 * 订阅设备报警消息(批量)
	 * 
	 * @param deviceIds
	 *            设备ID列表
	 */
	public void linkAllAlarm(final String[] deviceIds) {
		// A null array sends nothing. Null entries are skipped and ids are joined with a trailing
		// ";", e.g. {"a", null, "b"} gives "a;b;". Names are added only for devices DevDataCenter
		// knows. The 6019 result is split per device by notifyPushLink.
		if (deviceIds == null)
			return;

		StringBuffer devIds = new StringBuffer();
		StringBuffer devNames = new StringBuffer();
		for (String devId : deviceIds) {
			if (devId != null) {
				devIds.append(devId);
				devIds.append(";");

				XMDevInfo xmDevInfo = DevDataCenter.getInstance().getDevInfo(
						devId);
				if (xmDevInfo != null) {
					devNames.append(xmDevInfo.getDevName());
					devNames.append(";");
				}
			}
		}

		// Sent without checking sdkHandle, with protocol 0 and empty strings for the other fields.
		MpsClient.LinkDevsBatch(sdkHandle, devIds.toString(), devNames.toString(), "", "", "", "", "", 0);
	}

	/**
	 * 取消所有设备订阅报警消息,登出时使用
	 */
	public void unLinkAllAlarm(Context context) {
		// With no token nothing is unlinked, and onAllUnLinkResult is not called from here.
		if(pushToken == null){
			return;
		}
		// 获取不到句柄重新获取下
		if (sdkHandle == 0) {
			// Gets a handle again after unInit, since every batch request needs one.
			sdkHandle = FunSDK.GetId(sdkHandle, this);
		}

		this.context = context;
		
		// A null device list sends nothing and goes straight to the completion check.
		List<String> deviceIdList = AccountManager.getInstance().getDevList();
		if (deviceIdList != null) {
			int count = 0;
			StringBuffer deviceIds = new StringBuffer();
			for (int i = 0; i < deviceIdList.size(); i++) {
				String devId = deviceIdList.get(i);
				if (devId != null) {
					XMDevInfo devInfo = DevDataCenter.getInstance()
							.getDevInfo(devId);
					// 跳过状态为0的设备
					if (devInfo != null && devInfo.getDevState() == XMDevInfo.OFF_LINE) {
						// continue also skips the ++count below, so offline devices don't count
						// toward LINK_COUNT; devices that DevDataCenter does not know are still
						// unlinked.
						continue;
					}

					deviceIds.append(devId);
					deviceIds.append(";");
				}

				// 批量添加不超过最大限制
				if (++count >= LINK_COUNT) {
					// 按每个token分别反注册
					String[] tokensList = pushToken.split("&&");
					// Each batch is sent once per token. E.g. 2 tokens and 450 counted entries
					// give batches of 200, 200 and 50, so 6 requests and pendingUnlinkCount rises
					// by 6. Each increment comes before its request, so a result can't be counted
					// down before it is counted up.
					if (tokensList.length > 0) {
						for (String token : tokensList) {
							// 待返回的反注册结果数+1
							pendingUnlinkCount.incrementAndGet();
							MpsClient.UnLinkDevsBatch(sdkHandle, deviceIds.toString(), token, 0, 0);
							System.out.println("unlink:1" + deviceIds.toString());
						}
					} else {
						// 待返回的反注册结果数+1
						pendingUnlinkCount.incrementAndGet();
						MpsClient.UnLinkDevsBatch(sdkHandle, deviceIds.toString(), "", 0, 0);
						System.out.println("unlink:2" + deviceIds.toString());
					}

					// Starts the next batch empty, with count back at 0.
					deviceIds = new StringBuffer();
					count = 0;
				}
			}
			
			// Sends the last partial batch; the length check skips an empty one, e.g. when exactly
			// 200 entries were counted and the buffer was just reset.
			if (deviceIds.length() > 0) {
				// 按每个token分别反注册
				String[] tokensList = pushToken.split("&&");
				if (tokensList.length > 0) {
					for (String token : tokensList) {
						// 待返回的反注册结果数+1
						pendingUnlinkCount.incrementAndGet();
						MpsClient.UnLinkDevsBatch(sdkHandle, deviceIds.toString(), token, 0, 0);
						System.out.println("unlink:3" + deviceIds.toString());
					}
				} else {
					// 待返回的反注册结果数+1
					pendingUnlinkCount.incrementAndGet();
					MpsClient.UnLinkDevsBatch(sdkHandle, deviceIds.toString(), "", 0, 0);
					System.out.println("unlink:4" + deviceIds.toString());
				}
			}
		}
		
		// 要确保所有的反注册结果都返回后再进行下一步
		if(pendingUnlinkCount.get() == 0 && linkListener != null){
			// If no request was sent and none is outstanding, the listener is told at once;
			// otherwise the 6020 result that brings the count to 0 or below triggers it.
			linkListener.onAllUnLinkResult();
		}

	}

	/**
	 * 判断设备是否已经订阅
	 * 
	 * @param devId
	 *            设备ID
	 * @return 已订阅返回true
	 */
	public boolean isAlarmLinked(String devId) {
		// A state of 1 means linked and any other value means not linked; this static call needs
		// no handle.
		if (MpsClient.GetLinkState(devId) == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 将推送收到的报警JSON数据交给SDK解析
	 * 
	 * @param alarmJsonData
	 *            推送的JSon字段串
	 * @param protocol
	 *            协议类型
	 */

	public void recvAlarmJsonData(String alarmJsonData, int protocol) {
		if (sdkHandle != 0) {
			// Skipped when there is no handle, so the JSON is then dropped.
			MpsClient.OnRecvAlarmJsonData(sdkHandle, alarmJsonData, protocol);
		}
	}

	// =========================以下为微信推送=================================//
	/***
	 * 获取微信报警推送状态
	 * 
	 * @param devId
	 *            设备Id
	 * @param param
	 *            附加参数
	 */
	public void getWeChatAlarmState(String devId, int param) {
		if (sdkHandle != 0) {
			// The state result comes back as 5064 and reaches onWeChatState.
			FunSDK.SysWXAlarmStateCheck(sdkHandle, devId, param);
		}
	}

	/***
	 * 打开微信推送
	 * 
	 * @param devId
	 *            设备id
	 * @param param
	 *            附加参数
	 */
	public void openWeChatPush(String devId, int param) {
		if (sdkHandle != 0) {
			// The result comes back as 5066 and reaches onWeChatState.
			FunSDK.SysOpenWXAlarmListen(sdkHandle, devId, param);
		}
	}

	/***
	 * 关闭微信推送
	 * 
	 * @param devId
	 *            设备id
	 * @param param
	 *            附加参数
	 */
	public void closeWeChatPush(String devId, int param) {
		if (sdkHandle != 0) {
			FunSDK.SysCloseWXAlarmListen(sdkHandle, devId, param);
		}
	}
	
	public int getPushType() {
		// Reads DevDataCenter, so it reflects the last initFunSDKPush from any instance.
		return DevDataCenter.getInstance().getPushType();
	}
	
	/**
	 * Splits a batch id list into one onPushLink per device with seq 0 and result 0 or -1;
	 * String.split drops the trailing empty piece, so "a;b;" gives two callbacks.
	 */
	private void notifyPushLink(String deviceIds,boolean result){
		if(!StringUtils.isStringNULL(deviceIds)){
			String[] devIdList = deviceIds.split(";");
			for(String devId : Arrays.asList(devIdList)){
				if(linkListener != null){
					linkListener.onPushLink(pushType, devId, 0, result ? 0 : -1);
				}
			}
		}
	}
	
	/**
	 * Same split as notifyPushLink, but each device goes to onPushUnLink.
	 */
	private void notifyPushUnLink(String deviceIds,boolean result){
		if(!StringUtils.isStringNULL(deviceIds)){
			String[] devIdList = deviceIds.split(";");
			for(String devId : Arrays.asList(devIdList)){
				if(linkListener != null){
					linkListener.onPushUnLink(pushType, devId, 0, result ? 0 : -1);
				}
			}
		}
	}
	
	/**
	 * Unknown types come back unchanged, e.g. "StorageFailure" returns "StorageFailure"; a null
	 * alarmType makes the String switch throw NullPointerException.
	 */
	public static String getAlarmName(Context context ,String alarmType){
		switch (alarmType) {
		case TYPE_LOCAL_ALARM:
			return context.getString(R.string.alarm_type_call);
		case TYPE_PIR_ALARM:
			return context.getString(R.string.alarm_type_pir);
		case TYPE_INTERVAL_WAKE:
			return context.getString(R.string.alarm_type_interval_wake);
		case TYPE_RESERVER_WAKE:
			return context.getString(R.string.alarm_type_reserver_wake);
		case TYPE_FORCE_DISMANTLE:
			return context.getString(R.string.alarm_type_force_dismantle);
		case TYPE_LOW_BATTERY:
			return context.getString(R.string.alarm_type_low_battery);
		case TYPE_DOOR_BELL:
			return context.getString(R.string.alarm_type_door_bell);
		case TYPE_DOOR_LOCK_ALARM:
			return context.getString(R.string.alarm_type_door_lock_alarm);
		case TYPE_DOOR_LOCK_NOTIFY:
			return context.getString(R.string.alarm_type_door_lock_notify);
		case TYPE_EXCEPTION_MSG:
			return context.getString(R.string.alarm_type_exception_msg);
		case TYPE_NOTICE_MSG:
			return context.getString(R.string.alarm_type_notice_msg);
		case TYPE_MOTION_DETECT:
		case TYPE_VIDEO_MOTION:
			return context.getString(R.string.alarm_type_motion_detect);
		case TYPE_VIDEO_ANALYZE:
			return context.getString(R.string.alarm_type_analyze);
		case TYPE_HUMANE:
		case TYPE_HUMAN_DETECT:
			return context.getString(R.string.alarm_type_human_detect);
		case TYPE_REMOTE_CALL_ALARM:
			return context.getString(R.string.alarm_type_remote_call);
		case TYPE_LOSS_DETECT:
		case TYPE_VIDEO_LOSS:
			return context.getString(R.string.alarm_type_video_loss);
		case TYPE_BLIND_DETECT:
		case TYPE_VIDEO_BLIND:
			return context.getString(R.string.alarm_type_video_blind);
		case TYPE_REMOTE_SNAP:
			return context.getString(R.string.alarm_type_remote_snap);
		case TYPE_FACE_DETECT:
		case TYPE_FACE_DETECTION:
			return context.getString(R.string.alarm_type_face_detect);
		case TYPE_FACE_RECOGNITION:
			return context.getString(R.string.alarm_type_face_recognition);
		case TYPE_STORAGE_WRITE_ERROR:
			return context.getString(R.string.alarm_type_storage_write_error);
		case TYPE_STORAGE_READ_ERROR:
			return context.getString(R.string.alarm_type_sotrage_read_error);
		default:
			return alarmType;
		}
	}

	/**
	 * Dispatches on message.what and always returns 0; codes not listed are ignored.
	 */
	@Override
	public int OnFunSDKResult(Message message, MsgContent msgContent) {
		switch (message.what) {
		// 6007 and 6008 are both forwarded as alarm info, with the device id in msgContent.str.
		case 6007:
			if (linkListener != null) {
				linkListener.onAlarmInfo(pushType, msgContent.str, message, msgContent);
			}
			break;
		case 6008:
			if (linkListener != null) {
				linkListener.onAlarmInfo(pushType, msgContent.str, message, msgContent);
			}
			break;
		case 6019:
			// Batch results carry a semicolon-separated id list in msgContent.str, split into one
			// callback per device.
			notifyPushLink(msgContent.str, message.arg1 >= 0);
			break;
		// The batch unlink results arrive here, one per UnLinkDevsBatch request, carrying their id
		// list in msgContent.str.
		case 6020:
			notifyPushUnLink(msgContent.str, message.arg1 >= 0);
			
			// The check uses <= 0 so that completion still fires once the count reaches 0, and
			// again if later results drive it below 0.
			if(pendingUnlinkCount.decrementAndGet() <= 0 && linkListener != null){
				linkListener.onAllUnLinkResult();
			}
			break;
		case 6005: // 链接断开的信息
			if (linkListener != null) {
				linkListener.onLinkDisconnect(pushType, msgContent.str);
			}
			break;
		case 6011:
			if (linkListener != null) {
				linkListener.onPushInit(pushType, message.arg1);
			}
			break;
		// Per-device results pass arg1 through unchanged, while batch results are reduced to 0 or
		// -1.
		case 6000:
			if (linkListener != null) {
				linkListener.onPushLink(pushType, msgContent.str, msgContent.seq, message.arg1);
			}
			break;
		case 6001:
			if (linkListener != null) {
				linkListener.onPushUnLink(pushType, msgContent.str, msgContent.seq, message.arg1);
			}
			break;
		// onWeChatState gets 1 whenever arg1 is not negative, and 0 otherwise; 5066 is mapped the
		// same way.
		case 5064://微信推送状态
			if(linkListener != null){
				linkListener.onWeChatState(msgContent.str, message.arg1 >= 0 ? 1 : 0);
			}
			break;
		case 5066://打开微信推送
			if(linkListener != null){
				linkListener.onWeChatState(msgContent.str, message.arg1 >= 0 ? 1 : 0);
			}
			break;
		}
		
		return 0;
	}

	@Override
	public boolean init() {
		sdkHandle = FunSDK.GetId(sdkHandle, this);
		return true;
	}

	@Override
	public boolean init(String appId) {
		return false;
	}

	@Override
	public void unInit() {
		if(sdkHandle != 0) {
			FunSDK.UnRegUser(sdkHandle);
			sdkHandle = 0;
		}
	}
	
	/**
	 * Receives every result from OnFunSDKResult; onAllUnLinkResult can also come straight from
	 * unLinkAllAlarm when nothing was pending.
	 */
	public interface OnXMPushLinkListener {
		/*********
		 * 设备推送注册结果
		 * 
		 * @param pushType 推送类型，1：小米推送 2：Google推送
		 * @param devId 设备Id
		 * @param seq 序号
		 * @param result   0:成功，否则失败
		 */
		public void onPushLink(int pushType, String devId, int seq, int result);
		
		/*********
		 * 设备推送注销结果
		 * 
		 * @param pushType 推送类型，1：小米推送 2：Google推送
		 * @param devId 设备Id
		 * @param seq 序号
		 * @param result   0:成功，否则失败
		 */
		public void onPushUnLink(int pushType, String devId, int seq, int result);
		
		/*****************
		 * 推送初始化结果
		 * @param pushType 推送类型，1：小米推送 2：Google推送
		 * @param result 0:成功，否则失败
		 */
		public void onPushInit(int pushType, int result);
		
		/******************
		 * 全部设备反注册完成，可以登出了
		 */
		void onAllUnLinkResult();
		
		/*****************
		 * 设备的连接通道断开
		 * @param pushType 推送类型，1：小米推送 2：Google推送
		 * @param devId 断开的设备Id
		 */
		void onLinkDisconnect(int pushType, String devId);
		
		/*****************
		 *  收到某一设备发过来的报警信息
		 *  
		 *  @param pushType : 推送平台标识:1-小米推送，2-Google推送， 3-华为
		 *  @param devId 设备ID
		 *  @param message 附加消息
		 *  @param msgContent 参数
		 */
		void onAlarmInfo(int pushType, String devId, Message message, MsgContent msgContent);
		
		/****************
		 * 微信推送监听状态，isOpen为1表示开启，否则为0
		 */
		void onWeChatState(String devId, int isOpen);
	}
	
	/**
	 * No-op implementation, so a caller overrides only the callbacks it needs.
	 */
	public static class XMPushLinkResult implements OnXMPushLinkListener {
		@Override
		public void onPushLink(int pushType, String devId, int seq, int result) {
		}

		@Override
		public void onPushUnLink(int pushType, String devId, int seq, int result) {
		}

		@Override
		public void onPushInit(int pushType, int result) {
		}

		@Override
		public void onAllUnLinkResult() {
		}

		@Override
		public void onLinkDisconnect(int pushType, String devId) {
		}

		@Override
		public void onAlarmInfo(int pushType, String devId, Message message,
				MsgContent msgContent) {
		}

		@Override
		public void onWeChatState(String devId, int isOpen) {
		}

	}
}
