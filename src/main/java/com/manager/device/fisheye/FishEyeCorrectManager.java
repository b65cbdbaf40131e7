/*
 * Turns a raw fisheye info frame reported for a device into a typed frame struct and hands it,
 * with a view-mode code, to a single listener. fishEyeCorrect picks the struct class from
 * frameType, strips an 8-byte header, may change the device's stored type through FunSDK, and then
 * maps the struct to one of the V_MODE constants. The instance is a process-wide singleton, and
 * every getInstance call replaces its listener, so callbacks go to whichever caller asked last.
 */
package com.manager.device.fisheye;

import android.util.Log;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameCM;
import com.lib.sdk.struct.SDK_FishEyeFrameHW;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.manager.db.DevDataCenter;
import com.manager.db.XMDevInfo;
import com.manager.device.DeviceManager;

public class FishEyeCorrectManager {
	private static FishEyeCorrectManager manager = null;
	private OnFishEyeCorrectListener listener;

	/**
	 * View-mode codes passed as the second argument of onFishFrame. fishEyeCorrect picks one from
	 * the frame class and the lens.
	 */
	public static final int V_MODE_NORMAL = 0;
	public static final int V_MODE_SW_180 = 1;
	public static final int V_MODE_SW_360 = 2;
	public static final int V_MODE_HW = 3;
	public static final int V_MODE_DISTORTION = 4;

	public static FishEyeCorrectManager getInstance(OnFishEyeCorrectListener listener) {
		if (manager == null) {
			synchronized (FishEyeCorrectManager.class) {
				if (manager == null) {
					manager = new FishEyeCorrectManager();
				}
			}
		}
		if (manager != null) {
			manager.setOnFishEyeCorrectListener(listener);
		}
		return manager;
	}

	private FishEyeCorrectManager() {

	}

	/**
	 * Logs every byte, header included, as two-digit hex.
	 */
	private void dumpFrame(byte[] frame) {
		String string = "";
		for (int i = 0; i < frame.length; i++) {
			string += String.format("%02x ", frame[i] & 0xff);
		}
		Log.d("test", "--> Frame : " + string);
	}

	public void setOnFishEyeCorrectListener(OnFishEyeCorrectListener listener) {
		this.listener = listener;
	}

	public interface OnFishEyeCorrectListener {
		void onFishFrame(SDK_FishEyeFrame fishEyeFrame, int frameType);
	}

	/**
	 * frameType 4, 3 and 5 select the software, hardware and CM struct. Any other type, or data of
	 * 8 bytes or fewer, leaves handeFrame null and no callback is made. For a 20-byte type 4
	 * frame, bytes 8 to 19 go to the SW struct.
	 */
	public void fishEyeCorrect(String devMac, byte[] frameData, int frameType) {
		SDK_FishEyeFrame handeFrame = null;
		if (frameData != null && frameData.length > 8) {
			// 解析 sdk 帧数据
			if (frameType == 4) {
				dumpFrame(frameData);
				handeFrame = new SDK_FishEyeFrameSW();
				byte[] frameValue = new byte[frameData.length - 8];
				System.arraycopy(frameData, 8, frameValue, 0, frameValue.length);
				G.BytesToObj(handeFrame, frameValue);
			} else if (frameType == 3) {
				dumpFrame(frameData);
				handeFrame = new SDK_FishEyeFrameHW();
				byte[] frameValue = new byte[frameData.length - 8];
				System.arraycopy(frameData, 8, frameValue, 0, frameValue.length);
				G.BytesToObj(handeFrame, frameValue);
			} else if (frameType == 5) {
				dumpFrame(frameData);
				// A type 5 frame is parsed only when DeviceManager does not flag the device as one
				// not to dewarp; otherwise nothing is reported.
				boolean dontDewarp = DeviceManager.getInstance().isDontDewarpDevice(devMac);
				if (!dontDewarp) {
					handeFrame = new SDK_FishEyeFrameCM();
					byte[] frameValue = new byte[frameData.length - 8];
					System.arraycopy(frameData, 8, frameValue, 0, frameValue.length);
					G.BytesToObj(handeFrame, frameValue);
				}
			}
		}
		if (handeFrame != null) {
			XMDevInfo devInfo = DevDataCenter.getInstance().getDevInfo(devMac);
			// Only a device whose type is still 0 is changed: a type 4 frame sets 17 and a type 3
			// frame sets 10. A type 5 frame leaves the type at 0, but the info is still pushed to
			// FunSDK.
			if (devInfo != null && devInfo.getDevType() == 0) {
				if (frameType == 4) {
					devInfo.setDevType(17);
				} else if (frameType == 3) {
					devInfo.setDevType(10);
				}
				FunSDK.SysChangeDevInfo(0, G.ObjToBytes(devInfo.getSdbDevInfo()), "", "", 0);
			}
			// A software frame whose lens type is not 1, 2, 3 or 6 stays V_MODE_NORMAL. For
			// example, lensType 6 gives V_MODE_SW_180 and lensType 2 gives V_MODE_SW_360.
			int vidType = V_MODE_NORMAL;
			if (handeFrame instanceof SDK_FishEyeFrameSW) {
				SDK_FishEyeFrameSW swFrame = (SDK_FishEyeFrameSW) handeFrame;
				if (swFrame.st_1_lensType == 1 || swFrame.st_1_lensType == 2) {
					vidType = V_MODE_SW_360;
				}
				if (swFrame.st_1_lensType == 3 || swFrame.st_1_lensType == 6) {
					vidType = V_MODE_SW_180;
				}
			} else if (handeFrame instanceof SDK_FishEyeFrameHW) {
				vidType = V_MODE_HW;
			} else if (handeFrame instanceof SDK_FishEyeFrameCM) {
				vidType = V_MODE_DISTORTION;
			}

			if (handeFrame != null) {
				listener.onFishFrame(handeFrame, vidType);
			}
		}
	}
}
