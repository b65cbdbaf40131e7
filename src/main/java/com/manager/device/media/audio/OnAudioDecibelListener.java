/*
 * Callback that receives one microphone volume reading, in decibels, per call.
 */
package com.manager.device.media.audio;

/**
 * 对讲时麦克风音量（分贝）回调
 */
public interface OnAudioDecibelListener {
    void onVolume(double decibel);
}
