/*
 * Adjusts an activity window's status bar: icon tint, transparency, colour, and whether the layout
 * keeps clear of the bar. All of these act on the current window's flags or root view. setRootView
 * also needs the content view to be set first.
 */
package com.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/**
 * 状态栏工具
 */
public class StatusBarUtils {
    /**
     * dark true: dark icons on a light status bar (API 23+).
     */
    public static void setLightStatusBar(Activity activity, boolean dark) {
        // The light-bar flag exists only from API 23; older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            // Reads the current flags so that only the light-bar bit changes.
            int flags = decorView.getSystemUiVisibility();
            if (dark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }

    /**
     * The content is drawn under a transparent status bar.
     */
    public static void transparentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // A translucent status bar would override the colour set below, so that flag is cleared.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // This flag is needed before the window will paint the bar in the colour given to
        // setStatusBarColor.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        // Lets content lay out under the bar; LAYOUT_STABLE keeps the insets fixed when bars show
        // or hide.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * @param colorRes a colour resource id, e.g. R.color.black
     */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /**
     * The layout keeps clear of the status bar.
     */
    public static void setRootView(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Nothing happens before setContentView has added a layout.
        if (content != null && content.getChildCount() > 0) {
            View rootView = content.getChildAt(0);
            // Pads the layout by the system bar insets; clipping to padding keeps children out of
            // that padding.
            rootView.setFitsSystemWindows(true);
            if (rootView instanceof ViewGroup) {
                ((ViewGroup) rootView).setClipToPadding(true);
            }
        }
    }
}
