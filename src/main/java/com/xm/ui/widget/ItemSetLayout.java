/*
 * Builds a settings row by inflating a fixed row layout into itself and reading its styled
 * attributes in the constructor. It applies them to the row's icon, title and content area in
 * onFinishInflate, once the child views can be looked up. An optional extra layout is inflated
 * into the row's main content container.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import demo.xm.com.libxmfunsdk.R;

public class ItemSetLayout extends RelativeLayout {

    private RelativeLayout mainLayout;
    private ImageView verLine;
    private TextView leftTitleTv;
    private int leftSrc;
    private int mainLayoutRes;
    private String leftTitle;
    private int textColor;
    private float textSize;

    private int textStyle;

    public ItemSetLayout(Context context) {
        this(context,null);
    }

    public ItemSetLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ItemSetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_item_set, this, true);
        // Defaults: the left icon falls back to R.drawable.line and the color to black. Layout,
        // size and style default to 0, which onFinishInflate treats as leaving the inflated view
        // unchanged.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemSetLayout);
        leftSrc = a.getResourceId(R.styleable.ItemSetLayout_left_src, R.drawable.line);
        mainLayoutRes = a.getResourceId(R.styleable.ItemSetLayout_main_layout, 0);
        textSize = a.getDimension(R.styleable.ItemSetLayout_android_textSize, 0);
        textColor = a.getColor(R.styleable.ItemSetLayout_android_textColor, Color.BLACK);
        leftTitle = a.getString(R.styleable.ItemSetLayout_left_title_text);
        textStyle = a.getInteger(R.styleable.ItemSetLayout_android_textStyle, 0);
        a.recycle();
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        verLine = findViewById(R.id.ver_line);
        leftTitleTv = findViewById(R.id.left_title_tv);
        verLine.setImageResource(leftSrc);
        mainLayout = findViewById(R.id.main_layout);
        if(mainLayoutRes!=0){
            LayoutInflater.from(this.getContext()).inflate(mainLayoutRes,mainLayout,true);
        }
        // A color of 0 is skipped, so a fully transparent title color cannot be set through the
        // attribute.
        if(textColor!=0){
            leftTitleTv.setTextColor(textColor);
        }
        if(textSize!=0){
            // getDimension already returns pixels, so the size is applied in PX units to avoid
            // scaling it a second time.
            leftTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        }
        if(leftTitle!=null){
            leftTitleTv.setText(leftTitle);
        }
        leftTitleTv.setTypeface(null, textStyle);
    }

    /**
     * Needs leftTitleTv to have been found in onFinishInflate first; a null title leaves the
     * current text in place.
     */
    public void setLeftTitle(String leftTitle){
        this.leftTitle = leftTitle;
        if(this.leftTitle!=null){
            leftTitleTv.setText(this.leftTitle);
        }
    }
}
