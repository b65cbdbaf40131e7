/*
 * Maps the ChannelTitle part of the video widget config: the outer bean holds one ChannelTitle,
 * whose Name key carries the title text, and fastjson reads and writes both through the annotated
 * fields.
 */
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 视频叠加: the channel title part of the "AVEnc.VideoWidget" config.
 */
public class VideoWidgetBean extends ExtraKeysBean {
    /**
     * Starts as an empty ChannelTitle, so getChannelTitle is not null unless setChannelTitle is
     * given null.
     */
    @JSONField(name = "ChannelTitle")
    private ChannelTitle channelTitle = new ChannelTitle();

    public ChannelTitle getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(ChannelTitle channelTitle) {
        this.channelTitle = channelTitle;
    }

    /** 通道标题 */
    public static class ChannelTitle extends ExtraKeysBean {
        @JSONField(name = "Name")
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
