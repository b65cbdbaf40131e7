/*
 * Plays back a device's stored recordings for one chosen day. A search fixes that day in
 * searchCalendar and sets searchingFile, and getRecordTimes clears the flag when it turns the
 * answer into a 720-byte map. A new stream's handle is kept in playerAttribute, so a later
 * seekToTime moves that stream instead of opening another.
 */
package com.manager.device.media.playback;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.lib.FunSDK;
import com.manager.device.media.attribute.RecordPlayerAttribute;

import java.util.Calendar;

/**
 * 设备录像（SD卡）回放管理器
 * <p>
 * Searches the records of one day on the device's storage and plays them by time. The device
 * answers a search (5102) with one byte per time unit of the day, zero where nothing was
 * recorded.
 */
public class DevRecordManager extends RecordManager {
    /** 当前查询的日期，回放默认播放到这天结束 */
    private Calendar searchCalendar;

    public DevRecordManager(ViewGroup viewGroup, RecordPlayerAttribute playerAttribute) {
        super(viewGroup, playerAttribute);
        // Until a search picks a day, the day searched and played to is today.
        searchCalendar = Calendar.getInstance();
    }

    /**
     * 查询当前日期（默认今天）的录像
     */
    @Override
    public int searchFile() {
        // Calendar months count from 0, hence the +1 to give 1-12.
        return searchFileByTime(new int[]{searchCalendar.get(Calendar.YEAR),
                searchCalendar.get(Calendar.MONTH) + 1,
                searchCalendar.get(Calendar.DAY_OF_MONTH)});
    }

    /**
     * 按天查询录像
     *
     * @param iTimeStart {@code new int[]{year,month,day}}，只用年月日
     */
    @Override
    public int searchFileByTime(@NonNull int[] iTimeStart) {
        // The month goes back to being 0-based; only the day is kept, at midnight.
        searchCalendar.set(iTimeStart[0], iTimeStart[1] - 1, iTimeStart[2], 0, 0, 0);
        int[] begin = new int[]{iTimeStart[0], iTimeStart[1], iTimeStart[2], 0, 0, 0};
        int[] end = new int[]{iTimeStart[0], iTimeStart[1], iTimeStart[2], 23, 59, 59};
        // Stays true until getRecordTimes handles the result.
        searchingFile = true;
        return FunSDK.DevFindFileByTime(sdkUserId,
                playerAttribute.getDevId(),
                playerAttribute.getChnnel(),
                playerAttribute.getStreamType(),
                FunSDK.ToTimeType(begin),
                FunSDK.ToTimeType(end), 0);
    }

    /**
     * 跳到某个时间播放：未播放时从该时间播放到查询日结束
     *
     * @param time     文件内时间（未用）
     * @param seekTime 绝对时间
     */
    @Override
    public int seekToTime(int time, int seekTime) {
        super.start();
        // A handle of 0 means no stream is open yet.
        if (playerAttribute.getPlayHandle() == 0) {
            int[] dayEnd = new int[]{searchCalendar.get(Calendar.YEAR),
                    searchCalendar.get(Calendar.MONTH) + 1,
                    searchCalendar.get(Calendar.DAY_OF_MONTH),
                    23, 59, 59};
            openPlay(seekTime, FunSDK.ToTimeType(dayEnd));
        } else {
            FunSDK.MediaSeekToTime(playerAttribute.getPlayHandle(), 0, seekTime, 0);
        }
        // 0 is returned on both paths; nothing from the SDK calls is passed on.
        return 0;
    }

    /**
     * 按时间段播放设备录像
     */
    @Override
    public int startPlay(Calendar sDate, Calendar eDate) {
        // If either date is missing, nothing starts and 0 is still returned.
        if (sDate == null || eDate == null) {
            return 0;
        }
        super.start();
        openPlay(toTimeType(sDate), toTimeType(eDate));
        return 0;
    }

    private void openPlay(int beginTime, int endTime) {
        // The stream is opened first, because the attributes, the sound setting and the stored
        // handle all need its handle.
        int handle = FunSDK.MediaNetRecordPlayByTime(sdkUserId,
                playerAttribute.getDevId(),
                playerAttribute.getChnnel(),
                playerAttribute.getStreamType(),
                beginTime, endTime, videoView, 0);
        //根据显示模式设置解码参数
        if (playMode == 1) {
            FunSDK.SetIntAttr(handle, 10015, 0);
            FunSDK.SetIntAttr(handle, 10014, 1);
        } else if (playMode == 2) {
            FunSDK.SetIntAttr(handle, 10016, 1);
        } else {
            // Any playMode other than 1 or 2 takes this branch.
            FunSDK.SetIntAttr(handle, 10015, 1);
        }
        FunSDK.SetIntAttr(handle, 10012, 100);
        // Stored so that seekToTime seeks this stream instead of opening another.
        playerAttribute.setPlayHandle(handle);
        // Sound follows the player's setting: 100 when it is on, 0 when it is off.
        FunSDK.MediaSetSound(handle, playerAttribute.isSound() ? 100 : 0, 0);
    }

    private static int toTimeType(Calendar calendar) {
        return FunSDK.ToTimeType(new int[]{calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND)});
    }

    /**
     * 获取录像时间分布<br>
     * 设备数据每字节表示 nTimeMagnitude 分钟，非0表示有录像；转成每120s一个点，低位表示前60s有录像，高位表示后60s有录像
     *
     * @param total 数据字节数
     */
    @Override
    public byte[] getRecordTimes(int total, byte[] data, String json, int nTimeMagnitude) {
        // Cleared before the checks, so even a rejected result ends the search state.
        searchingFile = false;
        if (data == null || total <= 0 || nTimeMagnitude <= 0) {
            return null;
        }
        // 720 bytes of two minutes each cover the 1440 minutes of a day.
        byte[] bytes = new byte[24 * 30];
        // Reads no further than the array holds, even when total is larger.
        int count = Math.min(total, data.length);
        for (int i = 0; i < count; i++) {
            if (data[i] == 0) {
                continue;
            }
            // Input byte i covers minutes i*n to (i+1)*n-1, cut off at 1440. With n = 10 and
            // data[3] set, minutes 30-39 fill bytes 15-19. Each of those bytes gets 0x01 from its
            // even minute and 0x10 from its odd minute, so it ends as 0x11.
            for (int m = i * nTimeMagnitude; m < (i + 1) * nTimeMagnitude && m < 24 * 60; m++) {
                bytes[m / 2] |= (m % 2 == 0) ? 0x01 : 0x10;
            }
        }
        return bytes;
    }
}
