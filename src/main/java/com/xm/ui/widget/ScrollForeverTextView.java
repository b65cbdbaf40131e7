/*
 * A TextView that always reports itself focused and treats every focus change as a gain, so
 * scrolling text that depends on focus keeps moving while other views hold the real focus.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.widget.TextView;

/**
 * 可滚动的textview
 */
public class ScrollForeverTextView extends TextView {
    public ScrollForeverTextView(Context context)
    {
        super(context);
    }

    public ScrollForeverTextView(Context context, AttributeSet attr, int style)
    {
        super(context, attr, style);
    }

    public ScrollForeverTextView(Context context, AttributeSet attr)
    {
        super(context, attr);
    }

    /**
     *  TextView文字滚动需要获取焦点
     */
    @Override
    @ViewDebug.ExportedProperty(
            category = "focus"
    )
    public boolean isFocused()
    {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
    {
        // Passing true in place of gainFocus makes losing focus run the same path as gaining it.
        super.onFocusChanged(true, direction, previouslyFocusedRect);
    }
}
