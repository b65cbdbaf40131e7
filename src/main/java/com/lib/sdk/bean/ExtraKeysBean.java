/*
 * Base class for config beans that must keep keys they do not declare. fastjson calls processExtra
 * for each unknown key, and the unwrapped map writes those keys back at the top level of the
 * object.
 */
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.parser.deserializer.ExtraProcessable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A config part that keeps the keys its fields do not name, so that a write-back does not drop them.
 */
public abstract class ExtraKeysBean implements ExtraProcessable {
    /**
     * Insertion-ordered, so extra keys are written back in the order they were read.
     */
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
