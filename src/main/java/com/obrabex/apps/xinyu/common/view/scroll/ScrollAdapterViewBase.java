package com.obrabex.apps.xinyu.common.view.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.obrabex.apps.xinyu.common.view.scroll.internal.ScrollEmptyAccessor;

/**
 * ScrollBase for list views: a pull starts only at the list's top or bottom edge, and a listener
 * hears each time the last item comes into view.
 */
public abstract class ScrollAdapterViewBase<T extends AbsListView> extends ScrollBase<T> implements
        AbsListView.OnScrollListener {

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private OnLastItemVisibleListener onLastItemVisibleListener;
    /**
     * The item count when the last item was last seen in view, or -1 while it is out of view, so
     * the same last item staying in view calls the listener once.
     */
    private int lastVisibleTotalItemCount = -1;

    public ScrollAdapterViewBase(Context context) {
        super(context);
        getRefreshableView().setOnScrollListener(this);
    }

    public ScrollAdapterViewBase(Context context, int mode) {
        super(context, mode);
        getRefreshableView().setOnScrollListener(this);
    }

    public ScrollAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setOnScrollListener(this);
    }

    public OnLastItemVisibleListener getOnLastItemVisibleListener() {
        return onLastItemVisibleListener;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        onLastItemVisibleListener = listener;
        lastVisibleTotalItemCount = -1;
    }

    public void setEmptyView(View emptyView) {
        T view = getRefreshableView();
        if (view instanceof ScrollEmptyAccessor) {
            ((ScrollEmptyAccessor) view).setEmptyViewInternal(emptyView);
        } else {
            view.setEmptyView(emptyView);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean visible = visibleItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount;
        if (onLastItemVisibleListener != null && visible && totalItemCount != lastVisibleTotalItemCount) {
            onLastItemVisibleListener.onLastItemVisible();
        }
        lastVisibleTotalItemCount = visible ? totalItemCount : -1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    protected boolean isReadyForPullDown() {
        T view = getRefreshableView();
        View first = view.getChildAt(0);
        return first == null || (view.getFirstVisiblePosition() == 0 && first.getTop() >= 0);
    }

    @Override
    protected boolean isReadyForPullUp() {
        T view = getRefreshableView();
        View last = view.getChildAt(view.getChildCount() - 1);
        return last == null || (view.getLastVisiblePosition() == view.getCount() - 1 && last.getBottom() <= view.getHeight());
    }
}
