/*
 * Runs queued media downloads for devices one at a time, by file, by time range, or from cloud
 * recordings. addDownload only queues a task. startDownload polls tasks when idle until one
 * starts, and each task's status then advances through SDK callbacks in OnFunSDKResult. A finished
 * or failed download starts the next queued task, while a stop does not. The listener receives the
 * current task's DownloadInfo after every state change, and the last task is marked COMPLETE_ALL
 * once the queue is empty.
 */
package com.manager.device.media.download;

import android.os.Message;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.manager.base.BaseManager;
import com.manager.db.DownloadInfo;

import java.util.Calendar;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

public class DownloadManager extends BaseManager implements IFunSDKResult, DownloadInterface {
    private int sdkHandle;
    /**
     * This flag is true from a successful start until a failure, completion or stop callback. It
     * decides whether startDownload starts a task and whether stopDownload sends anything.
     */
    private boolean downloading;
    private DownloadInfo currentInfo;
    private OnDownloadListener listener;
    /**
     * This is the id the SDK returned for the active download. Zero means the start was refused,
     * and stopDownload passes this id back to the SDK.
     */
    private int downloadId;
    private Queue<DownloadInfo> downloadQueue;
    public static final int DOWNLOAD_STATE_UNINT=0;
    public static final int DOWNLOAD_STATE_START=1;
    public static final int DOWNLOAD_STATE_PROGRESS=2;
    public static final int DOWNLOAD_STATE_COMPLETE=3;
    public static final int DOWNLOAD_STATE_STOP=4;
    public static final int DOWNLOAD_STATE_FAILED=5;
    public static final int DOWNLOAD_STATE_COMPLETE_ALL=6;

    public interface OnDownloadListener{
        public void onDownload(DownloadInfo downloadInfo);
    }

    /**
     * The constructor calls init so that the SDK handle and the queue exist before the first
     * addDownload call.
     */
    private DownloadManager(OnDownloadListener onDownloadListener){
        listener=onDownloadListener;
        init();
    }

    /**
     * Each call builds a separate manager with its own handle and queue. The caller must keep that
     * instance and call unInit on it.
     */
    public static DownloadManager getInstance(OnDownloadListener onDownloadListener){
        return new DownloadManager(onDownloadListener);
    }

    /**
     * 根据文件下载
     * @param downloadInfo
     * @return
     */
    private boolean downloadByFile(DownloadInfo downloadInfo) {
        if(downloadInfo!=null){
            // A nonzero id makes this task the current one. A null task or a zero id returns
            // false, and startNextTask then records the task as failed.
            downloadId= FunSDK.DevDowonLoadByFile(sdkHandle ,downloadInfo.getDevId() , G.ObjToBytes(downloadInfo.getObj()) ,downloadInfo.getSaveFileName() ,downloadInfo.getSeq());
            if(downloadId!=0){
                currentInfo=downloadInfo;
                downloading=true;
                return true;
            }
        }
        return false;
    }

    /**
     * 根据时间下载
     * @param downloadInfo
     * @return
     */
    private boolean downloadByTime(DownloadInfo downloadInfo) {
        if(downloadInfo!=null){
            downloadId= FunSDK.DevDowonLoadByTime(sdkHandle ,downloadInfo.getDevId() , G.ObjToBytes(downloadInfo.getObj()) ,downloadInfo.getSaveFileName() ,downloadInfo.getSeq());
            if(downloadId!=0){
                currentInfo=downloadInfo;
                downloading=true;
                return true;
            }
        }
        return false;
    }

    /**
     * 根据云录下载
     * @param downloadInfo
     * @return
     */
    private boolean downloadCloudRecord(DownloadInfo downloadInfo) {
        if(downloadInfo!=null){
            // For downloadType 1, both the start and end times must be set on the task.
            final Calendar startCalendar=downloadInfo.getStartTime();
            final Calendar endCalendar=downloadInfo.getEndTime();
            // Month gets +1 because Calendar counts months from zero. Hour, minute and second are
            // passed unchanged; for example, 14:05:30 goes in as 14, 5, 30.
            int startTime=FunSDK.ToTimeType(new int[]{
                    startCalendar.get(Calendar.YEAR),
                    startCalendar.get(Calendar.MONTH)+1,
                    startCalendar.get(Calendar.DATE),
                    startCalendar.get(Calendar.HOUR_OF_DAY),
                    startCalendar.get(Calendar.MINUTE),
                    startCalendar.get(Calendar.SECOND)
            });
            int endTime=FunSDK.ToTimeType(new int[]{
                    endCalendar.get(Calendar.YEAR),
                    endCalendar.get(Calendar.MONTH)+1,
                    endCalendar.get(Calendar.DATE),
                    endCalendar.get(Calendar.HOUR_OF_DAY),
                    endCalendar.get(Calendar.MINUTE),
                    endCalendar.get(Calendar.SECOND)
            });
            // A streamType of 0 selects "Main", and any other value selects "Sub".
            downloadId=FunSDK.MediaCloudRecordDownload(sdkHandle,downloadInfo.getDevId(),
                    downloadInfo.getChnId(),
                    downloadInfo.getStreamType()==0?"Main":"Sub",
                    startTime,
                    endTime,
                    downloadInfo.getSaveFileName(),
                    downloadInfo.getSeq());
            if(downloadId!=0){
                currentInfo=downloadInfo;
                downloading=true;
                return true;
            }
        }
        return false;
    }

    /**
     * 更新信息
     */
    private void notifyListener(){
        // The listener gets the same mutable DownloadInfo object on each call, not a snapshot of
        // it.
        if(listener!=null)
            listener.onDownload(currentInfo);
    }

    /**
     * 根据任务类型，选择需要操作的内容
     * @return
     */
    private boolean startNextTask(){
        synchronized (downloadQueue) {
            // When the queue is empty, the last task is marked COMPLETE_ALL but no notification is
            // sent here; the caller's following notifyListener sends it. If no task ever ran,
            // currentInfo is null and nothing changes.
            if(downloadQueue.isEmpty()){
                if(currentInfo!=null){
                    currentInfo.setDownloadState(DOWNLOAD_STATE_COMPLETE_ALL);
                }
                return false;
            }
            // A task taken here leaves the queue. One that fails to start or has an unknown type is
            // reported as DOWNLOAD_STATE_FAILED, and the next task is tried.
            DownloadInfo downloadInfo=downloadQueue.poll();
            if(downloadInfo!=null){
                int downloadType=downloadInfo.getDownloadType();
                // Type 0 downloads by file, type 1 downloads a cloud recording, and type 2
                // downloads by time. On success, each helper has already set currentInfo and
                // downloading.
                if(downloadType==0 && downloadByFile(downloadInfo))
                    //按文件下载
                    return true;
                else if(downloadType==1 && downloadCloudRecord(downloadInfo))
                    //云录下载
                    return true;
                else if(downloadType==2 && downloadByTime(downloadInfo))
                    //按时间下载
                    return true;
                currentInfo=downloadInfo;
                currentInfo.setDownloadState(DOWNLOAD_STATE_FAILED);
                notifyListener();
                // This recursion keeps going until a task starts or the queue is empty, so its
                // depth grows with each consecutive failure.
                return startNextTask();
            }
            return false;
        }
    }

    @Override
    public boolean init() {
        // The queue is created only once, so calling init again keeps any tasks still waiting.
        sdkHandle = FunSDK.GetId(sdkHandle,this);
        if(downloadQueue ==null)
            downloadQueue=new LinkedBlockingDeque<>();
        return true;
    }

    @Override
    public boolean init(String appId) {
        return true;
    }

    @Override
    public void unInit() {
        // Unregistering is skipped when the handle was never obtained or was already released.
        if(sdkHandle!=0) {
            FunSDK.UnRegUser(sdkHandle);
            sdkHandle=0;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if(msg.arg1<0){
            // This relies on currentInfo having been set by a task that has started.
            currentInfo.setDownloadState(DOWNLOAD_STATE_FAILED);
            downloading=false;
            notifyListener();
            // After the failure is reported, the listener gets the next task's info, or
            // COMPLETE_ALL on this one when none is left.
            startNextTask();
            notifyListener();
            return 0;
        }
        switch (msg.what){
            case 5116:
                //开始下载
                currentInfo.setDownloadState(DOWNLOAD_STATE_START);
                break;
            case 5118:
                //正在下载
                if(msg.arg1>0) {
                    // Float division keeps the fraction before it is cut to an int: arg2 512 of
                    // arg1 2048 gives 25. The arg1 > 0 check avoids dividing by zero, and when it
                    // fails the state is left as it was.
                    int progress=(int)(((float)msg.arg2/msg.arg1)*100);
                    currentInfo.setDownloadProgress(progress);
                    currentInfo.setDownloadState(DOWNLOAD_STATE_PROGRESS);
                }
                break;
            case 5117:
                //下载完成
                if(msg.arg1==0){
                    //0代表下载失败
                    currentInfo.setDownloadState(DOWNLOAD_STATE_FAILED);
                    downloading=false;
                    notifyListener();
                    startNextTask();
                }else {
                    // Both outcomes clear the flag, report, and advance the queue. The
                    // notifyListener after the switch then reports the next task, or COMPLETE_ALL
                    // on this task when the queue is empty.
                    currentInfo.setDownloadState(DOWNLOAD_STATE_COMPLETE);
                    downloading=false;
                    notifyListener();
                    startNextTask();
                }
                break;
            // Stopping clears downloading but does not start the next task.
            case 5530:
                //停止下载
                currentInfo.setDownloadState(DOWNLOAD_STATE_STOP);
                downloading=false;
                break;
            default:
                break;
        }
        // This runs for every message code, including unknown ones, so the listener can receive
        // the same state more than once.
        notifyListener();
        return 0;
    }

    @Override
    public void addDownload(DownloadInfo downloadInfo) {
        synchronized(downloadQueue){
            if(downloadInfo!=null) {
                // A null task is ignored. Queuing a task does not start it; startDownload has to
                // be called.
                downloadQueue.offer(downloadInfo);
            }
        }
    }

    @Override
    public void startDownload() {
        synchronized (downloadQueue) {
            // startNextTask takes this same lock again, which Java allows because monitors are
            // reentrant.
            if (!downloading) {
                startNextTask();
            }
        }
    }

    @Override
    public void stopDownload() {
        if(downloading){
            // Nothing is sent when idle. The stop is confirmed later by callback 5530, which marks
            // the task STOP without starting the next one.
            FunSDK.DevStopDownLoad(downloadId);
        }
    }
}
