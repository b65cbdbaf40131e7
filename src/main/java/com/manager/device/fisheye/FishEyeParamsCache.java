/*
 * Keeps a map from device serial to its last fisheye frame struct and mirrors it to a JSON file,
 * so frames survive restarts. init records the file path and loads the file on a background
 * thread. setFishFrame stores a changed frame and saves the whole map on a new thread, while
 * delete removes an entry and saves on the caller's thread. load and save both lock the map, and
 * save and delete run load first, so the file is merged before it is rewritten or trimmed.
 */
package com.manager.device.fisheye;

import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameHW;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.utils.FileUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FishEyeParamsCache {
	private static FishEyeParamsCache mInstance = null;
	private String mFilePath = null;
	/**
	 * Keyed by the serial written as sn in the file. Only SW and HW frames survive a save and a
	 * later reload.
	 */
	private Map<String, SDK_FishEyeFrame> frames = new HashMap<String, SDK_FishEyeFrame>();
	/**
	 * Set once the current file has been read or a read attempted; init clears it so a new path
	 * gets read.
	 */
	private boolean loaded;

	public static FishEyeParamsCache getInstance() {
		if (mInstance == null) {
			mInstance = new FishEyeParamsCache();
		}
		return mInstance;
	}

	private FishEyeParamsCache() {
	}

	/**
	 * Merges file entries into the map and drops those with an empty sn or an unknown type. A read
	 * or parse failure is swallowed, keeping whatever was added before it. The file is read once
	 * per init, by whichever of the init thread or a first change comes first; an entry set
	 * before that keeps its newer frame.
	 */
	private void load() {
		synchronized (frames) {
			if (loaded) {
				return;
			}
			loaded = true;
			try {
				{
					String content = new String(FileUtils.readSDFile(mFilePath));
					JSONArray jsonArray = new JSONArray(content);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String sn = jsonObject.optString("sn");
						SDK_FishEyeFrame frame = fromJson(jsonObject);
						if (sn != null && sn.length() > 0 && frame != null && !frames.containsKey(sn)) {
							frames.put(sn, frame);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rewrites the whole file from the current map while holding the map lock, so it cannot
	 * interleave with load(). The file's entries are read first if the init thread has not yet.
	 */
	private void save() {
		synchronized (frames) {
			load();
			try {
				Set<String> sns = frames.keySet();
				String content = null;
				{
					JSONArray jsonArray = new JSONArray();
					for (String sn : sns) {
						JSONObject jsonObject = toJson(sn, frames.get(sn));
						if (jsonObject != null) {
							jsonArray.put(jsonObject);
						}
					}
					content = jsonArray.toString();
				}
				FileUtils.writeSDFile(mFilePath, content);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * SW frames get type 2 and their nine fields, and HW frames get type 1 and their scene. Any
	 * other frame is written with only its sn, which fromJson rejects on the next load.
	 */
	private JSONObject toJson(String sn, SDK_FishEyeFrame frame) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("sn", sn);
			if (frame instanceof SDK_FishEyeFrameSW) {
				SDK_FishEyeFrameSW item = (SDK_FishEyeFrameSW) frame;
				jsonObject.put("type", 2);
				jsonObject.put("st_0_version", item.st_0_version);
				jsonObject.put("st_1_lensType", item.st_1_lensType);
				jsonObject.put("st_2_centerOffsetX", item.st_2_centerOffsetX);
				jsonObject.put("st_3_centerOffsetY", item.st_3_centerOffsetY);
				jsonObject.put("st_4_radius", item.st_4_radius);
				jsonObject.put("st_5_imageWidth", item.st_5_imageWidth);
				jsonObject.put("st_6_imageHeight", item.st_6_imageHeight);
				jsonObject.put("st_7_viewAngle", item.st_7_viewAngle);
				jsonObject.put("st_8_viewMode", item.st_8_viewMode);
			} else if (frame instanceof SDK_FishEyeFrameHW) {
				SDK_FishEyeFrameHW item = (SDK_FishEyeFrameHW) frame;
				jsonObject.put("type", 1);
				jsonObject.put("st_0_secene", item.st_0_secene);
			}
			return jsonObject;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Values are narrowed to the struct's byte and short fields, so an out-of-range number wraps:
	 * 300 stored as st_1_lensType comes back as 44. A missing key makes getInt throw, and the
	 * method then returns null so the entry is skipped.
	 */
	private SDK_FishEyeFrame fromJson(JSONObject jsonObject) {
		try {
			int type = jsonObject.getInt("type");
			if (type == 1) {
				SDK_FishEyeFrameHW frame = new SDK_FishEyeFrameHW();
				frame.st_0_secene = (byte) jsonObject.getInt("st_0_secene");
				return frame;
			} else if (type == 2) {
				SDK_FishEyeFrameSW frame = new SDK_FishEyeFrameSW();
				frame.st_0_version = (byte) jsonObject.getInt("st_0_version");
				frame.st_1_lensType = (byte) jsonObject.getInt("st_1_lensType");
				frame.st_2_centerOffsetX = (short) jsonObject.getInt("st_2_centerOffsetX");
				frame.st_3_centerOffsetY = (short) jsonObject.getInt("st_3_centerOffsetY");
				frame.st_4_radius = (short) jsonObject.getInt("st_4_radius");
				frame.st_5_imageWidth = (short) jsonObject.getInt("st_5_imageWidth");
				frame.st_6_imageHeight = (short) jsonObject.getInt("st_6_imageHeight");
				frame.st_7_viewAngle = (byte) jsonObject.getInt("st_7_viewAngle");
				frame.st_8_viewMode = (byte) jsonObject.getInt("st_8_viewMode");
				return frame;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * The map is not cleared, so entries from an earlier path stay alongside those read from the
	 * new file.
	 */
	public void init(String filePath) {
		mFilePath = filePath;
		loaded = false;
		new Thread() {
			public void run() {
				load();
			};
		}.start();
	}

	public SDK_FishEyeFrame getFishFrame(String deviceMac) {
		if (deviceMac == null) {
			return null;
		}
		return frames.get(deviceMac);
	}

	/**
	 * Only a frame that differs from the cached one, judged by the frame's own equals, is stored
	 * and saved. Each save runs on its own new thread.
	 */
	public void setFishFrame(String deviceMac, SDK_FishEyeFrame frame) {
		SDK_FishEyeFrame cacheFrame = getFishFrame(deviceMac);
		if (cacheFrame == null || !cacheFrame.equals(frame)) {
			synchronized (frames) {
				frames.put(deviceMac, frame);
			}
			new Thread() {
				public void run() {
					save();
				};
			}.start();
		}
	}

	/**
	 * The file is loaded before the removal so that a later load cannot bring the deleted entry
	 * back.
	 */
	public void delete(String sn) {
		synchronized (frames) {
			load();
			frames.remove(sn);
		}
		save();
	}
}
