package com.lib.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.standin.Bridge;
import com.lib.standin.World;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * STAND-IN for the SDK's native cloud storage directory: searches the cloud clips ("cloudRecords") of the
 * devices in the FunSDK stand-in's data ({@link World}). The cloud answers only for a device of the
 * logged-in account (-10006 without a login, -10003 for a device not in the account). Results come later on
 * the main looper to the receiver of the user id: 6203 for a search by time (arg1 = arg2 = the count, str
 * {@code {"VideoArray":[{"StartTime","StopTime","IndexFile","VideoSize"}]}}), 6201 for the days of a month
 * with clips (pData a {@link MediaDates}). Clips are listed in time order.
 */
public class CloudDirectory {
    /** The query of short clips (one minute at most) for {@link #SearchMediaByTimeV2}. */
    private static final String SHORT_VIDEO_QUERY = "MSG_SHORT_VIDEO_QUERY_REQ";
    private static final int SHORT_VIDEO_SECONDS = 60;

    /** The cloud clips of a channel between two times (epoch seconds). Returns 0 when started. */
    public static int SearchMediaByTime(int userId, String devId, int chn, String streamType, int begin, int end, int seq) {
        return search(userId, devId, chn, begin, end, false, seq);
    }

    /** As {@link #SearchMediaByTime}; the query MSG_SHORT_VIDEO_QUERY_REQ gives only the short clips. */
    public static int SearchMediaByTimeV2(int userId, String devId, int chn, String streamType, int begin, int end,
                                          String queryMsg, int p8, int seq) {
        return search(userId, devId, chn, begin, end, SHORT_VIDEO_QUERY.equals(queryMsg), seq);
    }

    private static int search(int userId, String devId, int chn, long begin, long end, boolean shortOnly, int seq) {
        World w = World.get();
        int result = w.cloudAccess(devId);
        String json = null;
        if (result == 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            SimpleDateFormat name = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
            JSONArray videos = new JSONArray();
            List<JSONObject> found = w.overlapping(w.device(devId), "cloudRecords", chn, begin, end);
            // The cloud lists clips in time order, whatever the order of the data.
            found.sort(Comparator.comparingLong(clip -> World.span(clip)[0]));
            for (JSONObject clip : found) {
                long[] span = World.span(clip);
                if (shortOnly && span[1] - span[0] > SHORT_VIDEO_SECONDS) {
                    continue;
                }
                JSONObject video = new JSONObject(true);
                video.put("StartTime", format.format(new Date(span[0] * 1000)));
                video.put("StopTime", format.format(new Date(span[1] * 1000)));
                video.put("IndexFile", devId + "/" + chn + "/" + name.format(new Date(span[0] * 1000)) + ".mp4");
                video.put("VideoSize", clip.getLongValue("sizeKB") * 1024);
                videos.add(video);
            }
            JSONObject out = new JSONObject(true);
            out.put("VideoArray", videos);
            json = out.toJSONString();
            result = videos.size();
        }
        Bridge.post(userId, 6203, result, Math.max(result, 0), seq, json, null);
        return 0;
    }

    /** The days with cloud clips of the month of {@code begin}: 6201, pData a {@link MediaDates}. */
    public static int SearchMediaByMoth(int userId, String devId, int chn, String streamType, int begin, int seq) {
        World w = World.get();
        int result = w.cloudAccess(devId);
        byte[] data = null;
        if (result == 0) {
            Calendar month = World.calendar(begin);
            TreeSet<String> days = new TreeSet<>();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            for (JSONObject clip : w.entries(w.device(devId), "cloudRecords")) {
                Calendar c = World.calendar(World.span(clip)[0]);
                if (clip.getIntValue("chn") == chn && c.get(Calendar.YEAR) == month.get(Calendar.YEAR)
                        && c.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
                    days.add(format.format(c.getTime()));
                }
            }
            MediaDates dates = new MediaDates();
            for (String day : days) {
                G.SetValue(dates.st_4_date[dates.st_3_nItemCount++].st_0_date, day);
            }
            data = G.ObjToBytes(dates);
            result = days.size();
        }
        Bridge.post(userId, 6201, result, 0, seq, null, data);
        return 0;
    }
}
