/*
 * Parses a device config reply into a bean or a list of beans, and builds the matching request
 * JSON. getDataObj stores the parsed value, the config name and the reply's SessionID on the
 * instance. getObj then returns the value, and the instance getSendData reuses that SessionID. A
 * read-modify-write should therefore parse and send with the same instance. Until a reply carries
 * a SessionID, the default one is sent.
 */
package com.lib.sdk.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 配置数据处理: parses a device config reply {@code {"Name":cfg, "SessionID":.., cfg:{..}}} (or with an
 * array under cfg) and builds config requests of the same form.
 *
 * @param <T> the type of the parsed config: the bean, or a {@code List} of it for an array
 */
public class HandleConfigData<T> {
    private static final String DEFAULT_SESSION_ID = "0x00000001";

    private T obj;
    private String name;
    private String sessionId = DEFAULT_SESSION_ID;

    /**
     * Parses a config reply.
     *
     * @param json the reply
     * @param cls  the bean class of the config (an object gives a {@code cls}, an array a {@code List<cls>})
     * @return true when the config named by "Name" was there and parsed
     */
    @SuppressWarnings("unchecked")
    public boolean getDataObj(String json, Class<?> cls) {
        // Cleared first, so a failed parse never leaves an earlier result in getObj.
        obj = null;
        if (StringUtils.isStringNULL(json) || cls == null) {
            return false;
        }
        try {
            JSONObject root = JSON.parseObject(json);
            if (root == null) {
                return false;
            }
            name = root.getString("Name");
            // SessionID is replaced only when the reply has one; otherwise the earlier or default
            // value stays for the next request.
            if (root.containsKey("SessionID")) {
                sessionId = root.getString("SessionID");
            }
            // Without Name there is no key to find the config under, so nothing is parsed.
            if (StringUtils.isStringNULL(name)) {
                return false;
            }
            // The config is stored under the key that Name names: Name "General.Location" means
            // the body is read from root.get("General.Location").
            Object value = root.get(name);
            // Parsed again from text, so that beans that keep the keys they do not name get them
            if (value instanceof JSONArray) {
                obj = (T) JSON.parseArray(((JSONArray) value).toJSONString(), cls);
            } else if (value instanceof JSONObject) {
                obj = (T) JSON.parseObject(((JSONObject) value).toJSONString(), cls);
            } else if (value != null && cls.isInstance(value)) {
                obj = (T) value;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            obj = null;
        }
        return obj != null;
    }

    /**
     * @return the config parsed by {@link #getDataObj(String, Class)}, null when it did not parse
     */
    public T getObj() {
        return obj;
    }

    /**
     * Builds a config request {@code {"Name":name, "SessionID":sessionId, name:obj}}.
     *
     * @param obj a bean, a List, a String or a JSONObject
     */
    public static String getSendData(String name, String sessionId, Object obj) {
        // An ordered object, so Name and SessionID come before the config body in the text.
        JSONObject root = new JSONObject(true);
        root.put("Name", name);
        root.put("SessionID", sessionId);
        root.put(name, obj);
        return root.toJSONString();
    }

    /**
     * Builds a config request with the SessionID of the last parsed reply.
     */
    public String getSendData(String name, Object obj) {
        return getSendData(name, sessionId, obj);
    }
}
