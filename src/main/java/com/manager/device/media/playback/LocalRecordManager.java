package com.manager.device.media.playback;

import android.view.ViewGroup;

import com.lib.FunSDK;
import com.lib.sdk.bean.StringUtils;
import com.manager.device.media.MediaManager;
import com.manager.device.media.attribute.PlayerAttribute;

/**
 * 本地录像管理
 */
public class LocalRecordManager extends MediaManager {

    /**
     * Instantiates a new local record manager.
     *
     * @param player the player
     */
    public LocalRecordManager(ViewGroup player, PlayerAttribute playerAttribute) {
        super(player, playerAttribute);
    }

    /**
     * Opens the named local file, or keeps using the open handle when the name is unchanged.
     */
    public void start(String fileName) {
        super.start();
        // A different file name closes the current playback so that a new handle is opened below.
        // The same name keeps the open handle.
        if (playerAttribute != null && !StringUtils.contrast(fileName, playerAttribute.getRecordFileName())) {
            stopPlay();
        }
        playerAttribute.setRecordFileName(fileName);
        // A non-zero handle means this file is already open, so it goes to pausePlay instead of
        // being reopened.
        if (playerAttribute.getPlayHandle() != 0) {
            pausePlay();
        } else {
            if (playerAttribute.getRecordFileName() == null) {
                return;
            }
            int playHandle = FunSDK.MediaLocRecordPlay(sdkUserId,
                    playerAttribute.getRecordFileName(), videoView, 0);
            playerAttribute.setPlayHandle(playHandle);
            FunSDK.SetIntAttr(playHandle, 10012, 100);
        }
    }


    /**
     * Seek to time.
     *
     * @param timestamp the timestamp
     */
    public void seekToTime(int timestamp) {
        if (playerAttribute == null) {
            return;
        }
        // Locks on playerAttribute so a seek and a restart cannot overlap on the same handle.
        synchronized (playerAttribute) {
            if (playerAttribute.getPlayHandle() != 0) {
                FunSDK.MediaSeekToTime(playerAttribute.getPlayHandle(), timestamp, 0, 0);
            } else {
                // With no open handle there is nothing to seek, so playback of the record file
                // starts and the timestamp is not applied.
                start(playerAttribute.getRecordFileName());
            }
        }
    }

}
