/*
 * Converts dp to whole pixels by passing the call on to XUtils.dp2px.
 */
package com.utils;

import android.content.Context;

/**
 * 界面工具
 */
public class ViewUtils {
    public static int dp2px(Context context, int dp) {
        return XUtils.dp2px(context, dp);
    }
}
