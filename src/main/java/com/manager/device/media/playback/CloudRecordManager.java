/*
 * Searches cloud-stored recordings of a device channel by time range, plays them back and turns a
 * search result into a one-day coverage map. Searches go through CloudDirectory with the device
 * and channel from playerAttribute; the calendar overload picks the V2 query when the record
 * length type is short. Playback opens a FunSDK cloud play handle, stores it in playerAttribute
 * and applies decode attributes and sound. cloudMediaFiles is the shared state: getRecordTimes
 * fills it by parsing the search JSON, and seekToTime, getStartTimes and getEndTimes read from it
 * afterwards, so the map should be built before the start and end times are asked for.
 */
package com.manager.device.media.playback;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.lib.FunSDK;
import com.lib.cloud.CloudDirectory;
import com.lib.sdk.bean.cloudmedia.CloudMediaFileInfoBean;
import com.lib.sdk.bean.cloudmedia.CloudMediaFilesBean;
import com.manager.device.media.MediaManager;
import com.manager.device.media.attribute.PlayerAttribute;
import com.manager.device.media.attribute.RecordPlayerAttribute;

import java.util.Calendar;
import java.util.List;

/**
 * 云视频管理器
 */
public class CloudRecordManager extends RecordManager {

    /**
     * Created with the current calendar, so seekToTime uses today's date until a parse changes its
     * search calendar.
     */
    private CloudMediaFilesBean cloudMediaFiles;
    /**
     * Message name passed to the V2 search used for short-length records.
     */
    private String shortVideoQueryMsg = "MSG_SHORT_VIDEO_QUERY_REQ";

    public CloudRecordManager(ViewGroup viewGroup, RecordPlayerAttribute videoAttribute) {
        super(viewGroup, videoAttribute);
        cloudMediaFiles = new CloudMediaFilesBean(Calendar.getInstance());
    }

    /********************************* 云视频管理 *******************************/

    @Override
    public int searchFile() {
        return 0;
    }

    @Override
    public int searchFileByTime(@NonNull int[] iTimeStart) {
        // Only the first three elements are read, so the search covers the whole day from 00:00:00
        // to 23:59:59 whatever hour was passed.
        int[] iTimeBegin = new int[]{iTimeStart[0], iTimeStart[1], iTimeStart[2], 0, 0, 0};
        int[] iTimeEnd = new int[]{iTimeStart[0], iTimeStart[1], iTimeStart[2], 23, 59, 59};
        return CloudDirectory.SearchMediaByTime(sdkUserId,
                playerAttribute.getDevId(),
                playerAttribute.getChnnel(),
                "", FunSDK.ToTimeType(iTimeBegin),
                FunSDK.ToTimeType(iTimeEnd),
                0);
    }

    /**
     * 通过时间查询文件 <br>
     *
     * @param iTimeStart 开始时间 {@code new int[]{year,month,day,hour,minute,second}}<br>
     * @param iTimeEnd   结束时间 {@code new int[]{year,month,day,hour,minute,second}}<br>
     */
    public int searchFileByTime(@NonNull int[] iTimeStart, @NonNull int[] iTimeEnd) {
        // Both arrays are used as given, in {year, month, day, hour, minute, second} order.
        return CloudDirectory.SearchMediaByTime(sdkUserId,
                playerAttribute.getDevId(),
                playerAttribute.getChnnel(),
                "", FunSDK.ToTimeType(iTimeStart),
                FunSDK.ToTimeType(iTimeEnd),
                0);
    }

    /**
     * 通过日历来查询录像
     *
     * @param beginCalendar
     * @param endCalendar
     * @return
     */
    public int searchFileByTime(@NonNull Calendar beginCalendar, @NonNull Calendar endCalendar) {
        // Calendar.MONTH counts from 0, so 1 is added: a January calendar gives 0, sent as 1.
        int[] beginTime = new int[]{beginCalendar.get(Calendar.YEAR),
                beginCalendar.get(Calendar.MONTH) + 1,
                beginCalendar.get(Calendar.DAY_OF_MONTH),
                beginCalendar.get(Calendar.HOUR_OF_DAY),
                beginCalendar.get(Calendar.MINUTE),
                beginCalendar.get(Calendar.SECOND)};
        int[] endTime = new int[]{endCalendar.get(Calendar.YEAR),
                endCalendar.get(Calendar.MONTH) + 1,
                endCalendar.get(Calendar.DAY_OF_MONTH),
                endCalendar.get(Calendar.HOUR_OF_DAY),
                endCalendar.get(Calendar.MINUTE),
                endCalendar.get(Calendar.SECOND)};

        // Short records use the V2 query with the message name; every other length type uses the
        // same search as the other overloads.
        if (playerAttribute.getRecordLenType() == RecordPlayerAttribute.RECORD_LEN_TYPE.RECORD_LEN_SHORT) {
            return CloudDirectory.SearchMediaByTimeV2(sdkUserId,
                    playerAttribute.getDevId(),
                    playerAttribute.getChnnel(),
                    "", FunSDK.ToTimeType(beginTime),
                    FunSDK.ToTimeType(endTime),
                    shortVideoQueryMsg,
                    0, 0);
        }

        return CloudDirectory.SearchMediaByTime(sdkUserId,
                playerAttribute.getDevId(),
                playerAttribute.getChnnel(),
                "", FunSDK.ToTimeType(beginTime),
                FunSDK.ToTimeType(endTime),
                0);
    }

    public void setRecordLenType(RecordPlayerAttribute.RECORD_LEN_TYPE recordLenType){
        // Changes which search API the calendar overload uses; with a null attribute the call is
        // ignored.
        if (playerAttribute != null) {
            playerAttribute.setRecordLenType(recordLenType);
        }
    }

    /******************************* 处理文件 **********************************/

    @Override
    public MediaManager setChnId(int chnId) {
        return super.setChnId(chnId);
    }

    /**
     * 跳到某个时间播放
     *
     * @param time
     * @param seekTime
     */
    @Override
    public int seekToTime(int time, int seekTime) {
        super.start();
        // With no open handle a new cloud play is started at seekTime; otherwise the existing
        // handle is only seeked.
        if (playerAttribute.getPlayHandle() == 0) {
            //开始播放
            Calendar calendar = cloudMediaFiles.getSearchCalendar();
            // The end of the play range is 23:59:59 on the date of the stored search calendar.
            int[] cloudDirectoryTime = new int[]{calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH),
                    23, 59, 59};

            int handle = FunSDK.MediaCloudRecordPlay(sdkUserId,
                    playerAttribute.getDevId(),
                    playerAttribute.getChnnel(),
                    playerAttribute.getStreamType() == 0 ? "Main" : "Sub",
                    seekTime,
                    FunSDK.ToTimeType(cloudDirectoryTime),
                    videoView, 0);

            //根据显示模式设置解码参数
            if (playMode == 1) {
                FunSDK.SetIntAttr(handle, 10015, 0);
                FunSDK.SetIntAttr(handle, 10014, 1);
            } else if (playMode == 2) {
                FunSDK.SetIntAttr(handle, 10016, 1);
            } else {
                FunSDK.SetIntAttr(handle, 10015, 1);
            }
            FunSDK.SetIntAttr(handle, 10012, 100);
            playerAttribute.setPlayHandle(handle);
            // Volume follows the attribute's sound flag: 100 when on, 0 when off.
            FunSDK.MediaSetSound(handle, playerAttribute.isSound() ? 100 : 0, 0);
        } else {
            //继续播放
            FunSDK.MediaSeekToTime(playerAttribute.getPlayHandle(), 0, seekTime, 0);
        }
        // Returns 0 on both branches, whatever handle the SDK gave.
        return 0;
    }

    /**
     * 开始播放云录像
     */
    @Override
    public int startPlay(Calendar sDate, Calendar eDate) {
        // Without both dates nothing is started and 0 is returned.
        if (sDate == null || eDate == null) {
            return 0;
        }
        super.start();
        //开始播放
        int sTime[] = new int[]{sDate.get(Calendar.YEAR),
                sDate.get(Calendar.MONTH) + 1,
                sDate.get(Calendar.DAY_OF_MONTH),
                sDate.get(Calendar.HOUR_OF_DAY),
                sDate.get(Calendar.MINUTE),
                sDate.get(Calendar.SECOND)};

        int eTime[] = new int[]{eDate.get(Calendar.YEAR),
                eDate.get(Calendar.MONTH) + 1,
                eDate.get(Calendar.DAY_OF_MONTH),
                eDate.get(Calendar.HOUR_OF_DAY),
                eDate.get(Calendar.MINUTE),
                eDate.get(Calendar.SECOND)};

        // No check for an existing handle is made here; the new handle replaces the one stored in
        // playerAttribute.
        int handle = FunSDK.MediaCloudRecordPlay(sdkUserId,
                playerAttribute.getDevId(),
                playerAttribute.getChnnel(),
                playerAttribute.getStreamType() == 0 ? "Main" : "Sub",
                FunSDK.ToTimeType(sTime),
                FunSDK.ToTimeType(eTime),
                videoView, 0);

        playerAttribute.setPlayHandle(handle);

        //根据显示模式设置解码参数
        if (playMode == 1) {
            FunSDK.SetIntAttr(handle, 10015, 0);
            FunSDK.SetIntAttr(handle, 10014, 1);
        } else if (playMode == 2) {
            FunSDK.SetIntAttr(handle, 10016, 1);
        } else {
            FunSDK.SetIntAttr(handle, 10015, 1);
        }
        FunSDK.SetIntAttr(handle, 10012, 100);
        playerAttribute.setPlayHandle(handle);
        FunSDK.MediaSetSound(handle, playerAttribute.isSound() ? 100 : 0, 0);
        return 0;
    }

    /**
     * 获取录像时间分布<br>
     *
     * @return 数据从 0点作为第一点，每120s为一个点，低位表示前60s有录像，高位表示后60s有录像；无文件时返回null
     */
    @Override
    public byte[] getRecordTimes(int total, byte[] data, String jsonData, int nTimeMagnitude) {
        // Stays null when parsing fails or the result has no files.
        byte[] bytes = null;
        if (cloudMediaFiles != null && cloudMediaFiles.parseJson(jsonData)) {
            if (cloudMediaFiles.getFileNum() > 0) {
                // 720 slots of 120 s cover 86400 s, one day. The part of a file past the end of
                // the day is not marked.
                bytes = new byte[24 * 30];
                List<CloudMediaFileInfoBean> fileInfoBeans = cloudMediaFiles.getFileList();
                for (CloudMediaFileInfoBean bean : fileInfoBeans) {
                    long duration = bean.getFileTimeLong();
                    long start = bean.getStartTimes();
                    long end = start + duration;
                    long m = start;
                    while (m < end && m < 24 * 3600) {
                        // Because m stays below 86400, index is at most 719, the last slot.
                        int index = (int) (m / 120);
                        long next = m + 120;
                        // m moves from the file start in 120 s steps, so m % 120 stays at start %
                        // 120. Example: start 30, length 300, end 330. Slot 0 at m=30 is the first
                        // step and gets 0x11, slot 1 at m=150 is a middle step and gets 0x11, and
                        // slot 2 at m=270 is the last step with 270 % 120 = 30 < 60, so it gets
                        // 0x01.
                        if (next >= end) {
                            if (m % 120 < 60) {
                                bytes[index] |= 0x01;
                            } else {
                                bytes[index] |= 0x11;
                            }
                        } else if (m == start) {
                            if (m % 120 < 60) {
                                bytes[index] |= 0x11;
                            } else {
                                bytes[index] |= 0x10;
                            }
                        } else {
                            bytes[index] |= 0x11;
                        }
                        System.out.println("times:" + bean.toString() + "index:" + index + " " + bytes[index]);
                        m = next;
                    }
                }
            }
        }
        return bytes;
    }

    /**
     * 当前查询返回文件列表开始时间
     *
     * @return
     */
    public long getStartTimes() {
        // Takes the start of the first entry in list order; 0 when nothing is parsed or the first
        // entry is null.
        if (cloudMediaFiles != null && cloudMediaFiles.getFileNum() > 0) {
            List<CloudMediaFileInfoBean> fileList = cloudMediaFiles.getFileList();
            if (fileList != null) {
                CloudMediaFileInfoBean fileInfoBean = fileList.get(0);
                if (fileInfoBean != null) {
                    return fileInfoBean.getStartTimes();
                }
            }
        }

        return 0;
    }

    /**
     * 当前查询返回文件列表结束时间
     *
     * @return
     */
    public long getEndTimes() {
        if (cloudMediaFiles != null && cloudMediaFiles.getFileNum() > 0) {
            List<CloudMediaFileInfoBean> fileList = cloudMediaFiles.getFileList();
            if (fileList != null) {
                // Takes the end of the last entry in list order, with the same 0 fallback as
                // getStartTimes.
                CloudMediaFileInfoBean fileInfoBean = fileList.get(fileList.size() - 1);
                if (fileInfoBean != null) {
                    return fileInfoBean.getEndTimes();
                }
            }
        }

        return 0;
    }

    public CloudMediaFilesBean getCloudMediaFiles() {
        // Returns the same instance that getRecordTimes fills, so changes to it are seen by this
        // manager.
        return cloudMediaFiles;
    }

}
