/*
 * Receives FunSDK result callbacks for record playback and record searches, turning search results
 * into per-minute record flags and a grid for the listener, and driving playback state from play,
 * stop and speed messages. Search results are decoded by the subclass's getRecordTimes, and each
 * returned byte is split by updateRecordFlags into two minute flags stored in DevDataCenter, which
 * dealWithRecordEffectiveByMinute later reads to find the nearest recorded minute. The play handle
 * in the player attribute is the shared state: stopPlayback and setPlaySpeed act only while it is
 * non-zero, and stopPlayback resets it to 0. Every handled message except an early playback
 * failure is also passed to the base class.
 */
package com.manager.device.media.playback;

import android.os.Message;
import android.view.ViewGroup;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.manager.db.DevDataCenter;
import com.manager.device.media.MediaManager;
import com.manager.device.media.attribute.PlayerAttribute;
import com.manager.device.media.attribute.RecordPlayerAttribute;

import java.util.TreeMap;

/**
 * 录制播放器管理器
 */
public abstract class RecordManager extends MediaManager<RecordPlayerAttribute, MediaManager.OnRecordManagerListener>
        implements RecordManagerInterface, IFunSDKResult {
    /**
     * Gates stopDevSearchPic; while false, stopping a picture search sends nothing to the SDK.
     */
    protected boolean devSearchPicActive = false;
    protected boolean searchingFile = false;
    private DevDataCenter dataCenter;

    /**
     * Instantiates a new Record manager.
     *
     * @param player the player
     */
    public RecordManager(ViewGroup player, RecordPlayerAttribute playerAttribute) {
        super(player, playerAttribute);
        // Kept for updateRecordFlags, which writes the minute flags that
        // dealWithRecordEffectiveByMinute reads back through the same getInstance() call.
        dataCenter = DevDataCenter.getInstance();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch (msg.what) {
            case 5102:
            case 5131:
            case 6200:
            case 6203:{
                // 搜索录像文件.
                if (msg.arg1 < 0) {
                    if (this.mediaListener != null) {
                        mediaListener.onFailed(playerAttribute, msg.what, msg.arg1);
                        mediaListener.searchResult(playerAttribute, null);
                    }
                } else {
                    byte[] bytes;
                    // The subclass decodes the raw result; arg2 is passed as the total and 1 as
                    // the time magnitude.
                    if ((bytes = getRecordTimes(msg.arg2, ex.pData, ex.str, 1)) != null) {
                        char[][] data;
                        int searchFlag = 0;
                        // Each 5 bytes become one row, so the 144 rows hold at most 720 bytes,
                        // which at two minute flags per byte is 1440 flags.
                        data = new char[144][];
                        int t = 0;
                        // 重新保存数据
                        for (int i = 0; i < bytes.length; i += 5) {
                            char[] row = new char[5];
                            row[0] = (char)bytes[i];
                            row[1] = (char)bytes[i+1];
                            row[2] = (char)bytes[i+2];
                            row[3] = (char)bytes[i+3];
                            row[4] = (char)bytes[i+4];
                            data[t] = row;
                            t++;
                        }
                        // searchFlag becomes 1 once any byte has a non-zero nibble; if every byte
                        // is zero the listener gets null instead of the grid.
                        for (int i = 0; i < bytes.length; i++) {
                            int searchState = updateRecordFlags(i, bytes[i]);
                            if (searchFlag == 0 && searchState >= 0) {
                                searchFlag = 1;
                            }
                        }
                        if (this.mediaListener != null) {
                            mediaListener.searchResult(playerAttribute, searchFlag == 0 ? null : data);
                        }
                    } else {
                        if (this.mediaListener != null) {
                            mediaListener.searchResult(playerAttribute, null);
                        }
                    }
                }
            }
            break;
            case 5500: {
                if (this.mediaListener != null) {
                    mediaListener.onMediaPlayState(playerAttribute, PlayerAttribute.E_STATE_MEDIA_PLAY_SPEED);
                }
            }
            break;
            case 5501:
            case 5511: {
                // A failure while a handle is open is reported once and playback stops. Returning
                // early skips the pause below and the base class, which would report it again.
                if (msg.arg1 < 0 && this.playerAttribute.getPlayHandle() != 0) {
                    if (this.mediaListener != null) {
                        mediaListener.onFailed(playerAttribute, msg.what, msg.arg1);
                    }
                    stopPlay();
                    return 0;
                }
                // When a play result arrives while the state is paused, MediaPause is called on
                // the handle and the state is set back to playing.
                if (playerAttribute.getPlayState() == PlayerAttribute.E_STATE_PAUSE) {
                    FunSDK.MediaPause(playerAttribute.getPlayHandle(), 0, 0);
                    setPlayState(PlayerAttribute.E_STATE_PlAY);
                }
                break;
            }
            case 5509:{
                // The handle is released here, and the message then still reaches the base class
                // below.
                stopPlayback();
                break;
            }
            default:{
                break;
            }
        }
        return super.OnFunSDKResult(msg, ex);
    }

    /**
     * Gets record times.
     *
     * @param total the total
     * @param data  the data
     * @param json  the json
     * @return the record times
     */
    public abstract byte[] getRecordTimes(int total, byte[] data, String json, int nTimeMagnitude);

    @Override
    public void stopDevSearchPic() {
        if (devSearchPicActive) {
            FunSDK.StopDevSearchPic(sdkUserId, getDevId(), 0);
        }
    }

    @Override
    public void stopSearchFile() {
        // Stopping a file search does the same as stopping a picture search, so it is also gated
        // by devSearchPicActive.
        stopDevSearchPic();
    }


    /**
     * Deal with record effective depending on the minute int.
     *
     * @param min the min
     * @return the int
     */
    @Override
    public int dealWithRecordEffectiveByMinute(int min) {// 当前分钟数

        // Returns the flagged minute nearest to min, or -1 when none is flagged. Example: min 10
        // with records at 8 and 13 gives 8. On a tie the lower minute wins. A flagged min is
        // itself the nearest and is returned at once.
        int result = -1;
        // Reads the map that updateRecordFlags fills; null means no search result has been stored
        // yet.
        TreeMap<Integer, Boolean> hasRecordFile = DevDataCenter.getInstance().getHasRecordFile();
        if (null == hasRecordFile){
            return result;
        }

        if (hasRecordFile.containsKey(min) && Boolean.TRUE.equals(hasRecordFile.get(min))) {
            return min;
        }
        int after = min + 1;
        int before = min - 1;
        boolean foundAfter = false;// 查询到有效值
        boolean foundBefore = false;// 查询到有效值

        // The upper bound is the entry count, which is one past the highest minute when keys run
        // from 0 without gaps, as updateRecordFlags writes them.
        for (int i = after; i < hasRecordFile.size(); i++) {
            if (Boolean.TRUE.equals(hasRecordFile.get(i))) {
                foundAfter = true;
                after = i;
                break;
            }
        }
        for (int i = before; i >= 0; i--) {
            if (Boolean.TRUE.equals(hasRecordFile.get(i))) {
                foundBefore = true;
                before = i;
                break;
            }
        }

        if (foundAfter && foundBefore) {
            return Math.abs(after - min) < Math.abs(before - min) ? after : before;
        } else if (foundAfter) {
            return after;
        } else if (foundBefore) {
            return before;
        } else {
            return result;
        }
    }


    /**
     * Splits one byte into two minute flags: the low nibble sets minute ti*2 and the high nibble
     * minute ti*2+1. Example: ti 3 with flags 0x10 stores 6 as false and 7 as true and returns 7.
     * Returns -1 only when the byte is 0, otherwise a non-negative index.
     */
    private int updateRecordFlags(int ti, byte flags) {
        int flagged = 0;
        int index = ti * 2;
        // The shift keeps the sign, so a negative byte gives a negative but non-zero state, which
        // still counts as a recorded minute.
        int state = flags >> 4;
        boolean searchFlag = (state != 0 || (flags & 0xf) != 0) ? true : false;
        boolean firstMinute = ((flags & 0xf) != 0);
        if (firstMinute && searchFlag) {
            flagged = index;
        }
        dataCenter.setHasRecordFile(index, firstMinute);
        index++;

        boolean secondMinute = (state != 0);
        if (secondMinute && searchFlag && flagged == 0) {
            flagged = index;
        }
        dataCenter.setHasRecordFile(index, secondMinute);
        if (!searchFlag) {
            flagged = -1;
        }
        return flagged;
    }

    private void stopPlayback() {
        // Does nothing without an open handle, so a second stop message leaves the state
        // unchanged.
        if (playerAttribute != null && playerAttribute.getPlayHandle() != 0) {
            FunSDK.MediaStop(playerAttribute.getPlayHandle());
            playerAttribute.setPlayHandle(0);
            playerAttribute.setRecord(false);
            stopTimingTask();
            setPlayState(PlayerAttribute.E_STATE_PLAY_COMPLETED);
        }
    }

    @Override
    public int setPlaySpeed(int speed) {
        // The speed is stored and sent only while a handle is open; otherwise it is dropped. The
        // method returns 0 in both cases.
        if (playerAttribute != null && playerAttribute.getPlayHandle() != 0) {
            playerAttribute.setPlaySpeed(speed);
            FunSDK.MediaSetPlaySpeed(playerAttribute.getPlayHandle(), playerAttribute.getPlaySpeed(), 0);
        }
        return 0;
    }

}
