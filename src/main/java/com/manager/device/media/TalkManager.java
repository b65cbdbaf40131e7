/*
 * Runs one talk session with a device. startTalk opens the link through the SDK and starts a
 * recording thread, and the open and close results come back through OnFunSDKResult. The thread
 * reads 640-byte microphone frames and sends one only while upload is set and a handle is open,
 * posting each sent frame's loudness to the main thread. talkHandle and upload are shared between
 * the caller's thread and the recording thread. To end a session, call stopTalkThread before
 * sendStopTalkCommand, as both stop methods do.
 */
package com.manager.device.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.manager.device.media.audio.OnAudioDecibelListener;

/**
 * 对讲管理
 * <p>
 * Opens a talk link to one device, records the microphone and sends it while uploading is on, and
 * sets the volume of the device's own audio. Half duplex is push-to-talk: the device is muted
 * while the user talks. Double direction sends and plays at the same time.
 */
public class TalkManager implements IFunSDKResult {
    /** 打开对讲连接的结果，arg1 < 0 失败 */
    public static final int MSG_START_TALK = 5600;
    /** 关闭对讲连接的结果 */
    public static final int MSG_STOP_TALK = 5601;
    /** 8 kHz, 16 bit, mono: 640 bytes are 40 ms of voice */
    private static final int SAMPLE_RATE = 8000;
    /**
     * One read and one send; also the least buffer size given to AudioRecord.
     */
    private static final int FRAME_SIZE = 640;

    private String devId;
    private OnTalkButtonListener listener;
    private OnAudioDecibelListener audioDecibelListener;
    private int userId;
    /**
     * Zero means no link is open. It is set from the return of DevStartTalk and reset by
     * sendStopTalkCommand or by a failed start result.
     */
    private int talkHandle;
    /**
     * Decides whether uploadTalk mutes the device and whether an open link result starts the
     * upload.
     */
    private boolean halfDuplex;
    /**
     * Written by the caller and read for every frame by the recording thread; volatile makes a
     * change take effect on the next frame.
     */
    private volatile boolean upload;
    private TalkThread talkThread;
    /**
     * Loudness is worked out on the recording thread but reported through this handler, so
     * listeners always run on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnTalkButtonListener {
        /** 对讲按钮是否按下：半双工连接建立时仍按下则开始上传 */
        boolean isPressed();

        /** 对讲状态变化，刷新界面 */
        void onUpdateUI();

        void onCreateLinkResult(int nResult);

        void onCloseTalkResult(int nResult);

        void onVoiceOperateResult(int nResult, int nChnnel);
    }

    public TalkManager(Context context, String devId, OnTalkButtonListener listener) {
        this.devId = devId;
        this.listener = listener;
        // Registers for SDK results; the open and close talk results reach OnFunSDKResult through
        // this id.
        this.userId = FunSDK.RegUser(this);
    }

    public void setAudioDecibelListener(OnAudioDecibelListener listener) {
        this.audioDecibelListener = listener;
    }

    /**
     * 半双工：打开对讲，按下说话时调用 {@link #uploadTalk(boolean)}
     */
    public void startTalkByHalfDuplex() {
        // Set before startTalk so that the open result, when it arrives, already sees half duplex.
        halfDuplex = true;
        startTalk();
    }

    public void stopTalkByHalfDuplex() {
        // Recording stops and upload clears before the handle is closed, so the loop sends nothing
        // while the link is being shut.
        stopTalkThread();
        sendStopTalkCommand();
    }

    /**
     * 是否上传语音；半双工时说话期间设备静音
     */
    public void uploadTalk(boolean isUpload) {
        upload = isUpload;
        if (halfDuplex && talkHandle != 0) {
            // While the user talks, the device's sound is set to 0 and is back at 100 when the
            // button is released. Without an open link nothing changes, and the link result
            // handles the press later.
            FunSDK.MediaSetSound(talkHandle, isUpload ? 0 : 100, 0);
        }
    }

    /**
     * 双向对讲：打开对讲并开始上传语音
     *
     * @param isOpenSound 是否同时播放设备声音
     */
    public void startTalkByDoubleDirection(boolean isOpenSound) {
        halfDuplex = false;
        startTalk();
        // Set after startTalk so that frames are sent from the first read once the handle is open.
        upload = true;
        doubleDirectionSound(isOpenSound ? 100 : 0);
    }

    public void stopTalkByDoubleDirection() {
        stopTalkThread();
        sendStopTalkCommand();
    }

    /**
     * 设备声音音量 0-100
     */
    public void doubleDirectionSound(int volume) {
        // With no link the volume is dropped, not stored; it is not applied when a link opens
        // later.
        if (talkHandle != 0) {
            FunSDK.MediaSetSound(talkHandle, volume, 0);
        }
    }

    /**
     * 停止录音和上传，连接保持
     */
    public void stopTalkThread() {
        upload = false;
        if (talkThread != null) {
            // The thread stops after its current read and releases the recorder itself. Clearing
            // the field lets the next startTalk start a fresh thread even if the old one is still
            // finishing.
            talkThread.running = false;
            talkThread = null;
        }
    }

    /**
     * 关闭对讲连接
     */
    public void sendStopTalkCommand() {
        if (talkHandle != 0) {
            FunSDK.DevStopTalk(talkHandle);
            // Reset at once, so the recording thread and later calls treat the link as closed
            // without waiting for MSG_STOP_TALK.
            talkHandle = 0;
        }
    }

    private void startTalk() {
        // An open handle and a running thread are reused, so calling start twice opens neither a
        // second link nor a second recorder.
        if (talkHandle == 0) {
            talkHandle = FunSDK.DevStartTalk(userId, devId, 0);
        }
        if (talkThread == null) {
            talkThread = new TalkThread();
            talkThread.start();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch (msg.what) {
            case MSG_START_TALK:
                // When the link fails, recording stops and the handle is cleared without
                // DevStopTalk, so the next start opens a new link.
                if (msg.arg1 < 0) {
                    stopTalkThread();
                    talkHandle = 0;
                } else if (halfDuplex && listener != null && listener.isPressed()) {
                    uploadTalk(true);
                }
                if (listener != null) {
                    listener.onCreateLinkResult(msg.arg1);
                    listener.onUpdateUI();
                }
                break;
            case MSG_STOP_TALK:
                if (listener != null) {
                    listener.onCloseTalkResult(msg.arg1);
                    listener.onUpdateUI();
                }
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Records the microphone while running and sends each frame while uploading. Without the
     * record permission the recorder does not initialise and nothing is sent.
     */
    private class TalkThread extends Thread {
        volatile boolean running = true;

        @Override
        public void run() {
            // getMinBufferSize returns a negative error code for unsupported settings, and then
            // the max falls back to one 640-byte frame.
            int bufferSize = Math.max(FRAME_SIZE, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
            AudioRecord record;
            // The AudioRecord constructor can throw for bad arguments; the thread then ends
            // without recording, and the session stays open with no voice sent.
            try {
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            } catch (RuntimeException e) {
                return;
            }
            // Construction can succeed while the recorder stays uninitialised, for example without
            // microphone permission; it must still be released.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                return;
            }
            byte[] frame = new byte[FRAME_SIZE];
            record.startRecording();
            while (running) {
                // read blocks until audio is ready and may return fewer bytes or a negative error
                // code; only a positive length is sent.
                int len = record.read(frame, 0, frame.length);
                // Read once so the check and the send use the same handle even if another thread
                // resets talkHandle in between. Frames read while not uploading are dropped, which
                // keeps the microphone running so upload can resume at once.
                int handle = talkHandle;
                if (len > 0 && upload && handle != 0) {
                    FunSDK.DevSendTalkData(handle, frame, len);
                    notifyDecibel(frame, len);
                }
            }
            record.stop();
            record.release();
        }
    }

    /**
     * The listener is copied to a local so that a concurrent set to null after the check cannot
     * reach the posted Runnable. Loudness is 10·log10 of the mean squared sample: if every sample
     * is 1000 the mean square is 1,000,000, giving 60; a full-scale 32767 gives about 90.3;
     * silence gives 0.
     */
    private void notifyDecibel(byte[] pcm, int len) {
        final OnAudioDecibelListener decibelListener = audioDecibelListener;
        if (decibelListener == null) {
            return;
        }
        double sum = 0;
        // An odd last byte is not a full sample; the loop condition skips it and the count leaves
        // it out.
        int samples = len / 2;
        for (int i = 0; i + 1 < len; i += 2) {
            // Little-endian 16-bit: the low byte is masked to 0..255 and the high byte keeps its
            // sign through the shift. Bytes 0x18, 0xFC give 0xFC18, which is -1000.
            short sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            // The int product is at most 32768², which is 1,073,741,824, still below the int
            // limit; the sum is a double and cannot overflow.
            sum += sample * sample;
        }
        // An all-zero frame would make log10(0) minus infinity, so it reports 0 instead.
        final double decibel = samples > 0 && sum > 0 ? 10 * Math.log10(sum / samples) : 0;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                decibelListener.onVolume(decibel);
            }
        });
    }
}
