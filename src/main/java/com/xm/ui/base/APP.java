/*
 * Keeps app-wide UI state in static fields: the current Activity, the screen size, the last toast
 * and a shared progress dialog. Screens register themselves through SetCurActive, which measures
 * the screen once and rebuilds the progress dialog for the new Activity. Most helpers, such as
 * toasts, wait dialogs, string lookup, media scans and dialog visibility, act on whatever Activity
 * was registered last, so they need SetCurActive to have been called first. The ListenAllBtns,
 * ListenPtzTouch and ListenViews helpers attach one listener to many views, either by walking a
 * view tree recursively or by looking up a list of IDs.
 */
package com.xm.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.SeekBar;
import android.widget.Toast;

import com.xm.ui.widget.dialog.LoadingDialog;
import com.xm.ui.widget.dialog.SpotsDialog;

import demo.xm.com.libxmfunsdk.R;

/**
 * APP应用类。主要提供应用级的全局静态变量，全局配置
 */
public class APP {
    /**
     * The Activity set last through SetCurActive, or null before the first call.
     */
    static Activity currentActivity;
    /**
     * 屏幕分辨率（宽）
     */
    static int screenWidth = 0;

    /**
     * 屏幕分辨率（高）
     */
    static int screenHeight = 0;

    static Toast toast;

    /**
     * 获取当前Activity对象
     *
     * @return 当前Activity对象
     */
    public static Activity CurActive() {
        return currentActivity;
    }

    /**
     * 设置当前Activity
     *
     * @param cur 当前Activity
     */
    public static void SetCurActive(Activity cur) {
        // Registering the same Activity again returns early, so Init does not rebuild the progress
        // dialog.
        if (currentActivity != null && currentActivity.equals(cur)) {
            return;
        }
        currentActivity = cur;
        // Measured only once, from the first non-null Activity; later calls keep those values.
        if (screenWidth == 0 && currentActivity != null) {
            android.view.WindowManager wm = (android.view.WindowManager) currentActivity
                    .getSystemService(Context.WINDOW_SERVICE);
            screenWidth = wm.getDefaultDisplay().getWidth();
            screenHeight = wm.getDefaultDisplay().getHeight();

        }

        // Rebuilds the progress dialog so that it belongs to the newly set Activity.
        APP.Init();
    }

    /**
     * 安装Btn Click监听器
     *
     * @param activity     Activity
     * @param listener     Btn Click Callback
     */
    public static void ListenAllBtns(Activity activity,
                                     View.OnClickListener listener) {
        // Uses the view with id layoutRoot if the layout has one; otherwise it searches upward
        // from the focused view.
        ViewGroup view = activity.findViewById(R.id.layoutRoot);
        View focus;
        // If there is no layoutRoot and nothing has focus, view stays null and the call below does
        // nothing.
        if (view == null && (focus = activity.getCurrentFocus()) != null) {
            ViewParent parent = focus.getParent();

            // A focused view with no parent is treated as the root itself.
            if (parent == null) {
                view = (ViewGroup) focus;
            } else {
                view = (ViewGroup) parent;
                // 向上查找最顶层的ViewGroup
                while ((parent = parent.getParent()) instanceof ViewGroup) {
                    view = (ViewGroup) parent;
                }
            }
        }

        // Hands over to the recursive overload, which returns at once if view is null.
        ListenAllBtns(view, listener);
    }

    /**
     * GetScreenWidth
     *
     * @return the screenWidth
     */
    public static int GetScreenWidth() {
        return screenWidth;
    }

    /**
     * GetScreenHeight
     *
     * @return the screenHeight
     */
    public static int GetScreenHeight() {
        return screenHeight;
    }

    /**
     * Depth-first: a container gets no listener itself, but each leaf below it does.
     */
    public static void ListenAllBtns(ViewGroup view,
                                     View.OnClickListener listener) {
        if (view == null) {
            return;
        }
        int count = view.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = view.getChildAt(i);
            if (child instanceof ViewGroup) {
                ListenAllBtns((ViewGroup) child, listener);
            } else if (child instanceof SeekBar) {
            } else {
                child.setOnClickListener(listener);
            }
        }
    }

    /**
     * Same recursion as ListenAllBtns, but for touch listeners and with no exception for SeekBar.
     */
    public static void ListenPtzTouch(ViewGroup view,
                                      View.OnTouchListener listener) {
        if (view == null) {
            return;
        }
        int count = view.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = view.getChildAt(i);
            if (child instanceof ViewGroup) {
                ListenPtzTouch((ViewGroup) child, listener);
            } else {
                child.setOnTouchListener(listener);
            }
        }
    }

    /**
     * Every ID must resolve to a view under parent; a missing one leaves view null before the
     * listener is set.
     */
    public static void ListenViews(ViewGroup parent, int[] ids,
                                   View.OnClickListener listener) {
        for (int i = 0; i < ids.length; i++) {
            View view = parent.findViewById(ids[i]);
            view.setOnClickListener(listener);
        }
    }

    public static void ListenViews(Activity activity, int[] ids,
                                   View.OnClickListener listener) {
        for (int i = 0; i < ids.length; i++) {
            View view = activity.findViewById(ids[i]);
            view.setOnClickListener(listener);
        }
    }

    /**
     * Sends the media scanner broadcast through the current Activity, so it needs SetCurActive to
     * have been called first.
     */
    public static void fileScan(String fileName) {
        Uri uri = Uri.parse("file://" + fileName);
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
        CurActive().sendBroadcast(intent);
    }

    /**
     * 设置饱和度
     *
     * @param drawable   Drawable
     * @param saturation 饱和度
     */
    public static void SetDrawableSaturation(Drawable drawable, float saturation) {
        if (drawable != null) {
            // Calls mutate first so the color filter applies only to this drawable and not to
            // others sharing its state.
            drawable.mutate();
            ColorMatrix matrix = new ColorMatrix();
            // With the standard ColorMatrix, 0 gives grayscale and 1 leaves the colors unchanged.
            matrix.setSaturation(saturation);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            drawable.setColorFilter(filter);
        }
    }

    /**
     * 显示等待对话框
     */
    public static void ShowWait() {
        // The wait helpers ask LoadingDialog for its instance for whatever Activity is current at
        // the time of the call.
        LoadingDialog.getInstance(CurActive()).show();
    }

    /**
     * 显示等待对话框
     *
     * @param msg 显示等待对话框信息
     */
    public static void ShowWait(String msg) {
        LoadingDialog.getInstance(CurActive()).show(msg);
    }

    /**
     * 隐藏等待对话框
     */
    public static void DismissWait() {
        LoadingDialog.getInstance(CurActive()).dismiss();
    }

    /**
     * 显示提示
     *
     * @param msg 提示消息
     */
    public static void ShowToast(String msg) {

        // Cancels the previous toast first, so only the latest long toast is visible.
        if (toast != null) {
            toast.cancel();
        }

        // Uses the field directly; it is the same Activity that CurActive returns.
        toast = Toast.makeText(currentActivity, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Not kept in the toast field, so ShowToast cannot cancel it and repeated calls stack up.
     */
    public static void ShowToastShort(String msg) {
        Toast.makeText(APP.CurActive(), msg, Toast.LENGTH_SHORT).show();
    }

    private static SpotsDialog progressDialog;

    /**
     * 初始化
     *
     */

    @SuppressLint("UseSparseArrays")
    public static boolean Init() {
        // Dismisses the old dialog inside try/catch so that a failure there does not stop the new
        // one from being made.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always creates a fresh dialog for currentActivity, and the method then returns true.
        progressDialog = new SpotsDialog(currentActivity, R.style.spots_dialog);


        return true;
    }

    /**
     * Changes visibility on the current Activity's UI thread, so it can be called from any thread.
     */
    public static void ShowDialog(Dialog dlg, boolean show) {
        new DialogVisibility(dlg, show).showOnUiThread();
    }

    /**
     * Reads the resource through the current Activity and turns a styled CharSequence into a plain
     * String.
     */
    public static String GetString(int id) {
        return APP.CurActive().getText(id).toString();
    }

    public static void setProgressCancelable(boolean cancelable) {
        if (null != progressDialog) {
            progressDialog.setCancelable(cancelable);
        }
    }

    /**
     * 显示等待框
     *
     * @param resId 显示参数
     */
    public static void ShowProgess(int resId) {
        // The three progress helpers do nothing until Init has created the dialog.
        if (null != progressDialog)
            progressDialog.show(GetString(resId));
    }

    /**
     * 显示进度框
     *
     * @param hint 提示信息
     */
    public static void ShowProgess(String hint) {
        if (null != progressDialog)
            progressDialog.show(hint);
    }

    /**
     * 隐藏等待框
     */
    public static void HideProgess() {
        if (null != progressDialog)
            progressDialog.dismiss();
    }

}
