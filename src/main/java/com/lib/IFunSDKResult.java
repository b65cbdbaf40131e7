package com.lib;

import android.os.Message;

/**
 * Receiver of the results of FunSDK calls, registered under a user id
 * ({@code FunSDK.RegUser} / {@code FunSDK.GetId}).
 */
public interface IFunSDKResult {
    /**
     * @param msg {@code what} = message id, {@code arg1} = result (&lt;0 = error code), {@code arg2} = extra value
     * @param ex  the extra content of the result
     * @return 0
     */
    int OnFunSDKResult(Message msg, MsgContent ex);
}
