/*
 * Binds one FunSDK play session to a video surface placed in a caller-supplied container, and
 * turns the SDK's result messages into play-state changes and listener calls. The constructor
 * registers this object with FunSDK and keeps the returned user id. setPlayHandleAndPlay then
 * binds a started handle to videoView, and OnFunSDKResult updates playerAttribute, which holds the
 * handle, state, record flag, video size and temp paths that the other methods read. The surface
 * class follows the fisheye parameters: onFishFrame caches the frame per device id and, while
 * correction is on, may rebuild the view as GLSurfaceView20, VRSoftGLView or GL2JNIView and rebind
 * the handle. Recording can start a one-second timer that reports elapsed seconds on the main
 * thread; stopRecord and stopPlay shut it down, and release unregisters the user and removes the
 * view.
 */
package com.manager.device.media;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.ATTR_WITH_HEITH;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.manager.db.DevDataCenter;
import com.manager.device.fisheye.FishEyeCorrectManager;
import com.manager.device.fisheye.FishEyeParams;
import com.manager.device.fisheye.FishEyeParamsCache;
import com.manager.device.fisheye.FishEyeVidType;
import com.manager.device.media.attribute.PlayerAttribute;
import com.utils.FileUtils;
import com.utils.MediaUtils;
import com.veldalio.dewarp.GL2JNIView;
import com.video.opengl.GLSurfaceView20;
import com.xm.ui.media.MultiWinView;
import com.xm.ui.media.OnPlayViewTouchListener;
import com.sytavel.vrsoft.VRSoftGLView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Generic over T, the attribute object that carries per-session state, and I, the listener;
 * optional sub-interfaces of OnMediaManagerListener get extra SDK messages, which OnFunSDKResult
 * routes to them through instanceof checks.
 */
public class MediaManager<T extends PlayerAttribute, I extends MediaManager.OnMediaManagerListener> implements MediaManagerInterface, IFunSDKResult, FishEyeCorrectManager.OnFishEyeCorrectListener, TalkManager.OnTalkButtonListener {
    // 监视
    public static final int PLAY_MONITOR = 0;
    // 设备回放
    public static final int PLAY_DEV_PLAYBACK = 1;
    // 云回放
    public static final int PLAY_CLOUD_PLAYBACK = 2;
    /**
     * Parent for videoView and any extend view; destroyPlay calls removeAllViews on it, so
     * children the caller added there are removed as well.
     */
    protected ViewGroup viewContainer;
    /**
     * Current render surface: null until start or initVideoView creates it, and null again after
     * destroyPlay. Its concrete class decides which shape, mount, touch and dewarp calls have any
     * effect.
     */
    protected SurfaceView videoView;
    protected T playerAttribute;
    protected I mediaListener;
    /**
     * Id from FunSDK.RegUser for this object; each bound handle receives it through SetIntAttr,
     * and release passes it to UnRegUser.
     */
    protected int sdkUserId;
    /**
     * 播放模式 监视回放、录像回放、相册回放<br/>
     * video->MediaManager.PLAY_MONITOR<br/>
     * dev_playback->MediaManager.PLAY_DEV_PLAYBACK<br/>
     * cloud->MediaManager.PLAY_CLOUD_PLAYBACK
     */
    protected int playMode = 0;

    /**
     * When true, a successful snapshot whose name ends in .jpg is also handed to
     * MediaUtils.saveImage in the 5507 branch.
     */
    private boolean saveToAlbum;
    /**
     * Defaults to true, so fisheye frames reported through onFishFrame reshape the view unless a
     * caller turns this off.
     */
    private boolean correctFishEye = true;
    /**
     * Params the current view was built for; it starts as GENERAL_VIDEO, so the first
     * initVideoView makes a GLSurfaceView20, and setFishEyeParams compares new params against it
     * to decide whether the view must change.
     */
    private FishEyeParams fishEyeParams;
    /**
     * Monitor held while the record flag and the SDK record call change together in startRecord
     * and stopRecord.
     */
    private byte[] recordLock = new byte[1];
    /**
     * Read only when recording starts: a listener set afterwards gets no timer for the recording
     * already running.
     */
    private OnRecordClipTimingListener clipTimingListener;

    /**
     * Single-thread scheduler for TimingTask; startTimingTask makes a new one per recording, and
     * stopTimingTask shuts it down and sets it to null.
     */
    private ScheduledExecutorService timingExecutor;
    /**
     * Last scheduled task; stopTimingTask checks it together with the executor but does not clear
     * it.
     */
    private TimingTask timingTask;

    /**
     * Seconds counted for the current clip; set to 0 on start and stop, and incremented by the
     * tick posted to the main looper.
     */
    private int timingCount;

    /**
     * The overlay added by addExtendView, kept so that the same group is not added twice in a row.
     */
    private ViewGroup extendView;

    /**
     * Handed to each GLSurfaceView20 created after it is set; a view that already exists keeps the
     * listener it was built with.
     */
    private OnPlayViewTouchListener playViewTouchListener;
    /**
     * Taken from a MultiWinView container in the constructor and passed to every new surface, so
     * window gestures keep working after the view is rebuilt.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener;

    /**
     * Registers with FunSDK at once, so SDK callbacks can reach this object before any view
     * exists; no surface is created here, only the default fisheye params.
     */
    public MediaManager(ViewGroup group, T attribute) {
        this.viewContainer = group;
        this.playerAttribute = attribute;
        this.sdkUserId = FunSDK.RegUser(this);
        fishEyeParams = new FishEyeParams(FishEyeVidType.GENERAL_VIDEO);

        // With a MultiWinView container, each layout change re-fits the video to the new container
        // size via updateVideoLayout.
        if (group instanceof MultiWinView) {
            ((MultiWinView) group).setOnLayoutChangeListener(new MultiWinView.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(int width, int height) {
                    updateVideoLayout();
                }
            });

            gestureListener = ((MultiWinView) group).getWndGestureDetector();
        }
    }

    /**
     * Does nothing before a surface exists. Full screen stretches the surface to MATCH_PARENT in
     * both directions; otherwise it is fitted inside the container at the stored width/height
     * scale.
     */
    private void updateVideoLayout() {
        if (videoView == null) {
            return;
        }
        if (playerAttribute.isVideoFullScreen()) {
            ViewGroup.LayoutParams params = videoView.getLayoutParams();
            if (params != null) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                videoView.setLayoutParams(params);
                videoView.requestLayout();
            }
        } else {
            changeVideoRatio(playerAttribute.getVideoScale());
        }
    }

    public void setOnMediaManagerListener(I listener) {
        this.mediaListener = listener;
    }

    /**
     * 取消注册用户，暂停播放等一些列操作
     */
    @Override
    public void release() {
        // The user id is unregistered only when an attribute is present. destroyPlay runs in
        // either case, and the listener is dropped last, so the stop state set during destroyPlay
        // still reaches it.
        if (playerAttribute != null) {
            FunSDK.UnRegUser(sdkUserId);
        }
        destroyPlay();
        mediaListener = null;
    }

    /**
     * 设置通道号
     *
     * @param chnId 通道号
     */
    @Override
    public MediaManager setChnId(int chnId) {
        if (playerAttribute != null) {
            playerAttribute.setChnnel(chnId);
        }
        return this;
    }

    /**
     * 设置码流类型
     *
     * @param streamType 码流类型
     */
    @Override
    public MediaManager setStreamType(int streamType) {
        if (playerAttribute != null) {
            playerAttribute.setStreamType(streamType);
        }
        return this;
    }

    @Override
    public int getStreamType() {
        if (playerAttribute != null) {
            return playerAttribute.getStreamType();
        }
        return 0;
    }

    /**
     * 设置设备ID号
     *
     * @param devId 设备ID
     */
    @Override
    public void setDevId(String devId) {
        if (playerAttribute != null) {
            playerAttribute.setDevId(devId);
        }
    }

    @Override
    public String getDevId() {
        if (playerAttribute != null) {
            return playerAttribute.getDevId();
        }
        return null;
    }

    @Override
    public int getDevType() {
        if (playerAttribute != null) {
            // Looks the type up in DevDataCenter by the attribute's device id; returns 0 when
            // there is no attribute.
            return DevDataCenter.getInstance().getDevType(playerAttribute.getDevId());
        }
        return 0;
    }

    /**
     * 获取当前视频播放状态如成功，失败等
     *
     * @return 播放状态
     */
    @Override
    public int getPlayState() {
        if (playerAttribute != null) {
            return playerAttribute.getPlayState();
        }
        // Without an attribute the state is reported as E_STATE_UNINIT.
        return PlayerAttribute.E_STATE_UNINIT;
    }

    @Override
    public int getVideoMode() {
        if (playerAttribute != null) {
            return playerAttribute.getVideoMode();
        }
        return 0;
    }

    @Override
    public void setShape(int shape) {
        // Shape, mount and doorbell wall mode exist only on VRSoftGLView; on any other surface
        // these setters do nothing and the getters return 0 or false.
        if (videoView instanceof VRSoftGLView) {
            ((VRSoftGLView) videoView).setShape(shape);
        }
    }

    @Override
    public int getShape() {
        if (videoView instanceof VRSoftGLView) {
            return ((VRSoftGLView) videoView).getShape();
        }
        return 0;
    }

    @Override
    public void setMount(int mount) {
        if (videoView instanceof VRSoftGLView) {
            ((VRSoftGLView) videoView).setCameraMount(mount);
        }
    }

    @Override
    public int getMount() {
        if (videoView instanceof VRSoftGLView) {
            return ((VRSoftGLView) videoView).getCameraMount();
        }
        return 0;
    }

    @Override
    public void setDoorBellWallMode(boolean mode) {
        if (videoView instanceof VRSoftGLView) {
            ((VRSoftGLView) videoView).setDoorBellWallMode(mode);
        }
    }

    @Override
    public boolean isDoorBellWallMode() {
        if (videoView instanceof VRSoftGLView) {
            return ((VRSoftGLView) videoView).isDoorBellWallMode();
        }
        return false;
    }

    /**
     * 暂停播放
     */
    @Override
    public void pausePlay() {
        // Skipped when no handle is set, so the state moves to pause only when the SDK was
        // actually asked to pause.
        if (playerAttribute != null && playerAttribute.getPlayHandle() != 0) {
            FunSDK.MediaPause(playerAttribute.getPlayHandle(), 1/* 暂停 */, 0);
            setPlayState(PlayerAttribute.E_STATE_PAUSE);
        }
    }

    /**
     * 暂停后重新刷新播放
     */
    @Override
    public void rePlay() {
        // Same guard as pausePlay; the state goes to play right away instead of waiting for an SDK
        // message.
        if (playerAttribute != null && playerAttribute.getPlayHandle() != 0) {
            FunSDK.MediaPause(playerAttribute.getPlayHandle(), 0/* 重新播放 */, 0);
            setPlayState(PlayerAttribute.E_STATE_PlAY);
        }
    }

    /**
     * 初始化播放视图
     */
    protected void start() {
        // Creates the surface only once and later calls keep the current view;
        // setPlayHandleAndPlay also calls this after MediaSetPlayView fails.
        if (videoView == null) {
            initVideoView();
        }
    }

    /**
     * 停止播放
     */
    @Override
    public void stopPlay() {
        // The handle is zeroed after MediaStop so a second call does not stop it again. The record
        // flag and the clip timer are cleared with it because recording belongs to that handle.
        if (playerAttribute != null && playerAttribute.getPlayHandle() != 0) {
            FunSDK.MediaStop(playerAttribute.getPlayHandle());
            playerAttribute.setPlayHandle(0);
            playerAttribute.setRecord(false);
            stopTimingTask();
        }
        // Runs even when there is no handle; setPlayState notifies the listener only if the state
        // actually changes.
        setPlayState(PlayerAttribute.E_STATE_STOP);
    }

    /**
     * 视频停止播放并移除布局
     */
    @Override
    public void destroyPlay() {
        // Stops first, so the handle is released before its surface is cleaned up and removed.
        stopPlay();

        if (videoView != null) {
            // Only GLSurfaceView20 gets cleanUp; the other surface classes are just removed along
            // with the container's children.
            if (videoView instanceof GLSurfaceView20) {
                ((GLSurfaceView20) videoView).cleanUp();
            }
        }
        if (viewContainer != null) {
            // Because every child goes, the tracked extend view is cleared below as well.
            viewContainer.removeAllViews();
        }
        videoView = null;
        extendView = null;
    }

    /**
     * 播放成功后再设置播放
     *
     * @param handle 播放句柄
     */
    @Override
    public int setPlayHandleAndPlay(int handle) {
        // A zero handle is ignored. On a bind failure the handle is stopped and start runs again;
        // on success the handle is configured and the state set to 0. The method returns 0 in all
        // cases, so callers learn the outcome from the play state and later SDK messages.
        if (handle != 0) {
            playerAttribute.setPlayHandle(handle);
            int ret = FunSDK.MediaSetPlayView(handle, videoView, 0);
            if (ret < 0) {
                FunSDK.MediaStop(handle);
                start();
            } else {
                // The first attribute hands this object's SDK user id to the handle; the ids and
                // values here are passed to the SDK as they stand.
                FunSDK.SetIntAttr(handle, 10020, sdkUserId);
                FunSDK.SetIntAttr(handle, 10015, 1);
                FunSDK.SetIntAttr(handle, 10012, 100);
                FunSDK.GetIntAttr(handle, 10021);
                setPlayState(0);
            }
        }

        return 0;
    }

    @Override
    public String capture(String path) {
        if (playerAttribute != null) {
            if (playerAttribute.getPlayHandle() != 0) {
                // Returns null without a handle or while buffering. The name joins a
                // yyyyMMddHHmmss timestamp with System.currentTimeMillis(), and the returned path
                // is only where the SDK is asked to write: success or failure arrives later as
                // message 5507.
                if (playerAttribute.getPlayState() != PlayerAttribute.E_STATE_BUFFER) {
                    String sysFormetFileName = new SimpleDateFormat("yyyyMMddHHmmss")
                            .format(new Date());
                    String imgFileName = sysFormetFileName + System.currentTimeMillis();

                    String outFileName = null;
                    SDK_FishEyeFrame frame = FishEyeParamsCache.getInstance().getFishFrame
                            (playerAttribute.getDevId());
                    // A cached fisheye frame of type 180VR or 360VR gives a .fyuv name instead of
                    // .jpg, so the album step in the 5507 branch, which only takes .jpg names,
                    // skips those snapshots.
                    if (frame != null) {
                        FishEyeParams fishEyeParams = new FishEyeParams(frame);
                        if (fishEyeParams.getVidType() == FishEyeVidType.FISHEYE_180VR
                                || fishEyeParams.getVidType() == FishEyeVidType.FISHEYE_360VR) {
                            outFileName = path + File.separator + imgFileName + ".fyuv";
                        } else {
                            outFileName = path + File.separator + imgFileName + ".jpg";
                        }
                    } else {
                        outFileName = path + File.separator + imgFileName + ".jpg";
                    }

                    outFileName = FileUtils.filePathFormat(outFileName);
                    playerAttribute.setTempSaveImagePath(outFileName);
                    FunSDK.MediaSnapImage(playerAttribute.getPlayHandle(), outFileName, 0);
                    return outFileName;
                }
            }
        }
        return null;
    }

    /**
     * 开始录像
     *
     * @return true成功，false失败
     */
    @Override
    public boolean startRecord(String path) {
        if (playerAttribute == null) {
            return false;
        }
        // Starts only from E_STATE_PlAY while not already recording; otherwise returns false. The
        // flag is set before MediaStartRecord, and true is returned once the call is made, without
        // checking an SDK result.
        if (playerAttribute.getPlayState() == PlayerAttribute.E_STATE_PlAY && !playerAttribute.isRecord()) {
            synchronized (recordLock) {
                playerAttribute.setRecord(true);
                String sysFormetFileName = new SimpleDateFormat("yyyyMMddHHmmss")
                        .format(new Date());
                // The file name has second resolution, for example a stamp of 14 digits followed
                // by .mp4, placed in the given folder.
                playerAttribute.setTempSaveVideoPath(path + File.separator + sysFormetFileName +
                        ".mp4");
                FunSDK.MediaStartRecord(playerAttribute.getPlayHandle(), playerAttribute
                        .getTempSaveVideoPath(), 0);

                // The clip timer runs only when a clip timing listener was set before this call.
                if (clipTimingListener != null) {
                    startTimingTask();
                }
            }

            return true;
        }
        return false;
    }

    /**
     * 停止录像
     */
    @Override
    public String stopRecord() {
        // The timer is stopped even when nothing is being recorded. Returns the path chosen in
        // startRecord, or null if not recording; the 5506 branch later scans that path and reports
        // E_STATE_SAVE_RECORD_FILE_S.
        stopTimingTask();
        if (playerAttribute != null && playerAttribute.isRecord()) {
            synchronized (recordLock) {
                FunSDK.MediaStopRecord(playerAttribute.getPlayHandle(), 0);
                playerAttribute.setRecord(false);
            }
            return playerAttribute.getTempSaveVideoPath();
        }
        return null;
    }

    /**
     * 判断是否正在录像
     *
     * @return true - 正在录像<br>
     * false- 没在录像
     */
    @Override
    public boolean isRecord() {
        // Unlike most accessors here there is no null check, so an attribute must be set.
        return playerAttribute.isRecord();
    }

    /**
     * 打开声音
     */
    @Override
    public void openVoiceBySound() {
        if (playerAttribute != null) {
            playerAttribute.setSound(true);
        }
        // The handle is read outside the null check above, so an attribute must be set; 100 is
        // passed here and 0 in closeVoiceBySound.
        FunSDK.MediaSetSound(playerAttribute.getPlayHandle(), 100, 0);
    }

    @Override
    public void closeVoiceBySound() {
        if (playerAttribute != null) {
            playerAttribute.setSound(false);
        }
        FunSDK.MediaSetSound(playerAttribute.getPlayHandle(), 0, 0);
    }

    @Override
    public void addExtendView(ViewGroup group) {
        // The same group in a row is skipped, but a different group is added on top without
        // removing the one added earlier.
        if (viewContainer != null && extendView != group) {
            extendView = group;
            viewContainer.addView(group, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void removeExtendView(ViewGroup group) {
        // Removes whichever group is passed, which need not be the tracked one, and then clears
        // the tracked reference.
        if (viewContainer != null && extendView != null) {
            viewContainer.removeView(group);
            extendView = null;
        }
    }

    @Override
    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    @Override
    public boolean isPressed() {
        return false;
    }

    @Override
    public void onUpdateUI() {

    }

    @Override
    public void onCreateLinkResult(int nResult) {

    }

    @Override
    public void onCloseTalkResult(int nResult) {

    }

    @Override
    public void onVoiceOperateResult(int nResult, int nChnnel) {

    }

    @Override
    public void setTouchable(boolean touchable) {
        // Only a VRSoftGLView takes this flag; other surfaces ignore it.
        if (videoView != null) {
            if (videoView instanceof VRSoftGLView) {
                ((VRSoftGLView) videoView).setTouchable(touchable);
            }
        }
    }

    @Override
    public void saveImageToSysAlbum(boolean saveImageToSysAlbum) {
        this.saveToAlbum = saveImageToSysAlbum;
    }

    @Override
    public boolean isVideoFullScreen() {
        // No null check: requires an attribute, as does setVideoFullScreen.
        return playerAttribute.isVideoFullScreen();
    }

    @Override
    public void setVideoFullScreen(boolean fullScreen) {
        // The flag is stored first, because updateVideoLayout reads it to choose between
        // stretching and ratio fitting.
        playerAttribute.setVideoFullScreen(fullScreen);
        updateVideoLayout();
    }

    /**
     * 消息回调，arg1 < 0 表示失败
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Every message is first passed raw to an OnMediaManagerExListener, then handled by id.
        // Failure branches report onFailed and return early, and every path returns 0.
        if (mediaListener != null) {
            if (mediaListener instanceof OnMediaManagerExListener) {
                ((OnMediaManagerExListener) mediaListener).OnFunSDKResult(playerAttribute, msg, ex);
            }
        }
        switch (msg.what) {
            // A negative result stops the play first, so the listener hears the stop state and
            // then onFailed with the message id and error code.
            case 5501:
                if (msg.arg1 < 0) {
                    stopPlay();
                    if (mediaListener != null) {
                        mediaListener.onFailed(playerAttribute, msg.what, msg.arg1);
                    }
                }
                return 0;
            case 5502:
                setPlayState(PlayerAttribute.E_STATE_STOP);
                break;
            // Only arg2 equal to 2 is treated as a pause; any other value leaves the state as it
            // is.
            case 5503:
                if (msg.arg2 == 2) {
                    setPlayState(PlayerAttribute.E_STATE_PAUSE);
                }
                break;
            case 5505:
                if (msg.arg1 < 0) {
                    if (mediaListener != null) {
                        mediaListener.onFailed(playerAttribute, msg.what, msg.arg1);
                    }
                    return 0;
                }
                break;
            // On success the media scanner is asked to index the temp video path, so the clip
            // shows up in the device's media library, and then the saved-record state is reported.
            case 5506:
                if (msg.arg1 < 0) {
                    if (mediaListener != null) {
                        mediaListener.onFailed(playerAttribute, msg.what, msg.arg1);
                    }
                    return 0;
                }
                if (videoView != null && videoView.getContext() != null) {
                    videoView.getContext().sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://" + playerAttribute.getTempSaveVideoPath())));
                }
                if (mediaListener != null) {
                    mediaListener.onMediaPlayState(playerAttribute, PlayerAttribute.E_STATE_SAVE_RECORD_FILE_S);
                }
                break;
            // Messages with seq -1 are skipped completely, including failures.
            case 5507:
                if (ex.seq == -1) {
                    break;
                }
                if (msg.arg1 < 0) {
                    if (mediaListener != null) {
                        mediaListener.onFailed(playerAttribute, msg.what, msg.arg1);
                    }
                    return 0;
                }
                // 截图保存到系统相册
                if (saveToAlbum && ex.str != null && ex.str.endsWith(".jpg") && videoView != null) {
                    MediaUtils.getInstance(videoView.getContext()).saveImage(ex.str);
                }
                if (mediaListener != null) {
                    mediaListener.onMediaPlayState(playerAttribute, PlayerAttribute.E_STATE_SAVE_PIC_FILE_S);
                }
                break;
            // With error -11301 the play is stopped and onFailed is called; if no listener is set,
            // control continues into the parsing below.
            case 5508:
                if (msg.arg1 == -11301) {
                    stopPlay();
                    if (mediaListener != null) {
                        mediaListener.onFailed(playerAttribute, msg.what, msg.arg1);
                        break;
                    }
                }
                // ex.str must hold exactly two ';'-separated parts, the second as key=value, with
                // a value that parses as a long. For example "t;x=2048" gives time "t" and size
                // "2048", which FormetFileSize formats before "/S" is added; any other part count
                // is ignored.
                String[] parts = ex.str.split(";");
                if (parts.length == 2) {
                    String time = parts[0];
                    int position = parts[1].indexOf("=");
                    String size = parts[1].substring(position + 1, parts[1].length());
                    // 判断是否已获取到参数
                    boolean isFish = FishEyeParamsCache.getInstance().getFishFrame
                            (playerAttribute
                                    .getDevId()) != null ? true : false;
                    if (mediaListener != null) {
                        // In the order of the interface, the first part goes in as time and the
                        // formatted size plus "/S" goes in as rate.
                        mediaListener.onShowRateAndTime(playerAttribute, isFish, time, FileUtils
                                .FormetFileSize(Long.parseLong(size)) + "/S");
                    }
                }
                break;
            // The handle is stopped and the state set to stop, without a call to onFailed.
            case 5509:
                stopPlay();
                break;
            case 5513:
                setPlayState(PlayerAttribute.E_STATE_MEDIA_DISCONNECT);
                break;
            case 5514:
                setPlayState(PlayerAttribute.E_STATE_READY_PLAY);
                break;
            case 5516:
                setPlayState(PlayerAttribute.E_STATE_BUFFER);
                break;
            // Enters the play state, then reads an 8-byte width/height struct from the handle.
            // Only when both are non-zero are size, scale and layout updated and onVideoBufferEnd
            // called; for example 1920x1080 stores scale 1.777…, and a zero dimension skips the
            // buffer-end callback.
            case 5517:
                setPlayState(PlayerAttribute.E_STATE_PlAY);
                // 获取视频宽高
                byte[] value = new byte[8];
                ATTR_WITH_HEITH wh = new ATTR_WITH_HEITH();
                FunSDK.GetAttr(playerAttribute.getPlayHandle(), 10008, value);
                G.BytesToObj(wh, value);
                if (wh.st_0_width != 0 && wh.st_1_height != 0) {
                    playerAttribute.setVideoWidth(wh.st_0_width);
                    playerAttribute.setVideoHeight(wh.st_1_height);
                    playerAttribute.setVideoScale(((float) wh.st_0_width) / wh.st_1_height);
                    updateVideoLayout();

                    if (mediaListener != null) {
                        mediaListener.onVideoBufferEnd(playerAttribute, ex);
                    }
                }
                break;
            // Reaches only an OnMediaManagerYUVListener, with msg.arg2 as format and ex.arg3 as
            // frame count.
            case 5524:
                if (mediaListener != null) {
                    if (mediaListener instanceof OnMediaManagerYUVListener) {
                        ((OnMediaManagerYUVListener) mediaListener).onResultYUVData(playerAttribute,
                                msg.arg2, ex.arg3, ex.pData);
                    }
                }
                break;
            case 5525:
                if (mediaListener != null) {
                    mediaListener.onMediaPlayState(playerAttribute, PlayerAttribute.E_STATE_SET_PLAY_VIEW);
                }
                break;
            // Frames with arg2 equal to 8 are skipped; the rest go to FishEyeCorrectManager, which
            // is given this object as its listener, and that listener's callback here is
            // onFishFrame.
            case 5526:
                if (msg.arg2 != 8) {
                    FishEyeCorrectManager.getInstance(this).fishEyeCorrect
                            (playerAttribute.getDevId(), ex.pData, msg.arg2);
                }
                break;
            // The media interface is checked first, so a listener implementing both original-data
            // interfaces receives each message only once, through the first.
            case 5533:
                if (mediaListener != null) {
                    if (mediaListener instanceof OnMediaOriginalDataListener) {
                        ((OnMediaOriginalDataListener) mediaListener).onOrignalData
                                (playerAttribute, msg.arg2, ex.arg3, ex.pData, msg.arg1, ex.str);
                    } else if (mediaListener instanceof OnRecordOriginalDataListener) {
                        ((OnRecordOriginalDataListener) mediaListener).onOrignalData
                                (playerAttribute, msg.arg2, ex.arg3, ex.pData, msg.arg1, ex.str);
                    }
                }
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Relies on the layout params set when createVideoView added the surface to the container.
     */
    public void changeVideoSize(int width, int height) {
        if (videoView != null) {
            ViewGroup.LayoutParams params = videoView.getLayoutParams();
            params.width = width;
            params.height = height;
            videoView.setLayoutParams(params);
            videoView.requestLayout();
        }
    }

    /**
     * 改变View大小-- width固定，根据宽高比变化高度
     *
     * @param scale
     *            宽高比
     *
     * @param width
     *            View 宽度
     */
    public void changeVideoRatio(float scale, int width) {
        // A scale of zero or less leaves the size unchanged. For example scale 16/9 with width
        // 1080 gives height 607.
        if (scale > 0) {
            changeVideoSize(width, (int) (width / scale));
        }
    }

    /**
     * Letterboxes inside the container: if the container is wider than the scale, width becomes
     * height*scale, otherwise height becomes width/scale. For example 1200x600 at 16/9: 2.0 >
     * 1.78, so width becomes 1066 and height stays 600. Before layout both sizes are 0, the ratio
     * is NaN, and the size becomes 0x0; scale must be positive.
     */
    public void changeVideoRatio(float scale) {
        if (viewContainer == null) {
            return;
        }
        int width = viewContainer.getWidth();
        int height = viewContainer.getHeight();
        if (1f * width / height > scale) {
            width = (int) (height * scale);
        } else {
            height = (int) (width / scale);
        }
        changeVideoSize(width, height);
    }

    public float getVideoScale() {
        return playerAttribute.getVideoScale();
    }

    @Override
    public void onFishFrame(SDK_FishEyeFrame fishframe, int videoMode) {
        playerAttribute.setVideoMode(videoMode);
        if (fishframe != null) {
            SDK_FishEyeFrame cachedFrame = FishEyeParamsCache.getInstance().getFishFrame
                    (playerAttribute.getDevId());
            if (cachedFrame == null || !cachedFrame.equals(fishframe)) {
                FishEyeParamsCache.getInstance().setFishFrame(playerAttribute.getDevId(),
                        fishframe);
            }
            if (isNeedCorrectFishEye()) {
                handleFishFrame(fishframe);
            }
        }
    }

    public boolean isNeedCorrectFishEye() {
        return correctFishEye;
    }

    public void setNeedCorrectFishEye(boolean isNeedCorrectFishEye) {
        this.correctFishEye = isNeedCorrectFishEye;
    }

    /**
     * Exceptions from building the params or changing the view are printed and go no further.
     */
    protected void handleFishFrame(SDK_FishEyeFrame frame) {
        try {
            FishEyeParams fishEyeParams = new FishEyeParams(frame);

            applyFishEyeParams(fishEyeParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 不重新播放方式
    private boolean applyFishEyeParams(FishEyeParams fishEyeParams) {
        // Needs both an attribute and a surface; otherwise returns false and changes nothing. When
        // the view does not match, attribute 10015 is set to 0 around the change and back to 1
        // after the new surface is bound to the same handle.
        if (playerAttribute != null && videoView != null) {
            // 判断当前surfaceHolder是否与fishEyeParams相同
            if (!fishEyeParams.isSurfaceViewMatched(videoView)) {
                // 如需要更改显示对象，应暂停
                FunSDK.SetIntAttr(playerAttribute.getPlayHandle(), 10015, 0);
                setFishEyeParams(fishEyeParams);
                FunSDK.MediaSetPlayView(playerAttribute.getPlayHandle(), videoView, 0);
                FunSDK.SetIntAttr(playerAttribute.getPlayHandle(), 10015, 1);
            } else {
                setFishEyeParams(fishEyeParams);
            }
            return true;
        }
        return false;
    }

    private boolean setFishEyeParams(FishEyeParams fishEyeParams) {
        if (viewContainer == null) {
            return false;
        }
        // Equal params leave the current view in place. A change that the current view can show
        // only updates its dewarp params; any other change rebuilds the view, which the caller
        // then rebinds.
        if (!this.fishEyeParams.equals(fishEyeParams)) {
            this.fishEyeParams = fishEyeParams;
            if (!fishEyeParams.isSurfaceViewMatched(videoView)) {
                viewContainer.removeView(videoView);
                videoView = null;
            }
            if (videoView != null) {
                return setDewarpParams(fishEyeParams);
            } else {
                // initVideoView builds the new surface from the params stored just above and adds
                // it to the container.
                initVideoView();
            }
        }
        return true;
    }

    /**
     * fecParams stays null when the params have no offset. On GL2JNIView both fisheye types map to
     * FISHEYE_360VR and any other type to NO_DEWARP; on VRSoftGLView only the three general types
     * are set and other types are left as they are. Any other surface class returns false.
     */
    private boolean setDewarpParams(FishEyeParams fishEyeParams) {
        if (videoView instanceof GL2JNIView) {
            com.veldalio.dewarp.FecParams fecParams = null;
            if (fishEyeParams.hasOffset()) {
                fecParams = new com.veldalio.dewarp.FecParams(fishEyeParams.imageWidth,
                        fishEyeParams.imageHeight, fishEyeParams.xCenter, fishEyeParams.yCenter,
                        fishEyeParams.radius);
            }

            if (fishEyeParams.getVidType() == FishEyeVidType.GENERAL_180VR) {
                ((GL2JNIView) videoView).setFecParams(GL2JNIView.FecType.GENERAL_180VR, fecParams);
            } else if (fishEyeParams.getVidType() == FishEyeVidType.GENERAL_360VR) {
                ((GL2JNIView) videoView).setFecParams(GL2JNIView.FecType.GENERAL_360VR, fecParams);
            } else if (fishEyeParams.getVidType() == FishEyeVidType.FISHEYE_360VR || fishEyeParams
                    .getVidType() == FishEyeVidType.FISHEYE_180VR) {
                ((GL2JNIView) videoView).setFecParams(GL2JNIView.FecType.FISHEYE_360VR, fecParams);
            } else {
                ((GL2JNIView) videoView).setFecParams(GL2JNIView.FecType.NO_DEWARP, fecParams);
            }
            return true;
        } else if (videoView instanceof VRSoftGLView) {
            com.veldalio.dewarp.FecParams fecParams = null;
            if (fishEyeParams.hasOffset()) {
                fecParams = new com.veldalio.dewarp.FecParams(fishEyeParams.imageWidth,
                        fishEyeParams.imageHeight, fishEyeParams.xCenter, fishEyeParams.yCenter,
                        fishEyeParams.radius);
            }

            if (fishEyeParams.getVidType() == FishEyeVidType.GENERAL_180VR) {
                ((VRSoftGLView) videoView).setType(1);
                ((VRSoftGLView) videoView).setFecParams(GL2JNIView.FecType.GENERAL_180VR, fecParams);
            } else if (fishEyeParams.getVidType() == FishEyeVidType.GENERAL_360VR) {
                ((VRSoftGLView) videoView).setType(0);
                ((VRSoftGLView) videoView).setFecParams(GL2JNIView.FecType.GENERAL_360VR, fecParams);
            } else if (fishEyeParams.getVidType() == FishEyeVidType.GENERAL_DISTORTION) {
                ((VRSoftGLView) videoView).setType(3);
            }

            return true;
        }
        return false;
    }

    private void initVideoView() {
        // Null params or the UNSTEED type fall back to a plain GLSurfaceView20.
        if (fishEyeParams == null || fishEyeParams.getVidType() == FishEyeVidType.UNSTEED) {
            createVideoView(FishEyeVidType.GENERAL_VIDEO);
        } else {
            createVideoView(fishEyeParams.getVidType());
        }
    }

    /**
     * Plain video gets GLSurfaceView20, the general 180 and 360 types and distortion get
     * VRSoftGLView, and every other type gets GL2JNIView. Does nothing without a container.
     */
    private void createVideoView(FishEyeVidType videoType) {
        if (viewContainer == null) {
            return;
        }
        if (videoType == FishEyeVidType.GENERAL_VIDEO) {// 普通视频
            videoView = new GLSurfaceView20(viewContainer.getContext());
            ((GLSurfaceView20) videoView).setOnPlayViewTouchListener(playViewTouchListener);
            ((GLSurfaceView20) videoView).setGestureListener(gestureListener);
        } else if (videoType == FishEyeVidType.GENERAL_180VR || videoType == FishEyeVidType
                .GENERAL_360VR) {
            videoView = new VRSoftGLView(viewContainer.getContext());
            ((VRSoftGLView) videoView).setmGestureListener(gestureListener);
            setDewarpParams(fishEyeParams);
        } else if (videoType == FishEyeVidType.GENERAL_DISTORTION) {
            videoView = new VRSoftGLView(viewContainer.getContext());
            ((VRSoftGLView) videoView).setType(3);
            ((VRSoftGLView) videoView).setmGestureListener(gestureListener);
        } else {
            videoView = new GL2JNIView(viewContainer.getContext());
            applyFishEyeParams(fishEyeParams);
        }

        // Only the first SurfaceView child found is removed before the new surface is added.
        for (int i = 0, size = viewContainer.getChildCount(); i < size; i++) { // 避免重复添加
            View v = viewContainer.getChildAt(i);
            if (v instanceof SurfaceView) {
                viewContainer.removeView(v);
                break;
            }
        }

        // RelativeLayout, FrameLayout and LinearLayout each get their own params class, centred
        // and filling the parent; other containers use addView's default params.
        if (viewContainer instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout
                    .LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            viewContainer.addView(videoView, params);
        } else if (viewContainer instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            viewContainer.addView(videoView, params);
        } else if (viewContainer instanceof LinearLayout) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            viewContainer.addView(videoView, params);
        } else {
            viewContainer.addView(videoView);
        }
    }

    /**
     * The listener hears only real changes, so setting the same state twice notifies once.
     * Requires a non-null attribute.
     */
    protected void setPlayState(int playState) {
        if (playerAttribute.getPlayState() != playState) {
            playerAttribute.setPlayState(playState);
            if (mediaListener != null) {
                mediaListener.onMediaPlayState(playerAttribute, playState);
            }
        }
    }

    /**
     * Record-search listener; nothing in this class calls searchResult.
     */
    public interface OnRecordManagerListener extends OnMediaManagerListener {
        public void searchResult(PlayerAttribute fun, Object ex);
    }

    /**
     * Callbacks for saving a real-time stream; this class calls neither of them.
     */
    public interface OnSaveRealStreamDataListener extends OnMediaManagerListener {
        public void onStartSave();

        /**
         * 实时流录像保存文件大小
         */
        public void onSaveFileSize(int KB);
    }

    /**
     * Receives 5533 data and takes priority over OnRecordOriginalDataListener when a listener
     * implements both.
     */
    public interface OnMediaOriginalDataListener extends OnMediaManagerListener {
        public void onOrignalData(PlayerAttribute fun, int type, int length, byte[] data, int
                sample, String rs_time);
    }

    /**
     * Extends the record listener, so a record-side listener can receive 5533 data as well.
     */
    public interface OnRecordOriginalDataListener extends OnRecordManagerListener {
        public void onOrignalData(PlayerAttribute fun, int type, int length, byte[] data, int
                sample, String rs_time);
    }

    /**
     * Called for 5524 with msg.arg2 as format and ex.arg3 as frameCount.
     */
    public interface OnMediaManagerYUVListener extends OnMediaManagerListener {
        public void onResultYUVData(PlayerAttribute fun, int format, int frameCount, byte[] pData);
    }

    /**
     * Sees each SDK message before this class handles it by id.
     */
    public interface OnMediaManagerExListener extends OnMediaManagerListener {
        public void OnFunSDKResult(PlayerAttribute fun, Message msg, MsgContent ex);
    }

    /**
     * onMediaPlayState also carries save results, such as a saved record or picture file and the
     * set-play-view state, not only play states.
     */
    public interface OnMediaManagerListener {
        // 显示码率和时间戳
        public void onShowRateAndTime(PlayerAttribute fun, boolean isFishEyeData, String
                time, String rate);

        public void onMediaPlayState(PlayerAttribute fun, int state);

        // msg.arg1错误码error
        public void onFailed(PlayerAttribute fun, int msgId, int error);

        public void onVideoBufferEnd(PlayerAttribute fun, MsgContent ex);
    }

    /**
     * Forwards the event only to a VRSoftGLView; other surfaces do not get it.
     */
    public void setVRSoftGLViewTouchEvent(MotionEvent event) {
        if (videoView instanceof VRSoftGLView) {
            ((VRSoftGLView) videoView).onTouchEvent(event);
        }
    }

    public void setOnRecordClipTimingListener(OnRecordClipTimingListener clipTimingListener) {
        this.clipTimingListener = clipTimingListener;
    }

    /**
     * Stops any running timer first, then schedules ticks every 1000 ms starting one second from
     * now, so the first onTiming reports 1 about a second after recording starts.
     */
    private void startTimingTask() {
        stopTimingTask();
        timingTask = new TimingTask();
        timingExecutor = Executors.newScheduledThreadPool(1);
        timingExecutor.scheduleAtFixedRate(timingTask, 1000, 1000, TimeUnit.MILLISECONDS);

        timingCount = 0;
    }

    /**
     * Does nothing if no timer was ever started; otherwise the executor is shut down and the count
     * goes back to 0.
     */
    protected void stopTimingTask() {
        if (timingTask != null && timingExecutor != null) {
            timingExecutor.shutdown();
            timingExecutor = null;

            timingCount = 0;
        }

    }

    /**
     * Runs on the executor thread and posts each tick to the main looper, so timingCount and the
     * listener are touched only on the main thread.
     */
    class TimingTask implements Runnable {

        @Override
        public void run() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (clipTimingListener != null) {
                        // Pre-increment: after a reset to 0 the first tick reports 1.
                        clipTimingListener.onTiming(++timingCount);
                    }
                }
            });
        }
    }

    /**
     * Applies only to GLSurfaceView20 instances created after this call.
     */
    public void setOnPlayViewTouchListener(OnPlayViewTouchListener listener) {
        playViewTouchListener = listener;
    }

    /**
     * onTiming receives whole seconds since recording started, counted one per tick.
     */
    public interface OnRecordClipTimingListener {
        void onTiming(int seconds);
    }
}
