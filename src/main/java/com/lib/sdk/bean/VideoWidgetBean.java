package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.parser.deserializer.ExtraProcessable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 视频叠加: the channel title part of the "AVEnc.VideoWidget" config.
 */
public class VideoWidgetBean implements ExtraProcessable {
    @JSONField(name = "ChannelTitle")
    private ChannelTitle channelTitle = new ChannelTitle();

    public ChannelTitle getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(ChannelTitle channelTitle) {
        this.channelTitle = channelTitle;
    }

    /** The other keys of the config, kept so that a write-back does not drop them */
    @JSONField(unwrapped = true)
    private Map<String, Object> extra = new LinkedHashMap<>();

    public Map<String, Object> getExtra() {
        return extra;
    }

    @Override
    public void processExtra(String key, Object value) {
        extra.put(key, value);
    }

    /** 通道标题 */
    public static class ChannelTitle implements ExtraProcessable {
        @JSONField(name = "Name")
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /** The other keys of the config, kept so that a write-back does not drop them */
        @JSONField(unwrapped = true)
        private Map<String, Object> extra = new LinkedHashMap<>();

        public Map<String, Object> getExtra() {
            return extra;
        }

        @Override
        public void processExtra(String key, Object value) {
            extra.put(key, value);
        }
    }
}
