/*
 * Looks up which days of a month have recorded media for one device, from the device's local
 * storage, cloud storage or alarm records. Call init(devId, calendar, recordFileType) first: it
 * builds the request object and the result map that every later step uses. searchFile then sends
 * one asynchronous month query to the SDK. The SDK's reply arrives in OnFunSDKResult, which
 * decodes it by message code into the result map and hands that map to the listener together with
 * the caller's seq.
 */
package com.manager.device.media.calendar;

import android.os.Message;

import androidx.annotation.NonNull;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.cloud.CloudDirectory;
import com.lib.cloud.MediaDates;
import com.lib.sdk.bean.OPSCalendarMonth;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.cloudmedia.CloudMediaDatesBean;
import com.manager.base.BaseManager;

import java.util.Calendar;
import java.util.HashMap;

public class MediaFileCalendarManager extends BaseManager implements IFunSDKResult {
    /**需要的文件类型 (0:设备本地 1:云存储 2:报警)*/
    private int mediaType;
    private String devId;
    /**SDK回调句柄*/
    private int sdkHandle;
    private OnMediaFileCalendarListener listener;
    /**日历查询时间*/
    private Calendar searchCalendar;
    /**搜索结果*/
    private OPSCalendarMonth opsCalendarMonth;
    /**搜索结果解析*/
    private HashMap<Object, Boolean> recordMap;

    public MediaFileCalendarManager(OnMediaFileCalendarListener listener){
        this.listener=listener;
    }

    public interface OnMediaFileCalendarListener{
        /**
         * 获取到日历的有效数据
         * @see #searchFile(Calendar, int, int)
         * @param hashMap  hashMap
         * @param seq seq
         */
        void onHaveFileData(HashMap<Object, Boolean> hashMap, int seq);

        /**
         * errorId is the message code of the failed reply and errorCode is its negative arg1.
         */
        void onFailed(int errorId,int errorCode);
    }

    /**
     * 按月获取有文件的日期
     *
     * @param calendar  查询的月份
     * @param mediaType 需要的文件类型 (0:设备本地 1:云存储 2:报警)
     * @param seq       seq
     */
    public void searchFile(@NonNull Calendar calendar, int mediaType, int seq) {
        // All three branches below use opsCalendarMonth, which only init(devId, calendar,
        // recordFileType) creates, so that init must have run before the first search.
        if (calendar == null){
            return ;
        }
        this.mediaType=mediaType;
        // The calendar is cloned so that later changes by the caller do not shift the month that
        // the 5131 reply handler works from.
        searchCalendar= (Calendar) calendar.clone();
        if(mediaType==0){
            synchronized(this) {
                // Calendar.MONTH counts from zero, so March gives 2 and is sent as 3.
                opsCalendarMonth.setMonth(calendar.get(Calendar.MONTH) + 1);
                opsCalendarMonth.setYear(calendar.get(Calendar.YEAR));
                // The local query is sent as a general device command with the request JSON as its
                // payload. The reply comes back as message 5131, and seq is passed through to it.
                FunSDK.DevCmdGeneral(sdkHandle, devId, 1446, "OPSCalendar", -1, 10000, opsCalendarMonth.getSendMsg().getBytes(), -1, seq);
            }
        }else if(mediaType==1){
            synchronized (opsCalendarMonth) {
                opsCalendarMonth.setMonth(calendar.get(Calendar.MONTH) + 1);
                opsCalendarMonth.setYear(calendar.get(Calendar.YEAR));
                // The given day at 00:00:00 is converted into the SDK's time value. A mediaType
                // other than 0, 1 or 2 matches no branch, so no request is sent and no callback
                // follows.
                int beginTime = FunSDK.ToTimeType(new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE), 0, 0, 0});
                CloudDirectory.SearchMediaByMoth(sdkHandle, devId, 0, "Main", beginTime, seq);
            }
        }else if(mediaType==2){
            synchronized(opsCalendarMonth) {
                opsCalendarMonth.setMonth(calendar.get(Calendar.MONTH) + 1);
                opsCalendarMonth.setYear(calendar.get(Calendar.YEAR));
                int beginTime = FunSDK.ToTimeType(new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE), 0, 0, 0});
                // The alarm query builds its start time the same way as the cloud query above.
                MpsClient.SearchAlarmByMoth(sdkHandle, devId, 0, "Main", beginTime, seq);
            }
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {

        // Any negative arg1 is reported as a failure, whichever search produced it, and no result
        // is parsed.
        if(msg.arg1<0) {
            //搜索失败
            if(listener!=null){
                listener.onFailed(msg.what,msg.arg1);
            }
            return 0;
        }

        if(msg.what==5131){
            //搜索本地视频
            if(msgContent.pData!=null) {
                String result=G.ToString(msgContent.pData,"UTF-8");
                if(!StringUtils.isStringNULL(result)){
                    synchronized (this) {
                        Calendar calendar;
                        if (searchCalendar == null) {
                            calendar = Calendar.getInstance();
                        } else {
                            calendar = (Calendar) searchCalendar.clone();
                        }
                        // The seq value is added as a month offset. For example, a December search
                        // with seq 1 rolls over to January, so setMonth receives 1 and the year
                        // goes up by one.
                        calendar.add(Calendar.MONTH, msgContent.seq);
                        opsCalendarMonth.setMonth(calendar.get(Calendar.MONTH) + 1);
                        opsCalendarMonth.setYear(calendar.get(Calendar.YEAR));
                        // Only a successful parse notifies the listener. A null or empty payload,
                        // or a failed parse, produces no callback at all.
                        if(opsCalendarMonth.parseJson(result)){
                            if(listener!=null){
                                listener.onHaveFileData(recordMap,msgContent.seq);
                            }
                        }
                    }
                }
            }
        }else if(msg.what==6201){
            //搜索云存储视频
            if(msgContent.pData!=null){
                MediaDates mediaDates=new MediaDates();
                G.BytesToObj(mediaDates,msgContent.pData);
                // Each returned date is set to true. The map is not cleared here, so dates from
                // earlier searches stay in it, and a repeated date only overwrites its own entry.
                for (int index=0;index<mediaDates.st_3_nItemCount;index++){
                    recordMap.put(mediaDates.st_4_date[index].getDate(),true);
                }
                if(listener!=null){
                    listener.onHaveFileData(recordMap,msgContent.seq);
                }
            }
        }else if(msg.what==6202){
            CloudMediaDatesBean cloudMediaDatesBean=new CloudMediaDatesBean();
            // The parsed JSON string replaces the record map held by opsCalendarMonth. The
            // listener is still given the recordMap field that init took from it.
            opsCalendarMonth.setRecordMap(cloudMediaDatesBean.parseJson(msgContent.str));
            if(listener!=null){
                listener.onHaveFileData(recordMap,msgContent.seq);
            }
        }else if(msg.what==6014){
            CloudMediaDatesBean cloudMediaDatesBean=new CloudMediaDatesBean();
            opsCalendarMonth.setRecordMap(cloudMediaDatesBean.parseJson(msgContent.str));
            if(listener!=null){
                listener.onHaveFileData(recordMap,msgContent.seq);
            }
        }
        return 0;
    }

    @Override
    public boolean init() {
        // This registers the manager as the receiver of SDK callbacks. Every request above is sent
        // with the returned handle.
        sdkHandle=FunSDK.GetId(sdkHandle,this);
        return true;
    }

    public boolean init(String devId, Calendar calendar, String recordFileType) {
        this.devId=devId;
        if(calendar==null){
            calendar=Calendar.getInstance();
        }
        // This calendar is stored without a clone, unlike in searchFile.
        searchCalendar=calendar;
        opsCalendarMonth = new OPSCalendarMonth();
        opsCalendarMonth.setEvent("*");
        opsCalendarMonth.setFileType(recordFileType);
        opsCalendarMonth.setRev("");
        // This is the map reference that every success callback passes to the listener.
        recordMap=opsCalendarMonth.getRecordMap();
        return init();
    }

    @Override
    public boolean init(String appId) {
        return false;
    }

    /**
     * 释放资源
     */
    @Override
    public void unInit() {
        FunSDK.UnRegUser(sdkHandle);
        // The handle is reset to zero after it is released, so it is not used again.
        sdkHandle=0;
    }
}
