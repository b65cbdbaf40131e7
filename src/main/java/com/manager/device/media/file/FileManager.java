/*
 * Searches a device's recorded and picture files on its storage, and its cloud and short-video
 * recordings, over a time range. Each search only sends an asynchronous request. OnFunSDKResult
 * decodes the storage reply (5101) or the cloud reply (6203) into one shared result list and
 * passes it to the listener. A failed search or a parse error reaches the listener as null.
 */
package com.manager.device.media.file;

import android.os.Message;

import androidx.annotation.NonNull;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.cloud.CloudDirectory;
import com.lib.sdk.bean.cloudmedia.CloudMediaFilesBean;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.manager.base.BaseManager;
import com.manager.db.SearchFileInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FileManager<T> extends BaseManager implements IFunSDKResult, FileManagerInterface {
    private int sdkHandle;
    private OnFileSearchListener listener;
    /**
     * One list is reused for every reply and is cleared when the next reply arrives, so a listener
     * that keeps it will see its contents replaced.
     */
    private List<T> fileResults;
    /**
     * This value is passed to SearchMediaByTimeV2 as the query type for short videos.
     */
    private String shortVideoQuery="MSG_SHORT_VIDEO_QUERY_REQ";//短视频查询
    public interface OnFileSearchListener<T>{
        public void onSearchResult(List<T> results);
    }

    public FileManager(OnFileSearchListener<T> onFileSearchListener){
        listener =onFileSearchListener;
    }

    @Override
    public boolean init() {
        // The handle is registered here, yet the method returns false. The two storage searches
        // call init themselves, while the cloud searches use sdkHandle as it stands, so init must
        // have run before them.
        sdkHandle=FunSDK.GetId(sdkHandle,this);
        return false;
    }

    @Override
    public boolean init(String appId) {
        return false;
    }

    @Override
    public void unInit() {
        // UnRegUser is only called for a handle that was obtained.
        if(sdkHandle!=0)
            FunSDK.UnRegUser(sdkHandle);
        sdkHandle=0;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what){
            case 5101:
                //搜索SD卡文件结果
                if(msg.arg1<0){
                    //搜索失败
                    if(listener!=null) {
                        // A failure reaches the listener as null, while a successful search with
                        // no files reaches it as an empty list.
                        listener.onSearchResult(null);
                    }
                }else{
                    if(fileResults==null){
                        fileResults=new ArrayList<>();
                    }
                    fileResults.clear();
                    // arg1 is the number of files. Each element must exist before BytesToObj fills
                    // it, and an arg1 of 0 gives an empty list.
                    H264_DVR_FILE_DATA[] files=new H264_DVR_FILE_DATA[msg.arg1];
                    for(int index=0;index<files.length;index++){
                        files[index]=new H264_DVR_FILE_DATA();
                    }
                    G.BytesToObj(files,msgContent.pData);
                    for(int i=0;i<files.length;i++)
                        fileResults.add((T) files[i]);
                    if(listener!=null)
                        listener.onSearchResult(fileResults);
                }
                break;
            case 6203:
                //搜索云存储文件结果
                try {
                    if (msg.arg1 < 0) {
                        //搜索失败
                        if(listener!=null) {
                            listener.onSearchResult(null);
                        }
                    } else {
                        if(fileResults==null){
                            fileResults=new ArrayList<>();
                        }
                        fileResults.clear();
                        CloudMediaFilesBean cloudMediaFilesBean=new CloudMediaFilesBean();
                        cloudMediaFilesBean.parseJson(msgContent.str);
                        if(cloudMediaFilesBean.getFileNum()>0){
                            // Cloud entries are converted to H264_DVR_FILE_DATA, so both result
                            // paths deliver the same element type.
                            fileResults.addAll((Collection<? extends T>) cloudMediaFilesBean.cloudMediaInfoToH264FileData());
                        }
                        if(listener!=null){
                            listener.onSearchResult(fileResults);
                        }
                    }
                }catch (Exception e){
                    // Parse and conversion errors are caught here, and so is an exception thrown
                    // by the listener's own onSearchResult, because the callback sits inside the
                    // try. Either way the listener is then called with null.
                    e.printStackTrace();
                    if(listener!=null)
                        listener.onSearchResult(null);
                }

                break;
        }
        // Any other message code is ignored.
        return 0;
    }

    @Override
    public boolean searchRecordByFile(String devid, SearchFileInfo searchInfo) {
        init();
        // A nonzero return means the request was accepted. The files arrive later in the 5101
        // case.
        return FunSDK.DevFindFile(sdkHandle,devid, G.ObjToBytes(searchInfo.getRecordFileInfo()),2000, 10000, 0)!=0?true:false;
    }

    @Override
    public boolean searchRecordByCloud(@NonNull String devid, @NonNull SearchFileInfo searchInfo) {
        // Both start and end times must be set. Month gets +1 because Calendar counts months from
        // zero.
        int[] dateBegin=new int[]{searchInfo.getStartTime().get(Calendar.YEAR),searchInfo.getStartTime().get(Calendar.MONTH)+1,searchInfo.getStartTime().get(Calendar.DATE),searchInfo.getStartTime().get(Calendar.HOUR_OF_DAY),searchInfo.getStartTime().get(Calendar.MINUTE),searchInfo.getStartTime().get(Calendar.SECOND)};
        int[] dateEnd=new int[]{searchInfo.getEndTime().get(Calendar.YEAR),searchInfo.getEndTime().get(Calendar.MONTH)+1,searchInfo.getEndTime().get(Calendar.DATE),searchInfo.getEndTime().get(Calendar.HOUR_OF_DAY),searchInfo.getEndTime().get(Calendar.MINUTE),searchInfo.getEndTime().get(Calendar.SECOND)};

        // Only a negative return counts as a failed request. Its reply is handled by the 6203
        // case.
        int result=CloudDirectory.SearchMediaByTime(sdkHandle, devid, searchInfo.getChnId(),"", FunSDK.ToTimeType(dateBegin),FunSDK.ToTimeType(dateEnd), 0);
        return result>=0;
    }

    @Override
    public boolean searchRecordByShortVideo(@NonNull String devid, @NonNull SearchFileInfo searchInfo) {
        int[] dateBegin=new int[]{searchInfo.getStartTime().get(Calendar.YEAR),searchInfo.getStartTime().get(Calendar.MONTH)+1,searchInfo.getStartTime().get(Calendar.DATE),searchInfo.getStartTime().get(Calendar.HOUR_OF_DAY),searchInfo.getStartTime().get(Calendar.MINUTE),searchInfo.getStartTime().get(Calendar.SECOND)};
        int[] dateEnd=new int[]{searchInfo.getEndTime().get(Calendar.YEAR),searchInfo.getEndTime().get(Calendar.MONTH)+1,searchInfo.getEndTime().get(Calendar.DATE),searchInfo.getEndTime().get(Calendar.HOUR_OF_DAY),searchInfo.getEndTime().get(Calendar.MINUTE),searchInfo.getEndTime().get(Calendar.SECOND)};
        // This is the same time-range search as the cloud one, sent through the V2 call with the
        // short-video query type.
        int result=CloudDirectory.SearchMediaByTimeV2(sdkHandle, devid, searchInfo.getChnId(), "",
                FunSDK.ToTimeType(dateBegin),
                FunSDK.ToTimeType(dateEnd),
                shortVideoQuery,0 , 0);
        return result>=0;
    }

    @Override
    public boolean searchPictureByFile(@NonNull @NotNull String devid, @NonNull @NotNull SearchFileInfo searchInfo) {
        init();
        // This is the same request as searchRecordByFile, but sent with the picture file
        // description.
        return FunSDK.DevFindFile(sdkHandle,devid, G.ObjToBytes(searchInfo.getPictureFileInfo()),2000, 10000, 0)!=0?true:false;
    }
}
