package com.lib.standin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lib.IFunSDKResult;
import com.lib.MsgContent;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the native SDK bridge (part of the FunSDK / MpsClient / CloudDirectory stand-ins): the
 * table of result receivers by user id, and the delivery of results. As the native library does, it
 * answers a call later, never inside it: each result is posted to the main looper and handed there to
 * the {@link IFunSDKResult} registered under the user id the call named (none, if it was unregistered
 * meanwhile).
 */
public final class Bridge {
    private static final Map<Integer, IFunSDKResult> users = new HashMap<>();
    private static int nextUserId = 1;
    private static int nextHandle = 0x1000;
    private static Handler handler;

    private Bridge() {
    }

    /** A new user id for the receiver. */
    public static synchronized int regUser(IFunSDKResult result) {
        int id = nextUserId++;
        users.put(id, result);
        return id;
    }

    /**
     * Keeps {@code oldId} when it is still registered (the receiver is replaced), otherwise gives a new id.
     */
    public static synchronized int getId(int oldId, IFunSDKResult result) {
        if (oldId > 0 && users.containsKey(oldId)) {
            users.put(oldId, result);
            return oldId;
        }
        return regUser(result);
    }

    public static synchronized void unRegUser(int id) {
        users.remove(id);
    }

    /** A new handle for a player, a download, a talk or a stream. */
    public static synchronized int newHandle() {
        return nextHandle++;
    }

    private static synchronized Handler handler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * Posts a result to the receiver of {@code user}.
     *
     * @param sender the handle the result is about (player, download), 0 for none
     */
    public static void post(final int user, final int what, final int arg1, final int arg2, final int sender,
                            final int seq, final String str, final byte[] data, final int arg3) {
        later(0, new Runnable() {
            @Override
            public void run() {
                deliver(user, what, arg1, arg2, sender, seq, str, data, arg3);
            }
        });
    }

    public static void post(int user, int what, int arg1, int arg2, int seq, String str, byte[] data) {
        post(user, what, arg1, arg2, 0, seq, str, data, 0);
    }

    /** Runs a step of a longer job on the main looper, after {@code delayMs}. */
    public static void later(long delayMs, Runnable step) {
        handler().postDelayed(step, delayMs);
    }

    /** Hands a result to the receiver now (to be called on the main looper). */
    public static void deliver(int user, int what, int arg1, int arg2, int sender, int seq, String str,
                               byte[] data, int arg3) {
        IFunSDKResult result;
        synchronized (Bridge.class) {
            result = users.get(user);
        }
        if (result == null) {
            return;
        }
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        MsgContent ex = new MsgContent();
        ex.sender = sender;
        ex.seq = seq;
        ex.str = str;
        ex.pData = data;
        ex.arg3 = arg3;
        result.OnFunSDKResult(msg, ex);
    }
}
