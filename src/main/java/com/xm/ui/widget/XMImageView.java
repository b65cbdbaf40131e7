/*
 * An ImageView that handles its own clicks and reports them, with a stored list position and
 * optional child position, to one plain listener and one child listener.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 针对于child有位置，所有需要点击事件和点击位置的请查看此类
 */
public class XMImageView extends ImageView implements View.OnClickListener{

    private OnMyClickListener clickListener;
    private OnMyChildClickListener childClickListener;
    private int mPosition = 0;

    /**
     * Left at 0 unless the two-argument setPosition is used.
     */
    private int childPosition = 0;

    public XMImageView(Context context, AttributeSet att) {
        super(context, att);
        // Registers itself as its own click listener, so a later setOnClickListener call replaces
        // this routing.
        setOnClickListener(this);
    }


    public void setPosition(int position) {
        mPosition = position;
    }

    public void setPosition(int position, int childPostion) {
        mPosition = position;
        childPosition = childPostion;
    }

    public void setOnMyClickListener(OnMyClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnMyChildClickListener(OnMyChildClickListener listener) {
        this.childClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Both listeners are called when both are set, the plain one first, each with the
        // positions stored at click time.
        if (clickListener != null)
            clickListener.onClick(v, mPosition);
        if (childClickListener != null)
            childClickListener.onClick(v, mPosition, childPosition);
    }

    public interface OnMyClickListener {
        void onClick(View v, int position);
    }

    public interface OnMyChildClickListener {
        void onClick(View v, int position, int childPosition);
    }

}
