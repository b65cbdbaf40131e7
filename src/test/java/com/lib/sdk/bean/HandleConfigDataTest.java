/*
 * Checks HandleConfigData's round trip. getDataObj reads the object stored under the reply's Name,
 * as a bean or, for a JSON array, as a list, and getSendData writes it back. Keys the bean leaves
 * out and the SessionID must survive the trip. Malformed or incomplete replies must make
 * getDataObj return false.
 */
package com.lib.sdk.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.List;

public class HandleConfigDataTest {

    @Test
    public void writesBackWhatItParsed() {
        // A config written back keeps the keys the bean does not name.
        HandleConfigData<VideoWidgetBean> widget = new HandleConfigData<>();
        assertTrue(widget.getDataObj("{\"Name\":\"AVEnc.VideoWidget.[0]\",\"AVEnc.VideoWidget.[0]\":"
                + "{\"ChannelTitle\":{\"Name\":\"a\",\"Enable\":true},\"Covers\":[1]}}", VideoWidgetBean.class));
        widget.getObj().getChannelTitle().setName("b");
        // Parsed back with fastjson so the object under key W can be checked field by field.
        JSONObject cfg = JSON.parseObject(widget.getSendData("W", widget.getObj())).getJSONObject("W");
        assertEquals("b", cfg.getJSONObject("ChannelTitle").getString("Name"));
        // Enable and Covers were never changed, so they must keep the values from the reply.
        assertTrue(cfg.getJSONObject("ChannelTitle").getBooleanValue("Enable"));
        assertEquals(1, cfg.getJSONArray("Covers").getIntValue(0));

        // An array gives a list, sent back under the same name and session.
        HandleConfigData<List<String>> titles = new HandleConfigData<>();
        // Passing String.class with an array value yields a List<String>.
        assertTrue(titles.getDataObj("{\"Name\":\"ChannelTitle\",\"SessionID\":\"0x9\","
                + "\"ChannelTitle\":[\"a\",\"b\"]}", String.class));
        titles.getObj().set(1, "new");
        JSONObject sent = JSON.parseObject(titles.getSendData("ChannelTitle", titles.getObj()));
        assertEquals("0x9", sent.getString("SessionID"));
        assertEquals("new", sent.getJSONArray("ChannelTitle").getString(1));
    }

    @Test
    public void rejectsRepliesThatDoNotParse() {
        HandleConfigData<SystemInfoBean> data = new HandleConfigData<>();
        // Truncated JSON returns false and leaves getObj null. A reply with no object under its
        // Name, and a null reply, also return false.
        assertFalse(data.getDataObj("{\"Name\":\"SystemInfo\",\"SystemInfo\":{", SystemInfoBean.class));
        assertNull(data.getObj());
        assertFalse(data.getDataObj("{\"Name\":\"SystemInfo\"}", SystemInfoBean.class));
        assertFalse(data.getDataObj(null, SystemInfoBean.class));
    }
}
