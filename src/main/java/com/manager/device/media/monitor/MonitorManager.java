/*
 * Plays a device's live stream and runs two-way talk on top of the shared media player base. Live
 * play and raw stream capture both keep their FunSDK handle in playerAttribute, and a handle of 0
 * means nothing is open. Talk calls go through one TalkManager that is only created on the first
 * talk call given a non-null context, and any decibel listener set beforehand is attached at that
 * moment. SDK messages reach OnFunSDKResult, which updates play state or notifies a save listener
 * before handing the message to the base class.
 */
package com.manager.device.media.monitor;

import android.content.Context;
import android.os.Message;
import android.view.ViewGroup;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.manager.device.media.MediaManager;
import com.manager.device.media.TalkManager;
import com.manager.device.media.attribute.PlayerAttribute;
import com.manager.device.media.audio.OnAudioDecibelListener;

import java.io.File;

/**
 * 监视器管理器
 * <p>
 * 管理、实现实时监视、对讲等功能 <br>
 */
public class MonitorManager extends MediaManager implements
        MonitorManagerInterface {

    /**
     * Stays null until a talk method runs with a non-null context; uploadTalk,
     * stopTalkByHalfDuplex, stopTalkByDoubleDirection and destroyTalk do nothing while it is null.
     */
    private TalkManager talkManager;
    /**
     * When null or empty, message 5517 requests no thumbnail; set by either thumbnail setter, the
     * later call winning.
     */
    private String saveThumbnailFileName;
    /**
     * Only handed to TalkManager when that manager is created, so it must be set before the first
     * talk call to take effect.
     */
    private OnAudioDecibelListener audioDecibelListener;

    public MonitorManager(ViewGroup viewGroup, PlayerAttribute playerAttribute) {
        super(viewGroup, playerAttribute);
    }

    /**
     * 确保 TalkManager已经初始化
     */
    private void ensureTalkManager(Context context) {
        // With a null context no manager is created, and every caller's own null check then skips
        // the talk action.
        if (talkManager == null && context != null) {
            talkManager = new TalkManager(context, getDevId(), this);
            if (audioDecibelListener != null) {
                talkManager.setAudioDecibelListener(audioDecibelListener);
            }
        }
    }

    /**
     * 启动实时监视，已在播放时则继续播放
     */
    @Override
    public void startMonitor() {
        super.start();
        if (playerAttribute != null) {
            // A handle of 0 means no stream is open, so a new one is created; otherwise the
            // existing handle is resumed, so repeated calls never open a second stream.
            if (playerAttribute.getPlayHandle() == 0) {
                int handle = FunSDK.MediaRealPlay(sdkUserId,
                        playerAttribute.getDevId(),
                        playerAttribute.getChnnel(),
                        playerAttribute.getStreamType(),
                        videoView, 0);
                //根据显示模式设置解码参数
                if (playMode == 1) {
                    FunSDK.SetIntAttr(handle, 10015, 0);
                    FunSDK.SetIntAttr(handle, 10014, sdkUserId);
                } else if (playMode == 2) {
                    FunSDK.SetIntAttr(handle, 10016, sdkUserId);
                } else {
                    FunSDK.SetIntAttr(handle, 10015, 1);
                }
                FunSDK.SetIntAttr(handle, 10012, 100);
                // Storing the handle makes later calls take the resume branch and makes
                // startGetRealTimeStream skip, since both share this handle.
                playerAttribute.setPlayHandle(handle);
            } else {
                //继续播放实时流
                FunSDK.MediaPause(playerAttribute.getPlayHandle(), 0, 0);
                setPlayState(PlayerAttribute.E_STATE_PlAY);
            }
        }
    }

    /********************************* 半双工模式 *****************************/

    /**
     * 半双工对讲<br>
     * 开启对讲前先关闭声音
     *
     * @param context 上下文
     */
    @Override
    public void startTalkByHalfDuplex(Context context) {
        ensureTalkManager(context);
        // Sound is closed even when no TalkManager could be created, for example with a null
        // context.
        closeVoiceBySound();
        if (talkManager != null) {
            talkManager.startTalkByHalfDuplex();
        }
    }

    /**
     * 半双工模式下：结束对讲
     */
    @Override
    public void stopTalkByHalfDuplex() {
        if (playerAttribute != null) {
            // Only the sound flag in the attribute is set here; no SDK sound call is made by this
            // method.
            playerAttribute.setSound(true);
        }

        if (talkManager != null) {
            talkManager.stopTalkByHalfDuplex();
        }
    }

    /**
     * 上传语音
     *
     * @param isUpload 是否上传语音进行对讲
     */
    @Override
    public void uploadTalk(boolean isUpload) {
        if (talkManager != null) {
            talkManager.uploadTalk(isUpload);
        }
    }

    /********************************* 全双工模式 *****************************/
    /**
     * 开启双工对讲
     *
     * @param context 上下文
     * @param isOpenSound  是否打开声音
     */
    @Override
    public void startTalkByDoubleDirection(Context context, boolean isOpenSound) {
        ensureTalkManager(context);
        //开启对讲
        if (talkManager != null) {
            talkManager.startTalkByDoubleDirection(isOpenSound);
        }
    }

    /**
     * 双向对讲 关闭对讲
     */
    @Override
    public void stopTalkByDoubleDirection() {
        if (talkManager != null) {
            talkManager.stopTalkByDoubleDirection();
        }
    }

    /**
     * 双工模式下打开设备声音
     *
     * @param context         上下文
     * @param isOpenDeviceSound 是否打开设备声音
     */
    @Override
    public void doubleDirectionSound(Context context, boolean isOpenDeviceSound) {
        ensureTalkManager(context);
        if (talkManager != null) {
            if (playerAttribute != null) {
                playerAttribute.setSound(isOpenDeviceSound);
            }

            // The boolean becomes a volume: true gives 100, false gives 0.
            talkManager.doubleDirectionSound(isOpenDeviceSound ? 100 : 0);
        }
    }

    /**
     * 双工模式下上传语音
     *
     * @param context   上下文
     * @param isUpload 是否上传语音
     */
    @Override
    public void doubleDirectionUploadTalk(Context context, boolean isUpload) {
        ensureTalkManager(context);
        if (talkManager != null) {
            // Same upload call as the half-duplex uploadTalk, but this path first creates the
            // TalkManager if needed.
            talkManager.uploadTalk(isUpload);
        }
    }

    /**
     * 释放对讲
     */
    @Override
    public void destroyTalk() {
        if (talkManager != null) {
            // The talk thread is stopped before the stop command is sent; the manager is kept, so
            // a later talk call reuses the same instance.
            talkManager.stopTalkThread();
            talkManager.sendStopTalkCommand();
        }
    }

    @Override
    public void setSaveThumbnailFileName(String saveThumbnailFileName) {
        this.saveThumbnailFileName = saveThumbnailFileName;
    }

    @Override
    public void setSaveThumbnailPath(String saveThumbnailPath) {
        // Builds "<path>/<devId>_<channel>.jpg", e.g. path "/x", device "abc", channel 2 gives
        // "/x/abc_2.jpg"; playerAttribute must be non-null here.
        this.saveThumbnailFileName = saveThumbnailPath + File.separator + playerAttribute.getDevId() + "_" + playerAttribute.getChnnel() + ".jpg";
    }

    /**
     * 保存实时流到文件
     */
    @Override
    public void saveRealTimeStream(String devId, int channel, int streamType,
                                   String filePath, int seq) {
        // Passes straight to the SDK and does not touch the stored play handle.
        FunSDK.DevSaveRealTimeStream(sdkUserId, devId, channel, streamType,
                filePath, seq);
    }

    /**
     * 开始获取实时流 <br>
     * 使用完后应调用 {@link #closeGetRealTimeStream()} 关闭
     */
    @Override
    public void startGetRealTimeStream() {
        // Opens only when no handle exists, so it does nothing while live monitoring holds a
        // handle.
        if (playerAttribute != null && playerAttribute.getPlayHandle() == 0) {
            int handle = FunSDK.DevReturnRealStream(sdkUserId,
                                                    playerAttribute.getDevId(),
                                                    playerAttribute.getChnnel(),
                                                    playerAttribute.getStreamType(), 0);
            playerAttribute.setPlayHandle(handle);
        }
    }

    /**
     * 关闭获取实时流 <br>
     */
    @Override
    public void closeGetRealTimeStream() {
        if (playerAttribute != null && playerAttribute.getPlayHandle() != 0) {
            FunSDK.DevCloseReturnRealStream(playerAttribute.getPlayHandle());
            // Resetting to 0 lets startGetRealTimeStream or startMonitor open a new handle
            // afterwards.
            playerAttribute.setPlayHandle(0);
            setPlayState(PlayerAttribute.E_STATE_STOP);
        }
    }


    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
        case 5537:
            setPlayState(PlayerAttribute.E_STATE_BUFFER);
            break;
        case 5517:
            // The thumbnail is taken from the handle that sent the message, then control falls
            // through to the 5528 case.
            if (!StringUtils.isStringNULL(saveThumbnailFileName)) {
                FunSDK.MediaGetThumbnail(msgContent.sender, saveThumbnailFileName, -1);
            }
            //继续通知开始保存
        case 5528:
            // The save callbacks fire only when the registered listener implements
            // OnSaveRealStreamDataListener.
            if (null != mediaListener && mediaListener instanceof OnSaveRealStreamDataListener) {
                ((OnSaveRealStreamDataListener) mediaListener).onStartSave();
            }
            break;
        case 5529:
            if (null != mediaListener && mediaListener instanceof OnSaveRealStreamDataListener) {
                //保存字节大小
                ((OnSaveRealStreamDataListener) mediaListener).onSaveFileSize(msg.arg1);
            }
            break;
        default:
            break;
        }
        // Every message, handled here or not, is also passed to the base class, whose result is
        // returned.
        return super.OnFunSDKResult(msg, msgContent);
    }


    /**
     * 音频分贝回调监听
     */
    public void setOnAudioDecibelListener(OnAudioDecibelListener listener) {
        this.audioDecibelListener = listener;
    }

}
