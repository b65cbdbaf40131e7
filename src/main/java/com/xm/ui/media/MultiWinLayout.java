/*
 * Builds a square grid of video windows inside this vertical LinearLayout and turns taps and D-pad
 * keys on them into selection and full-screen changes. setViewCount must be called first: it
 * clears old content, creates rows of equal-weight RelativeLayout frames each holding a gray
 * TextView cover, then puts a MultiWinView in each frame that reports gestures, keys and child
 * focus back to this class. A window's index, its frame's id and its view's id are the same
 * number, and frames are found as wndFrames[index / rowCount][index % columnCount]. selectedWndId
 * and singleWndMode are shared by the tap, double-tap and key handlers, which report changes
 * through OnMultiWndListener.
 */
package com.xm.ui.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.utils.XUtils;

import demo.xm.com.libxmfunsdk.R;

public class MultiWinLayout extends LinearLayout implements MultiWinView.OnViewSimpleGestureListener, View.OnKeyListener,MultiWinView.OnChildFocusListener {
    public MultiWinLayout(Context context) {
        super(context);
    }

    public MultiWinLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor fills frameBgResIds from the MultiWinLayout attributes, defaulting
        // to the wnd_margin_normal and wnd_margin_selected drawables; the other constructors leave
        // both entries 0.
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.MultiWinLayout);
        frameBgResIds[FRAME_BG_NORMAL] = t.getResourceId(R.styleable.MultiWinLayout_NormalFrameBg,R.drawable.wnd_margin_normal);
        frameBgResIds[FRAME_BG_SEL] = t.getResourceId(R.styleable.MultiWinLayout_SelectedFrameBg,R.drawable.wnd_margin_selected);
    }

    public MultiWinLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("NewApi")
    public MultiWinLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    /**
     * Empties every frame, then every row, then this layout, and drops the window views so
     * createWndViews builds a fresh array; any exception is printed and swallowed, leaving
     * whatever was already removed.
     */
    private void removeAllWnds(){
        try {
            if(wndFrames!=null) {
                for (int i = 0; i != rowCount; ++i) {
                    for (int j = 0; j != columnCount; ++j) {
                        if(wndFrames[i][j]!=null){
                            wndFrames[i][j].removeAllViews();
                        }
                    }
                }
            }
            for(int i = 0;i!= this.getChildCount();++i){
                ViewGroup vg = (ViewGroup) this.getChildAt(i);
                if(vg!=null){
                    vg.removeAllViews();
                }
            }
            removeAllViews();
            wndViews = null;
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Places one MultiWinView in each frame in index order, giving it the frame's id and
     * registering this layout for its gestures, keys and child focus. Example for four windows in
     * a 2×2 grid: index 3 goes to wndFrames[3/2][3%2], that is [1][1]. The mapping relies on
     * wndCount equalling rowCount × columnCount.
     */
    private ViewGroup[] createWndViews(){
        if(wndViews==null) {
            wndViews = new MultiWinView[wndCount];
        }
        for(int index = 0; index != wndCount; ++index) {
            RelativeLayout wndFrame = wndFrames[index / rowCount][index % columnCount];
            this.wndViews[index] = new MultiWinView(this.getContext());
            this.wndViews[index].setId(wndFrame.getId());
            // The window view fills its frame and is added after the cover, so it draws on top of
            // the cover label.
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            param.addRule(RelativeLayout.CENTER_IN_PARENT);
            wndFrame.addView(this.wndViews[index], param);
            wndViews[index].setOnViewSimpleGestureListener(this);
            wndViews[index].setOnDispatchKeyListener(this);
            wndViews[index].setOnChildFocusListener(this);
            this.wndViews[index].setPadding(2, 2, 2, 2);
            wndViews[index].setFocusable(true);

        }
        return this.wndViews;
    }
    /**
     * Shows or hides every frame except the one whose id matches selectView, together with the
     * window view inside it and that view's children; whole rows other than the selected window's
     * row are switched as well. Example, 2×2 with window 3 selected and GONE: row 0 is hidden
     * entirely, and in row 1 frame 2 is hidden while frame 3 stays.
     */
    private void setOtherWndsVisibility(View selectView,int visibility) {
        for (int rowIndex = 0; rowIndex != this.getChildCount(); ++rowIndex) {
            int row = selectView.getId()/rowCount;
            ViewGroup viewGroup = (ViewGroup) this.getChildAt(rowIndex);
            if(viewGroup!=null) {
                for (int index = 0; index != viewGroup.getChildCount(); ++index) {
                    View v = viewGroup.getChildAt(index);
                    if (v.getId() != selectView.getId()) {
                        v.setVisibility(visibility);
                        if (visibility == View.VISIBLE) {
                            // The window index is rebuilt as rowIndex × rowCount + position in the
                            // row, the same formula used for frame ids.
                            setChildrenVisibility(wndViews[rowIndex*rowCount + index], View.VISIBLE);
                            wndViews[rowIndex*rowCount + index].setVisibility(View.VISIBLE);
                        } else{
                            setChildrenVisibility(wndViews[rowIndex*rowCount + index], View.GONE);
                            wndViews[rowIndex*rowCount + index].setVisibility(View.GONE);
                        }
                    }
                }
                if (rowIndex != row) {
                    viewGroup.setVisibility(visibility);
                }
            }
        }
    }

    private void setChildrenVisibility(ViewGroup rl,int visibility){
        for(int i = 0; i< rl.getChildCount(); i++){
            View child = rl.getChildAt(i);
            if(child!=null){
                child.setVisibility(visibility);
            }
        }
    }
    /**
     * Rebuilds the grid for wndCount windows and returns the new window views; selection resets to
     * window 0 and a count of 1 starts in single-window mode.
     */
    public ViewGroup[] setViewCount(int wndCount) {
        removeAllWnds();
        this.selectedWndId = 0;
        this.wndCount = wndCount;
        this.singleWndMode = wndCount == 1;

        //计算行列数
        this.rowCount = columnCount = (int) Math.sqrt(wndCount);
        wndFrames = new RelativeLayout[this.rowCount][this.columnCount];
        wndCovers = new TextView[this.rowCount][this.columnCount];

        this.setOrientation(LinearLayout.VERTICAL);
        // Weight sums equal to the row and column counts, with weight 1 per row and per frame,
        // give every cell an equal share of height and width.
        this.setWeightSum(this.rowCount);

        for (int i = 0; i != this.rowCount; ++i) {
            LayoutParams rowLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            LinearLayout rowLayout = new LinearLayout(this.getContext());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setWeightSum(this.columnCount);
            rowLayoutParam.weight = 1;

            for (int j = 0; j != this.columnCount; ++j) {
                LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                param.weight = 1;
                wndFrames[i][j] = new RelativeLayout(this.getContext());
                // Ids run row by row: in a 2×2 grid (0,0)=0, (0,1)=1, (1,0)=2, (1,1)=3.
                wndFrames[i][j].setId(i*this.rowCount + j);
                wndFrames[i][j].setBackgroundColor(Color.BLACK);

                wndFrames[i][j].setFocusable(true);
                wndFrames[i][j].requestFocus();
                // In multi-window mode frame 0 starts with the selected border and the rest with
                // the normal one; a single window keeps the plain black background.
                if (!singleWndMode) {
                    if (i == 0 && j == 0) {
                        wndFrames[i][j].setBackgroundResource(frameBgResIds[FRAME_BG_SEL]);
                    } else {
                        wndFrames[i][j].setBackgroundResource(frameBgResIds[FRAME_BG_NORMAL]);
                    }
                }
                wndCovers[i][j] = new TextView(this.getContext());
                wndCovers[i][j].setBackgroundColor(this.getContext().getResources().getColor(R.color.wnd_cover_gray));
                wndCovers[i][j].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_text_size));
                wndCovers[i][j].setTextColor(this.getContext().getResources().getColor(R.color.white));
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
                wndFrames[i][j].addView(wndCovers[i][j], rlp);
                rowLayout.addView(wndFrames[i][j], param);
            }

            this.addView(rowLayout, rowLayoutParam);
        }

        return createWndViews();
    }

    public void release() {
        removeAllWnds();
    }

    /**
     * Returns null before any grid exists or for an index at or past wndCount.
     */
    public ViewGroup getWnd(int index) {
        return null == this.wndViews || index >= wndCount ? null : this.wndViews[index];
    }

    /**
     * A negative selection is reported as window 0.
     */
    public int getSelectedId() {
        return this.selectedWndId < 0 ? 0 : this.selectedWndId;
    }

    public boolean isSingleWnd() {
        return this.singleWndMode;
    }

    //是否支持多窗口模式，一个窗口不支持， 多个窗口支持
    public boolean isSupportMoreWnd() {
        return this.wndCount > 1;
    }


    /**
     * Reports true for every window except the currently selected one.
     */
    @Override
    public boolean isNeedInterceptTouchEvent(View v) {
        if(this.selectedWndId != v.getId()) {
            return true;
        }
        return false;
    }

    /**
     * Passes the raw event to the listener with the window id; always returns false.
     */
    @Override
    public boolean onTouchEvent(View v, MotionEvent e) {
        if(this.wndListener != null) {
            this.wndListener.onTouchEvent(v.getId(), e);
        }
        return false;
    }

    /**
     * Selects the tapped window in multi-window mode. The listener hears the tap first; then, if
     * the window is not already selected, v gets the selected border and onSelectedWnd(id, true)
     * fires before the old frame is reset and onSelectedWnd(old, false) fires. Example: with 0
     * selected, tapping 3 highlights 3, resets frame 0 and sets selectedWndId to 3. In
     * single-window mode only the listener is told. e is null when called from onKey.
     */
    @Override
    public boolean onSingleTapUp(View v, MotionEvent e) {
        if(this.wndListener != null) {
            this.wndListener.onSingleTapUp(v.getId(), this.singleWndMode);
        }
        if(this.selectedWndId != v.getId() && !this.singleWndMode) {
            v.setBackgroundResource(frameBgResIds[FRAME_BG_SEL]);
            if(this.wndListener != null) {
                this.wndListener.onSelectedWnd(v.getId(), true);
            }
            if(this.selectedWndId >= 0) {
                wndFrames[this.selectedWndId/this.rowCount][this.selectedWndId%this.columnCount].setBackgroundResource(frameBgResIds[FRAME_BG_NORMAL]);
                if(this.wndListener != null) {
                    this.wndListener.onSelectedWnd(this.selectedWndId, false);
                }
            }
            this.selectedWndId = v.getId();
            System.out.println("selectedId:"+selectedWndId);
        }
        return false;
    }

    @Override
    public void onLongPress(View v, MotionEvent e) {
        if(this.wndListener != null) {
            this.wndListener.onLongPress(v, e);
        }
    }

    @Override
    public boolean onDown(View v, MotionEvent e) {

        return false;
    }

    /**
     * Toggles between one window alone and the whole grid, unless the listener vetoes through
     * isDisableToChangeWndSize or there is only one window. Entering single mode clears the
     * frame's border and hides the others; leaving it sets the wnd_margin_selected drawable
     * directly, not frameBgResIds, and shows the others. The listener's onDoubleTap receives this
     * layout, not the window, and e is null when reached from the centre key.
     */
    @Override
    public boolean onDoubleTap(View v, MotionEvent e) {

        if(wndListener != null) {
            if( wndListener.isDisableToChangeWndSize(v.getId())) {
                return false;
            }
        }
        if(this.wndCount > 1) {
            if(this.singleWndMode ) {
                wndFrames[v.getId()/this.rowCount][v.getId()%this.columnCount].setBackgroundResource(R.drawable.wnd_margin_selected);
                this.setOtherWndsVisibility(v, View.VISIBLE);
                this.singleWndMode = false;
                if(this.wndListener != null) {
                    this.wndListener.onSingleWnd(v.getId(), false);
                }
            } else {
                wndFrames[v.getId()/this.rowCount][v.getId()%this.columnCount].setBackgroundResource(0);
                this.setOtherWndsVisibility(v, View.GONE);
                this.singleWndMode = true;
                if(this.wndListener != null) {
                    this.wndListener.onSingleWnd(v.getId(), true);
                }
            }
        }
        if(this.wndListener != null) {
            this.wndListener.onDoubleTap(this, e);
        }
        return false;
    }
    @Override
    public boolean onDoubleTapEvent(View v, MotionEvent e) {

        return false;
    }
    @Override
    public boolean onSingleTapConfirmed(View v, MotionEvent e) {
        if(this.wndListener != null) {
            this.wndListener.onSingleTapConfirmed(v.getId(), this.singleWndMode);
        }
        return false;
    }

    @Override
    public boolean onFling(View v, MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY) {

        return false;
    }

    @Override
    public boolean onScroll(View v, MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {

        return false;
    }
    public void setOnMultiWndListener(OnMultiWndListener l) {
        this.wndListener = l;
    }
    public static final int MAX_WND_COUNT = 4;
    public static final int DEFAULT_WND_COUNT = 1;

    private int wndCount;
    private int rowCount;
    private int columnCount;
    private RelativeLayout[][] wndFrames;
    private TextView[][] wndCovers;
    private MultiWinView[] wndViews;
    /**
     * True while one window fills the layout, either because the grid has one window or after a
     * double tap; it blocks selection changes and the centre key.
     */
    private boolean singleWndMode = false;
    /**
     * Index of the highlighted window; setViewCount resets it to 0 and only onSingleTapUp changes
     * it afterwards.
     */
    private int selectedWndId;
    public static final int FRAME_BG_NORMAL = 0;
    public static final int FRAME_BG_SEL = 1;
    /**
     * Frame background drawables, indexed by FRAME_BG_NORMAL and FRAME_BG_SEL.
     */
    private int[] frameBgResIds = new int[2];
    /**
     * Handles D-pad navigation between windows on key release only; other actions return false at
     * once. isSame tells whether the key came from the window already selected, judged by the id
     * of v's parent frame. The method always returns false.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if(event.getAction()!=KeyEvent.ACTION_UP){
            return false;
        }
        boolean isSame =  ((View) v.getParent()).getId() == selectedWndId;
        System.out.println("isSameWnd:"+((View) v.getParent()).getId()+"action:"+event.getAction());
        switch (keyCode){
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Up and down go to the key listener only when it implements OnMultiWndKeyListener
                // and this window is already selected; either way the window is then selected.
                if(isSame) {
                    if (this.wndListener != null && this.wndListener instanceof OnMultiWndKeyListener) {
                        ((OnMultiWndKeyListener) this.wndListener).onKey(keyCode, event, true);
                    }
                }
                onSingleTapUp(((View) v.getParent()),null);

                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left from the first window of any row but the first moves focus and selection to
                // the last window of the row above, e.g. in 2×2 from 2 to 1; any other left on the
                // selected window goes to the key listener, and a left from an unselected window
                // just selects it.
                if(isSame) {
                    if (selectedWndId > 0 && selectedWndId % rowCount == 0) {
                        getWnd(selectedWndId - 1).requestFocus();
                        onSingleTapUp(((View) getWnd(selectedWndId-1).getParent()), null);
                        break;
                    }else{
                        if (this.wndListener != null && this.wndListener instanceof OnMultiWndKeyListener) {
                            ((OnMultiWndKeyListener) this.wndListener).onKey(keyCode, event, true);
                        }
                        break;
                    }
                }else{
                    onSingleTapUp(((View) v.getParent()),null);
                    break;
                }
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if(isSame) {
                    // Right mirrors left: from the last window of a row that has a row below, e.g.
                    // 1 to 2 in a 2×2 grid, focus and selection move to the next window; from 3
                    // the check 4 < 4 fails and the key goes to the listener.
                    if (selectedWndId+1 < wndCount&& (selectedWndId+1) % rowCount == 0) {
                        getWnd(selectedWndId + 1).requestFocus();
                        onSingleTapUp(((View) getWnd(selectedWndId+1).getParent()), null);
                        break;
                    }else{
                        if (this.wndListener != null && this.wndListener instanceof OnMultiWndKeyListener) {
                            ((OnMultiWndKeyListener) this.wndListener).onKey(keyCode, event, true);
                        }
                        break;
                    }
                }else{
                    onSingleTapUp(((View) v.getParent()),null);
                    break;
                }
            // Centre on a focused window in multi-window mode acts as a double tap, showing that
            // window alone; in single-window mode it does nothing here.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if(v.isFocused() ){
                    if(!singleWndMode) {
                        onDoubleTap(((View)v.getParent()),null);
                    }
                }
                break;

        }
        return false;
    }

    /**
     * Only logs the direction and reports that no descendant took focus.
     */
    @Override
    public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        System.out.println("onRequestFocusInDescendants:"+direction);
        return false;
    }

    /**
     * Callback from the window views' child-focus listener; it only logs the ids.
     */
    @Override
    public void onRequestChildFocus(View child, View focused) {
        System.out.println("onRequestChildFocus:"+child.getId()+" "+focused.getId());
    }

    /**
     * Most callbacks receive window ids rather than views; onDoubleTap and onLongPress receive
     * views. This class uses the return value of isDisableToChangeWndSize only and ignores the
     * rest.
     */
    public interface OnMultiWndListener {
        boolean isDisableToChangeWndSize(int id);
        boolean onTouchEvent(int id, MotionEvent e);
        boolean onSingleWnd(int id, boolean isSingle);
        boolean onSelectedWnd(int id, boolean isSelected);
        boolean onSingleTapUp(int id, boolean isSingleWnd);
        boolean onSingleTapConfirmed(int id, boolean isSingleWnd);
        boolean onDoubleTap(View v, MotionEvent e);
        void onLongPress(View v, MotionEvent e);
    }
    /**
     * Listeners that also implement this receive D-pad releases forwarded from onKey; isSameWnd is
     * always true there.
     */
    public interface OnMultiWndKeyListener extends OnMultiWndListener{
        boolean onKey(int keyCode, KeyEvent event,boolean isSameWnd);
    }
    private OnMultiWndListener wndListener ;

    /**
     * 添加标题，由外部传入标题view
     */
    public void addTitleBar(int index,ViewGroup titleBar) {
        if(index < wndCount) {
            RelativeLayout view = wndViews[index];
            if(view!=null) {
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                view.addView(titleBar, rlp);
            }
        }
    }

    /**
     * 在需要加titleView的窗口上加titleview
     * @param index  窗口号
     * @param layoutResId 标题控件的layoutId
     */
    public  View addTitleBar(int index,int layoutResId) {
        if(index < wndCount) {
            if(layoutResId!=0) {
                View view = LayoutInflater.from(this.getContext()).inflate(layoutResId,null);
                RelativeLayout wndParent = wndViews[index];
                if(wndParent!=null) {
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    wndParent.addView(view, rlp);
                }
                return view;
            }
        }
        return null;
    }

    /**
     * 设置播放信息（在左下角）
     */
    public void setPlayMsgView(int index, View v){
        try {
            if(this.wndFrames == null ) {
                return;
            }
            if(index >=wndCount) {
                return;
            }
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
            rlp.setMargins(10, 0, 0, 10);
            wndFrames[index/rowCount][index%columnCount].addView(v,rlp);
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * 设置播放设备名（在左上角）
     */
    public void setDevName(int index,View v){
        try {
            if(this.wndFrames == null ) {
                return;
            }
            if(index >=wndCount) {
                return;
            }
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
            rlp.setMargins(10, 10, 0, 0);
            wndFrames[index/rowCount][index%columnCount].addView(v,rlp);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 设置播放控件，由外部传入指定了id的wndview
     */
    public void setPlayView(int index,ViewGroup playView){
        try {
            if(this.wndFrames == null ) {
                return;
            }
            if(index >=wndCount) {
                return;
            }
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
            wndFrames[index/rowCount][index%columnCount].addView(playView,rlp);
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Plain pass-throughs to LinearLayout; window gestures reach this class through the
     * View-taking callbacks wired in createWndViews.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
