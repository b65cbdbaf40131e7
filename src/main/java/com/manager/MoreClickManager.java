/*
 * A process-wide singleton that decides whether a click is a repeat by remembering, per integer
 * key, when the last accepted click happened.
 */
package com.manager;

import android.os.SystemClock;
import android.util.SparseArray;

/**
 * 防止重复点击：同一个 key 在间隔时间内的再次点击视为重复点击
 */
public class MoreClickManager {
    /**
     * 两次点击的最小间隔(ms)
     */
    public static final int CLICK_INTERVAL = 500;
    private static MoreClickManager instance;
    /**
     * Entries are never removed, so the array grows by one per distinct key.
     */
    private SparseArray<Long> lastClickTimes = new SparseArray<>();

    public static synchronized MoreClickManager getInstance() {
        if (instance == null) {
            instance = new MoreClickManager();
        }
        return instance;
    }

    /**
     * @param key 点击源，例如 View 的 hashCode
     * @return true 为重复点击（应丢弃），false 时记下这次点击的时间
     */
    public synchronized boolean isMoreClick(int key) {
        // elapsedRealtime counts through sleep and ignores wall-clock changes, so setting the
        // clock back cannot block clicks.
        long now = SystemClock.elapsedRealtime();
        Long last = lastClickTimes.get(key);
        // With a last accepted click at 1000 ms, a click at 1400 is a repeat (400 < 500) and one
        // at 1500 is accepted; a repeat does not move the stored time.
        if (last != null && now - last < CLICK_INTERVAL) {
            return true;
        }
        lastClickTimes.put(key, now);
        return false;
    }
}
