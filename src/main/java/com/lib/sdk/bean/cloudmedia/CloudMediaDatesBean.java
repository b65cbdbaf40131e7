/*
 * Turns a month query reply into a set of days. Each Time string in the Date array has its dashes
 * removed and becomes a key mapped to true, so a caller can test a day by its yyyyMMdd text.
 */
package com.lib.sdk.bean.cloudmedia;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

/**
 * 云存储/报警按月查询结果: {@code {"Date":[{"Time":"2024-03-01"},...]}}.
 */
public class CloudMediaDatesBean {

    /**
     * @return the days with media, key "yyyyMMdd"; null when the reply does not parse
     */
    public HashMap<Object, Boolean> parseJson(String json) {
        try {
            JSONObject root = JSON.parseObject(json);
            if (root == null) {
                return null;
            }
            HashMap<Object, Boolean> map = new HashMap<>();
            JSONArray dates = root.getJSONArray("Date");
            // A reply with no Date array still parses and gives an empty map, while a null root
            // gives null.
            if (dates != null) {
                for (int i = 0; i < dates.size(); i++) {
                    String time = dates.getJSONObject(i).getString("Time");
                    if (time != null) {
                        // For example "2024-03-01" becomes key "20240301"; a day listed twice just
                        // sets the same key again.
                        map.put(time.replace("-", ""), true);
                    }
                }
            }
            return map;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
