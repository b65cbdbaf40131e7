/*
 * A horizontally scrolling adapter view that keeps children only for the items overlapping its
 * width, and reuses views that scroll off either edge. Touch gestures and scrollTo only change the
 * target position mNextX or start the Scroller, then request a layout. onLayout then clamps the
 * target, drops offscreen children, adds adapter views to fill the gaps, and shifts every child by
 * the difference between mCurrentX and mNextX. While the Scroller runs, onLayout posts itself
 * again. mGestureType tracks the touch phase (1 down, 5 drag, 3 tap up, 4 tap-started scroll, 2
 * finished), and those phases decide which OnCurrPosListener callbacks fire.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.xm.ui.widget.listener.OnCurrPosListener;

import java.util.LinkedList;
import java.util.Queue;

public class HorizontalListView extends AdapterView<ListAdapter> implements View.OnTouchListener {

    public boolean                                   mAlwaysOverrideTouch = true;
    protected ListAdapter                            mAdapter;
    protected int                                    mCurrentX;
    protected int                                    mNextX;
    /**
     * Adapter position just before the first child; -1 means no item lies to the left of the
     * visible ones.
     */
    private int                                      mLeftViewAdapterIndex = -1;
    /**
     * Adapter position of the next item to append on the right, one past the last child.
     */
    private int                                      mRightViewAdapterIndex = 0;
    /**
     * Stays at Integer.MAX_VALUE until fillToRight adds the last adapter item; after that it holds
     * the largest reachable scroll x.
     */
    private int                                      mMaxX = Integer.MAX_VALUE;
    /**
     * Left coordinate of the first child, zero or negative when that child is partly scrolled off
     * the left edge.
     */
    private int                                      mDisplayOffset = 0;

    protected Scroller                               mScroller;
    private GestureDetector                          mGestureDetector;
    /**
     * Views removed from either edge wait here and are passed to getView as the convertView; poll
     * returns null when the queue is empty.
     */
    private Queue<View>                              mRemovedViewQueue = new LinkedList<View>();
    private OnItemSelectedListener                   mOnItemSelectedListener;
    private OnItemClickListener                      mOnItemClickListener;
    private OnItemLongClickListener                  mOnItemLongClickListener;
    private OnCurrPosListener                        mOnCurrPosListener = null;
    private boolean                                  mDataChanged = false;
    /**
     * Used only to center a tapped point; until setWndWidth is called it is 0, so a tap scrolls
     * its point to the left edge.
     */
    private int                                      mWndWidth;
    private int                                      mGestureType = 0;
    private int                                      mUnusedState = 0;
    private int                                      mDownX = 0;
    private boolean                                  mScrollEnabled = true;
    /**
     * Lock shared by the data observer, the gesture callbacks, scrollTo and onLayout around
     * changes to scroll and data state.
     */
    private byte[]                                   mLock = new byte[1];

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Puts the scroll state back to the start and creates a new Scroller and GestureDetector. It
     * runs at construction, on reset and on each data change handled in onLayout.
     */
    private synchronized void initView() {
        mLeftViewAdapterIndex = -1;
        mRightViewAdapterIndex = 0;
        mDisplayOffset = 0;
        mCurrentX = 0;
        mNextX = 0;
        mMaxX = Integer.MAX_VALUE;
        mScroller = new Scroller(getContext());
        mGestureDetector = new GestureDetector(getContext(), mGestureListener);
        setOnTouchListener(this);
    }

    @Override
    public void setOnItemSelectedListener(
            AdapterView.OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    public void setScroll(boolean enabled) {
        mScrollEnabled = enabled;
    }

    public void setWndWidth(int nWidth) {
        mWndWidth = nWidth;
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        mOnItemClickListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener){
        mOnItemLongClickListener = listener;
    }

    /**
     * onChanged only sets a flag, so the rebuild happens in the next onLayout and the scroll
     * position is kept; onInvalidated resets everything, back to x 0.
     */
    private DataSetObserver mDataObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            synchronized(mLock) {
                mDataChanged = true;
                requestLayout();
            }
        }

        @Override
        public void onInvalidated() {
            synchronized(mLock) {
                reset();
            }
        }

    };

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public View getSelectedView()
    {
        return null;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered so its later changes no longer trigger layouts here.
        if(mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mDataObserver);
        reset();
    }

    private synchronized void reset(){
        initView();
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * A viewPos of -1 appends the child on the right and 0 inserts it on the left. The child is
     * measured with AT_MOST specs of this view's own size, so it can be no wider than the list.
     */
    private void addAndMeasureView(View child, int viewPos){
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if(params == null) {
                params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        }

        // addViewInLayout with preventRequestLayout true adds the child without asking for another
        // layout while onLayout is running.
        addViewInLayout(child, viewPos, params, true);
        int widthSpec = MeasureSpec.makeMeasureSpec(
                getWidth(), MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(
                getHeight(), MeasureSpec.AT_MOST);
        child.measure(widthSpec, heightSpec);
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top,
                    int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if(mAdapter == null) {
            return;
        }

        synchronized(mLock) {
            // On a data change every child is discarded and the indices reset, but the old
            // mCurrentX becomes the target. Example: old x 300 and width 500 give dx -300, so
            // fillToRight adds items until their right edge reaches 800, and positionChildren
            // shifts them 300 px left.
            if(mDataChanged) {
                int oldCurrentX = mCurrentX;
                initView();
                removeAllViewsInLayout();
                mNextX = oldCurrentX;
                mDataChanged = false;
            }
        }

        // While a fling or scrollTo animation runs, the Scroller's current x overrides any other
        // target.
        if(mScroller.computeScrollOffset()) {
            mNextX = mScroller.getCurrX();
        }

        // The target is clamped to 0..mMaxX, and the animation stops at either bound.
        if(mNextX <= 0) {
            mNextX = 0;
            mScroller.forceFinished(true);
        }
        if(mNextX >= mMaxX) {
            mNextX = mMaxX;
            mScroller.forceFinished(true);
        }

        // A negative dx moves the content left. Example: current 100 and next 160 give -60, so
        // every child moves 60 px left.
        int dx = mCurrentX - mNextX;

        // Offscreen views are removed first so fillViews can reuse them. Both steps test child
        // positions plus dx, because the children still sit at their old places until
        // positionChildren moves them.
        removeOffscreenViews(dx);
        fillViews(dx);
        positionChildren(dx);

        mCurrentX = mNextX;

        // Each frame of the animation posts another layout pass until the Scroller finishes.
        if(!mScroller.isFinished()) {
            post(new Runnable() {
                @Override
                public void run() {
                    synchronized(mLock) {
                        requestLayout();
                    }
                }
            });
        }
        else if (mGestureType == 4 /* 点击后的滚动结束 */) {
            if (mOnCurrPosListener != null) {
                mOnCurrPosListener.onPos(getCurrX());
            }
            mGestureType = 2;
        }
    }

    private void fillViews(int dx){

        // With no children both edges start at 0, so filling begins at the view's left edge.
        int edge = 0;
        View child = getChildAt(getChildCount()-1);
        if(child != null) {
            edge = child.getRight();
        }
        fillToRight(edge, dx);

        edge = 0;
        child = getChildAt(0);
        if(child != null) {
            edge = child.getLeft();
        }
        fillToLeft(edge, dx);
    }

    private void fillToRight(int edge, int dx){

        while(edge + dx < getWidth() && mRightViewAdapterIndex < mAdapter.getCount()) {
            View child = mAdapter.getView(mRightViewAdapterIndex, mRemovedViewQueue.poll(), this);
            addAndMeasureView(child, -1);
            edge += child.getMeasuredWidth();

            if(mRightViewAdapterIndex == mAdapter.getCount()-1) {
                // The scroll limit is set when the last item is added. Example: mCurrentX 0, last
                // right edge 1200 and width 500 give mMaxX 700; content narrower than the view
                // gives a negative result, which is then raised to 0.
                mMaxX = mCurrentX + edge - getWidth();
            }

            if (mMaxX < 0) {
                mMaxX = 0;
            }
            mRightViewAdapterIndex++;
        }
    }

    private void fillToLeft(int edge, int dx){

        // Each prepended item moves mDisplayOffset left by its width, so positionChildren places
        // it just before the old first child.
        while(edge + dx > 0 && mLeftViewAdapterIndex >= 0) {
            View child = mAdapter.getView(mLeftViewAdapterIndex, mRemovedViewQueue.poll(), this);
            addAndMeasureView(child, 0);
            edge -= child.getMeasuredWidth();
            mLeftViewAdapterIndex--;
            mDisplayOffset -= child.getMeasuredWidth();
        }
    }

    private void removeOffscreenViews(int dx){

        View child = getChildAt(0);
        // A child whose right edge would be at or past 0 after the shift is dropped on the left.
        // Its width is added to mDisplayOffset so the remaining children keep their places.
        while(child != null && child.getRight() + dx <= 0) {
            mDisplayOffset += child.getMeasuredWidth();
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            mLeftViewAdapterIndex++;
            child = getChildAt(0);

        }

        child = getChildAt(getChildCount()-1);
        // A child whose left edge would reach the view's width is dropped on the right, and the
        // next append index moves back to it.
        while(child != null && child.getLeft() + dx >= getWidth()) {
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            mRightViewAdapterIndex--;
            child = getChildAt(getChildCount()-1);
        }
    }

    private void positionChildren(int dx){
        int childCount = getChildCount();
        if(childCount > 0){
            // The children are laid out side by side from mDisplayOffset at top 0, each followed
            // by a gap equal to its own right padding.
            mDisplayOffset += dx;
            int left = mDisplayOffset;
            for(int i=0 ; i<childCount ; i++){
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
                left += childWidth + child.getPaddingRight();
            }
        }
    }

    /**
     * Reports the Scroller's x rather than mCurrentX; this is the value every OnCurrPosListener
     * callback receives.
     */
    public synchronized int getCurrX(){
        return mScroller.getCurrX();
    }

    public synchronized void scrollTo(int toX) {
        synchronized(mLock) {
            // The animation starts from the pending target with the Scroller's default duration;
            // onLayout clamps the result to 0..mMaxX.
            int distance = toX - mNextX;
            mScroller.startScroll(mNextX, 0, distance, 0);
            requestLayout();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        // Children handle the event first, then the gesture detector sees every event even when a
        // child has consumed it.
        boolean dispatched = super.dispatchTouchEvent(ev);
        boolean detected = mGestureDetector.onTouchEvent(ev);
        return dispatched | detected;
    }

    protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        synchronized(mLock) {
            // The velocity is negated because a finger moving right must lower x; the fling is
            // bounded to 0..mMaxX.
            mScroller.fling(mNextX, 0, (int)-velocityX, 0, 0, mMaxX, 0, 0);
            requestLayout();
        }

        return true;
    }

    protected boolean onDown(MotionEvent e) {
        // A new touch stops any running animation where it is.
        mScroller.forceFinished(true);
        return true;
    }

    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            mGestureType = 1;
            if (mOnCurrPosListener != null) {
                // The down position is kept so onUp can report the start and end x of the gesture.
                mDownX = getCurrX();
                mOnCurrPosListener.onDown(mDownX);
                mOnCurrPosListener.onPos(mDownX);
            }
            return HorizontalListView.this.onDown(e);

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false; // 禁止惯性滑动
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!mScrollEnabled) {
                // With scrolling off, drag events are still consumed but the position does not
                // change.
                return true;
            }
            synchronized(mLock) {
                mGestureType = 5;
                // distanceX is the previous x minus the current x, so dragging left gives a
                // positive value and scrolls further right.
                mNextX += (int)distanceX;
                // Keeping the Scroller's final x equal to the drag target keeps a later scrollTo
                // or fling in line with it.
                mScroller.setFinalX(mNextX);
                if (mOnCurrPosListener != null) {
                    mOnCurrPosListener.onPos(getCurrX());
                }
                requestLayout();
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Type 4 tells onLayout to report the position once the centering scroll below
            // finishes.
            mGestureType = 4;
            for(int i=0; i<getChildCount(); i++){
                View child = getChildAt(i);
                if(isEventOverView(e, child)){
                    // Example: tap at x 400 with mWndWidth 1000 and current x 200 gives 400 - 500
                    // + 200 = 100 as the target.
                    int targetX = (int)e.getX() - mWndWidth / 2 + getCurrX();
                    scrollTo(targetX);
                    if(mOnItemClickListener != null){
                        mOnItemClickListener.onItemClick(
                                HorizontalListView.this, child,
                                mLeftViewAdapterIndex +i +1,
                                mAdapter.getItemId(mLeftViewAdapterIndex +i +1));
                    }
                    if(mOnItemSelectedListener != null){
                        mOnItemSelectedListener.onItemSelected(
                                HorizontalListView.this, child,
                                mLeftViewAdapterIndex +i +1,
                                mAdapter.getItemId(mLeftViewAdapterIndex +i +1));
                    }
                    break;
                }

            }
            return true;
        }
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            mGestureType = 3;
            if (mOnCurrPosListener != null) {
                int x = getCurrX();
                mOnCurrPosListener.onPos(x);
                mOnCurrPosListener.onUp(mDownX, x);
            }
            System.out.println("zzz123");

            return super.onSingleTapUp(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {

            int childCount = getChildCount();
            for(int i=0; i<childCount; i++) {
                View child = getChildAt(i);
                if(isEventOverView(e, child)){
                    if(mOnItemLongClickListener != null){
                        mOnItemLongClickListener.onItemLongClick(
                                HorizontalListView.this, child,
                                mLeftViewAdapterIndex +i +1,
                                mAdapter.getItemId(mLeftViewAdapterIndex +i +1));
                    }
                    break;
                }

            }
        }
        // Compares raw screen coordinates with the child's on-screen rectangle, so the result does
        // not depend on scroll offsets.
        private boolean isEventOverView(MotionEvent e, View child){
            Rect viewRect = new Rect();
            int[] childPosition = new int[2];
            child.getLocationOnScreen(childPosition);
            int left = childPosition[0];
            int right = left + child.getWidth();
            int top = childPosition[1];
            int bottom = top + child.getHeight();
            viewRect.set(left, top, right, bottom);
            return viewRect.contains((int)e.getRawX(), (int)e.getRawY());
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // A touch that starts while the last gesture is still in drag state 5 first reports
        // onPos(-100).
        if (event.getAction() == MotionEvent.ACTION_DOWN
            && mGestureType == 5) {
            if (mOnCurrPosListener != null) {
                mOnCurrPosListener.onPos(-100);
            }
        }

        // Ending a drag reports the final x and the down/up pair, then marks the gesture finished.
        // Returning false lets the view's own touch handling carry on.
        if (event.getAction() == MotionEvent.ACTION_UP
            && mGestureType == 5) {
            if (mOnCurrPosListener != null) {
                int x = getCurrX();
                mOnCurrPosListener.onPos(x);
                mOnCurrPosListener.onUp(mDownX, x);
            }
            mGestureType = 2;
            if (mOnCurrPosListener != null) {
                mOnCurrPosListener.onPos(getCurrX());
            }
        }

        return false;
    }

    public int getGestureType() {
        return mGestureType;
    }

    public void setOnCurrPosListener(OnCurrPosListener listener) {
        mOnCurrPosListener = listener;
    }

}
