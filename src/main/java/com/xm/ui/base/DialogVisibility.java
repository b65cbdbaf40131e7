/*
 * Wraps a dialog together with a target visibility so the change can be posted to the current
 * Activity's UI thread, where show and hide must run.
 */
package com.xm.ui.base;

import android.app.Dialog;

class DialogVisibility {
    Dialog dialog;
    boolean visible;

    public DialogVisibility(Dialog dialog, boolean visible) {
        this.dialog = dialog;
        this.visible = visible;
    }

    public void showOnUiThread() {
        // Depends on APP's current Activity being set; visible picks show, and otherwise hide
        // keeps the dialog object without dismissing it.
        APP.CurActive().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    dialog.show();
                } else {
                    dialog.hide();
                }
            }
        });
    }
}
