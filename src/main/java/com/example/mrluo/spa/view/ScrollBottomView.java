/*
 * Extends ScrollView to report the scroll position and reaching the bottom. On every scroll change
 * it first sends the current vertical offset to the distance listener. It then measures the gap
 * between the last child's bottom edge and the bottom of the visible area. A gap of exactly zero
 * calls the bottom listener with the stored type, and any other gap forwards the raw offsets to
 * the package-private scroll listener, so a change triggers one of the two, never both.
 */
package com.example.mrluo.spa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class ScrollBottomView extends ScrollView {
    private ScrollViewToBottomListener scrollViewToBottomListener = null;

    private OnScrollViewToBottomListener onScrollViewToBottomListener=null;

    private DistanceListener distanceListener;


    private int downX;

    private int downY;

    private int mTouchSlop;

    /**
     * Opaque tag that the owner sets through setType; it is handed back unchanged in every bottom
     * callback.
     */
    private int type;

    public ScrollBottomView(Context context) {
        super(context);
    }

    public ScrollBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDistanceListener(DistanceListener distanceListener) {
        this.distanceListener = distanceListener;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public interface OnScrollViewToBottomListener{
        void onScrollViewToBottomListener(int type);
    }

    public interface DistanceListener{
        void  distanceListener(int distance);
    }

    interface ScrollViewToBottomListener {
        void OnScrollChange(ScrollBottomView view, int l, int t, int oldl, int oldt);
    }

    public void setScrollViewToBottomListener(ScrollViewToBottomListener scrollViewToBottomListener) {
        this.scrollViewToBottomListener = scrollViewToBottomListener;
    }

    //设置监听,会在父活动中直接回调,type为父活动传进来的一个标识
    public void setOnScrollViewToBottomListener(OnScrollViewToBottomListener onScrollViewToBottomListener){
        this.onScrollViewToBottomListener = onScrollViewToBottomListener;
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (distanceListener != null) {
            distanceListener.distanceListener(getScrollY());
        }

        // Only the last child is measured, because its bottom edge marks the end of the scrollable
        // content.
        View view = getChildAt(getChildCount() - 1);

        int d = view.getBottom();

        // Remaining distance to the end. For example, a child bottom of 2000, a view height of 800
        // and a scrollY of 1200 give 0, which counts as the bottom. A scrollY of 1100 leaves 100,
        // so the plain scroll listener runs instead.
        d -= (getHeight() + getScrollY());

        // Only an exact zero counts as the bottom, so a scroll that stops one pixel short is not
        // reported.
        if (d == 0) {
            if( onScrollViewToBottomListener!=null){
                onScrollViewToBottomListener.onScrollViewToBottomListener(type);
            }
        }
        else {
            if (scrollViewToBottomListener != null) {
                scrollViewToBottomListener.OnScrollChange(this, l, t, oldl, oldt);
            }

        }
    }

}
